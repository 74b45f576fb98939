package com.torsaria;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ActivityResultHelper {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * Returns the file-system path of the URI, or null when it has none: a file URI gives its
     * path, an external-storage document "primary:relative/path" the path under external storage,
     * and a content URI whose provider answers the _data column that column.
     */
    public static String getPath(Context context, Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath();
            }
            if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                // The limit 2 keeps any later colons inside the relative path. An id with no colon
                // leaves no second element, so split[1] throws and the catch turns that into null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            String[] projection = { MediaStore.MediaColumns.DATA };
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // A provider without the _data column makes getColumnIndexOrThrow throw, which
                    // also ends in null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        catch (Exception e) {
            // A URI that is no document, or a provider that refuses the query, has no path.
        }
        return null;
    }
}
