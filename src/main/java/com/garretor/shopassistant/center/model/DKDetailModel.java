package com.garretor.shopassistant.center.model;

import java.util.List;

public class DKDetailModel {
	public String address;//地址
	public String pay_time;//付款时间
	public int score_deducte;
	/**
	 * lng and lat are Strings here and must be parsed before use as coordinates.
	 */
	public String lng;
	public String lat;
	public int status;//0取消 1已付款 2确认使用 3等待回复 4退款中 5已完成
	/**
	 * Uses the same 1, 2, 3 payment codes as CanYinDetailModel, also stored as a String.
	 */
	public String payment;//付款方式  1微信  2支付宝  3现金
	public String create_time;//创建时间
	public String total_price;//成交价格
	public String username;//用户名
	public int is_pick_in_store;//是否是自提  1是
	public int paid;//是否支付
	public String register_phone;//注册电话
	public int card_discount;//是否有折扣
	public String pay_type_str;//显示微信还是支付宝
	public String invoice_head;//发票抬头
	public String coupon_price;//优惠券
	public String price;//总计金额
	public String card_id;//会员卡号
	public String merchant_reduce;//商家号
	public String real_orderid;
	public int score_used_count;//积分可抵扣
	public String expect_use_time;//到店/上门/外卖时间
	public String balance_pay;//余额支付
	public String freight_charge;//运费
	public String balance_reduce;//余额抵扣
	public String pay_status;//支付状态
	/**
	 * Each entry is a KeyValueModel whose key and value are both Strings.
	 */
	public List<KeyValueModel> cue_field;//订单具体信息
	public String packing_charge;//打包费
	public int use_time;
	public String deliver_str;
	public String merchant_balance;//商户号
	public String payment_money;//付款金额
	public String orderid;//订单号
	public String card_price;//会员卡折扣
	public String goods_price;//商品总价
	public String deliver_status_str;
	/**
	 * last_staff is an int here, but a String in the other order models.
	 */
	public int last_staff;//操作人id
	public String note;//备注
	public String notes;
	public String userphone;//用户电话
	public String status_str;
}
