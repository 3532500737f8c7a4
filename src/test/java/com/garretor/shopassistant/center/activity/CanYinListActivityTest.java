/*
 * Exercises the meal order list reached from Home's catering tile. It covers accepting an order
 * from its row, confirming consumption and accepting in the detail screen, searching by type and
 * by name, and recovering from a failed next page. open() goes through Device.openList, and the
 * Device rule resets the server and statics before each test and lets calls settle afterwards.
 */
package com.garretor.shopassistant.center.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CanYinListActivityTest {
    private CanYinListActivity list;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    private void open() {
        list = Device.openList(R.id.img_canyin, CanYinListActivity.class);
        rows = list.findViewById(R.id.listview);
    }

    @Test
    public void acceptsOnTheListThenConfirmsAndAcceptsInTheDetail() {
        Device.server.addOrder("meal", 1, Map.of("name", "钱十"));
        open();
        // 赵六's row is the server's order 6; the accept click must reach the server, which then
        // stores clerk_status 2.
        Device.row(rows, "赵六").findViewById(R.id.jiedan).performClick();
        Device.waitUntil(() -> Device.texts(Device.row(rows, "赵六")).contains("已接单"));
        assertEquals(2, TuanGouListActivityTest.num(Device.server.order("6").get("clerk_status")));

        View row = Device.row(rows, "钱十");
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        CanYinInFoActivity info = Device.follow(CanYinInFoActivity.class);
        Device.waitUntil(() -> text(info, R.id.xfstatus).equals("未消费"));
        String id = info.getIntent().getStringExtra("order_id");
        // Confirming consumption must set the order's type to 2 on the server and the status text
        // to 已消费; the accept in the detail is then checked on the server only.
        info.findViewById(R.id.querenxf).performClick();
        Device.waitUntil(() -> text(info, R.id.xfstatus).equals("已消费"));
        assertEquals(2, TuanGouListActivityTest.num(Device.server.order(id).get("type")));
        info.findViewById(R.id.jiedan).performClick();
        Device.waitUntil(() -> TuanGouListActivityTest.num(Device.server.order(id).get("clerk_status")) == 2);

        info.findViewById(R.id.top_backs).performClick();
        // The list redraws the 钱十 row as accepted only after Device.back delivers the detail's
        // result.
        Device.back(list, info);
        Device.waitUntil(() -> Device.texts(Device.row(rows, "钱十")).contains("已接单"));
    }

    @Test
    public void searchesByTypeAndFindsNothingForAnUnknownName() {
        open();
        // Type 1 filters the list so that 周八 drops out and the count falls to 2.
        Device.pick(list, 1);
        Device.waitUntil(() -> Device.row(rows, "周八") == null);
        assertEquals(2, rows.getCount());

        Device.pick(list, 3);
        EditText search = list.findViewById(R.id.edit_top);
        search.setText("周八");
        // This list reacts to the send action; the search type picked just before (3) makes the
        // typed text match by name.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> Device.row(rows, "周八") != null);
        assertNull(Device.row(rows, "赵六"));

        search.setText("不存在");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A count of 1 means nothing matched, and the same search raises the no-data toast.
        Device.waitUntil(() -> rows.getCount() == 1);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScroll() {
        for (int i = 0; i < 20; i++) Device.server.addOrder("meal", 1, Map.of("name", "顾客" + i));
        open();
        String ticket = DYApp.ticket;
        // A changed ticket makes the server refuse the next page; once the ticket is restored, the
        // next scroll must ask for that same page again, bringing the count to 21, and one more
        // scroll must bring it to 23.
        DYApp.ticket = "expired";
        rows.setSelection(rows.getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.waitUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
        DYApp.ticket = ticket;
        Device.nextPage(rows, 21);
        Device.nextPage(rows, 23);
    }

    /**
     * Reads a detail view's current text for the waits above.
     */
    private static String text(CanYinInFoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
