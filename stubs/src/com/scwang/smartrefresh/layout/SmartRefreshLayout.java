// Stand-in for SmartRefreshLayout: holds one content child (the list). Pulling down from the top of the
// content further than 60dp asks for a refresh, pulling up at its end asks to load more (each while
// enabled and until finishRefresh / finishLoadMore). The content follows the finger while pulled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final float mTrigger;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private OnRefreshLoadMoreListener mListener;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 60 * context.getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only the flag is cleared, so a new pull can start; there is no header or footer to
        // animate closed, as the library's finish calls do.
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Whether a pull by dy (down > 0) can start here: the content is at that end and the action is on. */
    private boolean canPull(float dy) {
        View content = content();
        if (content == null || mRefreshing || mLoading) return false;
        if (dy > 0) return mEnableRefresh && !content.canScrollVertically(-1);
        return mEnableLoadMore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        float dy = ev.getY() - mDownY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > mTouchSlop && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null && canPull(dy)) content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                // The content snaps back at once, even when a refresh starts; the library instead
                // keeps its header open at refresh height until finishRefresh.
                if (content != null) content.setTranslationY(0);
                if (Math.abs(dy) > mTrigger && canPull(dy) && mListener != null) {
                    if (dy > 0) {
                        mRefreshing = true;
                        mListener.onRefresh(this);
                    } else {
                        mLoading = true;
                        mListener.onLoadMore(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }
}
