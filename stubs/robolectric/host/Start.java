// The start: plays Android's part for the app under Robolectric. It launches BaseActivity, with a VIEW
// intent for the system property url when given, binds BackgroundLocationService as Android would,
// runs it through resume, then pause, stop and destroy. NativeSide prints what reaches the native side.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.torsaria.BackgroundLocationService;
import com.torsaria.BaseActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Binds BackgroundLocationService as Android would, then launches BaseActivity up to resumed. */
    public static ActivityController<BaseActivity> launch(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(BackgroundLocationService.class).onBind(intent);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, BackgroundLocationService.class), binder);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        launch(intent).pause().stop().destroy();
    }
}
