/*
 * Exercises the appointment order list opened from Home's appointment tile against Device.server.
 * It covers verifying an order from its row and from its detail screen, hiding the check for a
 * refunded unserved order, the lifetime and retry of the count poll, and paging and phone search.
 * Each test calls open(), which goes through homeFromPush and follow, waits for the list to show
 * more than one row, and then works on the rows field. The Device rule resets the server and
 * statics before each test and waits for in-flight calls afterwards.
 */
package com.garretor.shopassistant.center.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.AppointListModel;
import com.garretor.shopassistant.center.model.UserDefinedWriteModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.garretor.shopassistant.center.activity.KuaiDianListActivityTest.text;
import static com.garretor.shopassistant.center.activity.TuanGouListActivityTest.num;
import static com.garretor.shopassistant.center.activity.TuanGouListActivityTest.pendingPolls;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the list lay out more children, and Device.row only searches the laid-out
 * children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppointListActivityTest {
    private AppointListActivity list;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    private void open() {
        list = Device.openList(R.id.img_yuyue, AppointListActivity.class);
        rows = list.findViewById(R.id.listview);
    }

    @Test
    public void verifiesOnTheListAndInTheDetailWhoseAddressOpensTheMap() {
        // The added order gives the detail part of the test a row of its own, separate from the
        // one verified on the list.
        Device.server.addOrder("appoint", 1, Map.of("appoint_name", "理发"));
        open();
        Device.row(rows, "美甲服务").findViewById(R.id.check).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(rows, "美甲服务")).contains("已服务"));
        // The check click must reach the server, which then holds service_status 1 for order 11.
        assertEquals(1, num(Device.server.order("11").get("service_status")));

        View row = Device.row(rows, "理发");
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        AppointInFoActivity info = Device.follow(AppointInFoActivity.class);
        String id = info.getIntent().getStringExtra("order_id");
        Device.waitUntil(() -> text(info, R.id.yysp).equals("理发"));
        ListView cues = info.findViewById(R.id.listview);
        // Row 0 of the detail's custom fields carries the value given with the booking; clicking
        // row 1 should open a map, and mapPoint reads that map back as coordinates followed by the
        // address.
        assertEquals("靠窗位置", ((UserDefinedWriteModel) cues.getItemAtPosition(0)).value);
        cues.performItemClick(null, 1, 0);
        assertEquals("31.2304,121.4737 幸福路4号幸福路4号", KuaiDianListActivityTest.mapPoint(info));

        info.findViewById(R.id.check).performClick();
        Device.waitUntil(() -> text(info, R.id.re_status).equals("已服务") && text(info, R.id.czy).equals("王店员"));
        assertEquals(1, num(Device.server.order(id).get("service_status")));
        info.findViewById(R.id.top_backs).performClick();
        // The list learns of the detail's change only through the result that Device.back hands
        // it, after which it must redraw the 理发 row as served.
        Device.back(list, info);
        Device.waitUntil(() -> Device.texts(Device.row(rows, "理发")).contains("已服务"));
    }

    @Test
    public void refundedUnservedOrderOffersNoCheck() {
        Device.server.addOrder("appoint", 1, Map.of("appoint_name", "退款服务", "paid", 2));
        open();
        View row = Device.row(rows, "退款服务");
        List<String> shown = Device.texts(row);
        assertTrue(shown.contains("已退款"));
        // A refunded order (paid 2) must show its refund state and neither the unserved label nor
        // the check.
        assertFalse(shown.contains("未服务") || shown.contains("验证"));
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        AppointInFoActivity info = Device.follow(AppointInFoActivity.class);
        Device.waitUntil(() -> text(info, R.id.yysp).equals("退款服务"));
        assertEquals(View.GONE, info.findViewById(R.id.re_check).getVisibility());
    }

    @Test
    public void oneCountPollRunsWhileTheListLivesAndNoneOnceItIsGone() {
        open();
        Device.pick(list, 5);
        Device.search(list, "13900000037", EditorInfo.IME_ACTION_SEARCH);
        Device.waitUntil(() -> rows.getCount() == 2);
        // After a search the list must have exactly one count poll queued, not one per load.
        assertEquals(1, pendingPolls(AppointListActivity.class));
        Device.search(list, "", EditorInfo.IME_ACTION_SEARCH);
        // Calling performDestroy directly acts as the user leaving; the load started by the empty
        // search still finishes (count above 2), and afterwards no poll may remain queued.
        ReflectionHelpers.callInstanceMethod(list, "performDestroy"); // the user leaves
        Device.waitUntil(() -> rows.getCount() > 2);
        assertEquals(0, pendingPolls(AppointListActivity.class));
    }

    @Test
    public void aCountPollTheServerDoesNotAnswerIsAskedAgain() {
        open();
        Device.server.stop();
        // With the server stopped, the poll fails; advancing the clock by 5 s lets the failed poll
        // reschedule, so one poll must be queued again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Device.waitUntil(() -> pendingPolls(AppointListActivity.class) == 1);
    }

    @Test
    public void pagesByTheLastOrderAndSearchesByPhone() {
        for (int i = 0; i < 9; i++) Device.server.addOrder("appoint", 1, Map.of("appoint_name", "服务" + i));
        open();
        // The nine added orders plus the server's own fill the first page to 11 rows; the next
        // page adds one row, the oldest order 美甲服务 at index 11, so paging continues from the last
        // order shown.
        assertEquals(11, rows.getCount());
        Device.nextPage(rows, 12);
        assertEquals("美甲服务", ((AppointListModel) rows.getItemAtPosition(11)).appoint_name);

        Device.pick(list, 5);
        // Type 5 searches by phone; counts here include one row besides the orders, since a search
        // with no match leaves 1.
        Device.search(list, "13900000037", EditorInfo.IME_ACTION_SEARCH);
        Device.waitUntil(() -> rows.getCount() == 2 && Device.row(rows, "洗车") != null);
        Device.search(list, "13800000000", EditorInfo.IME_ACTION_SEARCH);
        Device.waitUntil(() -> rows.getCount() == 1);
        // A search that matches nothing also raises this toast.
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }
}
