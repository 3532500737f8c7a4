package com.garretor.shopassistant.center.model;

public class DistributionModel {
	public String express_id;//快递名id
	public String express_name;//快递名
	public String delivery_type;//配送方式
	public String express_type;//下单类型
	public String zipcode;//邮编
	public String phone;//电话
	public String merchant_remark;//快递备注
	public String contact_name;//用户名
	/**
	 * Spelled adress, unlike address elsewhere, so any reference must use this spelling.
	 */
	public String adress;//用户地址
}
