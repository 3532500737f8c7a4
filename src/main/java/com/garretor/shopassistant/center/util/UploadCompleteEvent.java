/*
 * Mutable event holding how many times to play a downloaded voice file and the file's path. The
 * fields stay 0 and null until set.
 */
package com.garretor.shopassistant.center.util;

/**
 * 语音下载完成：播放次数和文件路径
 */
public class UploadCompleteEvent {
    private int times;
    private String path;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
