// Stand-in for the gprinter SDK's AIDL interface GpService (printer ports of GpPrintService), in-process binder only.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

	void closePort(int printerId) throws RemoteException;

	int getPrinterConnectStatus(int printerId) throws RemoteException;

	// data: Base64 of the ESC/POS bytes; returns a GpCom.ERROR_CODE ordinal
	int sendEscCommand(int printerId, String data) throws RemoteException;

	abstract class Stub extends Binder implements GpService {
		private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GpService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (GpService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
