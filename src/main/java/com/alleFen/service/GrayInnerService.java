/*
 * Short-lived service that enters the foreground with an empty notification, logs, and then at
 * once leaves the foreground and stops itself. PollingService starts it on one branch just before
 * its own startForeground call.
 */
package com.alleFen.service;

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
        Notification notification = new Notification();
        startForeground(250, notification);
        Log.i("KKK", "GrayInnerService--->onStartCommand");
        stopForeground(true);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
