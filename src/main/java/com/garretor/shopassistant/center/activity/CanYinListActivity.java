/*
 * Shows a paged, searchable list of meal orders, lets the clerk accept an order or open its
 * details, and polls in the background for new orders. ininlayout wires the views and makes the
 * first doAction call. doAction sends the list request using shared fields (order_id, page,
 * selectCount and the search text), and its callbacks update the paging flags and the list.
 * Polling runs as a chain: handler message 2 starts MyAsyncTask, its onPostExecute calls
 * doSeccess, and doSeccess posts message 2 again until onDestroy clears the handler and cancels
 * the task. Every full reload first resets page to 1 and order_id to null.
 */
package com.garretor.shopassistant.center.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.CanYinListAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.CanYinListModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 餐饮列表
 */
public class CanYinListActivity extends BaseActivity implements View.OnClickListener {


    private TextView title;
    // 顶部
    private ImageView top_backs;
    private EditText edit_top;

    private ListView listview;
    private CanYinListAdapter listAdapter;
    private ActionUtil actionUtil;
    private DYApp application;

    /**
     * Poll interval in milliseconds, so 5000. Both the first poll and each later poll use it.
     */
    private final static int times = 5 * 1000;

    /**
     * Message 1 reloads through doAction; the scroll listener posts it after 200 ms. Message 2
     * starts one poll.
     */
    private Handler mHandler;
    /**
     * Holds the latest poll task. Once it is non-null, the doAction callbacks no longer post
     * message 2, so only doSeccess keeps the chain going.
     */
    private MyAsyncTask asyncTask;
    private LayoutInflater inflater;
    /**
     * Loading header shown during reset reloads and hidden again by either doAction callback.
     */
    private View headView;
    private RelativeLayout hasdata;

    @Override
    public int getConentLayout() {
        return R.layout.activity_canyinlist;
    }

    private TextView te_hasneworder;
    private static final Map<Integer, String> searchTypeMap = new HashMap<Integer, String>();
    private TextView te_searchtips;

    /**
     * Index into both searchTipsList and searchTypeMap. It starts at 0, the prompt entry, which
     * maps to "0".
     */
    private int selectCount = 0;
    private final static List<String> searchTipsList = Arrays.asList("请选择类型", "待验证订单",
            "订单ID", "下单人姓名", "下单人电话", "消费码");
    private PopupWindow popupWindow;
    private NumbersAdapter adapter;

