/*
 * Thin subclass of the library CustomProgress that adds nothing beyond the context constructor.
 */
package com.garretor.shopassistant.center.dialog;

import android.content.Context;

import com.alleFen.view.CustomProgress;

/**
 * WebBaseActivity 的加载框：转圈加一行文字。
 */
public class CustomProgressDialog extends CustomProgress {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
