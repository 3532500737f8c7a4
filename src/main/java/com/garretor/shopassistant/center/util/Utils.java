/*
 * Static helpers that check, through ActivityManager, whether a named service or process is
 * running, plus a rounded division.
 */
package com.garretor.shopassistant.center.util;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

public class Utils {
	/**
	 * Instance method, unlike the others; matches the full class name and inspects only the first
	 * 30 services the system reports, returning false when none match.
	 */
	public boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(
					serviceName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * Double.toString keeps the decimal form, so divide(2, 3) gives 0.67 after half-up rounding to
	 * two places; v2 of zero throws ArithmeticException.
	 */
	public static float divide(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 检查指定进程是否执行中
	 */
	public static boolean isProessRunning(Context context, String proessName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		int size = procList.size();
		for (int i = 0; i < size; i++) {
			// Requires an exact process-name match; the loop continues after a hit but the result
			// stays true.
			if (procList.get(i).processName.equals(proessName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

}
