/*
 * Small audio helpers: they check and nudge the music stream volume, start a service to fetch a
 * voice pack, and broadcast a request to close it.
 */
package com.alleFen.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.garretor.shopassistant.center.util.Constant;

public class VoiceUtils {
    /**
     * 判断音量是否足够,百分值
     *
     * @param context
     * @return
     */
    public static boolean isSoundLoudEnough(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);// 实例化AudioManager对象
        int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume is taken as a truncated percent of the maximum, so 10 of 15 gives 66 (enough) and
        // 8 of 15 gives 53 (not enough).
        int soundPercent = (int) (streamVolume * 1.0 / streamMaxVolume * 100);
        return soundPercent >= 60;
    }

    public static void adjustStreamVolume(Context context, int direction) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // direction is an AudioManager constant such as ADJUST_RAISE; FLAG_SHOW_UI shows the
        // system volume panel.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    public static void downloadMP3(Context context,String mp3_label, String loadUrl, String voice_second) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Constant.packageName, Constant.mainServiceName));
        intent.putExtra("mp3_label", mp3_label);
        intent.putExtra("loadUrl", loadUrl);
        // voice_second must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; the extra is stored as an Integer.
        intent.putExtra("voice_second", Integer.valueOf(voice_second));
        intent.putExtra("isJpsh", true);
        // The component is named explicitly from Constant, so no intent filter is needed to reach
        // the service.
        context.startService(intent);
    }

    //关闭语音包
    public static void closeMP3(Context context) {
        // Only sends the close action; the receiver registered for Constant.broadCast_CloseMp3
        // does the work.
        Intent intent = new Intent(Constant.broadCast_CloseMp3);
        context.sendBroadcast(intent);
    }
}
