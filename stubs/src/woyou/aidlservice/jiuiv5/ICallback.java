// Stand-in for the Sunmi printer service's result callback.
package woyou.aidlservice.jiuiv5;

import android.os.RemoteException;

public interface ICallback {

	void onRunResult(boolean isSuccess) throws RemoteException;
}
