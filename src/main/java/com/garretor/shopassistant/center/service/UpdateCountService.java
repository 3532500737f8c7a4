/*
 * Keeps a foreground service running that polls the server for new-order counts, one category at a
 * time, broadcasts each count and raises an alarm when the count is positive. Handler message 3
 * drives the loop. doAction checks the stored running flag and connectivity, doNetWork picks the
 * next enabled category and its timestamp, and doTask posts in the background.
 * sendBroadCastReceiver then stores the server time, broadcasts, advances type and schedules the
 * next message 3 after five seconds. The ticket, timestamps, type and the enabled-category array
 * are shared by these steps, and the static player is shared by playMp3, stopMp3 and message 1,
 * which stops it after five minutes.
 */
package com.garretor.shopassistant.center.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.HomeActivity;
import com.garretor.shopassistant.center.userdefineview.DBSelectInfo;
import com.garretor.shopassistant.center.util.NetUtil;
import com.garretor.shopassistant.center.util.Node;
import com.garretor.shopassistant.center.util.StringUtil;
import com.garretor.shopassistant.center.util.Strs;
import com.garretor.shopassistant.center.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 后台常驻轮询服务,拉取各个类型信息总数
 */
public class UpdateCountService extends Service {
    private static final String TAG = UpdateCountService.class.getSimpleName();
    /**
     * Running counter whose value modulo typeCount selects the category; it grows after every
     * response and while getTypeIndex skips disabled categories.
     */
    private int type = 0;
    /**
     * 请求网络类
     */
    private NetUtil mNetUtil;
    /**
     * 共享变量，ticket,
     */
    private String ticket;
    /**
     * Timestamp in seconds, used for any category with no stored timestamp and replaced by the
     * server time from each well-formed response.
     */
    private String baseTime;
    /*根据类型查询结缓存的时间戳*/
    private DBSelectInfo dbSelectInfo;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private AsyncTask task;
    /**
     * Timestamp sent as "time" for the current request; set in doNetWork and read by
     * doInBackground.
     */
    private String myTime;
    //用于放置,各个类型轮询标志位。
    private SparseIntArray intArray;
    private static final int pollInterval = 5000;//轮询时间间隔
    private static final int closeMp3Time = 300000;//闹铃最长播放时间（5分钟）
    private static final int typeCount = 5;//订单的类型数
    /**
     * Overwritten by every getCountForMain call.
     */
    private static String ERRORCODE;
    private static String ERRORMSG;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Static, so a player started by one service instance can be stopped by the next one's
     * onCreate.
     */
    private static MediaPlayer mediaPlayer;// 播放器

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and UpdateCountBinder is never handed out here.
        return null;
    }

    /**
     * 内部类
     *
     */
    public class UpdateCountBinder extends Binder {
        public UpdateCountService getService() {
            return UpdateCountService.this;
        }
    }

    /**
     * 信息处理Handler
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 stops and frees a playing alarm, 2 starts one, and 3 runs one poll step.
            switch (msg.what) {
                case 1:// 关闭闹铃
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    break;
                case 2:// 开闹铃
                    playMp3();
                    break;
                case 3://执行请求数据动作
                    doAction();
                    break;
            }
        }
    };

    /**
     * 初始化WakeLock--电源管理,使cpu不进入休眠
     */
    private void acquireWakeLock() {
        // The lock is taken on the first poll and held until onDestroy releases it; later calls do
        // nothing.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    // 设置服务与通知栏关联
    public PendingIntent getDefalutIntent() {
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 and this
        // intent before making a new one.
        return PendingIntent.getActivity(
                this, 1, new Intent(this, HomeActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        /**
         * versionCode >= Build.VERSION_CODES.JELLY_BEAN_MR2 //API 18
         *         * 用来解决API >= 18的适配问题
         *
         */
        try {
            // Both branches post notification id 250; any exception is swallowed so setup still
            // continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//Android4.3 版本
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentText("正在运行！");
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentIntent(getDefalutIntent());
                startService(new Intent(this, GrayInnerService.class));
                startForeground(250, builder.build());
            } else {
                startForeground(250, new Notification());
            }
        } catch (Exception e) {

        }
        Log.i("KKK", "服务启动");
        type = 0;
        mNetUtil = new NetUtil();
        dbSelectInfo = new DBSelectInfo(getApplicationContext());
        // Expected form is "ticket;baseTime;types", e.g. "t;100;0,2,4" gives ticket t, baseTime
        // 100 and categories 0, 2 and 4 enabled.
        String info = dbSelectInfo.selectTicketAndBaseTime();
        String[] strs = info.split(";");
        if (strs != null && strs.length == 3) {
            ticket = strs[0];//取得ticket
            baseTime = strs[1];//搜取已经缓存的的baseTime
            intArray = new SparseIntArray();
            String[] types = strs[2].split(",");
            for (int i = 0; i < types.length; i++) {
                // A non-numeric entry throws NumberFormatException out of onCreate.
                intArray.put(Integer.parseInt(types[i]), 1);
            }
        }
        registerBoradcastReceiver();
        // Stops an alarm left playing in the static player.
        stopMp3();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Avoids queuing a second poll while one is already waiting.
        if (!mHandler.hasMessages(3)) {
            mHandler.sendEmptyMessage(3);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 返回类型参数
     */
    private int getTypeIndex() {
        // Returns -1 when no category is enabled; doNetWork then returns without scheduling, so
        // polling resumes only on the next start command.
        if (intArray == null || intArray.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < typeCount; i++) {
                // SparseIntArray.get returns 0 for absent keys. For example, with {0,2} enabled
                // and type 1, key 1 misses, type becomes 2 and 2 is returned.
                if (intArray.get(type % typeCount) == 1) {
                    return type % typeCount;
                } else {
                    type++;
                }
            }
        }
        return -1;
    }


    /**
     * Null or non-numeric input gives 0, which doNetWork treats as no base time.
     */
    private long getTime(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * 轮询网络操作
     */
    private void doNetWork() {
        acquireWakeLock();//获取cpu锁
        String url = null;
        int typeIndex = getTypeIndex();
        if (typeIndex == -1) {
            return;
        }
        myTime = dbSelectInfo.getTimeByType(type % typeCount);//获取当前type类型上一次请求的时间戳，先从数据库获取
        if (TextUtils.isEmpty(myTime)) {
            //如果从数据库只查到到已启用标识位，却没查到上次请求的时间戳，应该取程序启动的时间戳baseTime。
            long timeLong = getTime(baseTime);
            if (timeLong != 0) {
                // baseTime is in seconds, so it is scaled to milliseconds. With now at 100000 ms
                // and baseTime "10", 100000-10000 exceeds 30000, so baseTime becomes "70",
                // limiting the first query to the last 30 seconds.
                if (System.currentTimeMillis() - timeLong * 1000 > (30 * 1000)) {
                    //setBaseTime
                    baseTime = (System.currentTimeMillis() / 1000 - 30) + "";
                }
            } else {
                //setBaseTime
                baseTime = (System.currentTimeMillis() / 1000 - 30) + "";
            }
            // Assigning baseTime lets the next category without a stored timestamp reuse it.
            myTime = baseTime;
        }

        switch (type % typeCount) {
            case 0://获取团购订单总数
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_count";
                break;
            case 1://获取外卖订单总数
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=meal_count";
                break;
            case 2://获取商城订单总数
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_count";
                break;
            case 3://获取预约订单总数
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_count";
                break;
            case 4://获取门店订单总数
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=store_count";
                break;
        }
        // 异步请求--
        doTask(url);
    }

    /**
     * 根据type，进行相应的网络请求
     *
     * @param url 请求地址
     */
    private void doTask(final String url) {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("Device-Id", DYApp.deviceUuid);
                postParams.put("ticket", ticket);
                postParams.put("time", myTime);
                postParams.put("client", "2");
                return mNetUtil.executePost(url, postParams);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.i("KKK", "response=" + response);
                // Reads type at completion, relying on it not having advanced since the request
                // was built.
                sendBroadCastReceiver(getCountForMain(response, type % typeCount));
            }

        }.execute();
    }

    /**
     * 发送广播及解析数据，以及处理请求完结果后的衔接后续轮询
     *
     * @param response 解析结果，格式为 count,time
     */
    private void sendBroadCastReceiver(String response) {
        Log.i("KKK", "解析结果:" + response + ",type=" + (type % typeCount));
        // Null covers network failure, a non-success reply and bad JSON; no broadcast is sent, but
        // the loop still moves to the next category.
        if (response == null) {//解析的结果值为空，表明请求失败
            type++;
            mHandler.sendEmptyMessageDelayed(3, pollInterval);
        } else {
            int count = 0;
            // A reply that does not split into two fields still broadcasts count 0 without
            // touching stored timestamps. For example, "3,1234" stores "1234" for the current
            // category and broadcasts 3.
            if (!StringUtil.isEmpty(response)) {
                try {
                    String[] result = response.split(",");
                    if (result != null && result.length == 2) {
                        count = Integer.parseInt(result[0]);
                        String time = result[1];
                        dbSelectInfo.insertTime(type % typeCount, time);
                        baseTime = time;
                    }
                } catch (Exception e) {

                }
            }
            Intent intent = new Intent(Strs.broadCast_UpdateCount);
            intent.putExtra("count", count);
            intent.putExtra("type", type % typeCount);
            sendBroadcast(intent);
            // Incremented only after the broadcast has used the current category.
            type++;
            mHandler.sendEmptyMessageDelayed(3, pollInterval);
            //播放闹铃
            if (count > 0) {
                playMp3();
            }
        }
    }


    /**
     * 播放闹铃
     */
    private void playMp3() {
        // An alarm already playing is left alone and gets no new auto-stop message.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = createLocalMp3();
        } else {
            // A stopped player is freed and replaced rather than reused.
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = createLocalMp3();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        try {
            // createLocalMp3 returns a stopped player, so prepare must run before start.
            mediaPlayer.prepare();
            mediaPlayer.start();// 播放提示音乐
            Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
            vibrator.vibrate(pattern, -1);           //-1代表只执行一次，不重复
            // Looping continues until message 1 fires after 300000 ms or stopMp3 runs.
            mediaPlayer.setLooping(true);
            mHandler.sendEmptyMessageDelayed(1, closeMp3Time);// 5分钟关闭闹铃
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @title 轮询更新操作
     */
    private void doAction() {
        String isRunning = dbSelectInfo.selectIsRunning();
        // Only the value "0" stops the service; null or any other value keeps polling.
        if (isRunning != null && !isRunning.equals("") && isRunning.equals("0")) {//停止循环时，关闭服务
            this.stopSelf();
            stopMp3();
            if (mHandler != null) {
                // Clears queued polls and alarm messages so nothing runs after stopSelf.
                mHandler.removeCallbacksAndMessages(null);
            }
            Log.i("KKK", "isRunning=" + isRunning);
            return;
        }
        if (DYApp.isNetworkConnected()) {//联网正常，进行网络请求
            Log.i("KKK", "轮询");
            doNetWork();
        } else {//延迟轮询
            // While offline, the same category is retried every five seconds without advancing
            // type.
            mHandler.sendEmptyMessageDelayed(3, pollInterval);
        }
    }


    @Override
    public void onDestroy() {
        stopMp3();
        releaseWakeLock();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBroadcastReceiver != null) {
            // The receiver is registered unconditionally in onCreate, so this unregister pairs
            // with it.
            unregisterReceiver(mBroadcastReceiver);
        }
        if (task != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no further poll
            // is scheduled from it.
            task.cancel(true);
        }
        super.onDestroy();
        Log.i("KKK", "服务Kill");
    }

    /**
     * @title 释放锁
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 创建播放器
     */
    public MediaPlayer createLocalMp3() {
        MediaPlayer localMp3 = MediaPlayer.create(getApplicationContext(), R.raw.newmp3);// 获取音乐文件(mp3文件放在res/raw文件夹下面)
        // MediaPlayer.create returns a prepared player; stopping it here is why playMp3 calls
        // prepare again.
        localMp3.stop();
        return localMp3;
    }

    /**
     * 注册关闭闹钟的广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Strs.broadCast_CloseMp3);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接受者
     *
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("KKK", "收到广播");
            if (action.equals(Strs.broadCast_CloseMp3)) {
                // Lets other components silence the alarm early.
                stopMp3();
            }
        }
    };

    /**
     * 关闭闹钟
     */
    public void stopMp3() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Turns a reply with error code "0", message "success" and a result object holding count 2 and
     * time "55" into "2,55". It returns null for any other code or for bad JSON, and a missing
     * count becomes 0.
     */
    public static String getCountForMain(String response, int type) {
        if (response == null)
            return null;
        JSONObject object;
        try {
            object = new JSONObject(response);
            ERRORCODE = object.optString(Node.errorCode);// JSON异常code值,0为成功
            ERRORMSG = object.optString(Node.errorMsg);// JSON异常msg值，success为成功
            if (ERRORCODE != null && ERRORCODE.equals("0")) {
                if (ERRORMSG != null && ERRORMSG.equals("success")) {
                    JSONObject obj = object.optJSONObject("result");
                    String time = obj.optString("time");
                    int count = obj.optInt("count");
                    return count + "," + time;
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

}
