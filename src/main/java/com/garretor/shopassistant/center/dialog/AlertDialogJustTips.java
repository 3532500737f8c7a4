/*
 * Single-button variant of AlertDialogs: it hides the cancel button and relabels ok, so the only
 * button left triggers positive.
 */
package com.garretor.shopassistant.center.dialog;

import android.content.Context;
import android.view.View;

/**
 * 只有一个“知道了”按钮的提示框（新订单提醒）。
 */
public class AlertDialogJustTips extends AlertDialogs {

	public AlertDialogJustTips(Context context, String msg, String title, int theme, boolean cancelable) {
		super(context, msg, title, theme, cancelable);
		te_cancel.setVisibility(View.GONE);
		te_ok.setText("知道了");
	}
}
