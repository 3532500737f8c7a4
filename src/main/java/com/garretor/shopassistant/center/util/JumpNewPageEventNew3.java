/*
 * Has the same fields as JumpNewPageEvent. As a separate type, code can tell the two events apart
 * by class.
 */
package com.garretor.shopassistant.center.util;

/**
 * 推送消息：子页面（activtyIndex 3）弹出（apppush_open）
 */
public class JumpNewPageEventNew3 extends JumpNewPageEvent {

    public JumpNewPageEventNew3(String title, String msg, String url, int voice_second) {
        super(title, msg, url, voice_second);
    }
}
