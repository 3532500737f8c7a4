/*
 * Base for screens that fixes the setup order: onCreate sets the subclass's layout from
 * getConentLayout, hides the action bar, creates the progress dialog and only then calls
 * ininlayout, so subclasses can find their views and show the dialog there. It also reports resume
 * and pause to the Umeng analytics agent and hides the dialog when the screen is destroyed.
 */
package com.garretor.shopassistant.center.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.garretor.shopassistant.center.progressdialog.MainProgressDialog;

public abstract class BaseActivity extends AllBaseActivity {
	private ActionBar actionBar;
	protected MainProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getConentLayout());

		actionBar = getActionBar();
		dialog = new MainProgressDialog(this);
		if (actionBar != null) {
			actionBar.hide();
		}

		ininlayout();

	}

	public abstract int getConentLayout();

	public abstract void ininlayout();

	/**
	 * Does nothing until onCreate has made the dialog; cancelable decides whether the user can
	 * dismiss it.
	 */
	public void showProgressDialog(String message, boolean cancelable) {
		if (dialog == null) {
			return;
		}
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();

	}
	
	public void updateProgressContent(String message) {
		if(null != dialog) {
			dialog.setMessage(message);
		}
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, false);
	}

	/**
	 * Also turns off the window's indeterminate progress indicator, even when no dialog is
	 * showing.
	 */
	public void hideProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		setProgressBarIndeterminateVisibility(false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭时隐藏进度对话框
		hideProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
