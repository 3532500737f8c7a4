/*
 * One row of an appointment list, and each row also carries the paging values page and count.
 */
package com.garretor.shopassistant.center.model;

public class AppointListModel{
	public String appoint_date;//预定日期
	public String appoint_name;
	public String truename;//用户姓名
	public String payment_money;//用户支付金额
	public int service_status;
	public int paid;
	public String order_id;
	public String phone;//用户电话号
	public String appoint_price;//服务字段
	public int page;//总页数
	public int count;
}
