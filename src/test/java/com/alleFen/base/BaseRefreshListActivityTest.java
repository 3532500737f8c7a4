/*
 * Robolectric tests for the paging list base class. A small subclass sends its page loads, adapter
 * and header to ListScreens, and each test gives that helper two callbacks: one that opens the
 * screen and one that finds its content view. Before each test the helper's fake backend is
 * emptied, and after each test the screen is destroyed.
 */
package com.alleFen.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseRefreshListActivityTest {
    /** A list screen as a future one would write it: rows from the backend, page by page. */
    public static class OrderList extends BaseRefreshListActivity<String> {
        @Override
        protected void loadData(int page) {
            // The reply is posted to the main looper later, calling loadDataSuccessList with the
            // rows or loadDataFail when ListScreens.pages has no entry for the page, so a test
            // must idle the looper before checking.
            ListScreens.request(page, this::loadDataSuccessList, this::loadDataFail);
        }

        @Override
        protected BaseQuickAdapter<?, ?> getRefreshAdapter() {
            return ListScreens.adapter();
        }

        @Override
        protected int getHeadLayoutRes() {
            // Zero, the reset value, means no header; only the header test sets a layout before
            // opening.
            return ListScreens.head;
        }

        @Override
        protected void bindHead(View headerLayout) {
            ListScreens.bindHead(headerLayout);
        }

        @Override
        public void initData() {
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        }
    }

    private ActivityController<OrderList> screen;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // pages, asked and head are static, so clearing them here keeps one test's backend and
        // request log out of the next.
        ListScreens.reset();
    }

    @After
    public void tearDown() {
        Device.settle();
        screen.destroy();
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAShortOneEndsTheListPullingDownStartsOver() {
        ListScreens.pagesUntilAShortOneThenRefreshes(this::open, this::content);
    }

    @Test
    public void aFailedFirstPageRetriesFromTheErrorLayoutAnEmptyOneShowsNoData() {
        ListScreens.failsThenRetriesToAnEmptyPage(this::open, this::content);
    }

    @Test
    public void aHeaderShowsAboveTheRowsAFailedLaterPageIsAskedAgain() {
        ListScreens.headerAndAFailedPageAskedAgain(this::open, this::content);
    }

    private void open() {
        // setup runs the lifecycle through resume, so the first page is requested inside this call
        // and answered on the next looper idle.
        screen = Robolectric.buildActivity(OrderList.class).setup();
    }

    private View content() {
        return screen.get().findViewById(R.id.common_root_view);
    }
}
