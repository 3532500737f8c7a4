/*
 * Reusable confirm dialog built from a fixed layout; subclasses change the protected buttons after
 * construction. A click closes the dialog first and is then routed to the listener by view id.
 */
package com.garretor.shopassistant.center.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;

/**
 * 标题、内容、“取消”“确定”两个按钮的提示框。按钮先关闭对话框，再回调 positive/nagative。
 * cancelable 为 true 时返回键和点外部也能关闭（不回调）。
 */
public class AlertDialogs extends Dialog implements View.OnClickListener {

	/**
	 * Protected so subclasses can relabel or hide them after super returns.
	 */
	protected TextView te_cancel, te_ok;
	private InterFaces.OnAlterListener listener;

	public AlertDialogs(Context context, String msg, String title, int theme, boolean cancelable) {
		super(context, theme);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialogs);
		((TextView) findViewById(R.id.alert_title)).setText(title);
		((TextView) findViewById(R.id.alert_msg)).setText(msg);
		te_cancel = (TextView) findViewById(R.id.alert_cancel);
		te_ok = (TextView) findViewById(R.id.alert_ok);
		te_cancel.setOnClickListener(this);
		te_ok.setOnClickListener(this);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}

	public void setAlterListener(InterFaces.OnAlterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Without a listener, a click only dismisses.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.alert_ok) {
			listener.positive();
		} else {
			listener.nagative();
		}
	}
}
