package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alleFen.ui.activity.MainActivity;
import com.alleFen.ui.activity.MainScreen;
import com.alleFen.ui.activity.PrintingTest;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.gprinter.service.GpPrintService;
import com.posin.device.CustomerDisplay;
import com.posin.device.Printer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import woyou.aidlservice.jiuiv5.WoyouServiceRecorder;

import static android.os.Looper.getMainLooper;
import static com.alleFen.ui.activity.PrintingTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPrintingTest {
    @Rule
    public final MainScreen phone = new MainScreen();

    /** A store page open in the web host (as a notice or the login's captcha opens it). */
    private WebMainActivity page() {
        Intent open = new Intent(Device.app(), WebMainActivity.class)
                .putExtra("url", Device.server.base() + "/packapp/storestaff/index.html");
        phone.screens.add(Robolectric.buildActivity(WebMainActivity.class, open).setup());
        return (WebMainActivity) phone.screens.get(phone.screens.size() - 1).get();
    }

    /** What the app last ran in the page (its answers to the page's calls). */
    private static String lastJs(Activity web) {
        shadowOf(getMainLooper()).idle();
        View v = web.findViewById(R.id.container);
        while (!(v instanceof WebView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return shadowOf((WebView) v).getLastLoadedUrl();
    }

    @Test
    public void pagesPrintOnTheBuiltInPrinterAndShowOnTheCustomerDisplay() throws Exception {
        ShadowBuild.setModel("M11");
        Printer.reset();
        CustomerDisplay.reset();
        MainActivity main = phone.open("staff01");
        MainScreen.tile(main, R.id.rv_menu, "团购订单").performClick();
        SonWebViewActivityA son = Robolectric.buildActivity(SonWebViewActivityA.class,
                MainScreen.started(SonWebViewActivityA.class.getName())).setup().get();
        son.printer_work("桌号：8", "");
        Device.waitUntil(() -> Printer.bytes().length > 0);
        byte[] page8 = bytes(0x1b, 0x40, "桌号：8\n\n\n\n\n\n\n", 0x1d, 0x56, 0);
        assertArrayEquals(page8, Printer.bytes());
        String icon = Device.server.base() + "/files/icon.png"; // 48 px: printed as it is
        Printer.reset();
        son.printer_work("", icon);
        Device.waitUntil(() -> hasImage(Printer.bytes()));
        son.finish();

        Printer.reset();
        WebMainActivity web = page();
        web.printer_work("桌号：8", "");
        web.printer_work("桌号：9", "");
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(page8, Printer.bytes());
        byte[] page9 = bytes(0x1b, 0x40, "桌号：9\n\n\n\n\n\n\n", 0x1d, 0x56, 0);
        MainScreen.await(() -> Printer.bytes().length > page8.length);
        assertArrayEquals(bytes(page8, page9), Printer.bytes());
        web.cut_page();
        web.feed_page();
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(bytes(page8, page9, 0x1d, 0x56, 1, "\n"), Printer.bytes());

        web.get_printer("onPrinter");
        assertEquals("javascript:onPrinter('600001','80','1')", lastJs(web));
        web.custom_display_work("合计<br/>20元", "");
        shadowOf(getMainLooper()).idle();
        assertEquals("合计|20元||", CustomerDisplay.row(0) + "|" + CustomerDisplay.row(1) + "|" + CustomerDisplay.row(2) + "|"
                + CustomerDisplay.row(3));
        web.get_custom_display("onDisplay");
        assertEquals("javascript:onDisplay('1','1')", lastJs(web));

        web.custom_display_work("", icon);
        Device.waitUntil(() -> CustomerDisplay.row(0).isEmpty()); // the picture took the rows' place
        Printer.reset();
        web.printer_work("", icon);
        MainScreen.await(() -> hasImage(Printer.bytes()));
    }

    /** The printer got a raster picture (GS v 0). */
    private static boolean hasImage(byte[] printed) {
        return new String(printed, StandardCharsets.ISO_8859_1).contains("\u001dv0\u0000");
    }

    @Test
    public void sunmiPagesUseItsCustomerLcdAndPrinter() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("T1mini");
        WoyouServiceRecorder sunmi = PrintingTest.sunmiPrinter();
        phone.open("staff01");
        WebMainActivity web = page();
        web.initLCDCommand("1");
        web.custom_display_work("合计 20元", "");
        web.get_custom_display("onDisplay");
        assertEquals("javascript:onDisplay(' ','1')", lastJs(web));
        assertEquals(Collections.singletonList(1), sunmi.lcdCommands);
        assertEquals(Collections.singletonList("合计 20元"), sunmi.lcdTexts);
        web.get_printer("onPrinter");
        assertEquals("javascript:onPrinter('600008','58','1')", lastJs(web));
        web.printer_work("【中号字】桌号：8", "");
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(bytes(0x1d, 0x21, 1, 0x1b, 0x40, 0x1d, 0x21, 1, "桌号：8", 0x1d, 0x21, 1, "\n\n\n\n\n"),
                sunmi.paper.toByteArray());
        String logo = "{\"type\":\"image\",\"image\":\"" + Device.server.base() + "/files/icon.png\"}";
        web.printer_work("{\"print_data\":[" + logo + ",{\"type\":\"text\",\"text\":\"桌号：9\"}," + logo + "]}", "");
        MainScreen.await(() -> new String(sunmi.paper.toByteArray(), Charset.forName("GB2312")).contains("桌号：9"));
    }

    @Test
    public void pagesChooseAndConnectABluetoothPrinterAndPrintOnIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(printer).setName("Tom's Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        ComponentName gp = new ComponentName(Device.app(), GpPrintService.class);
        shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(gp), gp,
                Robolectric.buildService(GpPrintService.class).create().get().onBind(null));
        ByteArrayOutputStream paper = PrintingTest.socket(printer.getAddress());
        phone.open("staff01");
        WebMainActivity web = page();

        web.openBlueScanDialog();
        shadowOf(getMainLooper()).idle();
        Intent list = Device.declared(shadowOf(web).getNextStartedActivityForResult().intent);
        BluetoothDeviceList chooser = Robolectric.buildActivity(BluetoothDeviceList.class, list).setup().get();
        ListView paired = chooser.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        shadowOf(web).receiveResult(list, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("javascript:getChooseDeviceInfos(\"Tom's Printer\",'00:11:22:33:44:77')", lastJs(web));

        web.connectDevice(printer.getAddress());
        Device.waitUntil(() -> "javascript:getDeviceStatus('3')".equals(lastJs(web)));
        web.printer_work("桌号：8<br/>合计：20元", "");
        byte[] receipt = bytes(0x1b, 0x40, 0x1b, 0x64, 3, 0x1b, 0x21, 0, 0x1b, 0x61, 0, "桌号：8\n合计：20元\n", 0x1b, 0x64, 3);
        Device.waitUntil(() -> paper.size() >= receipt.length);
        assertArrayEquals(receipt, paper.toByteArray());
    }
}
