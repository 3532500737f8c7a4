/*
 * Enters the foreground with notification id 250 and an empty Notification, then at once leaves
 * the foreground, removing that notification, and stops itself.
 */
package com.garretor.shopassistant.center.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GrayInnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started by KeepLiveService on API 18 to 25.
        startForeground(250, new Notification());
        Log.i("KKK", "GrayInnerService--->onStartCommand");
        //删除前台服务通知
        stopForeground(true);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
