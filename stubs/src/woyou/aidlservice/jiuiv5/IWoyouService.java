// Stand-in for the Sunmi built-in printer service AIDL (package woyou.aidlservice.jiuiv5): printer and customer LCD calls.
// In-process binder only.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

	void lineWrap(int n, ICallback callback) throws RemoteException;

	void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

	void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

	// 1 init, 2 wake up, 3 sleep, 4 clear
	void sendLCDCommand(int flag) throws RemoteException;

	void sendLCDString(String text, ICallback callback) throws RemoteException;

	void sendLCDBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IWoyouService {
		private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IWoyouService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process gives null here, whereas the generated AIDL stub would
			// wrap it in a proxy; only an in-process binder works.
			return (IWoyouService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
