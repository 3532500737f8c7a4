// Stand-in for the nld cloudpos (N910) device service AIDL: hands out the device's printer binder. In-process binder only.
package com.nld.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {

	// binder of com.nld.cloudpos.aidl.printer.AidlPrinter
	IBinder getPrinter() throws RemoteException;

	abstract class Stub extends Binder implements AidlDeviceService {
		private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.AidlDeviceService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AidlDeviceService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (AidlDeviceService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
