/*
 * Hosts a Qt application on Android and exposes platform features to its native code: picking and
 * opening files through the Storage Access Framework, DownloadManager downloads, a bound location
 * service, a rotation sensor, WiFi scanning and connecting, media scanning and RevenueCat
 * purchases. Native code calls the public methods, and most of them post their work to the UI
 * thread with runOnUiThread. Results come back later through the native callbacks declared at the
 * end of the class, such as finishedFilePicking, notifyBackgroundDownloadFinished and
 * productActivated. Lifecycle methods keep the shared state in step: the download receiver lives
 * from onCreate to onDestroy, the location service is bound from onStart to onStop, and the media
 * scanner is connected from onResume to onPause. RevenueCat is configured only when native code
 * supplies an API key.
 */
package com.torsaria;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener;
import com.thanosfisherman.wifiutils.WifiConnectorBuilder;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

public class BaseActivity extends QtActivity {
    /**
     * Request code for the document picker; onActivityResult handles results with this code and
     * passes all others only to the superclass.
     */
    private static final int SAF_FILE_PICKER = 1;

    public static int SERVICE_ID_COUNTER = 1;

    /**
     * Obtained in onCreate and used by every download method; it is null before that.
     */
    private DownloadManager mDownloadManager = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so completion broadcasts are handled
     * only while the activity exists.
     */
    private BroadcastReceiver mDownloadReceiver = null;

    /**
     * Caller's reference id from the latest showFilePicker call, handed back unchanged to
     * finishedFilePicking so native code can match the result to its request; only one pending
     * pick is tracked, so a second call overwrites the first id.
     */
    private int mSafPickerReferenceId = -1;
    /**
     * Flags passed to takePersistableUriPermission for picked URIs; showFilePicker sets them, and
     * they stay -1 until it is first called.
     */
    private int mSafPermissions = -1;

