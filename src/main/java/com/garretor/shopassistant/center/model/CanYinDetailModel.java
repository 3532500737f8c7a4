package com.garretor.shopassistant.center.model;

public class CanYinDetailModel {
	public String last_staff;//操作人id
	public String note;//备注
	public String use_time;//用餐时间
	public String phone;//电话号
	public String address;//配送方式
	public String notes;
	public String name;//用户名
	public String paystatus;//支付状态
	public String balance_pay;
	public String merchant_balance;//商户余额抵扣金额
	public String dateline;//下单时间
	/**
	 * The code is a String, so compare it with "1", not 1.
	 */
	public String payment;//支付方式 1代表微信，2代表支付宝，3代表现金
	public String payment_money;//支付金额
	public String total_price;//备注菜单金额
	public String price;//总价
	public String ptime;//支付时间
	public String paytypestr;//支付方式
	public String order_status;
	/**
	 * Uses codes 1, 2 and 5 out of the 1 to 5 range that CanYinListModel lists.
	 */
	public int status;//1未付款 2已付款 5已完成
	public int clerk_status;//0未开台 1已开台 2已结束
}
