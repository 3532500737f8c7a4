/*
 * Handles notification broadcasts that carry an ACTION int and a MSG string. A click relaunches
 * the app, while a dismiss only logs.
 */
package com.garretor.shopassistant.center.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 友盟通知的点击（ACTION 10）与清除（ACTION 11）
 */
public class NotificationBroadcast extends BroadcastReceiver {
    private static final String TAG = NotificationBroadcast.class.getSimpleName();
    static final int ACTION_CLICK = 10;
    static final int ACTION_DISMISS = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("MSG");
        // -1 marks a missing extra; it and any other unknown value fall through the switch and are
        // ignored.
        int action = intent.getIntExtra("ACTION", -1);
        switch (action) {
            case ACTION_CLICK:
                // 点击通知：打开应用
                Log.i(TAG, "click notification: " + msg);
                // Null when the package declares no launcher entry, hence the check.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    // Required because a receiver's context is not an activity; without this flag
                    // startActivity throws.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
                break;
            case ACTION_DISMISS:
                Log.i(TAG, "dismiss notification");
                break;
        }
    }
}
