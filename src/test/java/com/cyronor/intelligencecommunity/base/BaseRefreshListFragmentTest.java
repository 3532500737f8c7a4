/*
 * Runs a BaseRefreshListFragment subclass inside a Robolectric FragmentActivity, with ListScreens
 * supplying the pages, adapter and header that the subclass forwards to. OrderTab passes every
 * page request to ListScreens.request along with the fragment's own success and failure callbacks.
 * So the ListScreens scenarios decide what each page returns, and they check the outcome through
 * the view that the tests pass as tab::requireView. setUp resets the device and ListScreens before
 * it builds the host, and tearDown lets server calls settle before it destroys the host.
 */
package com.cyronor.intelligencecommunity.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alleFen.base.ListScreens;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garretor.shopassistant.center.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseRefreshListFragmentTest {
    /** A list tab as a future one would write it: rows from the backend, page by page. */
    public static class OrderTab extends BaseRefreshListFragment<String> {
        @Override
        protected void loadData(int page) {
            // The page number and the fragment's loadDataSuccessList and loadDataFail travel
            // together, so whichever callback ListScreens invokes drives the fragment's paging
            // state.
            ListScreens.request(page, this::loadDataSuccessList, this::loadDataFail);
        }

        @Override
        protected BaseQuickAdapter<?, ?> getRefreshAdapter() {
            return ListScreens.adapter();
        }

        @Override
        protected int getHeadLayoutRes() {
            return ListScreens.head;
        }

        @Override
        protected void bindHead(View headerLayout) {
            ListScreens.bindHead(headerLayout);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        }
    }

    private ActivityController<FragmentActivity> host;
    /**
     * JUnit makes a new test instance for each test method, so each test adds a fresh fragment
     * that no earlier test has touched.
     */
    private final OrderTab tab = new OrderTab();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // ListScreens is reached statically, so it is reset before every test, right after the
        // device.
        ListScreens.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        Device.settle();
        host.destroy();
    }

    @Test
    public void aHiddenTabLoadsOnceWhenShownThenPagesUntilAShortPageARefreshStartsOver() {
        ListScreens.pagesUntilAShortOneThenRefreshes(() -> {
            // The tab is hidden before it is added, so the assertion below can check that adding a
            // hidden tab asks for no page.
            tab.setUserVisibleHint(false);
            add();
            assertTrue(ListScreens.asked.isEmpty());
            tab.setUserVisibleHint(true);
            // The repeated visible hint checks that showing an already shown tab does not load a
            // second time, as the test name requires.
            tab.setUserVisibleHint(true);
        }, tab::requireView);
    }

    @Test
    public void aFailedFirstPageRetriesFromTheErrorLayoutAnEmptyOneShowsNoData() {
        ListScreens.failsThenRetriesToAnEmptyPage(this::add, tab::requireView);
    }

    @Test
    public void aHeaderShowsAboveTheRowsAFailedLaterPageIsAskedAgain() {
        ListScreens.headerAndAFailedPageAskedAgain(this::add, tab::requireView);
    }

    private void add() {
        // Committing and then executing pending transactions attaches the fragment synchronously,
        // so its view exists before the caller's next step reads it.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitAllowingStateLoss();
        host.get().getSupportFragmentManager().executePendingTransactions();
    }
}
