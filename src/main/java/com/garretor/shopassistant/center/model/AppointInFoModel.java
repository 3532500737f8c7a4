/*
 * Plain data holder for one appointment order's details. Amounts and times are strings, paid and
 * service_status are integer codes, and longs and lat hold coordinates as doubles.
 */
package com.garretor.shopassistant.center.model;

public class AppointInFoModel {
	public String last_staff;
	public String order_id;
	public String order_time;
	public String nickname;
	public String phone;
	public String uid;
	public String appoint_name;
	public String content;
	public String balance_pay;
	public int paid;//1已付款  0未付款
	public String pay_money;
	public String pay_time;
	public String payment_money;
	public String paytypestr;
	public String last_time;//预约时间
	public String merchant_balance;
	public int service_status;//0未开始 1已开始  2已结束
	public String appoint_id;
	public String appoint_date;
	public String appoint_price;//预约价格
	public double longs;
	public  double lat;
}
