/*
 * Tests the activity's launch and teardown, intent handling, screen-on flag and push token. Each
 * check launches through LaunchedActivityTest and compares the native calls or the application's
 * shadow state.
 */
package com.torsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.revenuecat.purchases.Purchases;

import host.NativeSide;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends LaunchedActivityTest {
    @Test
    public void startsAndStopsWithAndWithoutPurchasesKey() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent downloadComplete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // An empty key and a real key are each taken through launch and destroy.
        for (String key : new String[] { "", "key" }) {
            System.setProperty("revcat.key", key);
            Purchases earlier = Purchases.configure(RuntimeEnvironment.getApplication(), "earlier");
            launch(new Intent(Intent.ACTION_MAIN));
            assertEquals("com.torsaria", activity.getPackageName());
            assertEquals(1, application.getBoundServiceConnections().size());
            assertTrue(application.hasReceiverForIntent(downloadComplete));
            // With an empty key the instance configured earlier stays shared, while a real key
            // makes the activity configure a new one.
            assertEquals(key.isEmpty(), earlier == Purchases.getSharedInstance());

            // Teardown must unbind the location service and unregister the download receiver.
            controller.pause().stop().destroy();
            assertTrue(application.getBoundServiceConnections().isEmpty());
            assertFalse(application.hasReceiverForIntent(downloadComplete));
        }
    }

    @Test
    public void reportsIncomingUrlsAndFilesButNotFromHistory() throws Exception {
        Uri file = Uri.fromFile(File.createTempFile("track", ".gpx"));
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
        // A file URI is reported with its path as the second value; the https URI gets null.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, file));
        // An intent launched from history must not be reported at all.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/b")).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));

        assertEquals(List.of("notifyAboutNewUrl(https://example.org/a, null, true)", "notifyAboutNewUrl(" + file + ", " + file.getPath() + ", true)"), NativeSide.CALLS);
    }

    @Test
    public void keepsTheScreenOnAndOff() {
        launch(new Intent(Intent.ACTION_MAIN)).setKeepScreenOn();
        // The flag is checked as a bit in the window attributes, both when set and when cleared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.setKeepScreenOff();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void keepsAndSendsThePushToken() {
        // The token is both stored in the static field and sent on, without an activity being
        // launched.
        BaseActivity.updateFirebaseToken("token-1");
        assertEquals("token-1", BaseActivity.mFbToken);
        assertEquals(List.of("updateFirebaseTokenNative(token-1)"), NativeSide.CALLS);
    }
}
