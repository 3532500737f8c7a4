package com.garretor.shopassistant.center.model;

/**
 * Every amount is a String, so parse it before doing arithmetic.
 */
public class CanYinMenuModel {
	public String name;//具体餐名
	public String num;//数量
	public String price;//单价
	public String total;//总价
	public String spec;//附加的
}
