package com.garretor.shopassistant.center.model;

public class CanYinListModel {
	public int count;//总页数
	public int page;//当前页
	public String address;//用户信息
	public String dateline;
	public String name;//用户名
	public String order_id;//订单号
	/**
	 * pay_status is a String code, while paid is an int.
	 */
	public String pay_status;//0未支付  1支付
	public int paid;
	public String phone;//用户电话
	public String pay_type_str;//现金支付
	public int type;
	public String price;
    public int status;//1未付款  2 已付款 3未成功 4退款 5已完成
    /**
     * The meaning of clerk_status here differs from CanYinDetailModel, where 0 means not opened.
     */
    public int clerk_status;//0已完成   1未完成
  }
