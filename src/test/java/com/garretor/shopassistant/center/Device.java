package com.garretor.shopassistant.center;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alleFen.net.RetrofitManager;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.activity.HomeActivity;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.server.ShopServer;
import com.garretor.shopassistant.center.util.UrlUtil;
import com.tencent.mmkv.MMKV;
import com.zentetor.common.language.LanguageUtil;
import com.zentetor.common.language.LiveDataBus;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for tests and the start: runs the stand-in server, grants what the user
 * grants, lets the main looper run, starts the IntentServices the app starts and opens the screens
 * it starts.
 */
public class Device extends ExternalResource {
    public static ShopServer server;

    /** As a rule: each test starts on a fresh phone and ends once the server calls in flight have answered. */
    @Override
    protected void before() throws Exception {
        setUp();
    }

    @Override
    protected void after() {
        settle();
    }

    public static void setUp() throws Exception {
        server = ShopServer.start(java.net.URI.create(UrlUtil.ROOT_URL).getPort());
        server.reset();
        resetStatics();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Robolectric keeps statics between tests: drop what the last test's app left (preferences, language, flags). */
    private static void resetStatics() throws Exception {
        Field maps = SPUtils.class.getDeclaredField("SP_UTILS_MAP"), mmkv = MMKV.class.getDeclaredField("sDefault"),
                bus = LiveDataBus.class.getDeclaredField("channels"), events = EventBus.class.getDeclaredField("defaultInstance");
        maps.setAccessible(true);
        ((Map<?, ?>) maps.get(null)).clear();
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveDataBus.get())).clear();
        events.setAccessible(true);
        events.set(null, null); // the screens of earlier tests stay subscribed
        mmkv.setAccessible(true);
        mmkv.set(null, null);
        LanguageUtil.mmkv = MMKV.defaultMMKV();
        LanguageUtil.languagePackage = new HashMap<>();
        DYApp.util.setLanguageConfigList(new ArrayList<>());
        DYApp.deviceUuid = DYApp.registrationId = DYApp.device_token = null;
        DYApp.ticket = "";
        DYApp.isFromSJ = DYApp.isMustUpdateApp = DYApp.sIsNeedUpdateVersion = DYApp.isRunning = false;
    }

    /** Lets the server calls still in flight answer, so that nothing of this test runs in the next one. */
    public static void settle() {
        Retrofit languages = ReflectionHelpers.getField(Proxy.getInvocationHandler(RetrofitManager.INSTANCE.getLanguageService()), "this$0");
        List<OkHttpClient> clients = List.of((OkHttpClient) ReflectionHelpers.<Lazy<Retrofit>>getField(RetrofitManager.INSTANCE, "retrofit$delegate").getValue().callFactory(), (OkHttpClient) languages.callFactory());
        // quiet for ten rounds in a row: a callback run meanwhile may start another call
        int[] quiet = {0};
        waitUntil(() -> (clients.stream().allMatch(c -> c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount() == 0)
                ? ++quiet[0] : (quiet[0] = 0)) >= 10);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and the app's IntentServices until the condition holds (30 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            runIntentServices();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static void runIntentServices() {
        List<Intent> later = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
                } else {
                    later.add(intent);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        for (Intent other : later) {
            app().startService(other);
        }
    }

    /** Waits for the app to start a screen of that class and opens it as Android would. */
    public static <T extends Activity> T follow(Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = declared(shadowOf(app()).getNextStartedActivity());
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        T activity = Robolectric.buildActivity(cls, started[0]).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** A screen of the app's own that the manifest does not declare closes the app on a phone. */
    public static Intent declared(Intent started) {
        if (started != null && started.getComponent() != null
                && started.getComponent().getPackageName().equals(app().getPackageName())) {
            assertNotNull(started.getComponent().getClassName() + " is not in the manifest",
                    app().getPackageManager().resolveActivity(started, 0));
        }
        return started;
    }

    /**
     * The staff member has logged in and opened the app before (the launcher ran) and taps a pushed
     * order notice: JPush hands MyReceiver the opened action and the staff centre's Home loads its tiles.
     */
    public static HomeActivity homeFromPush(String username) {
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        SPUtils.getInstance("users").put("ticket", server.openSession(username));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitUntil(launcher::isFinishing);
        deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName()));
        HomeActivity home = follow(HomeActivity.class);
        waitUntil(() -> ((TextView) home.findViewById(R.id.te_ddsy)).getText().toString().equals("到店收银"));
        return home;
    }

    /** From Home, taps the tile of an order list and waits until it shows orders. */
    public static <T extends Activity> T openList(int tile, Class<T> cls) {
        homeFromPush("staff01").findViewById(tile).performClick();
        T list = follow(cls);
        waitUntil(() -> ((ListView) list.findViewById(R.id.listview)).getChildCount() > 1);
        return list;
    }

    /** Picks a search type from the drop-down by an order list's search box. */
    public static void pick(Activity list, int type) {
        list.findViewById(R.id.te_searchtips).performClick();
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()).performItemClick(null, type, 0);
    }

    /** Types into an order list's search box and sends it with the keyboard action the screen listens for. */
    public static void search(Activity list, String text, int action) {
        EditText box = list.findViewById(R.id.edit_top);
        box.setText(text);
        box.onEditorAction(action);
    }

    /** Scrolls to a list's last row and waits until the next page has made it that many rows. */
    public static void nextPage(ListView rows, int count) {
        rows.setSelection(rows.getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> rows.getCount() == count);
    }

    /** Hands a broadcast to the manifest's receivers for it, as Android does (Robolectric registers none of them here). */
    public static void deliver(Intent intent) {
        for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app(), intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Hands a screen's result, as it finishes, to the screen that started it for a result. */
    public static void back(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The row of a list the user sees with that text in it, or null. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a user sees in a view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
