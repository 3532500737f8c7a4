/*
 * Drives printing through three paths: a Bluetooth printer picked from Main's printer list,
 * built-in printers chosen by device model, and a failed registration that clears the stored
 * printer params. Each test opens Main through the MainScreen rule and queues jobs on the fake
 * server. It then keeps sending com.print.start until a recorder holds the expected output.
 * Expected output is built with bytes(), and sizes and offsets are computed from those same
 * arrays, so the checks line up with the exact bytes written.
 */
package com.alleFen.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.util.AidlUtil;
import com.nld.cloudpos.aidl.DeviceServiceRecorder;
import com.posin.device.Printer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import woyou.aidlservice.jiuiv5.WoyouServiceRecorder;

import static com.alleFen.ui.activity.MainScreen.broadcast;
import static com.alleFen.ui.activity.MainScreen.shown;
import static com.alleFen.ui.activity.MainScreen.tile;
import static com.alleFen.ui.activity.MainScreen.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {
    @Rule
    public final MainScreen phone = new MainScreen();

    /** ESC/POS bytes: ints for commands, strings in GB2312. */
    public static byte[] bytes(Object... parts) throws Exception {
        // Parts are written in order, so a command's bytes come straight before the text they
        // apply to.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) {
                // GB2312 gives two bytes per Chinese character, which is what the app is expected
                // to send.
                out.write(((String) p).getBytes("GB2312"));
            } else if (p instanceof byte[]) {
                // Byte arrays are spliced in unchanged, which lets bytes(big, data) join earlier
                // expectations.
                out.write((byte[]) p);
            } else {
                // Any other part must be an Integer. write(int) keeps only the low 8 bits, so 384
                // % 256 writes 128, and a value above 255 would wrap.
                out.write((Integer) p);
            }
        }
        return out.toByteArray();
    }

    /** Collects what the app writes to the (one) Bluetooth socket. */
    public static ByteArrayOutputStream socket(String mac) throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The shadow gives what is written to the socket's output stream as an InputStream to read
        // from.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        // Copies byte by byte until the stream ends or throws. ByteArrayOutputStream's write and
        // size are synchronized, so the test thread can poll paper.size() while this runs.
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = in.read()) >= 0; ) {
                    paper.write(b);
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // Daemon, so a reader still blocked on read never keeps the JVM alive after the test.
        reader.setDaemon(true);
        reader.start();
        return paper;
    }

    /** The Sunmi device's printer service, bound as the app starts. */
    public static WoyouServiceRecorder sunmiPrinter() {
        WoyouServiceRecorder sunmi = new WoyouServiceRecorder();
        // Binds for this action and package get the recorder, and this has to happen before the
        // app binds.
        shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent("woyou.aidlservice.jiuiv5.IWoyouService")
                .setPackage("woyou.aidlservice.jiuiv5"), new ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), sunmi);
        AidlUtil.getInstance().connectPrinterService(Device.app());
        return sunmi;
    }

    /** PollingService's com.print.start, until the condition holds. */
    private static void printUntil(java.util.function.BooleanSupplier printed) {
        // Each round idles the main looper 100 ms, then broadcasts again. A job fetched or an
        // image downloaded after an earlier round is picked up by a later one.
        MainScreen.await(() -> {
            broadcast("com.print.start");
            return printed.getAsBoolean();
        });
    }

    @Test
    public void bluetoothPrinterPrintsItsOwnJobs() throws Exception {
        // Bluetooth is enabled and the sink is set up before Main opens, so the app's first writes
        // are captured.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ByteArrayOutputStream paper = socket("00:11:22:33:44:55");
        MainActivity main = phone.open("staff02");
        ViewGroup printers = (ViewGroup) waitShown(R.id.rv_content);
        assertEquals(Arrays.asList("Printer-A", "Printer-B"), Device.texts(printers));
        // Picking the first printer stores its code, MAC, key, paper width and image flag in the
        // "users" preferences.
        printers.getChildAt(0).performClick();
        SPUtils users = SPUtils.getInstance("users");
        assertEquals(Arrays.asList("bt01", "00:11:22:33:44:55", "BT-KEY-0001", "58mm", "是"),
                Arrays.asList(users.getString("bluetooth_mcode"), users.getString("bluetooth_code"), users.getString("mkey"),
                        users.getString("bluetooth_paper"), users.getString("bluetooth_support_image")));
        Device.waitUntil(() -> "蓝牙打印机连接成功".equals(ShadowToast.getTextOfLatestToast()));

        // A job for the other printer's key must stay queued and never reach this socket.
        Device.server.addPrintJob("BT-KEY-0002", "后厨单", "");
        Device.server.addPrintJob("BT-KEY-0001", "新订单<br/>合计：10元", Device.server.base() + "/files/logo.png");
        // ESC @ resets, ESC d 3 feeds three lines, ESC ! 0 sets plain text and ESC a 0 aligns
        // left. The <br/> becomes a newline, and ESC d 3 feeds again at the end.
        byte[] text = bytes(0x1b, 0x40, 0x1b, 0x64, 3, 0x1b, 0x21, 0, 0x1b, 0x61, 0, "新订单\n合计：10元\n", 0x1b, 0x64, 3);
        // GS v 0 raster header: 48 bytes per row (48 × 8 = 384 dots), then the height as low byte
        // 128 and high byte 1, i.e. 128 + 256 = 384 rows.
        byte[] image = bytes(0x1b, 0x40, 0x1d, 0x76, 0x30, 0, 48, 0, 384 % 256, 1);
        // Text, header, 48 × 384 raster bytes and 6 more bytes make up the whole expected output.
        printUntil(() -> paper.size() >= text.length + image.length + 48 * 384 + 6);
        byte[] printed = paper.toByteArray();
        assertArrayEquals(text, Arrays.copyOf(printed, text.length));
        assertArrayEquals(image, Arrays.copyOfRange(printed, text.length, text.length + image.length));
        // Row 100 starts 48 × 100 bytes into the raster, and its first byte 0xff is 8 black dots.
        assertEquals((byte) 0xff, printed[text.length + image.length + 48 * 100]); // the logo's left half is black
        // Byte 47 is the last 8 dots of that row, so the right edge is white.
        assertEquals(0, printed[text.length + image.length + 48 * 100 + 47]);
        // The exact length shows nothing else was written, not even the other printer's job.
        assertEquals(text.length + image.length + 48 * 384 + 6, printed.length);
        assertEquals(1, Device.server.printJobs("BT-KEY-0002").size()); // another printer's job stays queued

        // a picture no wider than 150 px prints as it comes, each time
        for (int i = 0; i < 2; i++) {
            Device.server.addPrintJob("BT-KEY-0001", "", Device.server.base() + "/files/icon.png");
        }
        // Each icon job is expected to write an image block of the same size as the logo's. before
        // marks where the icon output starts in paper.
        int icon = image.length + 48 * 384 + 6, before = printed.length;
        // Both icon jobs have to print before the check, so two blocks are awaited.
        printUntil(() -> paper.size() >= before + 2 * icon);
        byte[] icons = Arrays.copyOfRange(paper.toByteArray(), before, before + 2 * icon);
        assertArrayEquals(image, Arrays.copyOf(icons, image.length));
        assertArrayEquals(image, Arrays.copyOfRange(icons, icon, icon + image.length));

        // A dropped ACL connection shows the Bluetooth exception banner, and com.action.connect
        // reconnects until the banner is gone.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bluetooth_exception).getVisibility());
        broadcast("com.action.connect");
        Device.waitUntil(() -> main.findViewById(R.id.rl_bluetooth_exception).getVisibility() == View.GONE);

        // Reopening the picker from the menu tile and choosing the second printer overwrites the
        // key, paper width and image flag.
        tile(main, R.id.rv_menu, "连接蓝牙打印").performClick();
        ((ViewGroup) waitShown(R.id.rv_content)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("BT-KEY-0002", "80mm", "否"),
                Arrays.asList(users.getString("mkey"), users.getString("bluetooth_paper"), users.getString("bluetooth_support_image")));
    }

    /**
     * Uses shown(), so it also reads views in popups such as the print params window.
     */
    private static String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    @Test
    public void builtInPrintersRegisterAndPrintByModel() throws Exception {
        // With model M11 the app registers itself as a printer under DYApp.deviceUuid.
        // Printer.reset clears the recorder left from earlier work.
        ShadowBuild.setModel("M11");
        Printer.reset();
        MainActivity main = phone.open("staff01");
        Device.waitUntil(() -> !Device.server.printers(1).isEmpty());
        assertEquals(DYApp.deviceUuid, Device.server.printers(1).get(0).get("mkey"));
        assertEquals(DYApp.deviceUuid, SPUtils.getInstance("users").getString("mkey"));
        tile(main, R.id.rv_menu, "打印参数").performClick();
        assertEquals("终  端  号：600001", text(R.id.tv_mcode));
        assertEquals("纸张类型：80mm", text(R.id.tv_paper_type));
        Device.server.addPrintJob(DYApp.deviceUuid, "桌号：8<br/>合计：20元", "");
        printUntil(() -> Printer.bytes().length > 0);
        // ESC @, then the text with a newline per <br/>, blank lines to feed, and GS V 0 to cut.
        assertArrayEquals(bytes(0x1b, 0x40, "桌号：8\n合计：20元\n\n\n\n\n\n\n", 0x1d, 0x56, 0), Printer.bytes());
        // Reset between jobs, so this job's output starts at index 0.
        Printer.reset();
        Device.server.addPrintJob(DYApp.deviceUuid, "合计", Device.server.base() + "/files/logo.png"); // 200 px: printed as it is
        // ESC a 1 centres the image. The raster is 25 bytes wide (25 × 8 = 200 dots) and 200 rows
        // high (low byte 200, high byte 0).
        byte[] logo = bytes(0x1b, 0x40, "合计\n\n\n", 0x1b, 0x40, 0x1b, 0x61, 1, 0x1d, 0x76, 0x30, 0, 25, 0, 200, 0);
        printUntil(() -> Printer.bytes().length >= logo.length + 25 * 200 + 6);
        assertArrayEquals(logo, Arrays.copyOf(Printer.bytes(), logo.length));
        assertEquals((byte) 0xff, Printer.bytes()[logo.length + 25 * 100]); // the logo's left half is black

        // Closing the screens and polling first means the next open starts fresh under the new
        // manufacturer and model.
        phone.close();
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2");
        // The recorder has to be bound before Main opens.
        WoyouServiceRecorder sunmi = sunmiPrinter();
        phone.open("staff01");
        // The marker text turns on GS ! 0x11, double width and height, before every segment,
        // including before ESC @.
        byte[] big = bytes(0x1d, 0x21, 0x11, 0x1b, 0x40, 0x1d, 0x21, 0x11, "桌号：8", 0x1d, 0x21, 0x11, "\n", 0x1d, 0x21, 0x11, "合计",
                0x1d, 0x21, 0x11, "\n\n\n\n\n");
        // The print_data entry maps size 1 to GS ! 1, align 1 to ESC a 1 and bold to ESC E 1.
        byte[] data = bytes("\n\n", 0x1b, 0x61, 1, 0x1d, 0x21, 1, 0x1b, 0x45, 1, "欢迎光临\n\n\n\n\n");
        Device.server.addPrintJob(DYApp.deviceUuid, "【大号字】桌号：8<br/>合计", "");
        // Waiting for each job in turn keeps their output in order on the paper.
        printUntil(() -> sunmi.paper.size() >= big.length);
        Device.server.addPrintJob(DYApp.deviceUuid, "{\"print_data\":[{\"size\":\"1\",\"align\":\"1\",\"type\":\"text\","
                + "\"text\":\"欢迎光临\",\"bold\":true}]}", "");
        printUntil(() -> sunmi.paper.size() >= big.length + data.length);
        assertArrayEquals(bytes(big, data), sunmi.paper.toByteArray());
        // one picture twice, then another picture in the next job: each job prints once its pictures are in
        String icon = "{\"type\":\"image\",\"image\":\"" + Device.server.base() + "/files/icon.png\"}";
        Device.server.addPrintJob(DYApp.deviceUuid, "{\"print_data\":[" + icon + "," + icon + "]}", "");
        Device.server.addPrintJob(DYApp.deviceUuid, "{\"print_data\":[" + icon.replace("icon", "logo") + "]}", "");
        // Only feeds are expected on the paper from the picture jobs: 8 newlines, then 7, so 15
        // bytes in all.
        printUntil(() -> sunmi.paper.size() >= big.length + data.length + 15);
        assertArrayEquals(bytes(big, data, "\n\n\n\n\n\n\n\n", "\n\n\n\n\n\n\n"), sunmi.paper.toByteArray());

        phone.close();
        ShadowBuild.setModel("N910");
        DeviceServiceRecorder nld = new DeviceServiceRecorder();
        ComponentName service = new ComponentName("com.nld.cloudpos", "com.nld.cloudpos.DeviceService");
        // The device service component and its intent filter are registered so the app's bind for
        // that action resolves to the recorder.
        shadowOf(Device.app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForService(service, new IntentFilter("nld_cloudpos_device_service"));
        shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent("nld_cloudpos_device_service")
                .setPackage(service.getPackageName()), service, nld);
        phone.open("staff01");
        Device.server.addPrintJob(DYApp.deviceUuid, "桌号：8<br/>合计", "");
        printUntil(() -> !nld.lines.isEmpty());
        // The recorder gets lines rather than bytes: one per <br/> part, then six empty lines.
        assertEquals(Arrays.asList("桌号：8", "合计", "", "", "", "", "", ""), nld.lines);
        Device.server.addPrintJob(DYApp.deviceUuid, "合计", Device.server.base() + "/files/logo.png");
        printUntil(() -> !nld.bitmaps.isEmpty());
        // The 200 px logo arrives as a bitmap at its own width.
        assertEquals(200, nld.bitmaps.get(0).getWidth());
    }

    @Test
    public void failedRegistrationClearsThePrinterParams() {
        ShadowBuild.setModel("M11");
        SPUtils users = SPUtils.getInstance("users");
        phone.login("staff01");
        // Ending the ticket before launch makes the app's printer registration fail.
        Device.server.endTicket(phone.ticket);
        phone.launch();
        // Waits for the failure to clear the paper width, then checks the code and MAC were
        // cleared too.
        Device.waitUntil(() -> users.getString("bluetooth_paper").isEmpty());
        assertEquals("", users.getString("bluetooth_mcode"));
        assertEquals("", users.getString("bluetooth_code"));
    }
}
