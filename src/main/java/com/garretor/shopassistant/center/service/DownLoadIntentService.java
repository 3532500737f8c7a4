/*
 * Plays an alert sound with vibration in response to start intents, downloading the MP3 first when
 * it is not yet stored under the external storage "update" folder. onStartCommand reads the URL,
 * label and repeat count from the intent. It then either plays the stored file at once or hands
 * off to a worker thread that downloads it, after which the handler either plays the file or posts
 * an UploadCompleteEvent over EventBus and stops the service. isJpshCome acts as a busy flag, so a
 * start that arrives while a request is being handled is ignored, and the static MediaPlayer is
 * shared by every instance. A CloseMp3 broadcast, registered for the service's lifetime, stops
 * playback and the service.
 */
package com.garretor.shopassistant.center.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.UploadCompleteEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownLoadIntentService extends Service {
    /**
     * Applied to both the connect and the read timeout in downloadUpdateFile, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时
    private String app_url;
    /**
     * Static so that a later service instance can still stop or replace a player left by an
     * earlier one; null whenever no player is held.
     */
    static private MediaPlayer mediaPlayer = null;
    private String mp3_label;
    /**
     * Number of plays done for the current request, reset to 1 at each accepted start and counted
     * up by the completion listener.
     */
    private int playTimes = 1;
    /**
     * Repeat count from the intent: 0 rejects the request, -1 loops until stopped, and the value
     * is also passed on in the UploadCompleteEvent.
     */
    private int voice_second;
    private int setUpTimes;
    /**
     * When true the downloaded sound is played here; when false the download is only announced
     * through an UploadCompleteEvent.
     */
    private boolean isJpsh;
    /**
     * Busy flag, set when a request is accepted and cleared when it is rejected, once playback has
     * been started, or after the completion event is posted.
     */
    private boolean isJpshCome = false;
    /**
     * Only a player that is currently playing is stopped and released; a player that is not
     * playing is left as it is, but the service is stopped either way.
     */
    public void stopMp3(){
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }
        stopSelf();
    }
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate so the receiver does not outlive the service.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        registerBoradcastReceiver();
    }
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.broadCast_CloseMp3);

        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * WrongConstant is suppressed because a raw 3 is passed as flags on return; the base
     * implementation chooses its return value from the API compatibility mode, not from flags.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While an earlier request is still in progress, new start commands are dropped without
        // reading their extras.
        if(!isJpshCome){
            if(intent!=null){
                isJpshCome = true;
                playTimes = 1;
            app_url = intent.getStringExtra("loadUrl");
            isJpsh = intent.getBooleanExtra("isJpsh",false);

            voice_second = intent.getIntExtra("voice_second",0);


            setUpTimes = voice_second;
            // A repeat count of 0 leaves nothing to play, so the busy flag is released and the
            // request ends here.
            if(setUpTimes==0){
                isJpshCome = false;
                return super.onStartCommand(intent, flags, startId);
            }
                mp3_label = intent.getStringExtra("mp3_label");
                // Rejects a label whose file would resolve outside the update folder, for example
                // "../x".
                if(!TextUtils.isEmpty(mp3_label) && !isInUpdateFolder(mp3_label)){
                    isJpshCome = false;
                    return super.onStartCommand(intent, flags, startId);
                }
                if(!TextUtils.isEmpty(mp3_label)){
                    // A label whose MP3 is already on disk plays at once; otherwise the file is
                    // created and fetched from app_url first.
                    if(FileUtil.isExitFileMp3(mp3_label)){
                        playMp3();
                    }else{
                        FileUtil.createFileMp3(mp3_label);
                        doLoadAndPlayMusic(mp3_label);
                    }
                }else{
                // Without a label the default name "four" is used and always downloaded, even if a
                // file of that name already exists.
                mp3_label = "four";
                    FileUtil.createFileMp3(mp3_label);
                    doLoadAndPlayMusic(mp3_label);

                }

        }else{
                // Reached only when intent is null, as when the system restarts the service; the
                // busy flag stays clear.
                isJpshCome = false;
            }
    }
        return super.onStartCommand(intent, 3, startId);
    }
    /**
     * Bound to the thread that created the service, so the worker thread posts its results here:
     * message 1 plays the file and message 2 announces it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    playMp3();
                    break;
                case 2:
                    UploadCompleteEvent uploadCompleteEvent = new UploadCompleteEvent();
                    uploadCompleteEvent.setTimes(voice_second);
                    // The event carries the original repeat count and the path of
                    // FileUtil.updateFile, where the download was written.
                    uploadCompleteEvent.setPath(FileUtil.updateFile.getPath());
                    EventBus.getDefault().post(uploadCompleteEvent);
                    isJpshCome = false;
                    stopSelf();
                    break;
            }
        }
    };
    /**
     * The download runs on a new thread, and its result comes back through the handler after a
     * 1200 ms delay.
     */
    private void doLoadAndPlayMusic(String mp3_label){
        FileUtil.createFileMp3(mp3_label);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Overwrites FileUtil.updateFile with the response body and returns the number
                    // of bytes written.
                    long downloadSize = downloadUpdateFile(app_url, FileUtil.updateFile.toString());
                    // Only a non-empty download goes on; with 0 bytes nothing further runs for
                    // this request.
                    if (downloadSize > 0) {
                        if(isJpsh){
                            handler.sendEmptyMessageDelayed(1,1200);
                        }else{
                            handler.sendEmptyMessageDelayed(2,1200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After any download error, playback is still attempted, here on the worker
                    // thread; playMp3 falls back to the raw resource when the local file cannot be
                    // opened.
                    playMp3();
                }
            }
        }).start();
    }
    /**
     * Plays the current label's local file, leaving a player that is already playing alone and
     * releasing an idle one before creating a new player.
     */
    private void playMp3(){
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            return;
        }
        if(mediaPlayer==null){
            mediaPlayer = createLocalMp3();
        }else{
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = createLocalMp3();
        }
        // When the local file cannot be set as data source, the newmp3 resource is used instead
        // and the whole update folder is deleted.
        if(mediaPlayer==null){
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.newmp3);
            File file = new File(Environment.getExternalStorageDirectory() + "/update");
            DeleteFile(file);
            // MediaPlayer.create returns an already prepared player, and prepare below is legal
            // only from the Initialized or Stopped state, so stopping here lets both sources share
            // the same prepare-and-start path.
            mediaPlayer.stop();
        }

        if(mediaPlayer!=null){
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // In loop mode the player repeats by itself, so completion does nothing.
                    if( setUpTimes == -1){
                        return;
                    }
                    try {
                        // Example with setUpTimes 3: completions at playTimes 1 and 2 restart
                        // playback, and the one at 3 releases the player and stops the service,
                        // giving three plays in all; any other count below 1 gives a single play.
                        if(playTimes<setUpTimes){
                            mediaPlayer.start();
                            playTimes++;
                        }else{
                            mp.release();
                            mediaPlayer = null;
                            stopSelf();
                        }
                    }catch (Exception e){
                        // If restarting fails, the player is dropped and the busy flag cleared,
                        // but stopSelf is not called.
                        mp.release();
                        mediaPlayer = null;
                        isJpshCome = false;
                        e.printStackTrace();
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error.
                    return false;
                }
            });

            try {
                mediaPlayer.prepare();
                mediaPlayer.start();
                //设置震动
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms.
                long[] pattern = {100, 400, 100, 400}; // OFF/ON/OFF/ON...
                vibrator.vibrate(pattern, -1); //-1不重复，非-1为从pattern的指定下标开始重复


                //一直播放。
                if(setUpTimes == -1){
                    mediaPlayer.setLooping(true);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when prepare or start threw, so a failed play does not block later
            // requests.
            isJpshCome = false;
        }

    }

    /**
     * Both paths are made canonical so ".." segments and symbolic links are resolved before
     * comparing, and the trailing separator stops a sibling such as "update2" from matching.
     * Example: label "a/../b" maps to update/b.mp3 and passes, while "../b" maps beside the folder
     * and fails. An IOException counts as outside.
     */
    private boolean isInUpdateFolder(String label) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "update").getCanonicalFile();
            File target = new File(folder, label + ".mp3").getCanonicalFile();
            return target.getPath().startsWith(folder.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 创建本地要播放的音频
     */
    public MediaPlayer createLocalMp3() {
        // The returned player only has a data source set and is not yet prepared; null means
        // setDataSource threw.
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The path comes from the mp3_label field, so that field must be set before this is
        // called.
        String downloadLocal = Environment.getExternalStorageDirectory() + "/update/"+mp3_label+".mp3";
        try {
            mediaPlayer.setDataSource(downloadLocal);
            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 是否smallSize
     */
    public boolean isTooSmallMP3(long file_size){
        DecimalFormat df = new DecimalFormat("#.00");

        // True below 1024 bytes or from 1073741824 bytes (1 GiB) upward, false in between; for
        // example 500 gives true and 2048 gives false.
        if (file_size < 1024) {
            return true;
        } else if (file_size < 1048576) {
            return false;
        } else if (file_size < 1073741824) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 取得文件大小
     */
    public long getFileSize(File f) {
        long size = 0;
        // f must be a directory, since listFiles returns null for a plain file; subdirectories are
        // summed recursively, so the result is the total length of every file below f.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 递归删除文件和文件夹
     *
     * @param file 要删除的根目录
     */
    public static void DeleteFile(File file) {
        if (!file.exists()) {
            return ;
        }
        if (file.isFile()) {
            file.delete();
            return ;
        }
        if (file.isDirectory()) {
            // Children are removed first because File.delete fails on a non-empty directory; a
            // null listing is treated as empty.
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return ;
            }
            for (File f : childFile) {
                DeleteFile(f);
            }
            file.delete();
        }
    }
    /**
     * Fetches filePath with identity encoding and writes it to update/111.mp3, replacing any
     * earlier file; errors are only printed.
     */
    private void download(String filePath) {
        try {
            URL url = new URL(filePath);
            try {
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                InputStream inputStream = conn.getInputStream();
                int length = conn.getContentLength();

                String fileFolder =  Environment.getExternalStorageDirectory() + "/update/";
                File folder = new File(fileFolder);
                if (!folder.exists()) {
                    // mkdir creates only the last level, so the external storage root must already
                    // exist.
                    folder.mkdir();
                }

                String fileName = fileFolder + "111" + ".mp3";
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
                byte[] buffer = new byte[1024];
                OutputStream os = new FileOutputStream(fileName);
                int readCount = 0;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, readCount);
                }
                os.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identity encoding keeps the body uncompressed so the bytes written match the Content-Length,
     * and the file is opened without append, so older content is replaced. The result is the byte
     * total, which is 0 for an empty body.
     */
    public long downloadUpdateFile(String downloadUrl, String saveFile) throws Exception {
        int downloadCount = 0;
        int totalSize = 0;
        int updateTotalSize = 0;

        URL url = new URL(downloadUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(TIMEOUT);
        httpConnection.setReadTimeout(TIMEOUT);
        httpConnection.setRequestProperty("Accept-Encoding", "identity");
        updateTotalSize = httpConnection.getContentLength();
        InputStream is = httpConnection.getInputStream();
        OutputStream fos = new FileOutputStream(saveFile, false);
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = is.read(buffer)) != -1) {
            fos.write(buffer, 0, readsize);
            totalSize += readsize;
            // 进度计数，此处不发送通知
            if ((downloadCount == 0) || totalSize * 100 / updateTotalSize - 1 >= downloadCount) {
                downloadCount += 1;
            }
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        is.close();
        fos.close();
        return totalSize;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents and the close
        // broadcast.
        return null;
    }

    /**
     * Any close broadcast stops the player and the service, whichever request is active.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constant.broadCast_CloseMp3)){
                stopMp3();
            }
        }
    };
}
