/*
 * Subclass of the library CustomProgress with only a context constructor; all of its behaviour
 * comes from the parent.
 */
package com.garretor.shopassistant.center.progressdialog;

import android.content.Context;

import com.alleFen.view.CustomProgress;

/**
 * BaseActivity、LoginActivity 的加载框：转圈加一行文字（setMessage）。
 */
public class MainProgressDialog extends CustomProgress {

	public MainProgressDialog(Context context) {
		super(context);
	}
}
