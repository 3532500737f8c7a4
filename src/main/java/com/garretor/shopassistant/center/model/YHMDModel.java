/*
 * Order record with a total page count, payment time, total price, phone and order id.
 */
package com.garretor.shopassistant.center.model;

public class YHMDModel {
	public int totalPage;
	public String pay_time;
	public String total_price;
	public String phone;
	public String order_id;
}
