/*
 * Plain data holder with one string per phone maker (xiaomi, vivo, oppo, meizu, huawei), read and
 * written only through its getters and setters. Nothing in this class fills it, so every value
 * stays null until a setter assigns it.
 */
package com.alleFen.mvp.model.bean;

public class WhiteListBean {
    private String xiaomi;
    private String vivo;
    private String oppo;
    private String meizu;
    private String huawei;

    public String getXiaomi() {
        return xiaomi;
    }

    public void setXiaomi(String xiaomi) {
        this.xiaomi = xiaomi;
    }

    public String getVivo() {
        return vivo;
    }

    public void setVivo(String vivo) {
        this.vivo = vivo;
    }

    public String getOppo() {
        return oppo;
    }

    public void setOppo(String oppo) {
        this.oppo = oppo;
    }

    public String getMeizu() {
        return meizu;
    }

    public void setMeizu(String meizu) {
        this.meizu = meizu;
    }

    public String getHuawei() {
        return huawei;
    }

    public void setHuawei(String huawei) {
        this.huawei = huawei;
    }
}
