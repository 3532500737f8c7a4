/*
 * Prints text and images on a printer obtained from a device service. getPrinter must be called
 * first because it assigns the printer field that every other method uses.
 */
package com.garretor.shopassistant.center.util;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.printer.AidlPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新大陆 N910 打印
 */
public class AidlUtils {
	private static final int PAPER_WIDTH = 384;

	private AidlDeviceService aidlDeviceService;
	private AidlPrinter printer;

	public AidlUtils(AidlDeviceService aidlDeviceService) {
		this.aidlDeviceService = aidlDeviceService;
	}

	/**
	 * 得到打印机对象
	 */
	public AidlPrinter getPrinter() throws RemoteException {
		printer = AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
		return printer;
	}

	/**
	 * 0 为正常
	 */
	public int getPrinterState() throws RemoteException {
		return printer.getPrinterState();
	}

	/**
	 * 按 <br/> 分行打印；后面不打图片时多走几行纸
	 */
	public void printer(String content, boolean isShowImg) throws RemoteException {
		List<String> lines = new ArrayList<String>();
		for (String str : content.split("<br/>")) {
			lines.add(str);
		}
		// Blank trailing lines feed the paper. For example, "a<br/>b" with isShowImg false sends
		// a, b and six empty lines.
		int feed = isShowImg ? 2 : 6;
		for (int i = 0; i < feed; i++) {
			lines.add("");
		}
		printer.printText(lines);
	}

	/**
	 * 居中打印图片
	 */
	public void printerImg(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			// The left offset centres the image on a 384-dot line. Width 200 gives an offset of
			// 92, and an image wider than 384 gets a negative offset.
			printer.printBmp((PAPER_WIDTH - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
