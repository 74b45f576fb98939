/*
 * Robolectric tests of BaseActivity's file features: opening documents as raw descriptors, the
 * document picker and its results, media scanning, and background downloads. Documents and Media
 * register as content providers under chosen authorities and answer the activity's document and
 * scan requests from a temporary folder. KeptCursors records each download cursor. Each test
 * compares the calls recorded in NativeSide.CALLS with the expected list.
 */
package com.torsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;

import host.NativeSide;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class FilesTest extends LaunchedActivityTest {
    /** Plays the system's storage provider: document "root" is its folder, each child is named by its id. */
    public static class Documents extends ContentProvider {
        /**
         * A test sets this before creating the provider, and every instance reads the same folder.
         */
        static File folder;

        private static File file(String id) {
            return id.equals("root") ? folder : new File(folder, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI path ending in "/children" lists the folder; any other URI is one document,
            // looked up by id, and that file may not exist yet.
            File[] files = uri.getPath().endsWith("/children") ? folder.listFiles() : new File[] { file(DocumentsContract.getDocumentId(uri)) };
            for (File file : files) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // The MIME type column gives the directory or text type, and every other
                    // column gives "root" for the folder and the file name for a child. The
                    // document id and the display name therefore match, so a child can be found
                    // again by its name.
                    row.add(column.equals(Document.COLUMN_MIME_TYPE) ? (file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain") : file == folder ? "root" : file.getName());
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            Bundle out = new Bundle();
            // Answers a create call with a URI whose id is the requested display name but makes no
            // file; the file appears when openFile opens that URI for writing, since mode "w"
            // parses to create and truncate.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(extras.getParcelable(DocumentsContract.EXTRA_URI), name));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Plays the system's media provider: records what it is asked to scan. */
    public static class Media extends Documents {
        static final List<String> SCANNED = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Stores "method arg", which the scan test compares with SCAN_FILE_CALL followed by
            // the path.
            SCANNED.add(method + " " + arg);
            return new Bundle();
        }
    }

    /** Keeps each cursor that the download manager hands out, to see that it was closed. */
    @Implements(DownloadManager.class)
    public static class KeptCursors extends ShadowDownloadManager {
        static final List<Cursor> CURSORS = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The cursor is handed out unchanged and also kept, so the test can check afterwards
            // that the activity closed it.
            Cursor cursor = super.query(query);
            CURSORS.add(cursor);
            return cursor;
        }
    }

    private static Path openedFile(int fd) throws Exception {
        // Under /proc/self/fd, each descriptor is a symbolic link to the file it has open, so
        // reading the link tells which file an int descriptor refers to.
        return Files.readSymbolicLink(Path.of("/proc/self/fd/" + fd));
    }

    @Test
    public void opensFilesAndDirectoryChildrenAsRawDescriptors() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Uri fileUri = Uri.fromFile(file);
        launch(new Intent(Intent.ACTION_MAIN));

        assertEquals(file.toPath(), openedFile(activity.openSAFFile("notes.txt", "text/plain", fileUri.toString(), "r")));
        // Opening a URI is expected to take a persistable permission on it.
        assertEquals(fileUri, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // A file URI that points to no file is expected to give -1 rather than a descriptor.
        assertEquals(-1, activity.openSAFFile("gone.txt", "text/plain", "file:///no/such/gone.txt", "r"));

        Documents.folder = Files.createTempDirectory("documents").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = "documents";
        Robolectric.buildContentProvider(Documents.class).create(info);
        String tree = DocumentsContract.buildTreeDocumentUri("documents", "root").toString();
        Path created = openedFile(activity.openSAFFile("out.txt", "text/plain", tree, "w"));
        assertEquals(new File(Documents.folder, "out.txt").toPath(), created);
        // A second write-open of the same name must find the existing child through the children
        // query and reuse it, so the folder still holds a single file.
        assertEquals(created, openedFile(activity.openSAFFile("out.txt", "text/plain", tree, "w")));
        assertEquals(1, Documents.folder.list().length);
    }

    @Test
    public void picksFilesAndReportsThemToTheNativeSide() throws Exception {
        ShadowActivity shadow = shadowOf(launch(new Intent(Intent.ACTION_MAIN)));
        // In this test a third argument of 2 gives a create-document request with title and type,
        // and 1 gives an open-document request that allows several picks.
        activity.showFilePicker(7, 1, 2, "Save map", "application/zip");
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Save map", create.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("application/zip", create.getType());
        activity.showFilePicker(8, 1, 1, "Open tracks", "*/*");
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertTrue(open.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri file = Uri.fromFile(File.createTempFile("track", ".gpx"));
        Uri unresolvable = Uri.parse("content://nowhere/document/1");
        // The clip holds one URI that no provider resolves and one file URI. Together with the two
        // single-data results below, this covers both ways that results arrive.
        ClipData clip = ClipData.newRawUri(null, unresolvable);
        clip.addItem(new ClipData.Item(file));
        Intent several = new Intent();
        several.setClipData(clip);
        shadow.receiveResult(open, Activity.RESULT_OK, several);
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(file));
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(unresolvable));

        String picked = "finishedFilePicking([" + file.getPath() + "], [" + file + "], 8)";
        // The clip and the single file each report the file once, with its path in the first list
        // and its URI in the second; the unresolvable URI alone reports two empty lists.
        assertEquals(List.of(picked, picked, "finishedFilePicking([], [], 8)"), NativeSide.CALLS);
        // The unresolvable pick is also expected to raise this alert.
        assertEquals("Permission denied. Please select another location.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void asksTheMediaScannerToScanWhileResumed() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Media.class).create(info);
        // The scanner must receive this exact path, so the test uses the canonical form.
        String path = File.createTempFile("photo", ".jpg").getCanonicalPath();
        launch(new Intent(Intent.ACTION_MAIN)).addMediaFileToGallery(path);
        // The scan request arrives asynchronously, so the test polls for up to 50 × 100 ms = 5 s.
        for (int wait = 0; wait < 50 && Media.SCANNED.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(MediaStore.SCAN_FILE_CALL + " " + path), Media.SCANNED);

        controller.pause();
        // After pause, a call from a non-main thread must not reach the scanner even once the main
        // looper has drained.
        Thread nativeThread = new Thread(() -> activity.addMediaFileToGallery(path));
        nativeThread.start();
        nativeThread.join();
        idle();
        assertEquals(1, Media.SCANNED.size());
    }

    @Test
    @Config(shadows = KeptCursors.class)
    public void downloadsInTheBackgroundAndReportsEachStatus() {
        launch(new Intent(Intent.ACTION_MAIN));
        // A URI with the ftp scheme is refused with -1 and no download is queued.
        assertEquals(-1, activity.startBackgroundDownload("ftp://example.org/a.zip", "a", "a.zip", new HashMap<>()));
        long id = activity.startBackgroundDownload("https://example.org/maps/area.zip", "area", "maps/area.zip", new HashMap<>(Map.of("Authorization", "Bearer t")));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id));
        assertEquals("area.zip", request.getTitle());
        // The destination is the given subpath under the public Download directory.
        assertTrue(request.getDestination().getPath().endsWith("Download/maps/area.zip"));
        assertEquals("Authorization=Bearer t", request.getRequestHeaders().get(0).first + "=" + request.getRequestHeaders().get(0).second);
        request.setTotalSize(100);
        request.setBytesSoFar(40);
        // Progress is read back from the manager's byte counts: 40 of 100.
        assertEquals(40, activity.getBackgroundDownloadProgress(id).downloaded);
        assertEquals(100, activity.getBackgroundDownloadProgress(id).totalSize);

        int[] statuses = { DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED };
        for (int status : statuses) {
            request.setStatus(status);
            // Each broadcast makes the activity query the download's status and report it.
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle();
        }
        activity.cancelBackgroundDownload(id);
        // Once the download is cancelled, its progress reads as null.
        assertNull(activity.getBackgroundDownloadProgress(id));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();

        String finished = "notifyBackgroundDownloadFinished(" + id + ", ";
        // The expected codes are: successful gives the destination and 0, failed gives an empty
        // path and 1, running 2, paused 3, and a broadcast after cancel reports 1.
        assertEquals(List.of(finished + request.getDestination() + ", 0)", finished + ", 1)", finished + ", 2)", finished + ", 3)", finished + ", 1)"), NativeSide.CALLS);
        // Every cursor that the activity obtained from the download manager must be closed by the
        // end.
        assertTrue(KeptCursors.CURSORS.stream().allMatch(Cursor::isClosed));
    }
}
