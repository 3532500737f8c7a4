// Stand-in for the nld cloudpos (N910) device service itself: a binder whose printer is always ready and records the lines it prints.
// Tests: shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("nld_cloudpos_device_service"),
// name, recorder); then read recorder.lines and recorder.bitmaps (clear() them to reset).
package com.nld.cloudpos.aidl;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.nld.cloudpos.aidl.printer.AidlPrinter;

import java.util.ArrayList;
import java.util.List;

public class DeviceServiceRecorder extends AidlDeviceService.Stub {

	public final List<String> lines = new ArrayList<String>();

	public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private final AidlPrinter.Stub printer = new AidlPrinter.Stub() {
		@Override
		public int getPrinterState() {
			return 0;
		}

		@Override
		public void printText(List<String> text) {
			lines.addAll(text);
		}

		@Override
		public void printBmp(int offset, int width, int height, Bitmap bitmap) {
			bitmaps.add(bitmap);
		}
	};

	@Override
	public IBinder getPrinter() {
		return printer;
	}
}
