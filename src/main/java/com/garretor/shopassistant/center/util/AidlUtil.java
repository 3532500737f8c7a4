/*
 * Singleton client for a bound printer and customer-display service. connectPrinterService binds
 * through the application context, and the ServiceConnection sets or clears woyouService. Nothing
 * is sent while that field is null, and RemoteExceptions are logged rather than thrown. Print-item
 * fields are turned here into ESC/POS command bytes and passed to sendRAWData.
 */
package com.garretor.shopassistant.center.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garretor.shopassistant.center.model.PrinterModel;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 商米内置打印机（及 T1mini 客显）服务
 */
public class AidlUtil {
	private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
	private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

	/**
	 * Created eagerly, so getInstance always returns the same object and the binding state is
	 * shared across the app.
	 */
	private static AidlUtil mAidlUtil = new AidlUtil();
	private IWoyouService woyouService;

	private AidlUtil() {
	}

	public static AidlUtil getInstance() {
		return mAidlUtil;
	}

	/**
	 * 连接服务
	 */
	public void connectPrinterService(Context context) {
		Intent intent = new Intent();
		intent.setPackage(SERVICE_PACKAGE);
		intent.setAction(SERVICE_ACTION);
		// Binding is asynchronous. woyouService stays null, and every call is a no-op, until
		// onServiceConnected runs.
		context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}

	public boolean isConnect() {
		return woyouService != null;
	}

	private ServiceConnection connService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			woyouService = IWoyouService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect, so isConnect reports false and print calls do nothing until
			// the service connects again.
			woyouService = null;
		}
	};

	/**
	 * 走纸 n 行
	 */
	public void printLines(int n) {
		if (woyouService == null) {
			return;
		}
		try {
			woyouService.lineWrap(n, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendRawData(byte[] data) {
		if (woyouService == null) {
			return;
		}
		try {
			woyouService.sendRAWData(data, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * size：0 小号字，1 中号字（倍高），2 大号字（倍宽倍高）
	 */
	public void sendRawData(byte[] data, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The GS ! prefix sets the character size before the payload. For example, size 2 sends 1D
		// 21 11 followed by the data.
		out.write(0x1d);
		out.write(0x21);
		out.write(fontSize(size));
		out.write(data, 0, data.length);
		sendRawData(out.toByteArray());
	}

	/**
	 * 打印 print_data 中的文字项：align 0 左 1 中 2 右，size 同上，bold 加粗
	 */
	public void sendRawData(PrinterModel model) {
		if (!"text".equals(model.getType())) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ESC a sets the alignment and ESC E sets bold. The text follows in GB2312, and the final
		// line feed prints the line. If GB2312 is unsupported, only the text is dropped and the
		// commands and line feed are still sent.
		out.write(0x1b);
		out.write(0x61);
		out.write(toInt(model.getAlign()));
		out.write(0x1d);
		out.write(0x21);
		out.write(fontSize(toInt(model.getSize())));
		out.write(0x1b);
		out.write(0x45);
		out.write(model.isBold() ? 1 : 0);
		try {
			byte[] text = model.getText().getBytes("gb2312");
			out.write(text, 0, text.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		out.write(0x0a);
		sendRawData(out.toByteArray());
	}

	private int fontSize(int size) {
		// Any size other than 1 or 2, including negative values, maps to normal size 0x00.
		if (size == 1) {
			return 0x01;
		} else if (size == 2) {
			return 0x11;
		}
		return 0x00;
	}

	private int toInt(String value) {
		// Empty or non-digit values, such as "-1" or "center", become 0. A digit string beyond int
		// range makes parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
			return 0;
		}
		return Integer.parseInt(value);
	}

	/**
	 * 打印图片并换行
	 */
	public void printBitmap(Bitmap bitmap) {
		printBitmapNoBr(bitmap);
		printLines(1);
	}

	/**
	 * 打印图片，不换行
	 */
	public void printBitmapNoBr(Bitmap bitmap) {
		if (woyouService == null || bitmap == null) {
			return;
		}
		try {
			woyouService.printBitmap(bitmap, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客显命令：1 初始化，2 唤醒，3 休眠，4 清屏
	 */
	public void initLCDCommand(String flag) {
		if (woyouService == null) {
			return;
		}
		try {
			// A flag that is not numeric throws NumberFormatException, which is not caught here.
			woyouService.sendLCDCommand(Integer.parseInt(flag));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void printLCDText(String text) {
		if (woyouService == null) {
			return;
		}
		try {
			woyouService.sendLCDString(text, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void printLCDBitmap(Bitmap bitmap) {
		if (woyouService == null) {
			return;
		}
		try {
			woyouService.sendLCDBitmap(bitmap, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
