/*
 * Update prompt with two phases: first the ok and cancel buttons, then, after ok, a progress row.
 * The isDownloading flag gates setProgressBar, so progress calls made before ok is clicked are
 * ignored. The caller starts the download from positive and feeds progress back, and reaching 100
 * closes the dialog.
 */
package com.garretor.shopassistant.center.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;

/**
 * 新版本提示框。“立即更新”回调 positive（调用方开始下载），然后按钮换成进度条，
 * 由 setProgressBar 刷新，到 100 关闭；“以后再说”关闭并回调 nagative。
 */
public class UpDateDialog extends Dialog implements View.OnClickListener {

	private InterFaces.OnAlterListener listener;
	private View li_btns, li_progress;
	private ProgressBar progressBar;
	private TextView te_progress;
	/**
	 * Set by ok and never reset, so the button row does not come back.
	 */
	private boolean isDownloading = false;

	public UpDateDialog(Context context, String content, String title, String version, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.up_date_dialog);
		((TextView) findViewById(R.id.update_title)).setText(title);
		((TextView) findViewById(R.id.update_version)).setText("最新版本：" + version);
		TextView te_content = (TextView) findViewById(R.id.update_content);
		// Content is read as HTML, and scrolling lets long notes fit the fixed area.
		te_content.setText(Html.fromHtml(content));
		te_content.setMovementMethod(new ScrollingMovementMethod());
		li_btns = findViewById(R.id.update_btns);
		li_progress = findViewById(R.id.update_progress);
		progressBar = (ProgressBar) findViewById(R.id.update_bar);
		te_progress = (TextView) findViewById(R.id.update_percent);
		findViewById(R.id.update_ok).setOnClickListener(this);
		findViewById(R.id.update_cancel).setOnClickListener(this);
		// A touch outside does not close it, but back still can, since cancelable is left at its
		// default.
		setCanceledOnTouchOutside(false);
	}

	public void setAlterListener(InterFaces.OnAlterListener listener) {
		this.listener = listener;
	}

	/**
	 * percent 为下载百分比，kb、kbTotal 为已下载和总大小（KB）。点“立即更新”之前不处理。
	 */
	public void setProgressBar(int percent, int kb, int kbTotal) {
		if (!isDownloading) {
			return;
		}
		progressBar.setProgress(percent);
		te_progress.setText("正在下载 " + percent + "%（" + kb + "KB/" + kbTotal + "KB）");
		// Only exactly 100 dismisses; a caller that stops at 99 or jumps past 100 leaves the
		// dialog open.
		if (percent == 100) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_ok) {
			// The flag is set before the reset call below; otherwise setProgressBar(0, 0, 0) would
			// return early.
			isDownloading = true;
			li_btns.setVisibility(View.GONE);
			li_progress.setVisibility(View.VISIBLE);
			setProgressBar(0, 0, 0);
			if (listener != null) {
				listener.positive();
			}
		} else {
			dismiss();
			if (listener != null) {
				listener.nagative();
			}
		}
	}
}
