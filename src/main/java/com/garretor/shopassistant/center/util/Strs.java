/*
 * String constants built on the package name, so components agree on service class names, process
 * names and broadcast actions.
 */
package com.garretor.shopassistant.center.util;

/**
 * 服务名、进程名、广播名
 */
public class Strs {
    public static final String packageName = "com.garretor.shopassistant.center";

    /** 订单数量轮询服务 */
    public static final String mainServiceName = packageName + ".service.UpdateCountService";
    /** KeepLiveService 守护的服务 */
    public static final String mainServiceNameNew = packageName + ".service.LiveService";
    /** LiveService、WebMainActivity 启动的前台服务 */
    public static final String mainServiceNameNewLocal = packageName + ".service.KeepLiveService";
    /** HomeActivity 启动的前台服务 */
    public static final String service1Name = packageName + ".service.KeepLiveService";

    /** UpdateCountService 所在进程 */
    public static final String mainProcessName = packageName + ":updatecount";
    /** LiveService 所在进程 */
    public static final String mainProcessNameNew = packageName + ":live";
    /** 应用自己的进程 */
    public static final String processName1 = packageName;

    public static final String broadCast_UpdateCount = packageName + ".UpdateCount";
    public static final String broadCast_CloseMp3 = packageName + ".CloseMp3";
    /**
     * The only broadcast action here that does not start with packageName.
     */
    public static final String broadCast_UpdateApp = "com.update.huidiao";
    public static final String broadCast_DownLoadWebView = packageName + ".DownLoadWebView";
    /**
     * Sent by FileUtil.Unzip when extraction ends, whether it succeeded or failed.
     */
    public static final String broadCast_UnFinish = packageName + ".UnFinish";
    public static final String broadCast_openDialog = packageName + ".openDialog";
}
