/*
 * One order row in a paged list, where, unlike NowOrderModel, num is an int and each row also
 * carries page and count.
 */
package com.garretor.shopassistant.center.model;

public class OrderModel {
	public String order_id;  //订单号
	public String s_name;    //姓名
	public String pic;       //头像
	public int type;         //订单类型
	public int status;       //订单状态
	public int num;
	public String total_money;
	public int pass_array;
	public int page;
	public int count;
}
