/*
 * Foreground service that broadcasts four fixed action intents on repeating timers, for status
 * checks, new orders, printer connection and printing, while receivers elsewhere do the work.
 * onCreate puts the service in the foreground with a notification. Each onStartCommand cancels any
 * existing timer and builds a new one, so repeated starts don't stack schedules. The tasks share
 * one Timer thread and are tracked in mAllTimerTask, so closeTimer, also called from onDestroy,
 * can cancel them all.
 */
package com.alleFen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.umeng.umzid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PollingService extends Service {
    public static final int NOTIFICATION_ID = 0x0011;
    private final String TAG = getClass().getName();
    private Timer mTimer;
    private MediaPlayer mMediaPlayer;
    /**
     * Intervals are in seconds; startTimer multiplies them by 1000 because Timer works in
     * milliseconds.
     */
    private long mStatusInterval = 10; //获取打印机状态轮询频率
    private long mPrintInterval = 3; //获取打印订单轮询频率
    private long mConnectInterval = 5; //连接蓝牙打印机轮询频率
    private long mNewOrderInterval = 5; //新订单提示音轮询频率
    private Handler mHandler;
    private List<TimerTask> mAllTimerTask;

    private NotificationManager notificationManager;  //定义通知管理器
    private String notificationId = "serviceid";    //通知ID
    private String notificationName = "servicename"; //通知名称

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification must name a registered channel, so the channel is
                // created with high importance before the notification is built.
                NotificationChannel channel = new NotificationChannel("CHANNEL_ONE_ID", "CHANNEL_ONE_ID", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this)
                        .setChannelId("CHANNEL_ONE_ID")
                        .setTicker("Nature")
                        .setSmallIcon(com.garretor.shopassistant.center.R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("正在运行！").build();
                // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
                // action.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Foreground state lets the service keep its timers running while the app is in
                // the background.
                startForeground(1, notification);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(com.garretor.shopassistant.center.R.mipmap.ic_launcher);
                builder.setContentText("正在运行！");
                builder.setContentTitle(getResources().getString(R.string.app_name));
                Intent innerIntent = new Intent(this, GrayInnerService.class);
                startService(innerIntent);
                startForeground(NOTIFICATION_ID, builder.build());
            } else {
                startForeground(NOTIFICATION_ID, new Notification());
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Closing first drops the old Timer and its tasks; without this, every extra start would
        // add another four schedules running side by side.
        closeTimer();
        startTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service.
        return null;

    }

    /**
     * Creates the Timer if needed and schedules four broadcast tasks, recording each in
     * mAllTimerTask. A cancelled TimerTask can't be rescheduled, so each call builds new task
     * objects. closeTimer must run first, because clearing the list does not stop tasks already
     * scheduled on a live Timer.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mAllTimerTask == null) {
            mAllTimerTask = new ArrayList<>();
        } else {
            mAllTimerTask.clear();
        }

        //获取打印机状态轮询计时器
        TimerTask statusT = new TimerTask() {
            @Override
            public void run() {
                // The broadcasts are implicit action intents, so the service itself holds no
                // printer or order state.
                Intent checkPrintIntent = new Intent("com.check.status");
                sendBroadcast(checkPrintIntent);

            }
        };
        // Timer.schedule uses fixed delay, so a late run pushes the following runs back rather
        // than catching up.
        mTimer.schedule(statusT, 10 * 1000, mStatusInterval * 1000); //延时10s，然后每隔10秒执行一次
        mAllTimerTask.add(statusT);

        //获取新订单轮询计时器
        TimerTask newOrderT = new TimerTask() {
            @Override
            public void run() {
                Intent newOrderIntent = new Intent("com.action.newOrder");
                sendBroadcast(newOrderIntent);

            }
        };
        mTimer.schedule(newOrderT, 0, mNewOrderInterval * 1000); //每隔5秒执行一次
        mAllTimerTask.add(newOrderT);

        //判断是否自动连接的计时器，自动连接蓝牙打印机
        TimerTask connectT = new TimerTask() {
            @Override
            public void run() {

                Intent connectIntent = new Intent("com.action.connect");
                sendBroadcast(connectIntent);

            }
        };
        // Starts immediately, then runs every mConnectInterval seconds: 5 × 1000 = 5,000 ms by
        // default.
        mTimer.schedule(connectT, 0, mConnectInterval * 1000);
        mAllTimerTask.add(connectT);

        //获取打印轮询操作计时器
        TimerTask printT = new TimerTask() {
            @Override
            public void run() {

                Intent printIntent = new Intent("com.print.start");
                sendBroadcast(printIntent);

            }
        };
        mTimer.schedule(printT, 0, mPrintInterval * 1000);//每隔3秒执行一次
        mAllTimerTask.add(printT);


    }


    //停止轮询
    private void closeTimer() {

        // Cancelling each task and then the Timer ends its background thread. Setting mTimer to
        // null makes a second call do nothing and lets startTimer create a fresh Timer.
        if (mTimer != null) {

            if (mAllTimerTask != null) {
                for (TimerTask task : mAllTimerTask) {
                    task.cancel();
                }
                mAllTimerTask.clear();
            }
            mTimer.cancel();
            mTimer = null;
        }

    }


    @Override
    public void onDestroy() {
        // Stops the timers so no broadcasts go out after the service is destroyed.
        closeTimer();
        Log.i("test", "OnDestory");
        super.onDestroy();

    }


}
