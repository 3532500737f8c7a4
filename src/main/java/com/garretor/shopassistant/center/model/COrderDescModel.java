/*
 * Discount description for an order. has_discount decides whether it applies, discount_type
 * selects a percentage discount or a spend-threshold reduction, and toString prints all five
 * fields.
 */
package com.garretor.shopassistant.center.model;

public class COrderDescModel {
	//是否显示
	public boolean has_discount;
	/** 0：打折，1：满减 */
	public int discount_type;
	/** 折扣 ，百分比 */
	public double discount_percent;
	/** 优惠条件 */
	public double condition_price;
	/** 满减折扣 */
	public double minus_price;

	@Override
	public String toString() {
		return "has_discount="+has_discount
				+",discount_type="+discount_type
				+",discount_percent="+discount_percent
				+",condition_price="+condition_price
				+",minus_price="+minus_price;
	}
}
