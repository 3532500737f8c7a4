/*
 * Draws an indeterminate spinner: a full background ring, plus an arc whose start angle moves
 * forward 6 degrees on each tick. start schedules run through the drawable's callback about every
 * 16 ms. Each run invalidates the drawable and schedules itself again while isRunning is true.
 * stop clears the flag and removes the pending run. The ring is sized from the current bounds in
 * every draw.
 */
package com.garretor.shopassistant.center.userdefineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 转圈的加载图：底圈加一段转动的弧，每秒一圈。给 ProgressBar.setIndeterminateDrawable 用，
 * ProgressBar 显示时 start，隐藏时 stop。
 * 参数：圈宽(dp)、弧的颜色资源、底圈的颜色资源、弧长(度)。
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

	private static final long FRAME = 16;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float strokeWidth;
	private int sweepAngle;
	private int startAngle = 0;
	private boolean isRunning = false;

	public LoadingDrawable(Context context, int ringWidth, int arcColor, int ringColor, int sweepAngle) {
		// The ring width is given in dp and converted to pixels. For example, 3 dp at density 2
		// gives a 6 px stroke.
		strokeWidth = ringWidth * context.getResources().getDisplayMetrics().density;
		this.sweepAngle = sweepAngle;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(context.getResources().getColor(arcColor));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(context.getResources().getColor(ringColor));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Half of the stroke lies outside the path, so one stroke width is taken off the smaller
		// side before halving. Bounds of 100×80 with a 6 px stroke give r = 37.
		float r = (Math.min(b.width(), b.height()) - strokeWidth) / 2f;
		oval.set(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		canvas.drawArc(oval, startAngle, sweepAngle, false, arcPaint);
	}

	@Override
	public void run() {
		// 60 ticks of 6 degrees make one turn. At 16 ms per tick that is about 0.96 s per turn.
		startAngle = (startAngle + 6) % 360;
		invalidateSelf();
		if (isRunning) {
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
		}
	}

	@Override
	public void start() {
		// Prevents a second chain of frames from being scheduled while one is already running.
		if (isRunning) {
			return;
		}
		isRunning = true;
		scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
	}

	@Override
	public void stop() {
		isRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void setAlpha(int alpha) {
		arcPaint.setAlpha(alpha);
		ringPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		arcPaint.setColorFilter(colorFilter);
		ringPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
