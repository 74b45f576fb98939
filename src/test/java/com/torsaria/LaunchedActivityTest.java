/*
 * Base for the activity tests: it runs each test under Robolectric, clears the recorded native
 * calls before the test and the purchases key property after it, and keeps the launched controller
 * and activity for subclasses.
 */
package com.torsaria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import host.NativeSide;
import host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches BaseActivity as the start does, with a clean record of the native side's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedActivityTest {
    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;

    @Before
    public void clearCalls() {
        NativeSide.CALLS.clear();
    }

    @After
    public void unsetKey() {
        // Some tests set this property, and clearing it keeps one test's setting from reaching the
        // next launch.
        System.clearProperty("revcat.key");
    }

    protected BaseActivity launch(Intent intent) {
        controller = Start.launch(intent);
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, which delivers broadcasts and posted callbacks
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
