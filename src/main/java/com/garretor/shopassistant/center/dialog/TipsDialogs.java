/*
 * AlertDialogs variant with the cancel button relabelled; that button still reaches nagative,
 * while ok reaches positive.
 */
package com.garretor.shopassistant.center.dialog;

import android.content.Context;

/**
 * 显示一段文字（扫描结果），左边按钮为“复制”（nagative），右边为“确定”（positive）。
 */
public class TipsDialogs extends AlertDialogs {

	public TipsDialogs(Context context, String msg, String title, int theme, boolean cancelable) {
		super(context, msg, title, theme, cancelable);
		te_cancel.setText("复制");
	}
}
