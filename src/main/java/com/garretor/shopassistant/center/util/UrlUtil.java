/*
 * Builds the full address of each server call the app makes: ROOT_URL is set once during class
 * initialization, and every static getter appends a fixed appapi.php path with a controller c and
 * an action a. Most actions use the Storestaff controller; getLangPackage and report use Lang, and
 * locationChange uses Map. The getters hold no state of their own and only read ROOT_URL, so they
 * can be called in any order once the class has loaded. The boolean flags below are plain settings
 * kept alongside the addresses.
 */
package com.garretor.shopassistant.center.util;

import java.io.InputStream;
import java.util.Properties;

public class UrlUtil {
	
	
	/**
	 * This is the host only, with no scheme; ROOT_URL adds https. ROOT_URL is read at start from
	 * the key "root" of /url.properties and falls back to https://ROOT when the key is missing.
	 */
	public static final String ROOT = "city.shop.example";
	/**
	 * ROOT is a compile-time constant, so its value is already set when readRoot runs here during
	 * static initialization.
	 */
	public static final String ROOT_URL = readRoot();

	private static String readRoot() {
		Properties prop = new Properties();
		// If /url.properties is absent, getResourceAsStream gives null, load throws a
		// NullPointerException that the catch below absorbs, and the fallback default is used;
		// try-with-resources skips close on a null resource.
		try (InputStream in = UrlUtil.class.getResourceAsStream("/url.properties")) {
			prop.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop.getProperty("root", "https://" + ROOT).trim();
	}
	/**
	 * These flags are compile-time constants. Referencing classes hold the value itself rather
	 * than reading this field.
	 */
	public static final boolean ISLAUNCHERTIPSENGLISH=true;
	public static final boolean ISPlayHAKEEnglish=false;
	public static final boolean isOpenCache = true;
	public static final boolean isOpenUPush=false;
	
	
	/**
	 * Each call builds a new string from the current ROOT_URL; no request parameters beyond c and
	 * a are added here.
	 */
	public static String getLangPackage() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Lang&a=get";
	}

	public static String getParamar() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=config";
	}

	/**
	 * Returns exactly the same address as getParamar, both using the config action.
	 */
	public static String getUpdate() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=config";
	}

	public static String getPeiZhi() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=index";
	}

	public static String report() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Lang&a=report";
	}

	public static String getCanYinList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=meal_list";
	}

	public static String getAppointList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_list";
	}

	public static String getAppointListWithFindVaule() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_find";
	}

	public static String getCanYinInfos() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=meal_edit";
	}

	public static String getGroupInfos() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_edit";
	}

	public static String getAppointInfos() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_edit";
	}

	public static String getKuaiDianList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_list";
	}

	public static String getKuaiDianInfos() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_edit";
	}

	public static String getGounpList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_list";
	}

	/**
	 * Same controller as getGounpList but with the group_find action rather than group_list.
	 */
	public static String getGounpList2() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_find";
	}

	public static String getDuoDisCountList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_pass_array";
	}

	public static String checkLogin() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=login";
	}

	public static String checkOrder() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_verify";
	}

	public static String checkSinglOrder() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=group_array_verify";
	}

	public static String checkAppoint() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_verify";
	}

	public static String getKDOrder() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=shop_order_confirm";
	}

	public static String getOrder() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=check_confirm";
	}

	public static String logOut() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=logout";
	}

	public static String groupZiTi() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_pick";
	}

	public static String baoCunKuaiDi() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_express";
	}

	public static String updateEWaiInfos() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_remark";
	}

	public static String beSurePay() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_arrival_pay";
	}

	public static String beSureXiaoFei() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=meal_consumption";
	}

	public static String beSureXiaoFeiKD() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=shop_consumption";
	}

	public static String getYHMDList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=store_order";
	}

	public static String getYHMDInfo() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_order_detail";
	}

	public static String getYHMDInfo2() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_arrival_order";
	}

	/**
	 * Uses the check_store_arrival_order action, as distinct from store_arrival_order used by
	 * getYHMDInfo2.
	 */
	public static String DNPolling() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=check_store_arrival_order";
	}

	public static String getDesc() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_arrival_add_info";
	}

	public static String createOrder() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_arrival_add";
	}

	public static String getDNSYList() {
		return UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=store_arrival";
	}

	public static String locationChange() {
		// The only getter using the Map controller.
		return UrlUtil.ROOT_URL + "/appapi.php?c=Map&a=baiduToGcj02";
	}

	public static String dyj() {
		return UrlUtil.ROOT_URL
				+ "/appapi.php?c=Storestaff&a=store_arrival_print";
	}
}
