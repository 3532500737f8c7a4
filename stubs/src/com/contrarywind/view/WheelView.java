// Stand-in for the contrarywind WheelView: draws the current item in the middle with two neighbours above
// and below. A tap below the middle turns the wheel one item on, a tap above it one item back (wrapping
// when cyclic), and the listener hears the index it stops on; setCurrentItem moves it without telling.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int HALF_ROWS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float lineSpacingMultiplier = 1.6f;
    private boolean isLoop = true;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * density);
    }

    /** Size in dp. */
    public final void setTextSize(float size) {
        // This stub applies any size, while the library ignores a size of 0 or less.
        paint.setTextSize(size * density);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // This stub takes the multiplier as given. The library ignores 0 and clamps the multiplier
        // to between 1.0 and 4.0.
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public final void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * (2 * HALF_ROWS + 1)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        float baseline = (paint.descent() + paint.ascent()) / 2;
        for (int offset = -HALF_ROWS; offset <= HALF_ROWS; offset++) {
            int index = currentItem + offset;
            if (isLoop && count > 0) index = (index % count + count) % count;
            if (index < 0 || index >= count) continue;
            paint.setAlpha(offset == 0 ? 255 : 255 / (2 * Math.abs(offset) + 1));
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f,
                    centerY + offset * itemHeight() - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            int count = count();
            int index = currentItem + (event.getY() > getHeight() / 2f ? 1 : -1);
            if (isLoop && count > 0) {
                index = (index + count) % count;
            }
            if (index >= 0 && index < count && index != currentItem) {
                currentItem = index;
                invalidate();
                if (onItemSelectedListener != null) {
                    // This stub calls the listener at once on the tap. The library posts the call
                    // and delivers it only after the scroll has settled.
                    onItemSelectedListener.onItemSelected(index);
                }
            }
        }
        return true;
    }
}
