/*
 * Shows a paged list of discount-checkout orders with a search box whose drop-down picks whether
 * the text matches an order id or a phone number. doAction sends the request with the current
 * page, search condition, search text and the order_id cursor, and its callback either replaces or
 * appends the adapter's rows depending on isLoadMore. Scrolling to the last row raises page and
 * loads the next one. After the first reply, handler message 2 starts a MyAsyncTask that fetches a
 * count; doSeccess adds it to oldCount, shows a banner when it is positive and schedules the next
 * check, so polling loops until onDestroy clears the handler. Tapping the banner resets the page
 * and cursor and reloads from the top.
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

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.YHMDAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.YHMDModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 优惠买单
 */
public class YHMDMListActivity extends BaseActivity implements View.OnClickListener {


    private ActionUtil actionUtil;
    private ListView listview;
    private YHMDAdapter mainAdapter;
    private View headView;
    /**
     * One-based page number sent as text; a search or banner tap resets it to 1 and the scroll
     * listener raises it.
     */
    private int page = 1;
    /**
     * Search field key sent with every request; the drop-down sets it from searchTypeMap by row
     * position.
     */
    private String condition = "order_id";
    private PopupWindow popupWindow;
    private TextView te_searchtips;
    private static final List<String> searchTipsList = Arrays.asList("订单号","手机号");
    /**
     * Filled in ininlayout, keyed by the same positions as searchTipsList, so one row index gives
     * both the label and the condition.
     */
    private static final Map<Integer,String> searchTypeMap = new HashMap<Integer,String>();
    /**
     * Index of the highlighted drop-down row, read by NumbersAdapter.getView.
     */
    private int selectCount = 0;
    NumbersAdapter adapter;
    private MyAsyncTask asyncTask;
    /**
     * Delay in milliseconds between one count check ending and the next starting.
     */
    private static final int times = 5000;
    /**
     * Tells the doAction callback to append instead of replace; both callbacks clear it.
     */
    private boolean isLoadMore = false;
    private RelativeLayout hasdata;
    /**
     * Keeps the scroll listener from sending a second page request while one is in flight.
     */
    private boolean isLoading;
    /**
     * True only while the last reply's totalPage exceeds page; a failure sets it false, which
     * stops further scroll loads.
     */
    private boolean isHaveNextPage;
    private TextView te_hasneworder;
    private EditText edit_top;
    /**
     * Set by the search action so that a failed search empties the shown list.
     */
    private  boolean isSearch = false;
    /**
     * Cursor copied from the last item of each reply and passed back with the next request; null
     * means start fresh.
     */
    private String order_id = null;
    private TextView title;
    private ImageView top_backs;
    boolean isRefreshCount = false;
    /**
     * Running total of new-order counts since the banner was last tapped.
     */
    int oldCount;
    /**
     * Sends the request and registers a fresh listener on the shared ActionUtil instance; both
     * callbacks clear isLoading and isLoadMore so the next scroll or search can fire.
     */
    private void doAction(){
        actionUtil.getYHMDList(order_id,condition,edit_top.getText().toString().trim(),page+"");
        actionUtil.setListForKuaiDian(new InterFaces.interListForKuaiDian() {
            @Override
            public void sccess(List list) {
                hideProgressDialog();
                // The last element is read as the YHMDModel carrying the cursor and totalPage, so
                // a success reply must hold at least one item.
                YHMDModel yhmdModel = (YHMDModel) list.get(list.size()-1);
                order_id = yhmdModel.order_id;
                int totalpages = yhmdModel.totalPage;
                // With totalPage 3, page 2 gives true and page 3 gives false, after which reaching
                // the bottom no longer loads.
                isHaveNextPage = totalpages > page;
                isLoading = false;
                // Load-more appends to the existing rows; otherwise the adapter is reattached and
                // its list replaced, which also scrolls back to the first page of a new search.
                if(isLoadMore) {
                    mainAdapter.setMoreList(list);
                }else {
                    listview.setAdapter(mainAdapter);
                    mainAdapter.setList(list);
                }
                mainAdapter.notifyDataSetChanged();
                isLoadMore = false;
                isSearch=false;
                // Hides the loading header that a banner tap made visible.
                if (listview.getHeaderViewsCount() > 0) {
                    headView.setVisibility(View.GONE);
                    hasdata.setVisibility(View.GONE);
                }
                findViewById(R.id.re_loading).setVisibility(View.GONE);
                // The first load starts the new-order check: message 2 runs a count task 5000 ms
                // from now, and doSeccess schedules the next. None starts once the screen is gone.
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2,times);
            }

            @Override
            public void faild() {
                isRefreshCount = true;
                if(listview.getHeaderViewsCount() > 0) {
                    headView.setVisibility(View.GONE);
                    hasdata.setVisibility(View.GONE);
                }
                isHaveNextPage = false;
                // A search with no result empties the list so old rows don't pass for matches; a
                // failed page load keeps the rows already shown.
                if(isSearch) {
                    mainAdapter.getList().clear();
                    mainAdapter.notifyDataSetChanged();
                    isHaveNextPage = false;

                }
                isSearch =false;
                hideProgressDialog();
                isLoadMore = false;
                isLoading = false;
                if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2,times);
                findViewById(R.id.re_loading).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"暂无数据！",Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Message 1 reloads through doAction; message 2 starts one count check.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    doAction();
                    break;
                case 2:
                    // A new task is built for each check because an AsyncTask runs only once; the
                    // field keeps the latest so onDestroy can cancel it.
                    asyncTask = new MyAsyncTask(YHMDMListActivity.this);
                    asyncTask.execute();
                    break;
            }
        }
    };

    @Override
    public void ininlayout() {
        ((ProgressBar) findViewById(R.id.splash_loading)).setIndeterminateDrawable(new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl, R.color.pad_point2, 200));
        // Keys 0 and 1 line up with the two entries of searchTipsList.
        searchTypeMap.put(0,"order_id");
        searchTypeMap.put(1,"phone");
        //检测搜索框
        edit_top = (EditText) findViewById(R.id.edit_top);
        edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for the send editor action or an Enter key event; event is null for plain
                // editor actions.
                if(actionId == EditorInfo.IME_ACTION_SEND || ((event !=null)&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                    InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_top.getWindowToken(), 0);
                    //搜索
                    order_id = null;
                    page = 1;
                    isSearch = true;
                    doAction();
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        title = (TextView) findViewById(R.id.title);
        if(!StringUtil.isEmpty(DYApp.have_store_name)) {
            title.setText(DYApp.have_store_name);
            edit_top.setHint("搜索" + DYApp.have_store_name + "订单");
        }else {
            title.setText("优惠买单");
        }

        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);
        te_hasneworder = (TextView) findViewById(R.id.te_hasneworder);
        te_hasneworder.setOnClickListener(this);
        te_searchtips = (TextView) findViewById(R.id.te_searchtips);
        te_searchtips.setText(searchTipsList.get(0));
        te_searchtips.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        actionUtil = ActionUtil.getInstance();
        mainAdapter = new YHMDAdapter(getApplicationContext());
        // Inflated without a parent and added once as the list header; it stays hidden until a
        // banner tap uses it as a loading indicator.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading2, null);
        hasdata= (RelativeLayout) headView.findViewById(R.id.hasdata);
        listview.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        hasdata.setVisibility(View.GONE);
        listview.setAdapter(mainAdapter);
        // A transparent selector keeps rows from highlighting when touched.
        listview.setSelector(new ColorDrawable(0));
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, no request is pending and more pages remain;
                // getCount includes the header row.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isLoading && isHaveNextPage) {
                    isLoading = true;
                    showProgressDialog("正在加载...",true);
                    page ++;
                    isLoadMore = true;
                    doAction();
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so data rows are shifted by one, hence position - 1
                // below.
                if(listview.getHeaderViewsCount() > 0 && position == 0) {
                    return;
                }
                Intent intent = new Intent(YHMDMListActivity.this,YHMDMInfoActivity.class);
                intent.putExtra("order_id",((YHMDModel) mainAdapter.getList().get(position-1)).order_id);
                startActivity(intent);
            }
        });
        doAction();
    }

    @Override
    public int getConentLayout() {
        return R.layout.activity_yhmdlist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.te_searchtips:
                // The popup is built on first use and reused afterwards.
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(te_searchtips,2,5);
                } else {
                    showPopupWindow();
                }
                break;
            case R.id.top_backs:
                finish();
                break;
            case R.id.te_hasneworder:
                // Resets the new-order total and reloads from page 1 with no cursor, showing the
                // header while it loads.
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
        }
    }

    private void showPopupWindow() {
        ListView listView = new ListView(this);
        listView.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        adapter = new NumbersAdapter();
        listView.setAdapter(adapter);
        // Tall enough for three rows of the width30 dimension.
        int maxheight = (int) (getResources().getDimension(R.dimen.width30) * 3);
        popupWindow = new PopupWindow(listView, te_searchtips.getWidth()-2, maxheight);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is what lets touches outside the popup dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(te_searchtips,2,5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recording the choice lets the adapter highlight it the next time the popup
                // opens.
                selectCount = position;
                te_searchtips.setText(searchTipsList.get(position));
                condition = searchTypeMap.get(position);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        listView.setSelector(new ColorDrawable(0));
    }

    /**
     * Supplies the drop-down rows straight from searchTipsList, reusing row views through
     * NumberViewHolder.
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
            NumberViewHolder numberViewHolder;
            if (convertView == null) {
                numberViewHolder = new NumberViewHolder();
                convertView = LayoutInflater.from(YHMDMListActivity.this).inflate(R.layout.item_spinner_numbers, null);
                numberViewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                numberViewHolder.lili = (LinearLayout) convertView.findViewById(R.id.lili);
                convertView.setTag(numberViewHolder);
            } else {
                numberViewHolder = (NumberViewHolder) convertView.getTag();
            }
            // The selected row gets a blue background and white text; the others are transparent
            // with grey text.
            if (position == selectCount) {
                numberViewHolder.lili.setBackgroundColor(Color.parseColor("#1e90ff"));
                numberViewHolder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                numberViewHolder.lili.setBackgroundColor(Color.parseColor("#00000000"));
                numberViewHolder.tvNumber.setTextColor(Color.parseColor("#999999"));
            }
            numberViewHolder.tvNumber.setText(searchTipsList.get(position));
            return convertView;
        }

    }

    public class NumberViewHolder {
        public TextView tvNumber;
        public LinearLayout lili;
    }
    /**
     * Static, holding the activity only through a SoftReference, so a running count does not keep
     * a finished screen alive.
     */
    static class MyAsyncTask extends AsyncTask<Void,Void,Integer> {
        private SoftReference<YHMDMListActivity> activityRef;

        public MyAsyncTask(YHMDMListActivity activity) {
            activityRef = new SoftReference<YHMDMListActivity>(activity);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return DataUtil.getInstance().getCount(4);
        }

        @Override
        protected void onPostExecute(Integer postCount) {
            super.onPostExecute(postCount);
            // If the activity has been reclaimed, nothing is called and no further check is
            // scheduled, which ends the polling loop.
            if(activityRef.get() != null) {
                activityRef.get().doSeccess(postCount == null ? 0 : postCount); // no reply counts as no new order
            }
        }
    }
    /**
     * Counts 2, 0, 3 give a banner reading 2 and then 5, since a zero leaves the text as it was;
     * the next check is always scheduled, 5000 ms after this one ends.
     */
    private void doSeccess(int postCount) {
        oldCount += postCount;
        if(postCount > 0) {
            te_hasneworder.setText("发现 " + oldCount + " 条更新，点击查看");
            te_hasneworder.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessageDelayed(2,times);
    }

    @Override
    public void onDestroy() {
        // Stops the count polling and any pending page load with the screen.
        mHandler.removeCallbacksAndMessages(null);
        // cancel(true) may interrupt a running count, and a cancelled task does not reach
        // onPostExecute.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }
}
