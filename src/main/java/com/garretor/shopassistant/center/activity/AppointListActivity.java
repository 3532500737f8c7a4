/*
 * Shows a paged, searchable list of appointment orders and polls in the background for new ones.
 * Every load goes through doAction, which sends the cursor order_id, a 1-based search type from
 * the dropdown and the trimmed search text to ActionUtil, then either appends a page or replaces
 * the list in its callback. Scrolling to the last row increments page and posts message 1 to load
 * more. The first finished load posts message 2, which runs MyAsyncTask, whose result reaches
 * doSeccess, and doSeccess posts message 2 again every five seconds. Tapping the new-order banner,
 * searching, or getting result code 100 back from the detail screen resets order_id and page and
 * reloads from the top.
 */
package com.garretor.shopassistant.center.activity;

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
import com.garretor.shopassistant.center.adapter.AppointAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.AppointListModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

public class AppointListActivity extends BaseActivity implements View.OnClickListener{
	
    private EditText edit_top;

	private View headView;
	private RelativeLayout hasdata;
	/**
	 * Index of the chosen search field in searchTipsList; doAction sends it plus one, so the first
	 * label is search type 1.
	 */
	private int selectCount = 0;
	/**
	 * Requested page number, compared with the last page the server reports to decide whether more
	 * pages exist; reset to 1 for any fresh load.
	 */
	private int page = 1 ;
	/**
	 * Cursor taken from the last model of each reply and sent with the next request; null asks for
	 * the first page.
	 */
	private String order_id = null;
	private TextView te_hasneworder;
	private TextView te_searchtips;
	/**
	 * True only while a scroll-triggered page is loading, so the callback appends rows instead of
	 * replacing them.
	 */
	private boolean isLoadMore = false;
	ListView listview;
	private LayoutInflater inflater;
	private ImageView top_backs;
	private TextView title;
	/**
	 * Set by a keyboard search so that a failed search empties the list instead of keeping the old
	 * rows.
	 */
	private boolean isSearch = false;
	/**
	 * While false, the next successful load stores its count in totalCount; only the new-order
	 * banner sets it back to false.
	 */
	boolean isRefreshCount = false;
	private ActionUtil actionUtil;
	private AppointAdapter listAdapter;
	private DYApp application;
	private int totalCount;
	private PopupWindow popupWindow;
	/**
	 * Dropdown labels; their order defines the search type numbers sent to the server.
	 */
	private static final List<String> searchTipsList = Arrays.asList("消费密码", "订单ID", "预约ID","用户ID","用户昵称","手机号码");
	/**
	 * Delay in milliseconds between background polls for new orders.
	 */
	private static final int times = 5000;
	/**
	 * Message 1 loads the next page after a scroll; message 2 starts one background count poll.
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
				asyncTask = new MyAsyncTask(AppointListActivity.this);
				asyncTask.execute();
				break;

			default:
				break;
			}
		}
	};
	private MyAsyncTask asyncTask;
	
	/**
	 * Requests the list with the current cursor, search type and search text, and handles the
	 * reply through the listener set on the shared ActionUtil.
	 */
	private void doAction() {
		int searchType = selectCount+1;
		actionUtil.getAppointList(order_id, searchType+"", edit_top.getText().toString().trim());
		
		actionUtil.setListForYuYue(new InterFaces.interListForYuYue() {
			
			@Override
			public void sccess(List list) {
				
				hideProgressDialog();
				// The last item of the reply carries the paging data: the next cursor, the last
				// page number and the total count.
				AppointListModel model = (AppointListModel) list.get(list.size() - 1);
				order_id = model.order_id;
				int lastPage = model.page ;
				if(!isRefreshCount){
					totalCount = model.count;
				}
				isRefreshCount = true;
				
				// For example, if the server reports lastPage 3 while page is 2, another page
				// exists; once page reaches 3, scrolling stops loading.
				isHaveNextPage = (lastPage > page ? true : false);
				
				isLoading = false;
				
				
				// Scroll loads are appended; any other load sets the adapter again, which also
				// scrolls the list back to the top.
				if(isLoadMore){
					listAdapter.setMoreList(list);
				}else{
					listview.setAdapter(listAdapter);
					listAdapter.setList(list);
				}
				listAdapter.notifyDataSetChanged();
				isLoadMore = false;
				isSearch = false;
	
				// Hides the loading header that the new-order banner made visible.
				if(listview.getHeaderViewsCount()>0){
					headView.setVisibility(View.GONE);
					hasdata.setVisibility(View.GONE);
				}
				
				// The first load starts the one count poll chain; none starts once the screen is gone.
				if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);
				findViewById(R.id.re_loading).setVisibility(View.GONE);
			}
			
			@Override
			public void faild() {
				if(listview.getHeaderViewsCount()>0){
					headView.setVisibility(View.GONE);
					hasdata.setVisibility(View.GONE);
				}
				isRefreshCount = true;
				isHaveNextPage = false;
				if(isSearch){
					listAdapter.getList().clear();
					listAdapter.notifyDataSetChanged();
					isHaveNextPage = false;
				}
				isSearch = false;
				hideProgressDialog();
				isLoadMore = false;
				isLoading = false;
				if (asyncTask == null && !mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);
				findViewById(R.id.re_loading).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			
			finish();
			break;
		// The banner tap clears the pending count and reloads from the first page with the loading
		// header shown; isRefreshCount false lets this reply refresh totalCount.
		case R.id.te_hasneworder:
			oldCount = 0;
			te_hasneworder.setVisibility(View.GONE);
			headView.setVisibility(View.VISIBLE);
			hasdata.setVisibility(View.VISIBLE);
			
			listview.setSelection(0);
			order_id = null;
			page = 1;
			isRefreshCount = false;
			doAction();
			break;
		case R.id.te_searchtips:
			
			// The popup is built on the first tap and reused after that, so it keeps showing the
			// same selection adapter.
			if (popupWindow != null) {
				popupWindow.showAsDropDown(te_searchtips, 2,5);
			} else {
				showPopupWindow();
			}
			break;

		default:
			break;
		}
	}
	
	private void showPopupWindow() {
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		adapter = new NumbersAdapter();
		lv.setAdapter(adapter);

		// The height fits six rows of the width30 dimension, one row per search label.
		int height = (int) (getResources().getDimension(R.dimen.width30) * 6f);
		popupWindow = new PopupWindow(lv, te_searchtips.getWidth() - 2, height);
		popupWindow.setOutsideTouchable(true);
		// With a background set, setOutsideTouchable lets touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(te_searchtips, 2, 5);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a label only changes the search type used by the next search; it does
				// not reload the list.
				selectCount = position;
				te_searchtips.setText(searchTipsList.get(position));
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		lv.setSelector(new ColorDrawable(0));
	}

	@Override
	public void ininlayout() {
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading);
		progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext(), 2,
				R.color.bg_mycenter_text_hl, R.color.pad_point2, 200));
		
		edit_top = (EditText) findViewById(R.id.edit_top);
		application = (DYApp)getApplication();
		edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles both the IME search action and a hardware Enter key; event can be null
				// for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 隐藏软键盘
					InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(edit_top.getWindowToken(), 0);
					
					// A search restarts paging from the first page with no cursor.
					order_id = null;
					page = 1;
					
					
					
					isSearch = true;
					doAction();
					
					// Returning false leaves the editor's default handling of the action in place.
					return false;
				}
				return false;
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText(DYApp.have_appoint_name+"订单");
		edit_top.setHint("搜索"+DYApp.have_appoint_name+"订单");
		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		
		te_searchtips = (TextView) findViewById(R.id.te_searchtips);
		te_searchtips.setText(searchTipsList.get(0));
		te_searchtips.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		listAdapter = new AppointAdapter(getApplicationContext());
		inflater = LayoutInflater.from(getApplicationContext());
		
		// The header holds a loading row above the list; it stays hidden until the new-order
		// banner reloads.
		headView = inflater.inflate(R.layout.loading2, null);
		
		hasdata = (RelativeLayout) headView.findViewById(R.id.hasdata);
		
		listview.addHeaderView(headView);
		headView.setVisibility(View.GONE);
		hasdata.setVisibility(View.GONE);
		listview.setAdapter(listAdapter);
		actionUtil = ActionUtil.getInstance();
		listview.setSelector(new ColorDrawable(0));
		// Initial load; its reply also starts the poll chain.
		doAction();
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,

                    int visibleItemCount, int totalItemCount) {
            	
            	// Fires while the last row is visible, so isLoading is needed to block repeat
            	// requests until the callback clears it.
            	if(view.getLastVisiblePosition() == view.getCount() - 1){

	                if(!isLoading && isHaveNextPage){
	                	
	                    isLoading = true;
	                    showProgressDialog("正在加载...", true);
	                    page++;
	                    isLoadMore = true;
	                    // The load is posted with a 200 ms delay instead of running inside the
	                    // scroll callback.
	                    mHandler.sendEmptyMessageDelayed(1, 200);
	                }
                }
            }
        });
        te_hasneworder = (TextView) findViewById(R.id.te_hasneworder);
        
        te_hasneworder.setOnClickListener(this);
        
        listAdapter.setCheckOrder(new InterFaces.interGetOrder() {
			
			@Override
			public void getOrder(final String orderid,final int position) {
				// On success only that row's service_status is set to 1 locally; the list is not
				// reloaded.
				actionUtil.checkAppoint(orderid);
				actionUtil.setBaseModel(new InterFaces.interBaseModel() {
					
					@Override
					public void sccess() {
						((AppointListModel)listAdapter.getList().get(position)).service_status = 1;
						listAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "验证成功！", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void faild(String msg) {
						Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 is the header, so list positions are one higher than the adapter's list
				// index.
				if(listview.getHeaderViewsCount()>0){
					if(position==0){            
						return;                        
					}  
				}
				Intent i = new Intent(AppointListActivity.this,AppointInFoActivity.class);
				i.putExtra("order_id", ((AppointListModel)listAdapter.getList().get(position-1)).order_id);
				startActivityForResult(i,100);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the detail screen triggers a reload from page 1.
		if(resultCode == 100){
			page = 1;
			order_id = null;
			doAction();
			isLoadMore = false;
		}
	}
	
	/**
	 * Fetches the new-order count off the main thread and holds the activity only through a
	 * SoftReference, so a pending task does not keep the screen strongly reachable.
	 */
	static class MyAsyncTask extends AsyncTask<Void, Void, Integer>{
		private SoftReference<AppointListActivity> activityRef;
		
		public MyAsyncTask(AppointListActivity activity){
			activityRef = new SoftReference<AppointListActivity>(activity);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			return DataUtil.getInstance().getCount(3);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(activityRef.get()!=null)
				activityRef.get().doSeccess(result == null ? 0 : result); // no reply counts as no new order
		}
	}
	/**
	 * Running total of new orders found since the banner was last tapped.
	 */
	int oldCount = 0;
	
	/**
	 * Adds each poll's count to oldCount, shows the banner only when this poll found orders, and
	 * always schedules the next poll. For example, polls returning 2, 0, 3 make the banner read 2,
	 * stay at 2, then read 5.
	 */
	private void doSeccess(int result) {
		
		oldCount += result;
		if(result>0){
			te_hasneworder.setText("发现 "+oldCount+" 条更新，点击查看");
			te_hasneworder.setVisibility(View.VISIBLE);
		}
		mHandler.sendEmptyMessageDelayed(2, times);
		
	}

	@Override
	public void onDestroy() {
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		if(asyncTask!=null)
			asyncTask.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Rows of the search-field dropdown; the row at selectCount is drawn blue with white text, the
	 * others transparent with grey text.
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
			NumberViewHolder holder = null;
			// A recycled row keeps its holder in the view tag, so its views are only looked up
			// once.
			if (convertView == null) {
				holder = new NumberViewHolder();
				convertView = LayoutInflater.from(AppointListActivity.this).inflate(R.layout.item_spinner_numbers, null);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.lili=(LinearLayout) convertView.findViewById(R.id.lili);
				convertView.setTag(holder);
			} else {
				holder = (NumberViewHolder) convertView.getTag();
			}
			if(position == selectCount){
				holder.lili.setBackgroundColor(Color.parseColor("#1e90ff"));
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				holder.lili.setBackgroundColor(Color.parseColor("#00000000"));
				holder.tvNumber.setTextColor(Color.parseColor("#999999"));
			}
			holder.tvNumber.setText(searchTipsList.get(position));
			return convertView;
		}

	}
	private NumbersAdapter adapter;
	public class NumberViewHolder {
		public TextView tvNumber;
		public LinearLayout lili;
	}
	@Override
	public int getConentLayout() {
		return R.layout.activity_appointlist;
	}
	/**
	 * Set from each successful reply and cleared on failure; scroll loading runs only while it is
	 * true.
	 */
	private boolean isHaveNextPage;
	private boolean  isLoading;
}
