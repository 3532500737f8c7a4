/*
 * Flat data holder for one order's fields: its ids, customer name and picture, type, status and
 * sub-status, price totals, and group and payment details. The codes type, status, status_s,
 * pass_array and is_pick_in_store are ints, while money amounts, times and num are strings.
 */
package com.garretor.shopassistant.center.model;

public class NowOrderModel {
	public String order_id;  //订单号
	public String s_name;    //姓名
	public String pic;       //头像
	public int type;         //订单类型
	public String delivery_comment;
	public int status;       //订单状态
	public int status_s;     //子状态
	public String price;
	public String total_moneys;
	public String total_money;
	public String group_pass;
	public String group_id;
	public String num;
    public String add_time;
    public int pass_array;
    public String real_orderid;
    public String last_staff;
    public String balance_pay;
    public String order_type;
    public String payment;
    public String wx_cheap;
    public String merchant_balance;
    public String use_time;
    public String paystatus;
    public String pay_time;
    public String paytypestr;
    public String payment_money;
    public String operation;
    public int is_pick_in_store;
}
