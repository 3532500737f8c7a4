// Stand-in for the nld cloudpos (N910) printer AIDL: state, text lines and bitmaps on 384-dot paper. In-process binder only.
package com.nld.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {

	// 0: ready
	int getPrinterState() throws RemoteException;

	void printText(List<String> lines) throws RemoteException;

	void printBmp(int offset, int width, int height, Bitmap bitmap) throws RemoteException;

	abstract class Stub extends Binder implements AidlPrinter {
		private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.printer.AidlPrinter";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AidlPrinter asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (AidlPrinter) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
