/*
 * Immutable carrier for a push message that opens a page. Title, message text, URL and
 * voice_second are set once in the constructor and only read afterwards.
 */
package com.garretor.shopassistant.center.util;

/**
 * 推送消息：页面弹出（apppush_open）
 */
public class JumpNewPageEvent {
    private String title;
    private String msg;
    private String url;
    private int voice_second;

    public JumpNewPageEvent(String title, String msg, String url, int voice_second) {
        this.title = title;
        this.msg = msg;
        this.url = url;
        this.voice_second = voice_second;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getVoice_second() {
        return voice_second;
    }
}
