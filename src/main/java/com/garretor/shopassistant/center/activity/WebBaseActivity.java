/*
 * Gives each screen subclass one shared setup. onCreate hides the title and action bar, inflates
 * the layout from getConentLayout, tints an optional re_top header with DYApp.mainColor, and then
 * calls ininlayout last. On API 26 only, a translucent or floating window gets its orientation
 * reset to unspecified, and later orientation requests are dropped; both are found through
 * reflection into platform internals. One CustomProgressDialog per activity is shown, relabelled
 * and dismissed by the helpers, and dismissed again in onDestroy. onResume and onPause forward to
 * the analytics and push SDKs.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.CustomProgressDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Activity基类
 */
@SuppressLint("NewApi")
public abstract class WebBaseActivity extends Activity {
	
	DYApp app;
	protected CustomProgressDialog dialog;
	private ActionBar actionBar;
	RelativeLayout re_top;
	/*解决android 8.0特性*/
	private boolean isTranslucentOrFloating() {
		// If any reflective step throws, this stays false, so the API 26 workaround is skipped
		// instead of failing onCreate.
		boolean isTranslucentOrFloating = false;
		try {
			// Reads the internal Window styleable array so the theme attributes can be passed to
			// the hidden ActivityInfo.isTranslucentOrFloating.
			int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
			final TypedArray ta = obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean) m.invoke(null, ta);
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucentOrFloating;
	}
	private boolean fixOrientation() {
		try {
			// Edits this activity's own ActivityInfo through reflection, because
			// setRequestedOrientation is blocked on this same path.
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo info = (ActivityInfo) field.get(this);
			info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			field.setAccessible(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Drops the request for translucent or floating windows on API 26, which keeps the
		// unspecified orientation set by fixOrientation.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			return;
		}
		super.setRequestedOrientation(requestedOrientation);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the orientation is already unspecified when the base
		// Activity sets itself up.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			fixOrientation();
		}
		super.onCreate(savedInstanceState);
		/**
		 * 取消了标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		/**
		 * 设置布局文件
		 */
		setContentView(getConentLayout());

		app = (DYApp) this.getApplication();
		/*去除上面的标题栏*/
		actionBar = this.getActionBar();
		// Created here, after setContentView; the null checks in the dialog helpers only matter if
		// they run before onCreate.
		dialog = new CustomProgressDialog(this);
		if (actionBar!=null){
			actionBar.hide();
		}
		// Layouts without a re_top view are allowed; the null check just skips the tint.
		re_top = (RelativeLayout) findViewById(R.id.re_top);
		if (re_top!=null){
			re_top.setBackgroundColor(DYApp.mainColor);
		}
		// Runs after app, dialog and re_top are assigned, so subclasses can use all of them inside
		// ininlayout.
		ininlayout();
	}
	private String getStatusBar(){
		Properties properties= new Properties();
		// Falls back to "0" on any exception, including a missing url.properties or a missing key
		// (getProperty gives null and trim throws).
		InputStream in= WebBaseActivity.class.getResourceAsStream("/url.properties");
		try {
			properties.load(in);
			return properties.getProperty("isStatusBarVisible").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	/**
	 * 在onCreate的最后执行一次，初始化界面
	 */
	public abstract void ininlayout();
	/**
	 * 这个方法是在onCreate里面执行
	 * @return
	 */
	public abstract int getConentLayout();
	/**
	 * 显示进度条
	 */
	public void showProgressDialog(String progressstr, boolean canCancel) {
		if (dialog == null)
			return;
		dialog.setMessage(progressstr);
		dialog.setCancelable(canCancel);
		dialog.show();
	}

	/**
	 * 刷新进度条内容文字
	 */
	public void updateProgressContent(String progressStr) {
		if (dialog != null)
			dialog.setMessage(progressStr);
	}

	/**
	 * 显示进度条
	 */
	public void showProgressDialog(String progressstr) {
		// Defaults to a cancelable dialog.
		showProgressDialog(progressstr, true);
	}

	/**
	 * 取消进度条
	 */
	public void hideProgressDialog() {
		if (dialog != null)
			dialog.dismiss();
	}
	@Override
	public void onDestroy() {
		// Dismisses the dialog before the activity's window is torn down.
		hideProgressDialog();
		super.onDestroy();
	}
	/**
	 * Intent activity跳转帮助方法
	 *
	 * @param cls
	 * @param extraName
	 * @param extra
	 */
	protected void openActivity(Class<?> cls, String extraName, String extra) {
		Intent intent = new Intent(this, cls);
		// With a null extra no extra is added and extraName is ignored.
		if (extra != null) {
			intent.putExtra(extraName, extra);
		}
		this.startActivity(intent);
	}
	protected void Toast(String tip){
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		DYApp.isRunning = true;
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

}
