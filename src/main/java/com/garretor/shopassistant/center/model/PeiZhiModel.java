/*
 * Configuration values: the Android version code, name, description and download address, plus an
 * int value and a display name for each business section, and a time string.
 */
package com.garretor.shopassistant.center.model;

public class PeiZhiModel {
	public int android_version_code;
	public String android_version_version_desc;
	public String android_version_name;
	public String android_downurl;
	public int have_shop;
	public String have_shop_name;
	public int have_meal;
	public String have_meal_name;
    public int have_group;
    public String have_group_name;
    public String have_store_name;
    public int have_store;
    public int have_appoint;
    public String have_appoint_name;
    public String have_cash_name;
    public String time;
}
