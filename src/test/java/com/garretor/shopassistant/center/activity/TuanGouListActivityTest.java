/*
 * Tests the group-buy order list reached from Home. Covered are verifying an order with one code
 * or each code of a multi-code order in a popup, paging, the new-order banner fed by a polling
 * loop on the main looper, and searching by type. Popups are found through the app's latest
 * PopupWindow. num reads server numbers whatever their boxed type. pendingPolls counts the list's
 * poll messages still queued, which is how the test shows that only one loop runs.
 */
package com.garretor.shopassistant.center.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.OrderModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TuanGouListActivityTest {
    private TuanGouListActivity list;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    private void open() {
        list = Device.openList(R.id.img_tuangou, TuanGouListActivity.class);
        rows = list.findViewById(R.id.listview);
    }

    @Test
    public void verifiesAOneCodeOrderAndEachCodeOfAMultiCodeOrder() {
        open();
        // The seeded order 1 has one code, so tapping check verifies it directly with no popup.
        Device.row(rows, "双人火锅套餐").findViewById(R.id.check).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(rows, "双人火锅套餐")).contains("已消费"));
        // Type 3 is what a consumed order reads on the server, as the detail tests also expect.
        assertEquals(3, num(Device.server.order("1").get("type")));

        Device.row(rows, "单人午餐券").findViewById(R.id.check).performClick();
        // Order 2 has several codes, so check opens a popup listing them.
        ListView codes = popup().getContentView().findViewById(R.id.mlist);
        Device.waitUntil(() -> Device.row(codes, "30000001") != null);
        // A refunded code is still listed, showing "已退款" instead of a verify button.
        assertTrue(Device.texts(Device.row(codes, "30000003")).contains("已退款"));
        Device.row(codes, "30000001").findViewById(R.id.status).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(codes, "30000001")).contains("已消费"));
        List<Map<String, Object>> passes = (List<Map<String, Object>>) Device.server.order("2").get("passes");
        // Only the tapped code changes: pass 0 goes to status 1 and pass 1 stays at 0.
        assertEquals(1, num(passes.get(0).get("status")));
        assertEquals(0, num(passes.get(1).get("status")));

        // The popup's bottom button verifies the remaining codes at once, after which the order
        // itself becomes type 3.
        popup().getContentView().findViewById(R.id.btn).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(rows, "单人午餐券")).contains("已消费"));
        assertEquals(3, num(Device.server.order("2").get("type")));
        TextView all = popup().getContentView().findViewById(R.id.btn);
        // The same button then reads "全部已消费" and the popup's code rows are refreshed too.
        Device.waitUntil(() -> all.getText().toString().equals("全部已消费"));
        assertTrue(Device.texts(Device.row(codes, "30000002")).contains("已消费"));
    }

    @Test
    public void eachMultiCodeOrderShowsItsOwnCodes() {
        // Adds a second multi-code order with its own code, so that reusing the first order's code
        // list would show up.
        Device.server.addOrder("group", 1, Map.of("s_name", "三人午餐券", "pass_array", 1,
                "passes", List.of(Map.of("group_pass", "31000001", "status", 0, "need_pay", 0))));
        open();
        Device.row(rows, "单人午餐券").findViewById(R.id.check).performClick();
        ListView codes = popup().getContentView().findViewById(R.id.mlist);
        Device.waitUntil(() -> Device.row(codes, "30000001") != null);
        // The popup is closed before the next order's codes are opened.
        popup().getContentView().findViewById(R.id.dismiss).performClick();

        Device.row(rows, "三人午餐券").findViewById(R.id.check).performClick();
        ListView other = popup().getContentView().findViewById(R.id.mlist);
        // The new popup must list 31000001, not the codes of the order opened before.
        Device.waitUntil(() -> Device.row(other, "31000001") != null);
    }

    @Test
    public void pagesByTheLastOrderShown() {
        // Eight more orders make the list longer than its first page.
        for (int i = 0; i < 8; i++) Device.server.addOrder("group", 1, Map.of("s_name", "套餐" + i));
        open();
        // The first load shows 11 rows; scrolling to row 10 brings the end into view and should
        // request the next page.
        assertEquals(11, rows.getCount());
        rows.setSelection(10);
        // Advances the looper clock by a second so any delayed load-more work can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.waitUntil(() -> rows.getCount() == 13);
        // After paging there are 13 rows, with the seeded order at position 12, so the page
        // continued after the last order shown instead of starting over.
        assertEquals("双人火锅套餐", ((OrderModel) rows.getItemAtPosition(12)).s_name);
    }

    @Test
    public void newOrderBannerComesFromOnePollLoop() throws Exception {
        open();
        // Sleeps in wall-clock time before adding the order; idleFor below only moves the looper's
        // clock.
        Thread.sleep(1100);
        Device.server.addOrder("group", 1, Map.of("s_name", "新到套餐"));
        // Five seconds of looper time let the poll run and find the new order.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView banner = list.findViewById(R.id.te_hasneworder);
        Device.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The banner reports the count of new orders found, here 1.
        assertEquals("发现 1 条更新，点击查看", banner.getText().toString());

        banner.performClick();
        Device.waitUntil(() -> Device.row(rows, "新到套餐") != null);
        // After the banner's reload exactly one poll message for the list is queued, so the click
        // did not start a second loop.
        assertEquals(1, pendingPolls(TuanGouListActivity.class));
    }

    @Test
    public void searchesByTypeAndFindsNothingForAnUnknownValue() {
        open();
        list.findViewById(R.id.te_searchtips).performClick();
        ((ListView) popup().getContentView()).performItemClick(null, 2, 0);
        assertEquals("订单ID", ((TextView) list.findViewById(R.id.te_searchtips)).getText().toString());
        EditText search = list.findViewById(R.id.edit_top);
        search.setText("2");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Searching order ID 2 leaves two rows, one of them the 单人午餐券 order.
        Device.waitUntil(() -> rows.getCount() == 2 && Device.row(rows, "单人午餐券") != null);

        search.setText("999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // An ID with no match leaves a single row and shows the "暂无数据！" toast.
        Device.waitUntil(() -> rows.getCount() == 1);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }

    /** A list's new-order polls waiting on the main looper. */
    static int pendingPolls(Class<?> list) {
        // Looper.dump writes one line per queued message; these are collected into a single
        // string.
        StringBuilder queue = new StringBuilder();
        getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // Counts lines whose message has what 2 and whose target is a nested class of the given
        // list screen.
        return (int) queue.toString().lines().filter(l -> l.contains("what=2") && l.contains(list.getName() + "$")).count();
    }

    /**
     * Server values may come back as any Number subtype; intValue makes them comparable with int
     * literals.
     */
    static int num(Object o) {
        return ((Number) o).intValue();
    }

    /**
     * Popups are read from the application shadow, not the activity, since that is where
     * Robolectric records them.
     */
    private static PopupWindow popup() {
        return shadowOf(Device.app()).getLatestPopupWindow();
    }
}
