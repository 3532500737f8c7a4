// Stand-in for androidx RecyclerView: a ViewGroup that makes and binds one view holder per adapter item
// (no recycling), lays them out in a vertical list or a grid of getSpanCount() columns and scrolls them
// by dragging. Without a LayoutManager from code it takes the layout's app:layoutManager
// ("...LinearLayoutManager" or "...GridLayoutManager") and app:spanCount (res-auto namespace), else a
// vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecyclerView extends ViewGroup {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private Adapter<?> mAdapter;
    private LayoutManager mLayout;
    /**
     * Starts null here, while the library's RecyclerView starts with a DefaultItemAnimator, so
     * getItemAnimator() returns one before any setItemAnimator call.
     */
    private ItemAnimator mItemAnimator;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private int mContentHeight;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        String layoutManager = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "layoutManager");
        if (layoutManager != null && layoutManager.endsWith("GridLayoutManager")) {
            mLayout = new GridLayoutManager(context, attrs.getAttributeIntValue(RES_AUTO, "spanCount", 1));
        } else {
            mLayout = new LinearLayoutManager(context);
        }
    }

    public Adapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        dataChanged();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    /** Binds every item again, making a new holder where a position has none of its view type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void dataChanged() {
        Adapter adapter = mAdapter;
        int count = adapter == null ? 0 : adapter.getItemCount();
        List<ViewHolder> old = new ArrayList<>(mHolders);
        mHolders.clear();
        // Binds every item right away inside notifyDataSetChanged, not only the visible ones; the
        // library defers binding to its next layout pass.
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() ? old.get(i) : null;
            if (holder == null || holder.mItemViewType != type) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            holder.mPosition = i;
            mHolders.add(holder);
            adapter.onBindViewHolder(holder, i);
        }
        Set<View> shown = new HashSet<>();
        for (ViewHolder holder : mHolders) {
            shown.add(holder.itemView);
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!shown.contains(getChildAt(i))) {
                removeViewAt(i);
            }
        }
        for (ViewHolder holder : mHolders) {
            if (holder.itemView.getParent() != this) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                addView(holder.itemView, lp == null ? generateDefaultLayoutParams() : lp);
            }
        }
        requestLayout();
        invalidate();
    }

    private int spanCount() {
        return mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanCount() : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spans = spanCount();
        int avail = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        int rowHeight = 0;
        int width = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            measureChildWithMargins(child, widthMeasureSpec, avail - avail / spans, unspecified, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (i % spans == spans - 1 || i == mHolders.size() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        mContentHeight = height;
        setMeasuredDimension(resolveSize(width * spans + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spans = spanCount();
        int cell = (r - l - getPaddingLeft() - getPaddingRight()) / spans;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + (i % spans) * cell + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(),
                    top + lp.topMargin + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (i % spans == spans - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        scrollTo(0, Math.max(0, Math.min(getScrollY(), maxScroll())));
    }

    private int maxScroll() {
        return Math.max(0, computeVerticalScrollRange() - getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = mLastY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop;
    }

    /**
     * A drag moves the content by the finger's travel and stops on release, while the library's
     * RecyclerView also flings with the release velocity and joins nested scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = mLastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int y = (int) (getScrollY() + mLastY - ev.getY());
            scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
            mLastY = ev.getY();
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Fills the width whatever the layout manager is, while the library takes default params
        // from the LayoutManager, and LinearLayoutManager's are wrap_content in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Rebinds every item, and the library's per-item notifications such as notifyItemInserted
         * or notifyItemChanged are not declared here.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    /** Decides how the items are placed: LinearLayoutManager, or GridLayoutManager for columns. */
    public abstract static class LayoutManager {
    }

    /** Item change animations; this stand-in changes items without animating. */
    public abstract static class ItemAnimator {
    }
}
