/*
 * All state is held in isChecked and onDraw renders it directly. performClick flips the flag and
 * then notifies the listener. setChecked only redraws, so changes made in code never reach the
 * listener.
 */
package com.garretor.shopassistant.center.userdefineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：圆角底加圆形滑块，开为绿色滑块在右，关为灰色滑块在左。点击切换并回调监听；
 * setChecked 只改状态不回调。
 */
public class SlideSwitchView extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView view, boolean isChecked);
	}

	private boolean isChecked = false;
	private OnSwitchChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlideSwitchView(Context context) {
		this(context, null);
	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable routes taps through performClick.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The flag is flipped before the callback, so the listener receives the new state.
		setChecked(!isChecked);
		if (listener != null) {
			listener.onSwitchChange(this, isChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50×28 dp, which resolveSize then fits to the parent's constraints.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		paint.setColor(isChecked ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is half the height minus 2 px, which leaves a rim of the track colour
		// showing. For example, a height of 56 gives a 26 px knob centred 28 px from the chosen
		// end.
		canvas.drawCircle(isChecked ? w - r : r, r, r - 2, paint);
	}
}
