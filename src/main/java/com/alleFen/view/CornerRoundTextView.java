/*
 * A TextView whose background is a GradientDrawable built in the constructors, with a solid fill,
 * a corner radius and an optional stroke. Inflated from XML, it reads these from the RoundTextView
 * styleable attributes; created in code, it uses fixed defaults. setBackgroundColor and setBorder
 * then change that same drawable in place rather than replacing the background.
 */
package com.alleFen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.garretor.shopassistant.center.R;

//自定义圆角TextView
public class    CornerRoundTextView extends TextView
{
    /**
     * Construction from code gives a white fill and a 12-pixel radius, since setCornerRadius takes
     * pixels.
     */
    public CornerRoundTextView(Context context)
    {
        super(context,null);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);//内部颜色值
        gradientDrawable.setCornerRadius(12);//设置圆角
        setBackground(gradientDrawable);
    }

    /**
     * Used when inflated from XML; reads the RoundTextView attributes through the three-argument
     * constructor with defStyleAttr 0.
     */
    public CornerRoundTextView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Hands straight to TextView, so no rounded GradientDrawable is built on this path.
     */
    public CornerRoundTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CornerRoundTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyleAttr, 0);

        if (null != ta)
        {
            // When an attribute is absent, the defaults are no stroke, a black stroke colour,
            // square corners (0) and a white fill.
            int strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundTextView_strokeWidth, 0);
            int strokeColor = ta.getColor(R.styleable.RoundTextView_strokeColor, Color.BLACK);
            float corner = ta.getDimension(R.styleable.RoundTextView_corner, 0);
            int solidColor = ta.getColor(R.styleable.RoundTextView_solidColor, Color.WHITE);
            // Values are copied into locals first because the TypedArray must not be read after
            // recycle.
            ta.recycle();

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(solidColor);//内部颜色值
            gradientDrawable.setCornerRadius(corner);//设置圆角
            // A width of 0 skips the stroke, so strokeColor only matters when strokeWidth is
            // positive.
            if (strokeWidth > 0)
            {
                gradientDrawable.setStroke(strokeWidth, strokeColor);
            }
            setBackground(gradientDrawable);
        }
        else
        {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);//内部颜色值
            gradientDrawable.setCornerRadius(3);//设置圆角
            setBackground(gradientDrawable);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color)
    {
        // Casts the current background, so this needs it to still be the GradientDrawable from a
        // constructor; the corners and stroke stay and only the fill changes.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setColor(color);//内部颜色值
    }

    //设置外边框
    public void setBorder(@ColorInt int color, int width)
    {
        // Uses the same cast as setBackgroundColor; the width is in pixels and replaces any stroke
        // set from XML.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setStroke(width, color);
    }

}
