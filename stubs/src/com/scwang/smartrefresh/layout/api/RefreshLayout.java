// Stand-in for SmartRefreshLayout's RefreshLayout: the layout a refresh or load-more listener is handed.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
