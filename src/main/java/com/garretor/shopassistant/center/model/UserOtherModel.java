package com.garretor.shopassistant.center.model;

//预约里面用户信息
public class UserOtherModel {
    public String nickname;//用户昵称
    public String phone;//用户联系方式
    public String uid;//用户id
    /**
     * phone and user_phone are stored separately; neither one is filled from the other.
     */
    public String user_phone;//用户联系方式
}
