package com.garretor.shopassistant.center;

import android.app.Activity;
import android.app.Dialog;

import com.alleFen.ui.activity.LoginActivity;
import com.garretor.shopassistant.center.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a fresh install launched against the stand-in server, printing each screen it reaches.
 * Run it with README's start command (the suite skips it: its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        System.out.println("Stand-in server on " + Device.server.base());
        show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Device.waitUntil(() -> Device.dialog() != null && Device.dialog().isShowing());
        show(Device.dialog());
        System.out.println("-> the user taps 同意");
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        show(Device.follow(LoginActivity.class));
    }

    private static void show(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getSimpleName());
        System.out.println("   " + String.join(" | ", Device.texts(activity.getWindow().getDecorView())));
    }

    private static void show(Dialog dialog) {
        System.out.println("== Dialog " + dialog.getClass().getSimpleName());
        System.out.println("   " + String.join(" | ", Device.texts(dialog.getWindow().getDecorView())));
    }
}