    /**
     * Set only once onServiceConnected runs, so the location methods do nothing while it is null.
     */
    private BackgroundLocationService mLocationService = null;
    /**
     * Written both from bindService's return value in onStart and by the connection callbacks;
     * onStop reads it to decide whether to unbind.
     */
    private boolean mLocationServiceBound = false;
    private final ServiceConnection mLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the bound service returning its LocalBinder, which only works
            // when the service runs in this process.
            BackgroundLocationService.LocalBinder binder = (BackgroundLocationService.LocalBinder) service;
            mLocationService = binder.getService();
            mLocationServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLocationService = null;
            mLocationServiceBound = false;
        }
    };

    /**
     * Created lazily by startRotationUpdates and dropped by stopRotationUpdates.
     */
    private RotationSensor mRotationSensor = null;

    /**
     * Latest WiFi scan results, replaced as a whole on each non-null scan; it stays an empty list
     * until the first scan finishes.
     */
    private List<ScanResult> mFoundWiFis = new ArrayList<>();

    private MediaScannerConnection m_mediaScanner = null;

    /**
     * True only when native code returned an API key; it guards the RevenueCat work done in
     * onCreate and onResume.
     */
    private boolean mRevenueCatEnabled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null key from native code leaves RevenueCat unconfigured and purchases disabled.
        String rcApiKey = getRevCatApiKey();
        if (rcApiKey != null) {
            mRevenueCatEnabled = true;
            Purchases.setDebugLogsEnabled(false);
            Purchases.configure(this, rcApiKey);
        }

        // Both client callbacks are empty, so scan completion is ignored; the connection itself is
        // opened in onResume.
        m_mediaScanner = new MediaScannerConnection(getBaseContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() { }

            @Override
            public void onScanCompleted(String path, Uri uri) { }
        });

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // If the extra is missing the id defaults to 0, and checkDownloadStatus then
                    // queries download 0.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    checkDownloadStatus(downloadId);
                }
            }
        };
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Reports a URI the activity was launched with, for example a file opened from another
        // app.
        checkForIntentData();


        if (mRevenueCatEnabled) {
            // Pushes entitlement changes to native code while the app runs; each active
            // entitlement goes through handleEntitlementInfo, and an exception is only printed, so
            // one bad entry stops the rest of the loop.
            Purchases.getSharedInstance().setUpdatedPurchaserInfoListener(new UpdatedPurchaserInfoListener() {
                @Override
                public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                    try {
                        for (EntitlementInfo entitlementInfo : purchaserInfo.getEntitlements().getActive().values()) {
                            if (entitlementInfo != null) {
                                if (entitlementInfo.isActive()) {
                                    handleEntitlementInfo(entitlementInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // checkForIntentData reads getIntent(), so the new intent must replace the launch intent
        // first, or the old URI would be reported again.
        setIntent(intent);
        checkForIntentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check covers an onCreate that failed before the receiver was created; unregistering
        // a receiver that was never registered throws.
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connecting on each resume pairs with the disconnect in onPause; addMediaFileToGallery
        // scans only while this connection is up.
        m_mediaScanner.connect();

        if (mRevenueCatEnabled) {
            // Asks for the current entitlements each time the activity returns, so changes made
            // while it was in the background reach native code; errors are reported with an empty
            // product id and type "purchase".
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                    try {
                        for (EntitlementInfo entitlementInfo : purchaserInfo.getEntitlements().getActive().values()) {
                            if (entitlementInfo != null) {
                                if (entitlementInfo.isActive()) {
                                    handleEntitlementInfo(entitlementInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull PurchasesError error) {
                    productError("", "purchase", error.getMessage());
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (m_mediaScanner != null) {
            m_mediaScanner.disconnect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, BackgroundLocationService.class);
        // BIND_AUTO_CREATE starts the service if it isn't running; the service object becomes
        // usable only after onServiceConnected, so location calls made before then are silently
        // skipped.
        mLocationServiceBound = bindService(intent, mLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // unbindService throws IllegalArgumentException for a connection that isn't bound, hence
        // the flag check; the flag is reset so a second onStop does not unbind again.
        if (mLocationServiceBound) {
            unbindService(mLocationServiceConnection);
            mLocationServiceBound = false;
        }

        super.onStop();
    }

    private void checkForIntentData() {
        // check incoming intent uri
        Uri incomingUri = getIntent().getData();
        // An intent reopened from the recents list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        // skipping it keeps a URI that was already handled from being reported again when the task
        // is relaunched.
        if (incomingUri != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // The resolved path may be null; the raw URI string is passed along in either case.
            String filePath = ActivityResultHelper.getPath(this, incomingUri);
            notifyAboutNewUrl(incomingUri.toString(), filePath, true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == SAF_FILE_PICKER) {
            // files and uris are parallel lists: an entry is added to both only when its path
            // resolves, so index i in each refers to the same selection.
            List<String> files = new ArrayList<>();
            List<String> uris  = new ArrayList<>();
            try {
                if (resultData != null) {
                    // A multi-select result arrives as ClipData; a single pick or a created
                    // document arrives through getData instead.
                    ClipData clipData = resultData.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            String uriPath = ActivityResultHelper.getPath(this, uri);
                            // Items whose path can't be resolved are skipped silently, and no
                            // permission is persisted for them.
                            if (uriPath != null) {
                                ContentResolver resolver = getContentResolver();
                                // Persisting the grant keeps the URI usable after the app
                                // restarts; the flags come from showFilePicker.
                                resolver.takePersistableUriPermission(uri, mSafPermissions);

                                files.add(uriPath);
                                uris.add(uri.toString());
                            }
                        }
                    }
                    else {
                        Uri uri = resultData.getData();
                        ContentResolver resolver = getContentResolver();
                        // In the single-item branch the permission is taken before the path is
                        // resolved, so it is persisted even when the path check below fails.
                        resolver.takePersistableUriPermission(uri, mSafPermissions);

                        Log.e("VM", ">>>>> got url: " + uri);

                        String uriPath = ActivityResultHelper.getPath(this, uri);
                        if (uriPath != null) {
                            files.add(uriPath);
                            uris.add(uri.toString());
                        }
                        else {
                            // Unlike the multi-select branch, an unresolved single item is
                            // reported to the user; the lists stay empty.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setMessage("Permission denied. Please select another location.");
                            dialog.setTitle("Error");
                            dialog.setPositiveButton("OK", null);
                            dialog.setCancelable(true);
                            dialog.create().show();
                        }
                    }
                }
            }
            catch (Exception e) {
                // An exception, for example from takePersistableUriPermission, ends the
                // collection, but the entries gathered so far are still delivered below.
                e.printStackTrace();
            }

            // Called for every picker result, including a cancel: a null resultData gives two
            // empty lists with the stored reference id.
            finishedFilePicking(files, uris, mSafPickerReferenceId);
        }
    }

    /**
     * Window flags must be changed on the UI thread, while native callers may be on other threads,
     * so the change is posted.
     */
    public void setKeepScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void setKeepScreenOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Returns a raw file descriptor for a document URI, or -1 on any failure. detachFd hands
     * ownership to the caller, who must close it; the later pfd.close() does not close a detached
     * descriptor. For a directory opened with a writing mode, the child called name is used, or
     * created with mime if it is missing, and write permission is added. For example, a tree URI
     * of a folder with mode "w" and name "log.txt" yields a descriptor for that child. A read-only
     * mode on a directory opens the directory URI itself.
     */
    public int openSAFFile(String name, String mime, String uri, String mode) {
        int fd = -1;

        try {
            Uri url = Uri.parse(uri);
            // Only a tree URI lets a directory's children be found and created.
            DocumentFile df = DocumentsContract.isTreeUri(url) ? DocumentFile.fromTreeUri(this, url) : DocumentFile.fromSingleUri(this, url);
            if (df != null) {
                int permissions = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                if (df.isDirectory() && (mode.contains("a") || mode.contains("w") || mode.contains("r+"))) {
                    DocumentFile targetFile = df.findFile(name);
                    if (targetFile == null) {
                       // If createFile returns null, the next line throws, and the catch returns
                       // -1.
                       targetFile = df.createFile(mime, name);
                    }
                    url = targetFile.getUri();
                    permissions |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                }

                ContentResolver resolver = getContentResolver();
                // Throws SecurityException when no persistable grant exists for the URI, which
                // also ends in -1.
                resolver.takePersistableUriPermission(url, permissions);

                ParcelFileDescriptor pfd = resolver.openFileDescriptor(url, mode);
                if (pfd != null) {
                    fd = pfd.detachFd();
                    pfd.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return fd;
    }

    /**
     * Any dirMode other than 1 or 2 opens a single existing document; the picker result arrives
     * later in onActivityResult.
     */
    public void showFilePicker(final int referenceId, final int multiple, final int dirMode, final String title, final String mime) {
        Log.e("VM", ">>>>>> FP");

        // mode 2 creates a new document, mode 1 allows picking several files
        Intent intent = null;
        if (dirMode == 2) {
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Read and write are always requested for persisting, whatever mode the picker uses.
        mSafPermissions = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Limits the picker to documents stored on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        if (dirMode == 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // Stored before the picker starts so that onActivityResult can hand it back.
        mSafPickerReferenceId = referenceId;

        startActivityForResult(intent, SAF_FILE_PICKER);
    }

    /**
     * Reports a download's state to native code with a status code: 0 for success with the local
     * URI, 1 for failure, 2 while running, and 3 for any other state, such as pending or paused.
     * An id with no row, for example one removed by cancelBackgroundDownload, is also reported as
     * 1. The cursor is closed by try-with-resources.
     */
    public void checkDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        try (Cursor c = mDownloadManager.query(query)) {
            if (c.moveToFirst()) {
                int columnIndex  = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // COLUMN_LOCAL_URI holds a URI string rather than a plain file path.
                String localFile =  c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                Log.e("VM", "Status: " + c.getInt(columnIndex) + " " + localFile);
                switch (c.getInt(columnIndex)) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        notifyBackgroundDownloadFinished(downloadId, localFile, 0);
                        break;

                    case DownloadManager.STATUS_FAILED:
                        notifyBackgroundDownloadFinished(downloadId, "", 1);
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        notifyBackgroundDownloadFinished(downloadId, "", 2);
                        break;

                    default:
                        notifyBackgroundDownloadFinished(downloadId, "", 3);
                        break;
                }
            }
            else {
                notifyBackgroundDownloadFinished(downloadId, "", 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * path serves both as the destination relative to the app's external Downloads directory and,
     * through its last component, as the notification title: "maps/area.zip" is saved under
     * Download/maps/area.zip with the title "area.zip". Returns the DownloadManager id, or -1 if
     * building or enqueuing fails, including when headerMap is null.
     */
    public long startBackgroundDownload(String url, String name, String path, HashMap<String, String> headerMap) {
        long id = -1;

        try {
            File downloadFile = new File(path);

            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, path)
                    .setTitle(downloadFile.getName())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);

            // Each map entry becomes one HTTP request header.
            Iterator<Map.Entry<String, String>> iterator = headerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                req.addRequestHeader(item.getKey(), item.getValue());
            }

            id = mDownloadManager.enqueue(req);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public void cancelBackgroundDownload(long downloadId) {
        try {
            // remove cancels the download and deletes any partly or fully downloaded file.
            mDownloadManager.remove(downloadId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the total and downloaded byte counts, or null when the id has no row or the query
     * fails; the total stays -1 until the size is known.
     */
    public ProgressObject getBackgroundDownloadProgress(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        try (Cursor c = mDownloadManager.query(query)) {
            if (c.moveToFirst()) {
                int sizeColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long totalSize = c.getLong(sizeColumn);
                long downloaded = c.getLong(downloadedColumn);
                return new ProgressObject(totalSize, downloaded);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each location method runs on the UI thread and does nothing until the service connection has
     * delivered the service.
     */
    public void getLastLocation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocationService != null) {
                    mLocationService.getLastLocation();
                }
            }
        });
    }

    /**
     * Returns true as soon as the work is posted, whether or not the service is connected yet;
     * init runs before each request for updates.
     */
    public boolean startLocationUpdates(final int interval, final int minDistance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocationService != null) {
                    mLocationService.init();
                    mLocationService.requestLocationUpdates(interval, minDistance);
                }
            }
        });
        return true;
    }

    public void stopLocationUpdates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocationService != null) {
                    mLocationService.removeLocationUpdates();
                }
            }
        });
    }

    public void setLocationInterval(final int interval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocationService != null) {
                    mLocationService.setInterval(interval);
                }
            }
        });
    }

    public void setLocationMinDistance(final int distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocationService != null) {
                    mLocationService.setMinDistance(distance);
                }
            }
        });
    }

    /**
     * Repeated starts reuse one sensor object, created on the first start.
     */
    public void startRotationUpdates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRotationSensor == null) {
                    mRotationSensor = new RotationSensor(BaseActivity.this);
                }
                mRotationSensor.startSensors();
            }
        });
    }

    public void stopRotationUpdates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRotationSensor != null) {
                    mRotationSensor.stopSensors();
                    // Dropping the instance means the next start builds a fresh sensor.
                    mRotationSensor = null;
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; any exception gives false.
     */
    public boolean isConnectedToWiFi(String ssid) {
        try {
            WifiConnectorBuilder.WifiUtilsBuilder wifiWrapper = WifiUtils.withContext(getApplicationContext());
            return wifiWrapper.isWifiConnected(ssid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the SSID exactly as WifiManager reports it, or "" when it is null or the lookup
     * throws.
     */
    public String getConnectedWiFiSSID() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            if (ssid != null) {
                return ssid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The scan result arrives in onWiFiScanResults; native code is told through
     * wifiScanningFinished and then reads the list with getFullWifiNetworkList.
     */
    public void refreshWifiNetworkListAsync() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiConnectorBuilder.WifiUtilsBuilder wifiWrapper = WifiUtils.withContext(getApplicationContext());

                    wifiWrapper.scanWifi(BaseActivity.this::onWiFiScanResults)
                        .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onWiFiScanResults(List<ScanResult> results) {
        // A null result keeps the previous list and sends no notification.
        if (results != null) {
            mFoundWiFis = results;
            wifiScanningFinished();
        }
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public List<ScanResult> getFullWifiNetworkList() {
        return mFoundWiFis;
    }

    /**
     * Gives up after 40000 ms, or 40 seconds; the outcome is reported through connectToWiFiResult
     * with an empty error on success or the error code's name on failure.
     */
    public void connectToWiFi(final String ssid, final String pass) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiConnectorBuilder.WifiUtilsBuilder wifiWrapper = WifiUtils.withContext(getApplicationContext());
                    wifiWrapper.connectWith(ssid, pass)
                            .setTimeout(40000)
                            .onConnectionResult(new ConnectionSuccessListener() {
                                @Override
                                public void success() {
                                    connectToWiFiResult(ssid, true, "");
                                }

                                @Override
                                public void failed(@NonNull ConnectionErrorCode connectionErrorCode) {
                                    connectToWiFiResult(ssid, false, connectionErrorCode.toString());
                                }
                            })
                            .start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addMediaFileToGallery(String path) {
        try {
            if (m_mediaScanner != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While paused, or until the connection made on resume completes, nothing is
                        // scanned.
                        if (m_mediaScanner.isConnected()) {
                            // A null MIME type lets the scanner infer the type from the file
                            // extension.
                            m_mediaScanner.scanFile(path, null);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIAPUserId() {
        // Reads the user id from the shared RevenueCat instance, so RevenueCat must already be
        // configured in onCreate.
        return Purchases.getSharedInstance().getAppUserID();
    }

    /**
     * Sends an entitlement's identifier and expiry to native code, formatting the expiry as
     * "yyyy-MM-dd HH:mm:ss" in the device's default time zone; an entitlement without an
     * expiration date is sent with a fixed all-zero date string instead.
     */
    private void handleEntitlementInfo(@NonNull EntitlementInfo entitlementInfo) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (entitlementInfo.getExpirationDate() != null) {
            productActivated(entitlementInfo.getIdentifier(), formatter.format(entitlementInfo.getExpirationDate()));
        }
        else {
            productActivated(entitlementInfo.getIdentifier(), "0000-00-00 00:00:00");
        }
    }

    /**
     * Runs in two asynchronous steps: it fetches the offerings, then buys the package packageId
     * from the offering named productId. After a purchase only the entitlement also named
     * productId is checked and reported if active. Errors from either step, a cancelled purchase
     * included, are reported as type "purchase" with productId.
     */
    public void purchaseProduct(final String productId, final String packageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                    @Override
                    public void onReceived(@NonNull Offerings offerings) {
                        if (offerings != null) {
                            Offering offeringItem = offerings.get(productId);

                            Log.i("TTTT", "Packs: " + offeringItem.getAvailablePackages());

                            Purchases.getSharedInstance().purchasePackage(BaseActivity.this, offeringItem.getPackage(packageId), new MakePurchaseListener() {
                                @Override
                                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                    try {
                                        EntitlementInfo entitlementInfo = purchaserInfo.getEntitlements().get(productId);
                                        if (entitlementInfo != null) {
                                            if (entitlementInfo.isActive()) {
                                                handleEntitlementInfo(entitlementInfo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                                    productError(productId, "purchase", error.getMessage());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        productError(productId, "purchase", error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Reports every active entitlement after a restore; errors go to native code with an empty id
     * and type "restore".
     */
    public void restorePurchases() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                        try {
                            for (EntitlementInfo entitlementInfo : purchaserInfo.getEntitlements().getActive().values()) {
                                if (entitlementInfo != null) {
                                    if (entitlementInfo.isActive()) {
                                        handleEntitlementInfo(entitlementInfo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        productError("", "restore", error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Calls productOfferingReceived once per package in the offering, each time with a fresh map
     * of string fields, so an offering with no packages produces no call. An offering missing from
     * the result is reported as an "offering" error. An exception partway through stops the
     * remaining packages, but those already sent stay delivered.
     */
    public void requestProducts(final String offeringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                    @Override
                    public void onReceived(@NonNull Offerings offerings) {
                        if (offerings != null) {
                            try {
                                Offering offeringItem = offerings.get(offeringId);

                                if (offeringItem != null) {
                                    for (Package item : offeringItem.getAvailablePackages()) {
                                        HashMap<String, String> productMap = new HashMap<>();

                                        productMap.put("identifier", item.getIdentifier());
                                        productMap.put("offering", item.getOffering());
                                        productMap.put("packageType", item.getPackageType().getIdentifier());

                                        // The map's remaining fields come from this package's
                                        // store product details.
                                        final SkuDetails skuItem = item.getProduct();

                                        productMap.put("description", skuItem.getDescription());
                                        productMap.put("freeTrialPeriod", skuItem.getFreeTrialPeriod());
                                        productMap.put("iconUrl", skuItem.getIconUrl());
                                        productMap.put("introPrice", skuItem.getIntroductoryPrice());
                                        productMap.put("introPricePeriod", skuItem.getIntroductoryPricePeriod());
                                        productMap.put("price", skuItem.getPrice());
                                        productMap.put("priceCurrencyCode", skuItem.getPriceCurrencyCode());
                                        productMap.put("sku", skuItem.getSku());
                                        productMap.put("subPeriod", skuItem.getSubscriptionPeriod());
                                        productMap.put("title", skuItem.getTitle());
                                        productMap.put("type", skuItem.getType());

                                        productOfferingReceived(offeringId, productMap);
                                    }
                                }
                                else {
                                    productError(offeringId, "offering", "no offerings available.");
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        productError(offeringId, "offering", error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * These methods are implemented in native code; calling one before its library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native String getAppName();

    public native String getRevCatApiKey();

    /**
     * files and uris arrive as parallel lists of equal length.
     */
    public native void finishedFilePicking(List<String> files, List<String> uris, int referenceId);

    public native void notifyAboutNewUrl(String url, String filePath, boolean reference);

    /**
     * status uses the codes assigned in checkDownloadStatus: 0 for success, 1 for failure, 2 while
     * running, 3 for any other state.
     */
    public native void notifyBackgroundDownloadFinished(long downloadId, String file, int status);

    public native void connectToWiFiResult(String ssid, boolean result, String error);

    public native void wifiScanningFinished();

    public native void productOfferingReceived(String productId, HashMap<String, String> skuItem);

    public native void productActivated(String productId, String expiryDate);

    /**
     * type is "purchase", "restore" or "offering" in this class.
     */
    public native void productError(String productId, String type, String message);



    /**
     * Holds the latest token passed to updateFirebaseToken; it is static, so it is kept even when
     * no activity exists.
     */
    protected static String mFbToken = "";
    public static native void updateFirebaseTokenNative(String fbToken);

    /**
     * Static, so it can be called without an activity instance; it stores the token before
     * forwarding it to native code.
     */
    public static void updateFirebaseToken(String fbToken) {
        mFbToken = fbToken;
        BaseActivity.updateFirebaseTokenNative(fbToken);
    }
}
