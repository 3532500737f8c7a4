/*
 * Tests the group-buy order detail screen, always reached by tapping a row of the list screen that
 * each test opens through Home's img_tuangou button. open scrolls to the row with the given name,
 * taps it, follows the detail screen and waits until it shows that name. After each action the
 * tests check both the screen and the order records held by Device.server. The list and rows
 * fields are set in setUp and used by open.
 */
package com.garretor.shopassistant.center.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1200dp-tall screen gives the ListView room to lay out the rows the tests look up by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TuanGouInfoActivityTest {
    private TuanGouListActivity list;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // Goes through Home to the list screen before every test; open needs list and rows set.
        list = Device.openList(R.id.img_tuangou, TuanGouListActivity.class);
        rows = list.findViewById(R.id.listview);
    }

    private TuanGouInfoActivity open(String name) {
        View row = Device.row(rows, name);
        // performItemClick is given the row's own position, so the click reaches the same handler
        // a user tap would.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        TuanGouInfoActivity info = Device.follow(TuanGouInfoActivity.class);
        // The detail loads asynchronously; waiting for s_name to match the row's name confirms
        // that this order's data arrived.
        Device.waitUntil(() -> text(info, R.id.s_name).equals(name));
        return info;
    }

    @Test
    public void verifyingInTheDetailReloadsTheList() {
        TuanGouInfoActivity info = open("双人火锅套餐");
        info.findViewById(R.id.check).performClick();
        // Once the verification is answered the status reads "已消费" and the check button is hidden
        // so it cannot be tapped twice.
        Device.waitUntil(() -> text(info, R.id.te_type).equals("已消费"));
        assertEquals(View.GONE, info.findViewById(R.id.check).getVisibility());
        info.findViewById(R.id.top_backs).performClick();
        // Going back must make the list reload on its own: the row is only checked after the
        // detail is closed.
        Device.back(list, info);
        Device.waitUntil(() -> Device.texts(Device.row(rows, "双人火锅套餐")).contains("已消费"));
    }

    @Test
    public void detailSavesRemarkAndCourierAndConfirmsPickUp() {
        TuanGouInfoActivity info = open("特产礼盒");
        ((EditText) info.findViewById(R.id.ewaiinfo)).setText("加急发货");
        info.findViewById(R.id.xiugai).performClick();
        // The distribution map is the server's live record, so the waits below see its fields
        // change in place.
        Map<String, Object> delivery = (Map<String, Object>) Device.server.order("3").get("distribution");
        Device.waitUntil(() -> "加急发货".equals(delivery.get("merchant_remark")));

        info.findViewById(R.id.choose_express).performClick();
        ((ListView) shadowOf(Device.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 0);
        assertEquals("中通快递", text(info, R.id.choose_express));
        ((EditText) info.findViewById(R.id.express_id)).setText("ZT10001");
        info.findViewById(R.id.baocun).performClick();
        Device.waitUntil(() -> "ZT10001".equals(delivery.get("express_id")));
        assertEquals("zhongtong", delivery.get("express_type"));
        info.findViewById(R.id.top_backs).performClick();

        TuanGouInfoActivity pickUp = open("月饼礼盒");
        pickUp.findViewById(R.id.ziti).performClick();
        Device.waitUntil(() -> pickUp.findViewById(R.id.ziti).getVisibility() == View.GONE);
        // Confirming pick-up moves order 4 to type 3, the value the list tests also read as
        // consumed, and hides the ziti button.
        assertEquals(3, TuanGouListActivityTest.num(Device.server.order("4").get("type")));
    }

    private static String text(TuanGouInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
