// Stand-in for Qt 5's QtActivity (Qt for Android), which no registry serves: a plain Activity that
// leaves the native side's start to the host.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
