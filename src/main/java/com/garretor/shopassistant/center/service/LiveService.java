/*
 * Restarts the service named by Strs.mainServiceNameNewLocal when neither it nor the process named
 * by Strs.packageName is running. The check runs every 5 seconds from a handler loop that begins
 * with the first start command.
 */
package com.garretor.shopassistant.center.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.activity.HomeActivity;
import com.garretor.shopassistant.center.util.Strs;

@SuppressLint("NewApi")
public class LiveService extends Service {

    /**
     * Convenience entry point; repeated calls do not add extra loops.
     */
    public static void toLiveService(Context context) {
        context.startService(new Intent(context, LiveService.class));
    }

    public PendingIntent getDefalutIntent() {
        Intent intent = new Intent(this, HomeActivity.class);
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The guard keeps a single pending check, since handleMessage always schedules the next
        // one itself.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 5000);
        }
        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and
        // redeliver the last intent, which starts the loop again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(1);
            // Nulling the handler after removing its messages stops the loop.
            handler = null;
        }
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Strs.packageName, Strs.mainServiceNameNewLocal));
            boolean proessRunning = DYApp.isProessRunning(getApplicationContext(), Strs.packageName);
            boolean serviceRunning = DYApp.isServiceRunning(getApplicationContext(), Strs.mainServiceNameNewLocal);
            if (!proessRunning && !serviceRunning) {
                startService(intent);
            }
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
