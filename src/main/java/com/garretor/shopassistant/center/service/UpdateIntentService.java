/*
 * Downloads an update file in the IntentService worker thread, writing 1 KB chunks to the path
 * FileUtil provides and broadcasting a rising percentage with the byte counts. For the name
 * "pg_app" it also shows a progress notification built through a notification channel. The
 * download stops early when DYApp.isStopUpdateThread becomes true, since that flag is checked
 * before each chunk is written. The percentage is computed with the BigDecimal helpers at the end.
 */
package com.garretor.shopassistant.center.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.Strs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateIntentService extends IntentService {

    /**
     * True only for "pg_app"; builder and notificationManager exist only then.
     */
    private boolean isShowNotifation = false;
    private String app_url;
    private String app_name;
    private boolean flag = false;

    /**
     * Applied to both connecting and reading.
     */
    private static final int TIMEOUT = 10 * 1000;//设置超时间为10秒
    //下载进度
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private Notification notification;

    public UpdateIntentService() {
        super("UpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        app_name = intent.getStringExtra("name");
        app_url = intent.getStringExtra("loadUrl");
        if (app_name.equals("pg_app")) {//下载时在通知栏显示进度
            // Reset before downloading so an earlier stop request does not abort this download.
            DYApp.isStopUpdateThread = false;
            isShowNotifation = true;
            initNotification();
        }

        FileUtil.createFile("com.garretor.shopassistant.center");
        try {
            // Failures are only printed; no failure broadcast is sent.
            downloadUpdateFile(app_url, FileUtil.updateFile.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long downloadUpdateFile(String downloadUrl,

                                   String path) throws Exception {

        int progress = 0;
        int downloadCount = 0;
        long totalSize = 0;

        HttpURLConnection con = null;
        OutputStream os = null;
        InputStream is = null;
        URL url = new URL(downloadUrl);
        con = (HttpURLConnection) url.openConnection();

        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        // Asks for an uncompressed body so the content length matches the bytes read; it is -1
        // when the server sends no length.
        con.setRequestProperty("Accept-Encoding", "identity");
        totalSize = con.getContentLength();
        is = con.getInputStream();
        // Passing false overwrites any existing file.
        os = new FileOutputStream(path, false);
        byte buffer[] = new byte[1024];
        int readsize = 0;
        int per = 0;
        int maxPercent = 100;
        while ((readsize = is.read(buffer)) != -1) {
            // Checked before writing, so a stop leaves a partial file and falls through to close
            // the streams.
            if (DYApp.isStopUpdateThread) {//判断停止更新进度
                break;
            }
            os.write(buffer, 0, readsize);
            downloadCount += readsize;
            // 计算当前下载百分比
            per = (int) sub(divide(mul(Double.parseDouble(downloadCount + ""), maxPercent), totalSize), 1);
            if (progress == 0 || per >= progress) {
                // Each broadcast value is higher than the last. For example, the first chunk with
                // per 0 sends 1 and per 49 later sends 50; a full download reaches 100.
                progress = Math.max(progress + 1, per + 1);
                Intent intent = new Intent(Strs.broadCast_UpdateApp);
                intent.putExtra("data", progress);
                intent.putExtra("downloadCount", downloadCount);
                intent.putExtra("totalSize", (int) totalSize);
                sendBroadcast(intent);
                Log.e("PPP", progress + "");

                if (isShowNotifation) {
                    // At 97 or above the notification is removed instead of updated.
                    if (progress >= 97) {
                        notificationManager.cancel(1);
                    } else {
                        builder.setProgress(100, progress, false);
                        builder.setContentText("下载进度:" + progress + "%");
                        notification=builder.build();
                        notificationManager.notify(1, notification);
                    }
                }
            }
        }

        if (con != null) {

            con.disconnect();
        }
        is.close();
        os.close();

        // Returns the bytes written, which is a partial count after a stop.
        return downloadCount;
    }

    private void initNotification() {
        //获取系统的通知管理服务
        notificationManager = (NotificationManager) DYApp.applicationContext.getSystemService(NOTIFICATION_SERVICE);
        //创建一个通知实例，这里使用了NotificationCompat这个兼容库中的Builder构造器来创建Notification
        builder = new NotificationCompat.Builder(DYApp.applicationContext,createNotificationChannel(DYApp.applicationContext));
        //设置通知的属性
        builder.setContentTitle("正在下载...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(DYApp.applicationContext.getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false).setContentText("下载进度:0%").setProgress(100, 0, false);
        notification = builder.build();
    }


    /**
     * 创建notification通道
     */
    public void createNotificationChannel(
            String channelId, String channelName, int importance,
            String channelDescription, String groupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel with this id is left unchanged; needs notificationManager
            // already set by initNotification.
            android.app.NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null) {
                return;
            }

            channel = new android.app.NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);//设置通知出现时的闪灯
            channel.enableVibration(true);//设置通知出现时震动
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);//桌面Launcher消息角标
            channel.setBypassDnd(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400});
            channel.setDescription(channelDescription);
            channel.setGroup(groupId);

            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * 仅创建notification通道,并返回通道ID
     */
    public static String createNotificationChannel(Context context) {

        // Creates or updates the fixed channel "channelId" on every call; it returns null below
        // API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channelId";
            String channelName = "channelName";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            notificationChannel.setDescription("channelDescription");//channel的用处
            notificationChannel.enableVibration(true);//设置是否震动
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);//锁屏是否可见通知

            NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.createNotificationChannel(notificationChannel);
            return channelId;
        }else {
            return null;
        }



    }

    // 除法
    public double divide(double first, double second) {
        BigDecimal one = new BigDecimal(Double.toString(first));
        BigDecimal two = new BigDecimal(Double.toString(second));
        // Keeps two places with half-up rounding, e.g. 1/3 gives 0.33; a zero divisor throws
        // ArithmeticException.
        return one.divide(two, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 减法
    public double sub(double first, double second) {
        BigDecimal one = new BigDecimal(Double.toString(first));
        BigDecimal two = new BigDecimal(Double.toString(second));
        // Double.toString gives the short decimal form, so 0.1 enters as exactly 0.1 rather than
        // its binary expansion.
        return one.subtract(two).doubleValue();
    }

    // 乘法
    public double mul(double first, double second) {
        BigDecimal one = new BigDecimal(Double.toString(first));
        BigDecimal two = new BigDecimal(Double.toString(second));
        return one.multiply(two).doubleValue();
    }

}
