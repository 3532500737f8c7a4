/*
 * One user-filled field, where type tells how value is to be read.
 */
package com.garretor.shopassistant.center.model;

public class UserDefinedWriteModel {
    public int type;//用户填写字段：【0】文字，【1】图片，【2】身份证,【3】手机号,【4】地址
	public String name;
	public String value;
	//用户地址表示
	public String address;
}
