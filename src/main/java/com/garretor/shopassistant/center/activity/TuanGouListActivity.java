/*
 * Shows a paged list of group-buy orders with a keyword search, and flags new orders by polling in
 * the background. Each page load goes through doAction, which sends the query through actionUtil
 * and handles the reply in a callback that either replaces or appends the adapter's list.
 * Scrolling to the bottom, the search key, the new-order banner and a result from the detail
 * screen all reset or advance page and order_id and then call doAction. After the first reply, a
 * Handler message starts MyAsyncTask, and doSeccess posts that message again every
 * REFRESH_INTERVAL to keep polling. A popup list picks the search category, and its index goes
 * into every query.
 */
package com.garretor.shopassistant.center.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.GroupListAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.OrderModel;
import com.garretor.shopassistant.center.popupwindow.MyPopupWindow;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks for the back icon, the search-category label and the new-order banner; the row
 * and popup clicks use their own listeners.
 */
public class TuanGouListActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;

    private ImageView top_backs;
    private EditText edit_top;
    private TextView te_searchtips;

    private MyPopupWindow myPopupWindow;

    private PopupWindow popupWindow;

    /**
     * The order matters: the index picked in the popup is sent as index + 1, so "消费密码" goes out as
     * "1" and "手机号码" as "7".
     */
    private static final List<String> searchTipsList = Arrays.asList(
            "消费密码", "快递单号", "订单ID", "团购ID", "用户ID", "用户昵称", "手机号码");

    private ListView listview;
    private GroupListAdapter listAdapter;
    private NumbersAdapter adapter;
    /**
     * Index into searchTipsList of the chosen search category; it also picks which popup row is
     * highlighted.
     */
    private int selectCount = 0;

    /**
     * One-based page number sent with each request; it is raised before a load-more and lowered
     * again if that load fails.
     */
    private int page = 1;

    private int totalCount;

    private ActionUtil actionUtil;

    private ProgressBar loading_progressbar;// 加载进度显示

    private RelativeLayout hasdata;

    private LayoutInflater inflater;
    private View headView;

    /**
     * Value from the last reply, sent back with the next request; it is set to null whenever the
     * list restarts from page 1.
     */
    private String order_id = null;

    /**
     * Set while a load-more request is in flight, so further scroll events can't start a second
     * one.
     */
    private boolean isLoading;

    /**
     * Set only by replies: true while the last page reported by the server is above the current
     * page.
     */
    private boolean isHaveNextPage;

    /**
     * Chooses between appending to the list and replacing it when a reply arrives.
     */
    private boolean isLoadMore = false;

    private boolean isSearch = false;

    /**
     * While false, the next successful reply sets totalCount; only a tap on the new-order banner
     * sets it back to false.
     */
    boolean isRefreshCount = false;

    /**
     * Delay in milliseconds (5000) between the end of one new-order poll and the start of the
     * next.
     */
    private static final int REFRESH_INTERVAL = 5 * 1000;

    /**
     * Message 1 runs a page load, which the scroll listener posts with a short delay; message 2
     * starts a new-order poll.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    doAction();
                    break;

                case 2:
                    asyncTask = new MyAsyncTask(TuanGouListActivity.this);
                    asyncTask.execute();
                    break;
            }
        }
    };

    private MyAsyncTask asyncTask;

    /**
     * The fourth argument is the trimmed search text, so an empty box means no keyword filter. The
     * callbacks are set right after the request on the shared actionUtil instance.
     */
    private void doAction() {
        actionUtil.getGounpList(order_id, page + "",
                (selectCount + 1) + "",
                edit_top.getText().toString().trim());
        actionUtil.setListForTuangou(new InterFaces.interListForTuangou() {
            @Override
            public void sccess(List list) {
                hideProgressDialog();
                // The last element of the reply is read as an OrderModel to get the order_id
                // cursor, the last page number and the count.
                OrderModel model = (OrderModel) list.get(list.size() - 1);
                order_id = model.order_id;
                int lastPage = model.page;

                if (!isRefreshCount) {
                    // 以拿取最新的count为总数
                    totalCount = model.count;
                }
                isRefreshCount = true;

                // For example, lastPage 3 with page 1 allows another load-more, while page 3 stops
                // further scroll loads.
                isHaveNextPage = lastPage > page;
                isLoading = false;
                // The adapter is set again on a fresh load before the new list goes in; on a
                // load-more the rows are added to the end.
                if (isLoadMore) {
                    listAdapter.setMoreList(list);
                } else {
                    listview.setAdapter(listAdapter);
                    listAdapter.setList(list);
                }
                listAdapter.notifyDataSetChanged();
                isLoadMore = false;
                isSearch = false;
                // 开始计时请求刷新（只开一条轮询）
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, REFRESH_INTERVAL);

                // The header is shown only while a banner-triggered reload is running, so it is
                // hidden once data arrives.
                if (listview.getHeaderViewsCount() > 0) {
                    headView.setVisibility(View.GONE);
                    hasdata.setVisibility(View.GONE);
                }
                findViewById(R.id.re_loading).setVisibility(View.GONE);
            }

            @Override
            public void faild() {
                isRefreshCount = true;
                // A search with no result empties the list and stops paging. Other failures leave
                // the rows already shown in place.
                if (isSearch) {
                    listAdapter.getList().clear();
                    listAdapter.notifyDataSetChanged();
                    isHaveNextPage = false;
                }

                headView.setVisibility(View.GONE);
                hasdata.setVisibility(View.GONE);
                isSearch = false;
                hideProgressDialog();
                // A failed page load is asked for again on the next scroll.
                if (isLoadMore) page--;
                isLoadMore = false;
                isLoading = false;
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, REFRESH_INTERVAL);
                findViewById(R.id.re_loading).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "暂无数据！",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_backs:
                this.finish();
                break;

            case R.id.te_searchtips:
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(te_searchtips, 2, 5);
                } else {
                    showPopupWindow();
                }
                break;

            case R.id.te_hasneworder:// 有新数据
                oldCount = 0;
                te_hasneworder.setVisibility(View.GONE);
                isRefreshCount = false;
                headView.setVisibility(View.VISIBLE);
                hasdata.setVisibility(View.VISIBLE);
                listview.setSelection(0);
                order_id = null;
                page = 1;
                isLoadMore = false;
                doAction();
                break;
        }
    }

    /**
     * Builds the category popup the first time it is needed. Later clicks reuse the same window
     * through showAsDropDown.
     */
    private void showPopupWindow() {
        // 设置布局文件
        ListView listview = new ListView(this);
        listview.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        listview.setVerticalScrollBarEnabled(false);
        listview.setDividerHeight(0);
        listview.setDivider(null);
        // 为弹出窗口实例化一个适配器
        adapter = new NumbersAdapter();
        listview.setAdapter(adapter);

        // 设置弹出窗体的宽高
        int height = (int) (getResources().getDimension(R.dimen.width30) * 7);
        popupWindow = new PopupWindow(listview, te_searchtips.getWidth() - 2, height);
        // 设置弹出窗体可点击
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置获取焦点
        popupWindow.setFocusable(true);
        // 显示弹出窗体,参数为在父窗体下的偏移量，x,y
        popupWindow.showAsDropDown(te_searchtips, 2, 5);

        // 设置ListView的事件监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long arg3) {

                // Only the choice is stored here; the next search or page load sends it.
                selectCount = index;
                te_searchtips.setText(searchTipsList.get(index));
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        listview.setSelector(new ColorDrawable(0));
    }


    @Override
    public void ininlayout() {
        loading_progressbar = (ProgressBar) findViewById(R.id.splash_loading);
        loading_progressbar.setIndeterminateDrawable(new LoadingDrawable(
                getApplicationContext(), 2, R.color.bg_mycenter_text_hl,
                R.color.pad_point2, 200));

        edit_top = (EditText) findViewById(R.id.edit_top);
        edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs a search on the IME send action or on an Enter key event. It returns false,
                // so the event is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(
                            edit_top.getWindowToken(), 0);

                    //是否空，都要做处理
                    order_id = null;
                    page = 1;
                    isSearch = true;
                    doAction();
                }
                return false;
            }
        });
        edit_top.setHint("搜索" + DYApp.have_group_name + "订单");

        title = (TextView) findViewById(R.id.title);
        title.setText(DYApp.have_group_name + "订单");

        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);

        te_searchtips = (TextView) findViewById(R.id.te_searchtips);
        te_searchtips.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        listAdapter = new GroupListAdapter(getApplicationContext());
        inflater = LayoutInflater.from(getApplicationContext());
        headView = inflater.inflate(R.layout.loading2, null);
        hasdata = (RelativeLayout) headView.findViewById(R.id.hasdata);
        headView.setVisibility(View.GONE);
        hasdata.setVisibility(View.GONE);
        // The header is added before the adapter is set, as older Android versions require.
        // Because of this header, list positions are offset by one.
        listview.addHeaderView(headView);
        listview.setAdapter(listAdapter);

        actionUtil = ActionUtil.getInstance();

        listview.setSelector(new ColorDrawable(0));

        doAction();

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int lastItem = view.getLastVisiblePosition();
                // getCount includes the header row, so this matches when the last row of data is
                // visible. The flag check keeps repeated scroll callbacks from sending duplicate
                // requests.
                if (lastItem == view.getCount() - 1) {
                    if (!isLoading && isHaveNextPage) {
                        isLoading = true;
                        showProgressDialog("正在加载...", true);
                        page++;
                        isLoadMore = true;
                        // The load runs through the Handler after 200 ms instead of calling
                        // doAction directly.
                        mHandler.sendEmptyMessageDelayed(1, 200);
                    }
                }
            }
        });

        te_hasneworder = (TextView) findViewById(R.id.te_hasneworder);
        te_hasneworder.setOnClickListener(this);

        listAdapter.setCheckOrder(new GroupListAdapter.interCheckOrder() {
            @Override
            public void checkOrder(final String id, final int position, final int checkType) {
                // checkType 0 verifies the order directly through actionUtil. Any other value
                // opens a MyPopupWindow for that order.
                if (checkType == 0) {
                    actionUtil.checkOrder(id);
                    actionUtil.setBaseModel(new InterFaces.interBaseModel() {
                        @Override
                        public void sccess() {
                            Toast.makeText(getApplicationContext(), "验证成功！",
                                    Toast.LENGTH_SHORT).show();
                            ((OrderModel) listAdapter.getList().get(position)).type = 3;
                            listAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void faild(String msg) {
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A new verification popup opens only when none is showing, so repeated taps
                    // don't stack windows.
                    if (myPopupWindow == null || !myPopupWindow.isShowing()) {
                        myPopupWindow = new MyPopupWindow(TuanGouListActivity.this, id);
                        myPopupWindow.showAtLocation(top_backs, Gravity.CENTER, 0, 0);
                        myPopupWindow.setClickForRefresh(new MyPopupWindow.onItemClickForRefresh() {
                            @Override
                            public void doRefresh() {
                                ((OrderModel) listAdapter.getList().get(position)).type = 3;
                                listAdapter.notifyDataSetChanged();
                            }

                        });
                    }
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps on the header (position 0) are ignored. Other positions are shifted by one
                // to index the adapter list: position 1 opens the first order.
                if (!(listview.getHeaderViewsCount() > 0) || position != 0) {
                    Intent in = new Intent(TuanGouListActivity.this, TuanGouInfoActivity.class);
                    in.putExtra("order_id", ((OrderModel) listAdapter.getList().get(position - 1)).order_id);
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    private TextView te_hasneworder;
    int oldCount = 0;

    /**
     * Adds each poll's count to a running total until the banner is tapped. For example, polls
     * returning 2 and then 3 show "发现 5 条更新". It always schedules the next poll, which keeps the
     * poll chain going.
     */
    private void doSeccess(int count) {

        oldCount = oldCount + count;

        if (count > 0) {
            te_hasneworder.setText("发现 " + oldCount
                    + " 条更新，点击查看");
            te_hasneworder.setVisibility(View.VISIBLE);
        }

        mHandler.sendEmptyMessageDelayed(2, REFRESH_INTERVAL);

    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops both delayed page loads and future polls. The
        // running task is cancelled so its result doesn't arrive after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (myPopupWindow != null) {
            myPopupWindow.dismiss();
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Static class with only a soft reference, so a running poll does not keep the activity object
     * strongly referenced. It fetches the count off the main thread and hands it to doSeccess.
     */
    static class MyAsyncTask extends AsyncTask<Void, Void, Integer> {
        private SoftReference<TuanGouListActivity> activityRef;

        public MyAsyncTask(TuanGouListActivity activity) {
            activityRef = new SoftReference<TuanGouListActivity>(activity);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return DataUtil.getInstance().getCount(0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the activity has been collected, the result is dropped, so no further poll is
            // scheduled from this chain.
            if (activityRef.get() != null) {

                activityRef.get().doSeccess(result == null ? 0 : result); // no reply counts as no new order
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen was started with request code 100, and only a result code of 100
        // reloads the list from page 1.
        if (resultCode == 100) {
            page = 1;
            order_id = null;
            doAction();
            isLoadMore = false;
        }
    }

    @Override
    public int getConentLayout() {
        return R.layout.activity_tuangoulist;
    }

    /**
     * Supplies the rows of the category popup from searchTipsList.
     */
    class NumbersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchTipsList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchTipsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NumberViewHolder holder;
            /** 加载数据view*/
            if (convertView == null) {
                holder = new NumberViewHolder();

                convertView = LayoutInflater.from(TuanGouListActivity.this).inflate(
                        R.layout.item_spinner_numbers, null);

                holder.tvNumber = (TextView) convertView
                        .findViewById(R.id.tv_number);
                holder.lili = (LinearLayout) convertView
                        .findViewById(R.id.lili);

                convertView.setTag(holder);
            } else {
                holder = (NumberViewHolder) convertView.getTag();
            }

            // The chosen category is drawn with a blue background and white text, and the others
            // are transparent with grey text. Both branches set both colors, so a reused view
            // never keeps an old highlight.
            if (position == selectCount) {
                holder.lili.setBackgroundColor(Color.parseColor("#1e90ff"));
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.lili.setBackgroundColor(Color.parseColor("#00000000"));
                holder.tvNumber.setTextColor(Color.parseColor("#999999"));
            }

            holder.tvNumber.setText(searchTipsList.get(position));

            return convertView;
        }

    }

    /**
     * Keeps a popup row's text view and background layout so a reused row doesn't look them up
     * again.
     */
    public class NumberViewHolder {
        public TextView tvNumber;
        public LinearLayout lili;
    }
}
