/*
 * Service and broadcast names used for the download-and-play service. packageName and
 * broadCast_CloseMp3 come straight from Strs, so both classes use identical strings.
 */
package com.garretor.shopassistant.center.util;

public class Constant {
    public static final String packageName = Strs.packageName;
    /** 语音下载播放服务 */
    public static final String mainServiceName = packageName + ".service.DownLoadIntentService";
    /** 与 Strs 同一个广播，一次关掉两个服务的声音 */
    public static final String broadCast_CloseMp3 = Strs.broadCast_CloseMp3;
}
