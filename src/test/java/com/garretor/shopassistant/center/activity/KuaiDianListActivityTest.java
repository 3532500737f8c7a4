/*
 * Exercises the order list opened from the home's img_kuaidian tile, together with its detail
 * screen, against the fake server. The list and detail tests cover accepting an order, confirming
 * it consumed, opening the map point and an item dialog, paging, searching by name, the new-order
 * banner, and a failed first load. open() must run after any orders are added, because the list
 * loads when it is created. Results from the detail reach the list through Device.back.
 * pendingPolls counts the list's queued count polls by reading the main looper's dump.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.CanYinListModel;
import com.garretor.shopassistant.center.model.PointModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.garretor.shopassistant.center.activity.TuanGouListActivityTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h1200dp screen is tall, so the ListView creates child views for more rows at once, letting
 * tests find rows as views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class KuaiDianListActivityTest {
    /**
     * Set by open(), or assigned directly by tests that reach the list another way.
     */
    private KuaiDianListActivity list;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    /**
     * Goes through the home tile; orders added after this call are missing from the first load.
     */
    private void open() {
        list = Device.openList(R.id.img_kuaidian, KuaiDianListActivity.class);
        rows = list.findViewById(R.id.listview);
    }

    @Test
    public void acceptsOnTheListThenAcceptsConfirmsLocatesAndShowsAnItemInTheDetail() {
        // Adds one order beside those the server already holds; the pre-existing row accepted
        // below is order 9.
        Device.server.addOrder("shop", 1, Map.of("username", "钱十"));
        open();
        Device.row(rows, "孙七").findViewById(R.id.jiedan).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(rows, "孙七")).contains("已接单"));
        // Status 1 is what an accept leaves on the server; the confirm below moves it to 2.
        assertEquals(1, num(Device.server.order("9").get("status")));

        View row = Device.row(rows, "钱十");
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        KuaiDianInFoActivity info = Device.follow(KuaiDianInFoActivity.class);
        // The id comes from the detail's intent, so the test can check the server without knowing
        // which id the new order got.
        String id = info.getIntent().getStringExtra("order_id");
        TextView confirm = info.findViewById(R.id.querenxf);
        Device.waitUntil(() -> text(info, R.id.username).equals("钱十"));
        info.findViewById(R.id.jiedan).performClick();
        Device.waitUntil(() -> num(Device.server.order(id).get("status")) == 1);
        // The old background object is kept so that its replacement shows the detail reloaded
        // after confirming.
        Drawable button = confirm.getBackground();
        confirm.performClick();
        // Confirming goes through a dialog, and its OK sends the consume.
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        Device.waitUntil(() -> confirm.getBackground() != button); // reloaded as consumed
        assertEquals(2, num(Device.server.order(id).get("status")));
        // three loads, one cue row
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.li_add)).getChildCount());
        assertTrue(Device.texts(info.findViewById(R.id.li_add)).contains("12:00前"));

        info.findViewById(R.id.re_address).performClick();
        assertEquals("31.2304,121.4737 幸福路3号", mapPoint(info));
        ListView items = info.findViewById(R.id.listview);
        // Child index 1 serves as both the view and the position; the item dialog must list its
        // spec.
        items.performItemClick(items.getChildAt(1), 1, 0);
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains("规格：1把"));

        info.findViewById(R.id.top_backs).performClick();
        // After returning, the list row must show the consumed state set in the detail.
        Device.back(list, info);
        Device.waitUntil(() -> Device.texts(Device.row(rows, "钱十")).contains("已消费"));
    }

    @Test
    public void pagesByTheLastOrderAndSearchesByName() {
        // Nine added orders plus the server's own fill the first load to 11; nextPage then expects
        // 12, with an older order at index 11.
        for (int i = 0; i < 9; i++) Device.server.addOrder("shop", 1, Map.of("username", "顾客" + i));
        open();
        assertEquals(11, rows.getCount());
        Device.nextPage(rows, 12);
        assertEquals("孙七", ((CanYinListModel) rows.getItemAtPosition(11)).name);

        Device.pick(list, 3);
        // Search submits on IME_ACTION_SEND; the count is one more than the matches, giving 2 for
        // one match and 1 with a no-data toast for none.
        Device.search(list, "郑十", EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> rows.getCount() == 2 && Device.row(rows, "郑十") != null);
        Device.search(list, "不存在", EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> rows.getCount() == 1);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newOrderBannerTappedLaterLeavesOnePollLoop() throws Exception {
        open();
        // The real sleep puts the new order after the list's load, and the five-second idle lets
        // the count poll see it.
        Thread.sleep(1100);
        Device.server.addOrder("shop", 1, Map.of("username", "新顾客"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView banner = list.findViewById(R.id.te_hasneworder);
        Device.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("发现 1 条更新，点击查看", banner.getText().toString());

        // Two more seconds pass before the tap; the tap must leave exactly one queued poll rather
        // than start a second loop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        banner.performClick();
        Device.waitUntil(() -> Device.row(rows, "新顾客") != null);
        assertEquals(1, pendingPolls());
    }

    @Test
    public void aFailedFirstLoadHidesTheLoadingAndStillPolls() {
        HomeActivity home = Device.homeFromPush("staff01");
        // An expired ticket makes the first load fail; the list must still hide its loading view
        // and keep polling.
        DYApp.ticket = "expired";
        home.findViewById(R.id.img_kuaidian).performClick();
        list = Device.follow(KuaiDianListActivity.class);
        Device.waitUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.re_loading).getVisibility());
        assertEquals(1, pendingPolls());
    }

    /** The list's count polls waiting on the main looper. */
    private static int pendingPolls() {
        StringBuilder queue = new StringBuilder();
        // Dumps the queue as text and counts lines with what=2 that name the activity's class, so
        // it depends on Looper.dump's line format.
        getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        return (int) queue.toString().lines().filter(l -> l.contains("what=2") && l.contains("KuaiDianListActivity")).count();
    }

    /** The point ("lat,lng title") of the map screen a detail screen has just opened. */
    static String mapPoint(Activity from) {
        // Consumes the next started activity, so call it right after the tap that opens the map.
        Intent map = shadowOf(from).getNextStartedActivity();
        assertEquals(WebOpenMapActivity.class.getName(), map.getComponent().getClassName());
        PointModel point = (PointModel) map.getSerializableExtra("model");
        return point.getLat() + "," + point.getLng() + " " + point.getTitle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
