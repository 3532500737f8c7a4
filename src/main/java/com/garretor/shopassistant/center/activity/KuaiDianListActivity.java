/*
 * Shows a paginated order list fetched through ActionUtil, with a type dropdown and a search box
 * that restart the query from page 1, and scrolling to the bottom to load the next page. After
 * each reply it runs a polling loop that asks the server for a count every five seconds and shows
 * a tappable banner; tapping the banner reloads from the top. The fields page, order_id,
 * isLoadMore, isSearch, isLoading and isRefreshCount are shared between the triggers and the
 * single callback in doAction, which uses them to decide whether to append, replace or clear rows.
 * ininlayout must fill searchTypeMap and set actionUtil before its first doAction.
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
import android.text.TextUtils;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.KuaiDianAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.CanYinListModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;
import com.garretor.shopassistant.center.util.ParserUtil;
import com.garretor.shopassistant.center.util.UrlUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Des： 快店列表
 */
public class KuaiDianListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Every polling request carries this tag, so refresh and onDestroy can cancel pending polls
	 * with cancelAll before adding a new one or leaving.
	 */
	private static final String TAG = "kdorder";

	private NumbersAdapter adapter;
	private TextView te_searchtips; // 搜索类型选择
	private PopupWindow popupWindow;
	/**
	 * Position in searchTipsList of the chosen type; NumbersAdapter highlights the row equal to
	 * it, and doAction maps it through searchTypeMap to the value sent with the query.
	 */
	private int selectCount = 0;
	private static final List<String> searchTipsList = Arrays.asList("请选择类型", "待验证订单", "订单号", "客户姓名", "客户电话", "订单流水号");
	/**
	 * Filled in ininlayout; being static, it is shared by every instance of the activity.
	 */
	private static final Map<Integer, String> searchTypeMap = new HashMap<Integer, String>();
	private TextView title, te_hasneworder;
	private ImageView top_backs;
	private LayoutInflater inflater;
	private View headView;
	private RelativeLayout hasdata;
	/**
	 * Page numbers start at 1. Every fresh load (search, banner tap, type position 1, return from
	 * detail) resets page to 1, and only the scroll listener increments it before a load-more.
	 */
	private int page = 1;
	private EditText edit_top;
	/**
	 * Keeps the scroll listener from starting a second load-more while one is pending; both
	 * callbacks clear it.
	 */
	private boolean isLoading;
	private boolean isHaveNextPage;// 是否有下一页
	private ListView listview;
	private ActionUtil actionUtil;
	private KuaiDianAdapter listAdapter;
	/**
	 * Taken from the last item of each reply and sent with the next request; null starts a fresh
	 * query.
	 */
	private String order_id = null;
	/**
	 * Chooses in the success callback between appending rows (setMoreList) and replacing them
	 * (setList).
	 */
	private boolean isLoadMore = false;
	private static final int times = 5000; // 定时刷新时间
	/**
	 * Makes a failed query empty the list, so rows from an earlier query don't stay on screen
	 * under a search that found nothing.
	 */
	private boolean isSearch = false;
	/**
	 * While false, the next successful reply sets totalCount; any reply sets it true, so later
	 * pages keep the first total.
	 */
	boolean isRefreshCount = false;
	private int totalCount;
	int currentIndex = 0;

	/**
	 * Issues the request for the current page, then registers a new listener; the callback resets
	 * isLoadMore, isSearch and isLoading whatever the trigger was.
	 */
	private void doAction()
	{
		// selectCount indexes searchTypeMap, so it must stay within 0 to 5, the size of searchTipsList.
		actionUtil.getKuaiDianList(order_id, page + "", searchTypeMap.get(selectCount), searchTypeMap.get(selectCount), edit_top.getText().toString().trim());

		actionUtil.setListForKuaiDian(new InterFaces.interListForKuaiDian()
		{
			@Override
			public void sccess(List listForKuaiDian)
			{
				hideProgressDialog();
				// The last element carries the paging data: order_id for the next request, page as
				// the last page, count as the total. Example: lastPage 3 with page 2 leaves a next
				// page; with page 3 it doesn't.
				CanYinListModel last = (CanYinListModel) listForKuaiDian.get(listForKuaiDian.size() - 1);

				order_id = last.order_id;
				int lastPage = last.page;
				if (!isRefreshCount)
				{
					totalCount = last.count;
				}

				isRefreshCount = true;
				isHaveNextPage = lastPage > page;

				isLoading = false;
				if (isLoadMore)
				{
					listAdapter.setMoreList(listForKuaiDian);
				} else
				{
					// Setting the adapter again on a fresh load puts the list back at its top
					// before the new rows arrive.
					listview.setAdapter(listAdapter);
					listAdapter.setList(listForKuaiDian);
				}
				listAdapter.notifyDataSetChanged();

				isLoadMore = false;
				isSearch = false;

				// The header holds the loading view shown by a banner tap; once a reply arrives it
				// is hidden.
				if (listview.getHeaderViewsCount() > 0)
				{
					headView.setVisibility(View.GONE);
					hasdata.setVisibility(View.GONE);
				}

				// 启动循环请求（只开一条）
				if (!mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);

				findViewById(R.id.re_loading).setVisibility(View.GONE);
			}

			@Override
			public void faild()
			{
				isRefreshCount = true;
				if (listview.getHeaderViewsCount() > 0)
				{
					headView.setVisibility(View.GONE);
					hasdata.setVisibility(View.GONE);
				}
				isHaveNextPage = false;

				// A failed search also clears the rows; a failed load-more keeps the rows it
				// already had.
				if (isSearch)
				{
					listAdapter.getList().clear();
					listAdapter.notifyDataSetChanged();
					isHaveNextPage = false;
				}

				isSearch = false;

				hideProgressDialog();
				isLoadMore = false;
				isLoading = false;
				// 没有订单时也开始循环请求（只开一条）
				if (!mHandler.hasMessages(2) && !isDestroyed()) mHandler.sendEmptyMessageDelayed(2, times);
				findViewById(R.id.re_loading).setVisibility(View.GONE);
				// This toast shows on every failure, including a failed load-more.
				Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_backs:
			finish();
			break;
		// The dropdown is built on the first tap and reused after that, so selectCount and the
		// highlighted row persist.
		case R.id.te_searchtips:
			if (popupWindow != null)
			{
				popupWindow.showAsDropDown(te_searchtips, 2, 5);
			} else
			{
				showPopupWindow();
			}
			break;
		case R.id.te_hasneworder: // 有新的更新，点击查看

			// Setting oldCount to zero restarts the banner's running total, and clearing
			// isRefreshCount lets the reload take a new totalCount.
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
		default:
			break;
		}
	}

	private void showPopupWindow()
	{
		ListView listView = new ListView(this);
		listView.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		adapter = new NumbersAdapter();
		listView.setAdapter(adapter);

		// One row height per entry: six entries times the width30 dimension, so every type fits
		// without scrolling.
		int height = (int) (getResources().getDimension(R.dimen.width30) * searchTipsList.size());

		// The popup is two pixels narrower than its anchor and is shown two pixels to the right,
		// so it sits within the anchor's width.
		popupWindow = new PopupWindow(listView, te_searchtips.getWidth() - 2, height);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(te_searchtips, 2, 5);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectCount = position;
				// Only position 1 loads at once; the other types only change the label and take
				// effect on the next search from the edit box. The header is added again only if
				// it is missing.
				if (selectCount == 1)
				{
					if (listview.getHeaderViewsCount() == 0)
					{
						listview.addHeaderView(headView);
					}
					listview.setSelection(0);
					order_id = null;
					isSearch = true;
					page = 1;
					doAction();
				}
				te_searchtips.setText(searchTipsList.get(position));
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});

		listView.setSelector(new ColorDrawable(0));
	}

	/**
	 * Finds the views, wires every listener and starts the first load. searchTypeMap and
	 * actionUtil must be set before the doAction call below.
	 */
	@Override
	public void ininlayout()
	{

		ProgressBar splash_loading = (ProgressBar) findViewById(R.id.splash_loading);
		LoadingDrawable drawable = new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl, R.color.pad_point2, 200);
		splash_loading.setIndeterminateDrawable(drawable);

		// searchTypeMap is static and keyed by searchTipsList positions, so the two must stay in step.
		searchTypeMap.put(0, "0");
		searchTypeMap.put(1, "1");
		searchTypeMap.put(2, "oid");
		searchTypeMap.put(3, "xm");
		searchTypeMap.put(4, "dh");
		searchTypeMap.put(5, "mps");

		edit_top = (EditText) findViewById(R.id.edit_top);

		edit_top.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				// Returning false lets the default editor handling still run.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// 先隐藏键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_top.getWindowToken(), 0);

					order_id = null;
					page = 1;
					isSearch = true;
					doAction();
				}

				return false;
			}
		});

		title = (TextView) findViewById(R.id.title);
		edit_top.setHint("搜索" + DYApp.have_shop_name + "订单");

		title.setText(DYApp.have_shop_name + "订单");

		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		te_searchtips = (TextView) findViewById(R.id.te_searchtips);

		te_searchtips.setText(searchTipsList.get(0));
		te_searchtips.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		listAdapter = new KuaiDianAdapter(getApplicationContext());
		inflater = LayoutInflater.from(getApplicationContext());
		headView = inflater.inflate(R.layout.loading2, null);
		hasdata = (RelativeLayout) headView.findViewById(R.id.hasdata);
		// 加入顶部
		listview.addHeaderView(headView);
		// The header stays attached but hidden until a banner tap makes it visible.
		headView.setVisibility(View.GONE);
		hasdata.setVisibility(View.GONE);
		listview.setAdapter(listAdapter);

		actionUtil = ActionUtil.getInstance();

		// 去掉ListView列表点击时的背景颜色
		listview.setSelector(new ColorDrawable(0));

		doAction();

		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// getCount includes the header, so with the header and 20 rows the count is 21 and
				// this fires when position 20 is the last visible one.
				if (view.getLastVisiblePosition() == (view.getCount() - 1))
				{
					if (!isLoading && isHaveNextPage)
					{
						isLoading = true;
						showProgressDialog("正在加载...", true);
						page++;
						isLoadMore = true;
						// The load-more runs 200 ms later through message 1 instead of directly;
						// page is already incremented.
						mHandler.sendEmptyMessageDelayed(1, 200);
					}
				}
			}
		});
		te_hasneworder = (TextView) findViewById(R.id.te_hasneworder);
		te_hasneworder.setOnClickListener(this);

		listAdapter.setCheckOrder(new InterFaces.interGetOrder()
		{
			@Override
			public void getOrder(String order_id, final int position)
			{
				// On success the tapped row's status is set to 1 in place, and the list is redrawn
				// without reloading from the server.
				showProgressDialog("正在接单...", false);
				actionUtil.getKDOrder(order_id);
				actionUtil.setBaseModel(new InterFaces.interBaseModel()
				{

					@Override
					public void sccess()
					{
						hideProgressDialog();
						((CanYinListModel) listAdapter.getList().get(position)).status = 1;
						listAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "接单成功！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void faild(String error)
					{
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});

		// 设置条目
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listview.getHeaderViewsCount() > 0)
				{
					if (position == 0)
					{
						return;
					}
				}

				Intent intent = new Intent(KuaiDianListActivity.this, KuaiDianInFoActivity.class);
				// With the header in place, list index is position minus one: tapping position 3
				// opens list item 2.
				intent.putExtra("order_id", ((CanYinListModel) listAdapter.getList().get(position - 1)).order_id);
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. Code 100 from the detail screen reloads the list from
		// page 1.
		if (resultCode == 100)
		{
			page = 1;
			order_id = null;
			doAction();
			isLoadMore = false;
		}
	}

	/**
	 * Message 1 runs a deferred page load and message 2 a poll. Every path through refresh and
	 * doSeccess posts message 2 again after times milliseconds, which keeps the loop going.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:// 请求网络
				doAction();
				break;
			case 2:// 定时请求
				refresh();
				break;
			default:
				break;
			}
		};
	};

	private void refresh()
	{
		// When offline, no request is made; the next poll is just scheduled.
		if (DYApp.isNetworkConnected())
		{
			// Cancelling pending polls first leaves at most one poll request in the queue.
			DYApp.getHttpQueue().cancelAll(TAG);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_count", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					int count = ParserUtil.getCount(response, 2);

					doSeccess(count);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					mHandler.sendEmptyMessageDelayed(2, times);
				}
			})
			{
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("Device-Id", DYApp.deviceUuid);
					if (!TextUtils.isEmpty(DYApp.ticket))
					{
						map.put("ticket", DYApp.ticket);
					}
					map.put("app_type", "2");

					// The time parameter uses baseTime2 when it is set, otherwise baseTime.
					if (TextUtils.isEmpty(DYApp.baseTime2))
					{
						map.put("time", DYApp.baseTime);
					} else
					{
						map.put("time", DYApp.baseTime2);
					}

					return map;
				}
			};
			stringRequest.setTag(TAG);
			DYApp.getHttpQueue().add(stringRequest);
		} else
		{
			mHandler.sendEmptyMessageDelayed(2, times);
		}
	}

	public class NumberViewHolder
	{
		public TextView tvNumber;
		public LinearLayout lili;
	}

	int oldCount;

	/**
	 * Adds up counts since the last banner tap: polls returning 2 and then 3 show 5. A count of
	 * zero leaves the banner as it was, and the next poll is always scheduled.
	 */
	private void doSeccess(int count)
	{
		oldCount += count;

		if (count > 0)
		{
			te_hasneworder.setText("发现 " + oldCount + " 条更新，点击查看");
			te_hasneworder.setVisibility(View.VISIBLE);
		}

		mHandler.sendEmptyMessageDelayed(2, times);
	}

	@Override
	public void onDestroy()
	{
		// Removing every message stops both pending load-mores and the polling loop before the
		// activity goes away.
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}

		DYApp.getHttpQueue().cancelAll(TAG);

		super.onDestroy();
	}

	private MyAsyncTask asyncTask;

	/**
	 * Computes a count on a background thread with DataUtil and hands it to doSeccess on the main
	 * thread; the soft reference keeps the task from holding the activity strongly.
	 */
	static class MyAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		private SoftReference<KuaiDianListActivity> activityRef;

		public MyAsyncTask(KuaiDianListActivity activity)
		{
			this.activityRef = new SoftReference<KuaiDianListActivity>(activity);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			return DataUtil.getInstance().getCount(2);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// If the activity is no longer reachable, the result is dropped.
			if (activityRef.get() != null)
			{
				activityRef.get().doSeccess(result);
			}
		}

	}

	/**
	 * Renders the six searchTipsList entries for the dropdown and highlights the one at
	 * selectCount.
	 */
	class NumbersAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return searchTipsList.size();
		}

		public Object getItem(int position)
		{
			return searchTipsList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			NumberViewHolder holder;
			// New row views get a holder stored in their tag, and recycled views reuse it instead
			// of looking up their children again.
			if (convertView == null)
			{
				holder = new NumberViewHolder();
				convertView = LayoutInflater.from(KuaiDianListActivity.this).inflate(R.layout.item_spinner_numbers, null);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.lili = (LinearLayout) convertView.findViewById(R.id.lili);
				convertView.setTag(holder);
			} else
			{
				holder = (NumberViewHolder) convertView.getTag();
			}

			if (position == selectCount)
			{
				holder.lili.setBackgroundColor(Color.parseColor("#1e90ff"));
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
			} else
			{
				holder.lili.setBackgroundColor(Color.parseColor("#00000000"));
				holder.tvNumber.setTextColor(Color.parseColor("#999999"));
			}

			holder.tvNumber.setText(searchTipsList.get(position));
			return convertView;
		}
	}

	/**
	 * Gives the base activity the layout to inflate for this screen.
	 */
	@Override
	public int getConentLayout()
	{
		return R.layout.activity_kuaidianlist;
	}
}
