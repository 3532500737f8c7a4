/*
 * Application subclass that sets up shared libraries when the process starts and keeps app-wide
 * state in public static fields that other classes read and write directly. onCreate must run
 * before the static helpers: getForeign needs util, while isNetworkConnected, isInstallByread,
 * getHttpQueue and initJpush need applicationContext. onCreate calls neither initJpush nor
 * initData, so registrationId and sPhoneBrand keep their defaults until those are called.
 */
package com.garretor.shopassistant.center;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mmkv.MMKV;
import com.zentetor.common.language.LanguageUtil;
import com.garretor.shopassistant.center.util.AidlUtil;
import com.garretor.shopassistant.center.util.Strs;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：全局状态（设备、登录、定位、版本）与公共方法
 */
public class DYApp extends Application {

	public static Context applicationContext;
	private static DYApp instance;
	private static RequestQueue httpQueue;

	public static String deviceUuid;
	public static String registrationId;
	public static String device_token;
	/**
	 * Starts as an empty string. RetrofitManager.bodyMap falls back to it only when no ticket is
	 * stored in the users preferences.
	 */
	public static String ticket = "";
	public static boolean isFromSJ;

	public static int versionCode;
	public static String versionName;
	public static String name;
	public static String phoneModel = "";
	public static String sPhoneBrand = "";
	public static int screenWidth;
	public static int screenHeight;

	public static boolean sIsNeedUpdateVersion;
	public static boolean isMustUpdateApp;
	public static boolean isStopUpdateThread;
	public static String sCurrentSymbol;

	public static boolean isRunning;
	public static int activtyIndex;
	public static int mainColor = Color.parseColor("#00C36E");
	public static boolean ISCANSHOWCUSTOMERS = true;

	public static double gLat, gLng, now_lat, now_log;
	public static String cityName, locateName;

	public static String baseTime, baseTime0, baseTime1, baseTime2, baseTime3, baseTime4;
	public static String have_group_name, have_meal_name, have_shop_name, have_appoint_name,
			have_store_name, have_cash_name;
	public static boolean isRereshDNSY;

	public static Gson gson = new Gson();
	public static DisplayImageOptions options;
	public static LanguageUtil util;

	public String orderName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();
		// Runs first so that utilcode helpers such as SPUtils and ToastUtils have a context before
		// anything uses them.
		Utils.init(this);
		// MMKV must be initialized before any of its instances is opened.
		MMKV.initialize(this);
		util = LanguageUtil.getInstance();
		// The same options are kept in the static field and set as the loader's default, so images
		// are cached in memory and on disk unless a call passes its own options.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		// Starts the printer-service connection that isAidl reports on.
		AidlUtil.getInstance().connectPrinterService(this);
		try {
			// 从推送直接打开页面时未经过启动页，版本号也要有
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static DYApp getInstance() {
		return instance;
	}

	/**
	 * 商米打印服务是否已连接
	 */
	public boolean isAidl() {
		return AidlUtil.getInstance().isConnect();
	}

	public static void initJpush() {
		JPushInterface.init(applicationContext);
		registrationId = JPushInterface.getRegistrationID(applicationContext);
	}

	public static void initData() {
		// Lower-cased, so a brand reported as "ABC" is stored as "abc".
		sPhoneBrand = Build.BRAND.toLowerCase();
	}

	/**
	 * 新订单提示（AllBaseActivity 收到后弹窗）
	 */
	public void openDialogWindow() {
		// A plain broadcast with no extras; only a receiver registered for this action reacts to
		// it.
		sendBroadcast(new Intent(Strs.broadCast_openDialog));
	}

	public static String getForeign(String text) {
		return util.transformLanguage(text);
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isInstallByread(String packageName) {
		try {
			applicationContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		return new com.garretor.shopassistant.center.util.Utils().isServiceRunning(context, serviceName);
	}

	public static boolean isProessRunning(Context context, String proessName) {
		return com.garretor.shopassistant.center.util.Utils.isProessRunning(context, proessName);
	}

	public static RequestQueue getHttpQueue() {
		// Created on the first call rather than at startup, and then shared by every later caller.
		if (httpQueue == null) {
			httpQueue = Volley.newRequestQueue(applicationContext);
		}
		return httpQueue;
	}
}
