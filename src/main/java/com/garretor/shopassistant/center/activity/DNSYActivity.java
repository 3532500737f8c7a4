/*
 * Shows a paged list of in-store cashier orders fetched through the shared ActionUtil instance,
 * with a search box whose field (order number or phone) is picked from a drop-down popup.
 * ininlayout wires up the views and fires the first request. doAction sends the current order_id,
 * condition, search text and page, and its callback either replaces or appends to the adapter's
 * list depending on isLoadMore. Scrolling to the last row raises page and loads more, with
 * isLoading and isHaveNextPage holding back repeat requests. A search, or onResume while
 * DYApp.isRereshDNSY is set, resets order_id and page to 1 before requesting again.
 */
package com.garretor.shopassistant.center.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.YHMDAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.YHMDModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DNSYActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Maps a popup row index to the condition value sent with each request; it is filled in
     * ininlayout with keys 0 and 1, so it lines up with searchTipsList by index.
     */
    private static final Map<Integer, String> searchTypeMap = new HashMap<>();
    /**
     * Labels shown in the drop-down and in te_searchtips; a label's index is also its key in
     * searchTypeMap and the value stored in selectCount.
     */
    private static final List<String> searchTipsList = Arrays.asList(
            "订单号", "手机号"
    );


    private ActionUtil actionUtil;
    private TextView title, te_searchtips;
    private ListView listview;
    private EditText edit_top;
    private YHMDAdapter mainAdapter;
    /**
     * One-based page number, sent as a string; reset to 1 for each new search or refresh and
     * raised by one for each load-more.
     */
    private int page = 1;
    private ImageView top_backs;
    /**
     * Set from the response's totalPage on success and cleared on failure; the scroll listener
     * only loads more while it is true.
     */
    private boolean isHaveNextPage;
    /**
     * Set when a scroll-triggered load starts and cleared in both callbacks, so only one load-more
     * request is made at a time.
     */
    private boolean isLoading;
    /**
     * Starts as "order_id" to match the default selection, index 0 of searchTypeMap.
     */
    private String condition = "order_id";
    private PopupWindow popupWindow;
    private LinearLayout creatorder;
    /**
     * Index of the popup row drawn highlighted; starts at 0, matching the default condition.
     */
    private int selectCount = 0;
    /**
     * Tells the success callback to append rather than replace; both callbacks reset it.
     */
    private boolean isLoadMore = false;
    /**
     * Tells the failure callback to empty the shown list, so a search with no results leaves no
     * stale rows.
     */
    private boolean isSearch = false;
    private String order_id = null;//当搜索完刷新列表后需要 order_id 判断,默认传

    /**
     * 请求网络
     */
    private void doAction() {
        // The callback reads isLoadMore and isSearch, so callers set those flags and page before
        // calling this.
        actionUtil.getDNSYList(order_id, condition, edit_top.getText().toString().trim(), page + "");
        actionUtil.setListForKuaiDian(new InterFaces.interListForKuaiDian() {

            @Override
            public void sccess(List list) {
                hideProgressDialog();
                // The response's last element carries the order_id to send with the next request
                // and the totalPage used for paging.
                YHMDModel last = (YHMDModel) list.get(list.size() - 1);
                order_id = last.order_id;
                int totalPage = last.totalPage;
                // For example, page 1 with totalPage 3 gives true, while page 3 with totalPage 3
                // gives false, which stops further load-more calls.
                isHaveNextPage = totalPage > page ? true : false;
                isLoading = false;
                if (isLoadMore) {
                    mainAdapter.setMoreList(list);
                } else {
                    // A fresh result set re-attaches the adapter, which puts the list back at its
                    // first row; load-more keeps the current position.
                    listview.setAdapter(mainAdapter);
                    mainAdapter.setList(list);
                }
                mainAdapter.notifyDataSetChanged();
                isLoadMore = false;
                isSearch = false;
                findViewById(R.id.re_loading).setVisibility(View.GONE);
            }

            @Override
            public void faild() {
                isHaveNextPage = false;
                // Only a failed search clears the rows; a failed load-more keeps the rows already
                // shown.
                if (isSearch) {
                    mainAdapter.getList().clear();
                    mainAdapter.notifyDataSetChanged();
                    isHaveNextPage = false;
                }
                isSearch = false;
                hideProgressDialog();
                isLoadMore = false;
                isLoading = false;
                findViewById(R.id.re_loading).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 根据id找到控件
     */
    @Override
    public void ininlayout() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.splash_loading);
        // Custom animated drawable for the indeterminate spinner in the loading overlay that the
        // callbacks later hide.
        LoadingDrawable drawable = new LoadingDrawable(getApplicationContext(), 2,
                R.color.bg_mycenter_text_hl, R.color.pad_point2, 200);
        bar.setIndeterminateDrawable(drawable);
        searchTypeMap.put(0, "order_id");
        searchTypeMap.put(1, "phone");
        edit_top = (EditText) findViewById(R.id.edit_top);
        edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Fires on the IME send action or an Enter key event; event is null for plain IME
                // actions, hence the null check. Returning false leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_top.getWindowToken(), 0);
                    // A new search restarts paging from page 1 with no carried-over order_id.
                    order_id = null;
                    page = 1;
                    isSearch = true;
                    doAction();
                }
                return false;
            }
        });

        title = (TextView) findViewById(R.id.title);
        // With a store name set, the title and hint use DYApp.have_cash_name; otherwise a fixed
        // title is shown.
        if (!StringUtil.isEmpty(DYApp.have_store_name)) {
            title.setText(DYApp.have_cash_name);
            edit_top.setHint("搜索" + DYApp.have_cash_name + "订单");
        } else {
            title.setText("店内收银");
        }
        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);

        te_searchtips = (TextView) findViewById(R.id.te_searchtips);
        te_searchtips.setText(searchTipsList.get(0));
        te_searchtips.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        actionUtil = ActionUtil.getInstance();
        mainAdapter = new YHMDAdapter(getApplicationContext());
        listview.setAdapter(mainAdapter);
        // A fully transparent selector, so tapped rows show no highlight.
        listview.setSelector(new ColorDrawable(0));

        creatorder = (LinearLayout) findViewById(R.id.creatorder);
        creatorder.setOnClickListener(this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll is called repeatedly while the last row stays visible, so isLoading
                // keeps this to one request until the callback clears it.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!isLoading && isHaveNextPage) {
                        isLoading = true;
                        showProgressDialog("正在加载...", true);
                        // page is raised before the request, so doAction asks for the next page.
                        page++;
                        isLoadMore = true;
                        doAction();
                    }
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(DNSYActivity.this, YHMDMInfoActivity.class);
                // position indexes the adapter's list directly, because this list view has no
                // header rows.
                intent.putExtra("order_id", ((YHMDModel) mainAdapter.getList().get(position)).order_id);
                intent.putExtra("isComeFomeDN", true);
                startActivity(intent);

            }
        });
        doAction();
    }

    @Override
    public void onResume() {
        // The flag is cleared first, so later resumes do not reload unless it is set again.
        if (DYApp.isRereshDNSY) {
            DYApp.isRereshDNSY = false;
            order_id = null;
            page = 1;
            isSearch = true;
            doAction();
        }
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_backs:
                finish();
                break;
            case R.id.creatorder:
                startActivity(new Intent(DNSYActivity.this, CreateOrderActivity.class));
                break;
            case R.id.te_searchtips:
                // 显示 popupWindow
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(te_searchtips, 2, 5);// 第二个参数是左右偏移，第三个是上下偏移(相对于要控制的view)
                } else {
                    this.showPopupWindow();
                }
                break;
        }
    }

    @Override
    public int getConentLayout() {
        return R.layout.activity_dnsylist;

    }

    private void showPopupWindow() {
        ListView listView = new ListView(this);
        listView.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        adapter = new NumbersAdapter();
        listView.setAdapter(adapter);
        // The height is three times the width30 dimension.
        int popupheight = (int) (getResources().getDimension(R.dimen.width30) * 3);
        // The popup is 2 pixels narrower than te_searchtips and is shown shifted 2 pixels right
        // and 5 pixels down from it.
        popupWindow = new PopupWindow(listView, te_searchtips.getWidth()-2, popupheight);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, together with outside-touchable and focusable, lets a touch
        // outside or the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(te_searchtips, 2, 5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an entry updates the highlight, the label and condition only; the list
                // is not re-queried until the next search.
                selectCount = position;
                te_searchtips.setText(searchTipsList.get(position));
                condition = searchTypeMap.get(position);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        listView.setSelector(new ColorDrawable(0X00000000));
    }

    /**
     * Caches a row's text and container views on the row view's tag, so recycled rows skip
     * findViewById.
     */
    public class NumberViewHolder {
        public TextView tvNumber;
        public LinearLayout lili;
    }

    NumbersAdapter adapter;

    /**
     * Backs the drop-down with searchTipsList and draws the selectCount row highlighted.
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

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            NumberViewHolder holder;
            if (view == null) {
                holder = new NumberViewHolder();
                // A new row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(DNSYActivity.this).inflate(R.layout.item_spinner_numbers, null);
                holder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
                holder.lili = (LinearLayout) view.findViewById(R.id.lili);
                view.setTag(holder);
            } else {
                holder = (NumberViewHolder) view.getTag();
            }
            // Both branches set the colours, because a recycled row may still carry the other
            // state's colours.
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
}
