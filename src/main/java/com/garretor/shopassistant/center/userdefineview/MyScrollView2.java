/*
 * ScrollView that never intercepts touch events, so each gesture passes down to its child views
 * rather than being captured as a scroll drag.
 */
package com.garretor.shopassistant.center.userdefineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView2 extends ScrollView {


    public MyScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

}
