// Stand-in for the Sunmi printer service itself: a binder that records what the printer and the customer LCD are sent.
// Tests: shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(<AidlUtil's intent>, name, recorder), then
// AidlUtil.getInstance().connectPrinterService(app) and idle the main looper. paper holds raw bytes in order, with 0x0A
// for each line fed; lcdCommands / lcdTexts the LCD. Printed and LCD images are taken and not kept. Reset: paper.reset(), list.clear().
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WoyouServiceRecorder extends IWoyouService.Stub {

	public final ByteArrayOutputStream paper = new ByteArrayOutputStream();
	public final List<Integer> lcdCommands = new ArrayList<Integer>();
	public final List<String> lcdTexts = new ArrayList<String>();

	private static void done(ICallback callback) throws RemoteException {
		if (callback != null) {
			callback.onRunResult(true);
		}
	}

	@Override
	public synchronized void lineWrap(int n, ICallback callback) throws RemoteException {
		for (int i = 0; i < n; i++) {
			paper.write(0x0a);
		}
		done(callback);
	}

	@Override
	public synchronized void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
		paper.write(data, 0, data.length);
		done(callback);
	}

	@Override
	public synchronized void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
		done(callback);
	}

	@Override
	public synchronized void sendLCDCommand(int flag) {
		lcdCommands.add(flag);
	}

	@Override
	public synchronized void sendLCDString(String text, ICallback callback) throws RemoteException {
		lcdTexts.add(text);
		done(callback);
	}

	@Override
	public synchronized void sendLCDBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
		done(callback);
	}
}