    @Override
    public void ininlayout() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:// 正常加载
                        doAction();
                        break;
                    case 2:
                        // 轮询
                        asyncTask = new MyAsyncTask(CanYinListActivity.this);
                        asyncTask.execute();
                        break;
                }
            }
        };
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading);
        LoadingDrawable drawable = new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl, R.color.pad_point2, 200);
        progressBar.setIndeterminateDrawable(drawable);
        // searchTypeMap is static and filled again on each layout. Keys 0 to 5 line up with searchTipsList.
        searchTypeMap.put(0, "0");
        searchTypeMap.put(1, "1");
        searchTypeMap.put(2, "oid");
        searchTypeMap.put(3, "xm");
        searchTypeMap.put(4, "dh");
        searchTypeMap.put(5, "mps");

        application = (DYApp) getApplication();
        edit_top = (EditText) findViewById(R.id.edit_top);
        edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Either the IME send action or an Enter key event starts a fresh search.
                // Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 先隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(edit_top.getWindowToken(), 0);
                    // A new search restarts from page 1 with no cursor. isSearch makes a failed
                    // reply empty the list instead of keeping stale rows.
                    order_id = null;
                    page = 1;
                    isSearch = true;
                    doAction();
                }
                return false;
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(DYApp.have_meal_name + "订单");
        edit_top.setHint("搜索" + DYApp.have_meal_name + "订单");
        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);
        te_searchtips = (TextView) findViewById(R.id.te_searchtips);
        te_searchtips.setText(searchTipsList.get(selectCount));
        te_searchtips.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        listAdapter = new CanYinListAdapter(getApplicationContext());
        inflater = LayoutInflater.from(getApplicationContext());
        headView = inflater.inflate(R.layout.loading2, null);
        hasdata = (RelativeLayout) headView.findViewById(R.id.hasdata);
        // The header is added before setAdapter, which older Android versions require. From now
        // on, list position 0 is the header.
        listview.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        hasdata.setVisibility(View.GONE);
        listview.setAdapter(listAdapter);
        actionUtil = ActionUtil.getInstance();
        listview.setSelector(new ColorDrawable(0));
        // First load: page 1, order_id null, and type "0" from selectCount 0.
        doAction();
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滑到底部且有下一页时加载更多
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoading) {
                    if (isHaveNextPage) {
                        isLoading = true;
                        showProgressDialog("正在加载...", true);
                        // page is raised before the request. The failure callback lowers it again
                        // when isLoadMore is set.
                        page++;
                        isLoadMore = true;
                        mHandler.sendEmptyMessageDelayed(1, 200);
                    }
                }
            }
        });
        te_hasneworder = (TextView) findViewById(R.id.te_hasneworder);
        te_hasneworder.setOnClickListener(this);
        // Here position is an index into the adapter's list, not into the ListView. On success
        // that model's clerk_status becomes 2 and the rows are redrawn together with the success
        // toast.
        listAdapter.setCheckOrder(new InterFaces.interGetOrder() {

            @Override
            public void getOrder(String order_id, final int position) {

                actionUtil.getOrder(order_id);
                actionUtil.setBaseModel(new InterFaces.interBaseModel() {

                    @Override
                    public void sccess() {

                        ((CanYinListModel) listAdapter.getList().get(position)).clerk_status = 2;
                        listAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "接单成功！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void faild(String message) {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the header sits at position 0, an order row is at its list index plus
                // one. Tapping the first order gives position 1, which reads index 0. Request code
                // 100 opens the detail screen.
                if (listview.getHeaderViewsCount() > 0) {
                    if (position == 0) {
                        return;
                    }
                }
                Intent intent = new Intent(CanYinListActivity.this, CanYinInFoActivity.class);
                intent.putExtra("order_id", ((CanYinListModel) listAdapter.getList().get(position - 1)).order_id);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_backs:
                finish();
                break;
            case R.id.te_hasneworder:
                // Tapping the new-order banner clears the accumulated count. Setting
                // isRefreshCount to false lets the next successful load overwrite totalCount. The
                // list is scrolled to the top and reloaded from page 1.
                oldCount = 0;
                te_hasneworder.setVisibility(View.GONE);
                isRefreshCount = false;
                headView.setVisibility(View.VISIBLE);
                hasdata.setVisibility(View.VISIBLE);
                listview.setSelection(0);
                order_id = null;
                page = 1;
                doAction();
                break;
            case R.id.te_searchtips:
                // The popup is built once on first tap and reused afterwards, so NumbersAdapter
                // keeps its instance.
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(te_searchtips, 2, 5);
                } else {
                    showPopupWindow();
                }
                break;
        }
    }

    private void showPopupWindow() {
        ListView listView = new ListView(CanYinListActivity.this);
        listView.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        adapter = new NumbersAdapter();
        listView.setAdapter(adapter);
        // The height is six rows of the width30 dimension, one row per search tip. The width is
        // two pixels narrower than the anchor.
        float height = getResources().getDimension(R.dimen.width30) * 6;
        popupWindow = new PopupWindow(listView, te_searchtips.getWidth() - 2, (int) height);
        popupWindow.setOutsideTouchable(true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(te_searchtips, 2, 5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectCount = position;
                // Only index 1 reloads immediately. The other types just change the label and the
                // mapped value. For example, picking 2 ("订单ID") sends "oid" on the next search
                // submitted from the keyboard.
                if (selectCount == 1) {
                    isSearch = true;
                    headView.setVisibility(View.VISIBLE);
                    hasdata.setVisibility(View.VISIBLE);
                    listview.setSelection(0);
                    order_id = null;
                    page = 1;
                    doAction();
                }
                te_searchtips.setText(searchTipsList.get(position));
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Set from the page the server returns, compared with the page that was requested.
     */
    private boolean isHaveNextPage;
    private int page = 1;
    private int totalCount;
    /**
     * Paging cursor taken from the last element of the previous reply. It is sent with the next
     * request and reset to null for a full reload.
     */
    private String order_id = null;
    private boolean isLoadMore = false;
    private boolean isSearch = false;
    private boolean isLoading;

    private void doAction() {

        // selectCount indexes both searchTipsList and searchTypeMap, so the six entries of each must stay
        // in the same order. The same mapped value is passed twice, together with the trimmed
        // search text.
        actionUtil.getCanYinList(order_id, page + "", searchTypeMap.get(selectCount), searchTypeMap.get(selectCount), edit_top.getText().toString().trim());
        actionUtil.setListForCanYin(new InterFaces.interListForCanYin() {
            @Override
            public void sccess(List list) {
                hideProgressDialog();
                // The last element of each reply carries the paging data: order_id, page and
                // count. If the requested page is 2 and the reply says 3, another page exists; if
                // it says 2, scrolling stops loading.
                CanYinListModel model = (CanYinListModel) list.get(list.size() - 1);
                order_id = model.order_id;
                int rePage = model.page;
                // totalCount keeps the count from the first success after a reset. Later successes
                // leave it unchanged until the banner resets isRefreshCount.
                if (!isRefreshCount) {
                    totalCount = model.count;
                }
                isRefreshCount = true;
                isHaveNextPage = rePage > page;
                isLoading = false;
                // Load-more appends the new page to the rows. Any other load sets the adapter
                // again, which returns the list to the top, and then replaces the rows.
                if (isLoadMore) {
                    listAdapter.setMoreList(list);
                } else {
                    listview.setAdapter(listAdapter);
                    listAdapter.setList(list);
                }
                listAdapter.notifyDataSetChanged();
                isLoadMore = false;
                isSearch = false;
                if (listview.getHeaderViewsCount() > 0) {
                    headView.setVisibility(View.GONE);
                    hasdata.setVisibility(View.GONE);
                }
                // The first successful load starts the one polling chain. Message 2 runs
                // MyAsyncTask after 5 s, and doSeccess schedules the next one.
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);
                findViewById(R.id.re_loading).setVisibility(View.GONE);
            }

            @Override
            public void faild() {
                headView.setVisibility(View.GONE);
                hasdata.setVisibility(View.GONE);
                isRefreshCount = true;
                // A failed search empties the list and stops paging. A failed plain reload keeps
                // the current rows.
                if (isSearch) {
                    listAdapter.getList().clear();
                    listAdapter.notifyDataSetChanged();
                    isHaveNextPage = false;
                }
                isSearch = false;
                hideProgressDialog();
                // A failed load-more is asked for again on the next scroll.
                if (isLoadMore) page--;
                isLoadMore = false;
                isLoading = false;
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);
                findViewById(R.id.re_loading).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Polled counts add up until the banner is tapped. Replies of 2, 0 and 3 show "发现 5 条更新". A
     * zero does not hide a banner that is already visible. The next poll is always scheduled,
     * whatever the result.
     */
    private void doSeccess(int count) {
        oldCount += count;
        if (count > 0) {
            te_hasneworder.setText("发现 " + oldCount + " 条更新，点击查看");
            te_hasneworder.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessageDelayed(2, times);
    }

    /**
     * Static nested class holding the activity through a SoftReference, so the running task keeps
     * no strong reference to the activity.
     */
    static class MyAsyncTask extends AsyncTask<Void, Void, Integer> {

        private SoftReference<CanYinListActivity> activityRef;

        public MyAsyncTask(CanYinListActivity activity) {
            activityRef = new SoftReference<CanYinListActivity>(activity);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Runs off the main thread. A null result becomes 0 in onPostExecute.
            return DataUtil.getInstance().getCount(1);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (activityRef.get() != null) {
                activityRef.get().doSeccess(result == null ? 0 : result); // no reply counts as no new order
            }
        }
    }

    /**
     * False until the first callback from doAction, and set false again by a banner tap. Only
     * while it is false does a success store totalCount.
     */
    boolean isRefreshCount = false;

    @Override
    public void onDestroy() {
        // 移除所有的异步操作
        if (mHandler != null) {
            // Removing every message ends both pending reloads and the next poll. Only the task
            // currently held in asyncTask is cancelled.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    int oldCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code 100 returned by the detail screen, not on the request
        // code. Any other result leaves the list as it is.
        if (resultCode == 100) {
            page = 1;
            order_id = null;
            doAction();
            // Cleared after the call as well, so a load-more still pending when the detail screen
            // opened cannot turn this reload into an append.
            isLoadMore = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Drop-down rows, one per entry of searchTipsList, with the current selectCount highlighted.
     */
    class NumbersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchTipsList.size();
        }

        @Override
        public Object getItem(int i) {
            return searchTipsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the holder, so both branches set the colours. The selected row
         * gets a blue background with white text; the others get a transparent background with
         * grey text.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            NumberViewHolder holder = null;
            if (view == null) {
                holder = new NumberViewHolder();
                view = LayoutInflater.from(CanYinListActivity.this).inflate(
                        R.layout.item_spinner_numbers, null);
                holder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
                holder.lili = (LinearLayout) view.findViewById(R.id.lili);
                view.setTag(holder);
            } else {
                holder = (NumberViewHolder) view.getTag();
            }
            if (position == selectCount) {
                holder.lili.setBackgroundColor(Color.parseColor("#1e90ff"));
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.lili.setBackgroundColor(Color.parseColor("#00000000"));
                holder.tvNumber.setTextColor(Color.parseColor("#999999"));
            }
            holder.tvNumber.setText(searchTipsList.get(position));
            return view;
        }
    }

    /**
     * Caches the text and container views of a drop-down row so recycled views skip findViewById.
     */
    public class NumberViewHolder {
        public TextView tvNumber;
        public LinearLayout lili;
    }
}
