/*
 * Keeps the app's main service alive from a separate foreground service. onCreate places this
 * service in the foreground with a notification built for the running API level and, when a device
 * UUID is known, registers that UUID with JPush as a tag. Each start command schedules a handler
 * message that checks whether the main process and main service are running, starts the service by
 * explicit component if neither is, and repeats every 5 seconds.
 */
package com.garretor.shopassistant.center.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.HomeActivity;
import com.garretor.shopassistant.center.util.Strs;

import java.util.LinkedHashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class KeepLiveService extends Service {
    public static final int NOTIFICATION_ID = 17;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by throwing, so this service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public PendingIntent getDefalutIntent() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // code before this one is created.
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception during setup is swallowed, so setup errors do not stop the service.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0（API 26）开始，需要设置 NotificationChannel
                //通知渠道的id
                String id = "CHANNEL_ONE_ID";
                // 用户可以看到的通知渠道的名字.
                CharSequence name = "CHANNEL_ONE_ID";
                // The channel uses high importance, and its id doubles as the name users see.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                //配置通知渠道的属性
                //设置通知出现时的闪灯（如果 android 设备支持的话）
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                //显示角标
                mChannel.setShowBadge(true);

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);

                Notification notification = new Notification.Builder(this).setChannelId(id)//id
                        .setTicker("Nature")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("正在运行！")
                        .build();
                // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Uses id 1 on API 26 and up, but NOTIFICATION_ID on older versions.
                startForeground(1, notification);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentText("正在运行！");
                builder.setContentTitle(getResources().getString(R.string.app_name));
                // GrayInnerService is started before this service enters the foreground.
                startService(new Intent(this, GrayInnerService.class));
                startForeground(NOTIFICATION_ID, builder.build());
            } else {
                startForeground(NOTIFICATION_ID, new Notification());
            }
            // JPush is initialized only when DYApp.deviceUuid is set; the UUID becomes the single
            // tag, and null is passed for the alias.
            if(!TextUtils.isEmpty(DYApp.deviceUuid)){
                JPushInterface.init(this);
                Set<String> set = new LinkedHashSet<String>();
                set.add(DYApp.deviceUuid);
                JPushInterface.setAliasAndTags(getApplicationContext(),null,set,null);
            }
        }catch (Exception e){

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start adds another message due in 6 s, and duplicates merge because the handler
        // reschedules only when no message 1 is pending. Example: two starts give two messages,
        // the first sees the second still pending and does not reschedule, and the second
        // schedules the next check.
        handler.sendEmptyMessageDelayed(1, 6000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops all pending checks and clears the field, so the loop ends with the service.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(1);
            handler = null;
        }
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Strs.packageName, Strs.mainServiceNameNew));
            // The restart happens only when both the process and the service are reported as not
            // running.
            boolean proessRunning = DYApp.isProessRunning(getApplicationContext(), Strs.mainProcessNameNew);
            boolean serviceRunning = DYApp.isServiceRunning(getApplicationContext(), Strs.mainServiceNameNew);
            if (!proessRunning && !serviceRunning) {
                startService(intent);
            }
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    };
}
