/*
 * Tests the discount-checkout order list against the test server. It covers the first page and the
 * next page, searching by order id or by phone, and opening an order's detail screen. It also
 * covers the toast on an empty result, and that exactly one count poll is pending while a search
 * list lives and none after it is destroyed. Each search is asynchronous, so the tests wait on row
 * counts before asserting.
 */
package com.garretor.shopassistant.center.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.YHMDModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.garretor.shopassistant.center.activity.KuaiDianListActivityTest.text;
import static com.garretor.shopassistant.center.activity.TuanGouListActivityTest.pendingPolls;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class YHMDMListActivityTest {

    @Rule
    public final Device device = new Device();

    @Test
    public void pagesSearchesByOrderIdOrPhoneAndShowsAnOrder() {
        // Adds nine orders with phones 13900000100 to 13900000108.
        for (int i = 0; i < 9; i++) Device.server.addOrder("store", 1, Map.of("phone", "1390000010" + i));
        YHMDMListActivity list = Device.openList(R.id.yhmd, YHMDMListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        // With those orders the first page shows 11 rows.
        assertEquals(11, rows.getCount());
        Device.nextPage(rows, 12);
        // After paging, the item at position 11 is order 13.
        assertEquals("13", ((YHMDModel) rows.getItemAtPosition(11)).order_id);

        Device.search(list, "13", EditorInfo.IME_ACTION_SEND);
        // Both conditions are awaited because the count alone could match the previous result.
        Device.waitUntil(() -> rows.getCount() == 2 && Device.row(rows, "订单号:13") != null);
        Device.pick(list, 1);
        Device.search(list, "13900000031", EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> rows.getCount() == 2 && Device.row(rows, "订单号:14") != null);
        View row = Device.row(rows, "订单号:14");
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        YHMDMInfoActivity info = Device.follow(YHMDMInfoActivity.class);
        Device.waitUntil(() -> text(info, R.id.te_name).equals("张三"));
        // One joined string checks the title, total 200.00, non-discounted 10.00, paid 190.00,
        // payment type and description at once.
        assertEquals("优惠买单详情 200.00 10.00 190.00 余额支付 包间消费", String.join(" ", text(info, R.id.title),
                text(info, R.id.te_zongjia), text(info, R.id.te_nodiscountmoney), text(info, R.id.te_sf),
                text(info, R.id.te_zflx), text(info, R.id.te_miaoshu)));
        Device.search(list, "13800000000", EditorInfo.IME_ACTION_SEND);
        // A phone with no orders leaves one row and the "暂无数据！" toast.
        Device.waitUntil(() -> rows.getCount() == 1);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneCountPollRunsWhileTheListLivesAndNoneOnceItIsGone() {
        YHMDMListActivity list = Device.openList(R.id.yhmd, YHMDMListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        Device.search(list, "13", EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> rows.getCount() == 2);
        // The active search leaves one pending count poll for this activity class.
        assertEquals(1, pendingPolls(YHMDMListActivity.class));
        Device.search(list, "", EditorInfo.IME_ACTION_SEND);
        // Calling the destroy path by reflection ends the activity without the rest of the
        // Robolectric lifecycle.
        ReflectionHelpers.callInstanceMethod(list, "performDestroy"); // the user leaves
        // The cleared search still reloads the rows, yet no poll remains afterwards.
        Device.waitUntil(() -> rows.getCount() > 2);
        assertEquals(0, pendingPolls(YHMDMListActivity.class));
    }
}
