package com.alleFen.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.alleFen.service.PollingService;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.zentetor.common.language.LiveDataBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone that logs staff in and opens the Main screen from the launcher; the screens and the polling
 * service it opens are closed after each test.
 */
public class MainScreen extends ExternalResource {
    public final List<ActivityController<?>> screens = new ArrayList<>();
    public ServiceController<PollingService> polling;
    public String ticket;

    @Override
    protected void before() throws Exception {
        Device.setUp();
        fresh();
        DYApp.sIsNeedUpdateVersion = false;
        volume(15);
    }

    @Override
    protected void after() {
        close();
        fresh();
    }

    /** As in a new process: no preferences cached by an earlier test, none of its screens listening. */
    private static void fresh() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        ReflectionHelpers.<Map<?, ?>>getField(LiveDataBus.get(), "channels").clear();
    }

    /** Closes the screens and the polling service (the app is closed) once the server calls in flight have answered. */
    public void close() {
        if (polling != null) {
            polling.destroy();
            polling = null;
        }
        Device.settle();
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        screens.clear();
    }

    public static void volume(int volume) {
        Device.app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** The staff has logged in on this phone earlier (a stored ticket). */
    public void login(String user) {
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        ticket = Device.server.openSession(user);
        SPUtils.getInstance("users").put("ticket", ticket);
    }

    /** Starts the app from the launcher and opens the Main screen it goes to. */
    public MainActivity launch() {
        screens.add(Robolectric.buildActivity(LauncherActivity.class).setup());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                started(MainActivity.class.getName())).setup();
        screens.add(main);
        return main.get();
    }

    /** The staff logs in, starts the app and sees the home data. */
    public MainActivity open(String user) {
        login(user);
        MainActivity main = launch();
        Device.waitUntil(() -> main.<android.widget.TextView>findViewById(R.id.tv_staff).length() > 0);
        return main;
    }

    /** Waits while time passes on the main looper (delayed work runs). */
    public static void await(java.util.function.BooleanSupplier condition) {
        Device.waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Starts the polling service Main asked for. */
    public PollingService startPolling() {
        Intent i;
        do {
            i = shadowOf(Device.app()).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(PollingService.class.getName()));
        polling = Robolectric.buildService(PollingService.class, i).create().startCommand(0, 1);
        return polling.get();
    }

    /** A view on any window on screen (popups, dialogs). */
    public static View shown(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    public static View waitShown(int id) {
        Device.waitUntil(() -> shown(id) != null);
        return shown(id);
    }

    /** The next screen of that class (or, with no class, of that action) the app starts. */
    public static Intent started(String name) {
        Intent[] found = new Intent[1];
        Device.waitUntil(() -> {
            Intent i;
            while (found[0] == null && (i = Device.declared(shadowOf(Device.app()).getNextStartedActivity())) != null) {
                if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static View tile(MainActivity main, int list, String name) {
        ViewGroup rv = main.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Device.texts(rv.getChildAt(i)).contains(name)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + Device.texts(rv));
    }

    /** Sends what PollingService's timer sends. */
    public static void broadcast(String action) {
        Device.app().sendBroadcast(new Intent(action));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
