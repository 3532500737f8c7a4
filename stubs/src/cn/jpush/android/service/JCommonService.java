// Stand-in for the JPush SDK's JCommonService: the long-running service the SDK keeps its connection in.
// The stand-in holds no connection; it only runs (sticky) and binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
