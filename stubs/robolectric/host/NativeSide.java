// Stand-in for the Qt app's native (C++) side, which no registry serves: Robolectric hands the native
// methods of BaseActivity, BackgroundLocationService and RotationSensor to the shadows below. Each
// callback is recorded in CALLS for tests and printed, one line a call; getRevCatApiKey answers the
// system property revcat.key (null when unset or empty).
package host;

import com.torsaria.BackgroundLocationService;
import com.torsaria.BaseActivity;
import com.torsaria.RotationSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowService;

public final class NativeSide {
    public static final List<String> CALLS = new ArrayList<>();

    static void record(String name, Object... args) {
        String call = name + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
        CALLS.add(call);
        System.out.println("native: " + call);
    }

    @Implements(value = BaseActivity.class, isInAndroidSdk = false)
    public static class ShadowBaseActivity extends ShadowActivity {
        @Implementation
        protected String getRevCatApiKey() {
            String key = System.getProperty("revcat.key", "");
            return key.isEmpty() ? null : key;
        }

        @Implementation
        protected void finishedFilePicking(List<String> files, List<String> uris, int referenceId) {
            record("finishedFilePicking", files, uris, referenceId);
        }

        @Implementation
        protected void notifyAboutNewUrl(String url, String filePath, boolean reference) {
            record("notifyAboutNewUrl", url, filePath, reference);
        }

        @Implementation
        protected void notifyBackgroundDownloadFinished(long downloadId, String file, int status) {
            record("notifyBackgroundDownloadFinished", downloadId, file, status);
        }

        @Implementation
        protected void connectToWiFiResult(String ssid, boolean result, String error) {
            record("connectToWiFiResult", ssid, result, error);
        }

        @Implementation
        protected void wifiScanningFinished() {
            record("wifiScanningFinished");
        }

        @Implementation
        protected void productOfferingReceived(String productId, HashMap<String, String> skuItem) {
            record("productOfferingReceived", productId, skuItem);
        }

        @Implementation
        protected void productActivated(String productId, String expiryDate) {
            record("productActivated", productId, expiryDate);
        }

        @Implementation
        protected void productError(String productId, String type, String message) {
            record("productError", productId, type, message);
        }

        @Implementation
        protected static void updateFirebaseTokenNative(String fbToken) {
            record("updateFirebaseTokenNative", fbToken);
        }
    }

    @Implements(value = BackgroundLocationService.class, isInAndroidSdk = false)
    public static class ShadowBackgroundLocationService extends ShadowService {
        @Implementation
        protected void locationUpdated(double latitude, double longitude, double altitude, float accuracy, long time) {
            record("locationUpdated", latitude, longitude, altitude, accuracy, time);
        }
    }

    @Implements(value = RotationSensor.class, isInAndroidSdk = false)
    public static class ShadowRotationSensor {
        @Implementation
        protected void rotationChanged(float azimuth, float pitch, float roll) {
            record("rotationChanged", azimuth, pitch, roll);
        }
    }
}
