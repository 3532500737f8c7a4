/*
 * Exercises the in-store cashier flow from Home's cashier tile: the order list, the order form
 * with both discount kinds, and the success screen's printing, pay-code scanning and QR payment,
 * as well as paging and phone search. open() catches the started DNSYActivity intent itself and
 * keeps its ActivityController, so a test can pause and resume the list. form, submit and scan
 * then follow each started screen in turn. scan builds the scanner, feeds its camera one frame for
 * a code and hands the result back to the success screen by hand.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.YHMDModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static com.garretor.shopassistant.center.activity.KuaiDianListActivityTest.text;
import static com.garretor.shopassistant.center.activity.TuanGouListActivityTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DNSYActivityTest {
    private ActivityController<DNSYActivity> cashier;
    private ListView rows;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // A test asserts that a paid QR order sets this flag, and statics outlive tests, so each
        // test starts with the flag false.
        DYApp.isRereshDNSY = false;
        // The scanner opens the camera, so it needs this permission on top of the ones
        // Device.setUp grants.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The staff member taps Home's in-store cashier tile. */
    private void open(String user) {
        Device.homeFromPush(user).findViewById(R.id.dnsy).performClick();
        Intent[] next = {null};
        // Skips started activities until the cashier screen's intent appears; declared asserts
        // that each of the app's own screens is in the manifest.
        Device.waitUntil(() -> (next[0] = Device.declared(shadowOf(Device.app()).getNextStartedActivity())) != null
                && next[0].getComponent().getClassName().equals(DNSYActivity.class.getName()));
        // The screen is built from the caught intent so that it gets the extras Home put on it,
        // and the controller is kept for a later pause and resume.
        cashier = Robolectric.buildActivity(DNSYActivity.class, next[0]).setup();
        rows = cashier.get().findViewById(R.id.listview);
    }

    /** Opens the order form from the list, once it has the store's discount settings. */
    private CreateOrderActivity form(String amount) {
        cashier.get().findViewById(R.id.creatorder).performClick();
        CreateOrderActivity form = Device.follow(CreateOrderActivity.class);
        // The loading overlay goes away once the discount settings have arrived, and only then is
        // the amount typed.
        Device.waitUntil(() -> form.findViewById(R.id.re_loading).getVisibility() == View.GONE);
        ((EditText) form.findViewById(R.id.ed_jine)).setText(amount);
        return form;
    }

    private static CreatSuccessActivity submit(CreateOrderActivity form) {
        form.findViewById(R.id.btn).performClick();
        return Device.follow(CreatSuccessActivity.class);
    }

    private static Map<String, Object> order(CreatSuccessActivity done) {
        return Device.server.order(done.getIntent().getStringExtra("order_id"));
    }

    /** The scanner the success screen opens sees the code; what it reads goes back to the screen. */
    private static void scan(CreatSuccessActivity done, String code) throws Exception {
        done.findViewById(R.id.re_r1).performClick();
        // The intent the success screen started is reused both to build the scanner and to address
        // the result, so receiveResult matches the pending request.
        Intent open = Device.declared(shadowOf(done).getNextStartedActivity());
        OpenErWeiMaActivity scanner = Robolectric.buildActivity(OpenErWeiMaActivity.class, open).setup().get();
        // Robolectric's camera shadow passes the frame to the preview callback that the scanner
        // registered on its camera.
        shadowOf(ReflectionHelpers.<Camera>getField(scanner, "camera")).invokePreviewCallback(WebMainActivityTest.frame(code));
        shadowOf(done).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void orderWithSoMuchOffPerAmountIsPrintedPaidByPayCodeAndListed() throws Exception {
        open("staff02"); // the store has no cashier orders yet
        Device.waitUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cashier.get().findViewById(R.id.re_loading).getVisibility());
        CreateOrderActivity form = form("100.1");
        form.findViewById(R.id.switch_on_off).performClick();
        // With the switch on, 100.1 contains one full 100, so 10 comes off and 90.1 is paid; 250
        // contains two, so 20 comes off and 230 is paid.
        assertEquals("-¥10.0 ¥90.1", texts(form, R.id.te_yh, R.id.te_ss));
        ((EditText) form.findViewById(R.id.ed_jine)).setText("250");
        assertEquals("每满100.0元减10.0元 -¥20.0 ¥230.0", texts(form, R.id.te_discount, R.id.te_yh, R.id.te_ss));
        ((EditText) form.findViewById(R.id.ed_desc)).setText("两位");
        CreatSuccessActivity done = submit(form);
        // The success screen shows the total as typed, while the server stores every amount with
        // two decimals.
        assertEquals("¥250 -¥20.0 ¥230.0 订单备注:两位", texts(done, R.id.te_zongjia, R.id.te_yhje, R.id.te_ssje, R.id.te_bz));
        Map<String, Object> order = order(done);
        assertEquals("250.00 20.00 230.00 两位", String.join(" ", (String) order.get("total_price"),
                (String) order.get("discount_price"), (String) order.get("price"), (String) order.get("desc")));

        done.findViewById(R.id.re_dy).performClick();
        Device.waitUntil(() -> "打印请求发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Print jobs are kept per printer key, and the printed text must carry the amount paid.
        assertTrue(((String) Device.server.printJobs("BT-KEY-0001").get(0).get("info")).contains("实付金额：¥230.00"));

        // The server accepts this pay code, so the payment closes the success screen and is
        // recorded as 刷卡支付.
        scan(done, "134567890123456789");
        Device.waitUntil(done::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("刷卡支付", order.get("pay_type"));
        // The list is expected to reload on resume, which is how the new order comes to appear.
        cashier.pause().resume();
        Device.waitUntil(() -> Device.row(rows, "订单号:" + order.get("order_id")) != null);
        View row = Device.row(rows, "订单号:" + order.get("order_id"));
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        YHMDMInfoActivity info = Device.follow(YHMDMInfoActivity.class);
        Device.waitUntil(() -> text(info, R.id.te_name).equals("郑十"));
        assertEquals("到店收银详情 230.00 刷卡支付", texts(info, R.id.title, R.id.te_sf, R.id.te_zflx));
    }

    @Test
    public void discountSwitchedOffIsNeitherShownNorSentAndTheShownQrIsPolledUntilPaid() {
        open("staff01");
        CreateOrderActivity form = form("100");
        View discount = form.findViewById(R.id.switch_on_off);
        discount.performClick();
        ((EditText) form.findViewById(R.id.ed_nodiscount)).setText("20");
        // At 9.5折, only the part above the 20 entered as not discountable is reduced: (100 − 20) ×
        // 0.05 = 4.0 off and 96.0 paid; for 100.2, 80.2 × 0.05 = 4.01 off and 96.19 paid.
        assertEquals("9.5折优惠 -¥4.0 ¥96.0", texts(form, R.id.te_discount, R.id.te_yh, R.id.te_ss));
        ((EditText) form.findViewById(R.id.ed_jine)).setText("100.2");
        assertEquals("-¥4.01 ¥96.19", texts(form, R.id.te_yh, R.id.te_ss));
        ((EditText) form.findViewById(R.id.ed_jine)).setText("100");
        discount.performClick();
        // With the switch off, the discount text is empty and the full amount is paid, so the
        // server must get a discount of 0.00.
        assertEquals(" ¥100", texts(form, R.id.te_yh, R.id.te_ss));
        CreatSuccessActivity done = submit(form);
        assertEquals("-¥0 ¥100", texts(done, R.id.te_yhje, R.id.te_ssje));
        Map<String, Object> order = order(done);
        assertEquals("0.00 100.00", order.get("discount_price") + " " + order.get("price"));

        done.findViewById(R.id.re_g1).performClick();
        ImageView qr = done.findViewById(R.id.ewm);
        assertTrue(qr.isShown());
        Device.waitUntil(() -> qr.getDrawable() != null);
        Handler polls = ReflectionHelpers.getField(done, "mHandler");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Showing the QR starts polling; after 4 s with no payment, the handler must queue message
        // 1 again.
        Device.waitUntil(() -> polls.hasMessages(1)); // not paid yet: asks again in 4 s
        Device.server.payByQr((String) order.get("orderid"));
        // Once the server marks the QR order paid, the next poll 4 s later shows the paid tip, and
        // confirming that tip closes the screen and flags the list for refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Device.waitUntil(() -> tip().equals("支付成功"));
        Device.dialog().findViewById(R.id.alert_ok).performClick();
        assertTrue(done.isFinishing() && DYApp.isRereshDNSY);
    }

    @Test
    public void scannedOrderCodesOpenTheirOrdersAndPayCodesTheServerRefusesAreCancelledOrRetried() throws Exception {
        open("staff01");
        CreatSuccessActivity done = submit(form("50"));
        done.findViewById(R.id.re_dy).performClick();
        // staff01's store has no printer, so printing from it gives only this toast.
        Device.waitUntil(() -> "门店没有可用的打印机".equals(ShadowToast.getTextOfLatestToast()));
        String codes = Device.server.base() + "/wap.php?c=Storestaff&a=";
        // A scanned verification link opens the matching detail screen with the id taken from the
        // link: meal_verify and shop_verify read id, while group_verify reads order_id.
        scan(done, codes + "meal_verify&id=6");
        assertEquals("CanYinInFoActivity 6", opened(done));
        scan(done, codes + "shop_verify&id=9");
        assertEquals("KuaiDianInFoActivity 9", opened(done));
        scan(done, codes + "group_verify&order_id=2&id=102");
        assertEquals("TuanGouInfoActivity 2", opened(done));

        // The server refuses this code as cancelled by the user.
        scan(done, "999999999999999999");
        Device.waitUntil(() -> "用户已取消！".equals(ShadowToast.getTextOfLatestToast()));
        scan(done, "130000000000000000");
        // This code fails on balance and leaves the order unpaid; after addPayCode gives it 100,
        // confirming the tip retries the payment, which closes the screen and marks the order
        // paid.
        Device.waitUntil(() -> tip().equals("用户余额不足，请用户确认后重试"));
        assertEquals(0, num(order(done).get("paid")));
        Device.server.addPayCode("130000000000000000", 100); // the customer tops up and the staff retries
        Device.dialog().findViewById(R.id.alert_ok).performClick();
        Device.waitUntil(done::isFinishing);
        assertEquals(1, num(order(done).get("paid")));
    }

    @Test
    public void pagesByTheLastOrderAndSearchesByPhone() {
        for (int i = 0; i < 10; i++) Device.server.addOrder("cash", 1, Map.of("phone", "1390000020" + i));
        open("staff01");
        Device.waitUntil(() -> rows.getCount() >= 10);
        Device.nextPage(rows, 11);
        assertEquals("15", ((YHMDModel) rows.getItemAtPosition(10)).order_id);
        Device.pick(cashier.get(), 1);
        Device.search(cashier.get(), "13900000205", EditorInfo.IME_ACTION_SEND);
        Device.waitUntil(() -> rows.getCount() == 1 && Device.row(rows, "13900000205") != null);
    }

    /** The screen the last scan opened and the order it shows. */
    private static String opened(Activity from) {
        Intent i = Device.declared(shadowOf(from).getNextStartedActivity());
        // Keeps only the simple class name after the last dot, followed by the order_id extra.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("order_id");
    }

    private static String texts(Activity a, int... ids) {
        // Joins the views' texts in id order with single spaces, so an empty text leaves a leading
        // space, as in the " ¥100" check.
        return Arrays.stream(ids).mapToObj(id -> text(a, id)).collect(Collectors.joining(" "));
    }

    /** The message of the tip the screen shows last. */
    private static String tip() {
        // Returns an empty string when there is no dialog or no message view, so the waits can
        // compare with equals without checking for null.
        TextView msg = Device.dialog() == null ? null : Device.dialog().findViewById(R.id.alert_msg);
        return msg == null ? "" : msg.getText().toString();
    }
}
