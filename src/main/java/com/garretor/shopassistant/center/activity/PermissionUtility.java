/*
 * Two static helpers with no state: one reports whether this app may post notifications, and the
 * other opens the system app-details screen for this package.
 */
package com.garretor.shopassistant.center.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtility {

	/**
	 * 通知是否打开；API 24 以下无从查询，当作打开。
	 */
	public static boolean isNotificationPermissionOpen(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return true;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager.areNotificationsEnabled();
	}

	/**
	 * 打开本应用的系统设置页（应用信息）。
	 */
	public static void startAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
		// context, start the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
