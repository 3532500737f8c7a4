/*
 * Tracks open Activities in a static stack so they can be finished all together or by class.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy. Both finish methods loop
 * over a copy of the stack, so the stack can be changed inside the loop. addActivity ignores an
 * Activity that is already listed.
 */
package com.garretor.shopassistant.center;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用Activity管理：记录打开的页面，便于退出登录时全部关闭
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
