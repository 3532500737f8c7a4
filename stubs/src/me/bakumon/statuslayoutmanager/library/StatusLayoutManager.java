// Stand-in for StatusLayoutManager: shows a loading, empty or error layout (inflated once, on first use)
// in the content view's place in its parent, with the same layout params, and puts the content back on
// showSuccessLayout. A click on the error layout's click view goes to onErrorChildClick.
package me.bakumon.statuslayoutmanager.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StatusLayoutManager {
    private final View contentLayout;
    private final int loadingLayoutID;
    private final int emptyLayoutID;
    private final int errorLayoutID;
    private final int errorClickViewId;
    private final OnStatusChildClickListener onStatusChildClickListener;
    private View loadingLayout;
    private View emptyLayout;
    private View errorLayout;
    private View currentLayout;

    private StatusLayoutManager(Builder builder) {
        contentLayout = builder.contentLayout;
        loadingLayoutID = builder.loadingLayoutID;
        emptyLayoutID = builder.emptyLayoutID;
        errorLayoutID = builder.errorLayoutID;
        errorClickViewId = builder.errorClickViewId;
        onStatusChildClickListener = builder.onStatusChildClickListener;
        currentLayout = contentLayout;
    }

    public void showLoadingLayout() {
        if (loadingLayout == null) loadingLayout = inflate(loadingLayoutID);
        replaceWith(loadingLayout);
    }

    public void showEmptyLayout() {
        // The empty layout gets no click listener, so onEmptyChildClick is never called, unlike
        // the library, which wires that layout's click view too.
        if (emptyLayout == null) emptyLayout = inflate(emptyLayoutID);
        replaceWith(emptyLayout);
    }

    public void showErrorLayout() {
        if (errorLayout == null) {
            errorLayout = inflate(errorLayoutID);
            View clickView = errorLayout.findViewById(errorClickViewId);
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onStatusChildClickListener != null) {
                            onStatusChildClickListener.onErrorChildClick(view);
                        }
                    }
                });
            }
        }
        replaceWith(errorLayout);
    }

    public void showSuccessLayout() {
        replaceWith(contentLayout);
    }

    private View inflate(int layoutId) {
        // An unset layout ID stays 0 and inflating it fails here, whereas the library falls back
        // to its own default layouts.
        return LayoutInflater.from(contentLayout.getContext()).inflate(layoutId, null);
    }

    private void replaceWith(View view) {
        if (view == currentLayout) return;
        ViewGroup parent = (ViewGroup) currentLayout.getParent();
        int index = parent.indexOfChild(currentLayout);
        parent.removeViewAt(index);
        parent.addView(view, index, contentLayout.getLayoutParams());
        currentLayout = view;
    }

    public static final class Builder {
        private final View contentLayout;
        private int loadingLayoutID;
        private int emptyLayoutID;
        private int errorLayoutID;
        private int errorClickViewId;
        private OnStatusChildClickListener onStatusChildClickListener;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setLoadingLayout(int loadingLayoutID) {
            this.loadingLayoutID = loadingLayoutID;
            return this;
        }

        public Builder setEmptyLayout(int emptyLayoutID) {
            this.emptyLayoutID = emptyLayoutID;
            return this;
        }

        public Builder setErrorLayout(int errorLayoutID) {
            this.errorLayoutID = errorLayoutID;
            return this;
        }

        public Builder setErrorClickViewID(int errorClickViewId) {
            this.errorClickViewId = errorClickViewId;
            return this;
        }

        public Builder setOnStatusChildClickListener(OnStatusChildClickListener listener) {
            this.onStatusChildClickListener = listener;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
