/*
 * Shows the home screen after login. It takes a login ticket from the launching intent or from
 * UserStore, and without one it hands over to LauncherActivity. Otherwise doAction asks ActionUtil
 * for a configuration model. That model's callback fills in the module labels, inflates a
 * placeholder stub for each module switched off, records the enabled module indexes with
 * DBSelectInfo and starts background services. A count broadcast adds to the per-module counters
 * and moves the progress spinner to the next enabled module. Module clicks open list screens only
 * after the load set isLoadComplete and that module's flag is 1. A location client keeps the
 * position fields on DYApp current.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.garretor.shopassistant.center.AppManager;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.AlertDialogs;
import com.garretor.shopassistant.center.dialog.TipsDialogs;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.PeiZhiModel;
import com.garretor.shopassistant.center.store.UpdateStore;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.userdefineview.DBSelectInfo;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;
import com.garretor.shopassistant.center.util.Strs;

import java.util.Map;

/**
 * 应用主界面
 */
public class HomeActivity extends AllBaseActivity implements View.OnClickListener {

	private ImageView img_tuangou, img_canyin, img_kuaidian, img_yuyue,
			img_saoyisao, img_getout, yhmd, dnsy;
	private ActionUtil actionUtil;
	private PeiZhiModel model;
	private Button mBtnUni;
	/**
	 * These text views hold the only copy of each module's pending count: updateCount parses the
	 * shown text back with getInt and writes the sum, and onClick resets it to "0".
	 */
	private TextView count_tuangou, count_canyin, count_kuaidian, count_yuyue,
			count_yhmd;
	private UserStore store;
	private DBSelectInfo dbSelectInfo;

	private DYApp application;

	/**
	 * updateCount hides all five spinners before showProgressByIndex shows one again, so at most
	 * one is visible after a count update.
	 */
	private ProgressBar progree_tuangou, progree_canyin, progree_kuaidian,
			progree_yuyue, progree_yhmd;

	/**
	 * Module containers are made visible only through showProgressByIndex; nothing shown here
	 * hides them again.
	 */
	private RelativeLayout re_tuangou, re_canyin, re_kuaidian, re_yuyue,
			re_yhmd;
	/**
	 * An explicit component intent for the main service. It is started from the configuration
	 * callback and onNewIntent, and stopped in onDestroy; it stays null when onCreate leaves
	 * early.
	 */
	private Intent mainService;

	private TextView te_welcome;

	/**
	 * Keys 0 to 4 stand for group, meal, shop, appoint and store, and a value of 1 means the
	 * module is enabled. The map is null until the configuration callback fills it.
	 */
	private SparseIntArray intArray;
	/**
	 * Becomes true only when the configuration callback receives a non-null model; onClick refuses
	 * every module except dnsy and logout until then.
	 */
	boolean isLoadComplete = false;

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset before the possible early return, so onDestroy never unregisters a receiver that
		// was not registered.
		isRegister = false;

		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		// A ticket in the launching intent takes precedence and marks DYApp.isFromSJ; otherwise
		// the ticket saved in UserStore is used.
		String ticket = getIntent().getStringExtra("ticket");
		String name = getIntent().getStringExtra("name");
		store = new UserStore(getApplicationContext());

		if (!StringUtil.isEmpty(ticket)) {
			DYApp.isFromSJ = true;
			DYApp.ticket = ticket;
		} else {
			ticket = store.getString("ticket", null);
		}

		// With no ticket the activity finishes before setContentView, so no views, receiver,
		// service intent or location client are set up for this instance.
		if (StringUtil.isEmpty(ticket)) {
			// 如果ticket为空，跳转到启动页面
			startActivity(new Intent(HomeActivity.this, LauncherActivity.class));
			finish();
			return;
		} else {
			setContentView(R.layout.activity_home);
		}

		te_welcome = (TextView) findViewById(R.id.te_welcome);
		// The greeting uses the intent's name when DYApp.isFromSJ is set, else the name saved in
		// UserStore.
		if (DYApp.isFromSJ) {
			te_welcome.setText(name + " 您好，欢迎登录店员中心！");
		} else {
			te_welcome.setText(store.getString("name", "") + " 您好，欢迎登录店员中心！");
		}

		dbSelectInfo = new DBSelectInfo(getApplicationContext());

		img_tuangou = (ImageView) findViewById(R.id.img_tuangou);
		img_canyin = (ImageView) findViewById(R.id.img_canyin);
		img_kuaidian = (ImageView) findViewById(R.id.img_kuaidian);
		img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
		img_saoyisao = (ImageView) findViewById(R.id.img_saoyisao);
		img_getout = (ImageView) findViewById(R.id.img_getout);
		yhmd = (ImageView) findViewById(R.id.yhmd);
		dnsy = (ImageView) findViewById(R.id.dnsy);
		img_tuangou.setOnClickListener(this);
		yhmd.setOnClickListener(this);
		dnsy.setOnClickListener(this);
		img_canyin.setOnClickListener(this);
		img_kuaidian.setOnClickListener(this);
		img_yuyue.setOnClickListener(this);
		img_saoyisao.setOnClickListener(this);
		img_getout.setOnClickListener(this);

		count_tuangou = (TextView) findViewById(R.id.count_tuangou);
		count_canyin = (TextView) findViewById(R.id.count_canyin);
		count_kuaidian = (TextView) findViewById(R.id.count_kuaidian);
		count_yuyue = (TextView) findViewById(R.id.count_yuyue);
		count_yhmd = (TextView) findViewById(R.id.count_yhmd);

		actionUtil = ActionUtil.getInstance();

		progree_tuangou = (ProgressBar) findViewById(R.id.progree_tuangou);
		progree_canyin = (ProgressBar) findViewById(R.id.progree_canyin);
		progree_kuaidian = (ProgressBar) findViewById(R.id.progree_kuaidian);
		progree_yuyue = (ProgressBar) findViewById(R.id.progree_yuyue);
		progree_yhmd = (ProgressBar) findViewById(R.id.progree_yhmd);

		re_tuangou = (RelativeLayout) findViewById(R.id.re_tuangou);
		re_canyin = (RelativeLayout) findViewById(R.id.re_canyin);
		re_kuaidian = (RelativeLayout) findViewById(R.id.re_kuaidian);
		re_yuyue = (RelativeLayout) findViewById(R.id.re_yuyue);
		re_yhmd = (RelativeLayout) findViewById(R.id.re_yhmd);

		application = (DYApp) getApplication();

		// Registered before the configuration request, so a count can arrive while intArray is
		// still null; getNextIndex then returns -1 and no spinner is shown.
		registerCountReceiver();// 注册订单数量更新广播

		mainService = new Intent();

		mainService.setComponent(new ComponentName(Strs.packageName,
				Strs.mainServiceName));

		doAction();
		initLocation();

		// The lock is only created here; onResume acquires it and onPause releases it, so the
		// screen is held on while this activity is in front.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager
				.newWakeLock(
						PowerManager.FULL_WAKE_LOCK, "My Lock");

	}

	LocationClient locationClient;

	/**
	 * Configures the location client for high accuracy with GPS, bd09ll coordinates, address,
	 * location description and POI list, and a 10000 ms scan span. The description option matters
	 * because the listener drops fixes without one.
	 */
	private void initLocation() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setAddrType("all");
		option.disableCache(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(10000);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	BDLocationListener myListener = new MyLocationListener();

	/**
	 * Copies latitude, longitude and city into the DYApp statics only when the fix carries a
	 * non-empty location description; any other fix leaves the previous values in place.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String describe = location.getLocationDescribe(); // 获取位置描述信息
			if (null != describe && !describe.equals("")) {
				DYApp.now_lat = location.getLatitude();
				DYApp.now_log = location.getLongitude();
				DYApp.cityName = location.getCity();
			}
		}
	}

	private boolean isRegister = false;

	/**
	 * Sets isRegister so onDestroy knows the receiver needs unregistering.
	 */
	public void registerCountReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Strs.broadCast_UpdateCount);
		// 注册广播
		registerReceiver(countReceiver, myIntentFilter);
		isRegister = true;
	}

	/**
	 * The count and type extras both default to 0, so a broadcast without a type is counted
	 * against the group module.
	 */
	public BroadcastReceiver countReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Strs.broadCast_UpdateCount)) {
				if (null == intent) {
					return;
				}
				int count = intent.getIntExtra("count", 0);
				int type = intent.getIntExtra("type", 0);
				updateCount(count, type);
			}
		}
	};

	/**
	 * Finds the enabled module after currentIndex, wrapping round. With flags {1,0,1,0,0} and
	 * currentIndex 2, the first loop checks 3 and 4, finds nothing, and the second loop returns 0.
	 * When currentIndex is the last index (4), the search starts at 0. If currentIndex is the only
	 * enabled module, the wrap returns it again, and -1 means none is enabled.
	 */
	private int getNextIndex(int currentIndex) {
		if (intArray == null || intArray.size() == 0) {
			return -1;
		}
		int previous = currentIndex;
		int size = intArray.size();
		if (currentIndex == size - 1) {
			previous = -1;
		}
		for (int i = previous + 1; i < size; i++) {
			if (intArray.get(i) == 1) {
				return i;
			}
		}
		for (int i = 0; i < size; i++) {
			if (intArray.get(i) == 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds count to the counter of module type. When count is positive and no chooseAlertDialog is
	 * showing, it sets application.orderName to that module's name and calls openDialogWindow. The
	 * spinner then moves to the next enabled module after type. Example: count_canyin shows "3"
	 * and a broadcast brings count 2, type 1; the label becomes "5".
	 */
	private void updateCount(int count, int type) {

		progree_tuangou.setVisibility(View.GONE);
		progree_canyin.setVisibility(View.GONE);
		progree_kuaidian.setVisibility(View.GONE);
		progree_yuyue.setVisibility(View.GONE);
		progree_yhmd.setVisibility(View.GONE);

		switch (type) {
		case 0:
			// getInt turns non-numeric text into 0, so a label that does not yet show a number
			// still adds up.
			count_tuangou.setText(""
					+ (getInt(count_tuangou.getText().toString()) + count));
			if (count > 0) {
				if (chooseAlertDialog == null || !chooseAlertDialog.isShowing()) {
					application.orderName = DYApp.have_group_name;
					application.openDialogWindow();
				}
			}
			showProgressByIndex(getNextIndex(0));
			break;
		case 1:

			if (count > 0) {
				if (chooseAlertDialog == null || !chooseAlertDialog.isShowing()) {
					application.orderName = DYApp.have_meal_name;
					application.openDialogWindow();
				}
			}

			count_canyin.setText(""
					+ (getInt(count_canyin.getText().toString()) + count));
			progree_canyin.setVisibility(View.GONE);

			showProgressByIndex(getNextIndex(1));

			break;
		case 2:
			if (count > 0) {
				if (chooseAlertDialog == null || !chooseAlertDialog.isShowing()) {
					application.orderName = DYApp.have_shop_name;
					application.openDialogWindow();
				}
			}
			count_kuaidian.setText((getInt(count_kuaidian.getText().toString()) + count)
					+ "");
			progree_kuaidian.setVisibility(View.GONE);

			showProgressByIndex(getNextIndex(2));

			break;
		case 3:
			if (count > 0) {
				if (chooseAlertDialog == null || !chooseAlertDialog.isShowing()) {
					application.orderName = DYApp.have_appoint_name;
					application.openDialogWindow();
				}
			}
			count_yuyue.setText("" + (getInt(count_yuyue.getText().toString()) + count));
			progree_yuyue.setVisibility(View.GONE);
			showProgressByIndex(getNextIndex(3));

			break;
		case 4:

			if (count > 0) {
				if (chooseAlertDialog == null || !chooseAlertDialog.isShowing()) {
					application.orderName = DYApp.have_store_name;
					application.openDialogWindow();
				}
			}
			count_yhmd.setText((getInt(count_yhmd.getText().toString()) + count)
					+ "");
			progree_yhmd.setVisibility(View.GONE);
			showProgressByIndex(getNextIndex(4));

			break;

		// Types outside 0 to 4 change nothing except hiding all spinners.
		default:
			break;

		}

	}

	/**
	 * 获取模块对应信息
	 */
	private void doAction() {
		// The store is reset here because doAction can run with store unset; it does not rely on
		// onCreate having created it.
		if (store == null) {
			store = new UserStore(getApplicationContext());
		}

		// A non-empty stored ticket overwrites DYApp.ticket, and then whatever DYApp.ticket holds
		// is the ticket sent with the request.
		String deviceUuid = store.getString("deviceIdString", null);
		String ticket = store.getString("ticket", null);
		if (!StringUtil.isEmpty(ticket)) {
			DYApp.ticket = ticket;
		}

		// DYApp.deviceUuid receives the stored value before the fallback below, so a device id
		// read from TelephonyManager is used for this request only.
		DYApp.deviceUuid = deviceUuid;
		if (!StringUtil.isEmpty(DYApp.ticket)) {
			ticket = DYApp.ticket;
		}
		if (StringUtil.isEmpty(deviceUuid)) {
			deviceUuid = ((TelephonyManager) getBaseContext().getSystemService(
					TELEPHONY_SERVICE)).getDeviceId();
		}
		// Cleared before the request so clicks stay blocked until a model arrives.
		isLoadComplete = false;
		actionUtil.getPeiZhi(deviceUuid, ticket);
		actionUtil.setMap(new InterFaces.interMap() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void sccess(Map map) {

				model = (PeiZhiModel) map.get("model");

				// A null model leaves isLoadComplete false and intArray untouched, so every gated
				// click keeps showing the failure toast.
				if (model == null) {
					return;
				}

				// When the server reports a newer version code, the update details go into
				// UpdateStore and message 2 is posted for 2000 ms later; the handler then calls
				// UpdateVersion.
				if (model.android_version_code > DYApp.versionCode) {
					UpdateStore store = new UpdateStore(getApplicationContext());
					store.putString("android_version_desc",
							model.android_version_version_desc);
					store.putString("android_version",
							model.android_version_name);
					store.putInt("android_version_code",
							model.android_version_code);
					store.putString("android_download_url",
							model.android_downurl);
					store.commit();
					handler.sendEmptyMessageDelayed(2, 2000);
				}

				isLoadComplete = true;
				// Rebuilt on every successful load from the five module flags, keyed 0 to 4 in the
				// order that getNextIndex, showProgressByIndex and onClick use.
				intArray = new SparseIntArray();
				intArray.put(0, model.have_group);
				intArray.put(1, model.have_meal);
				intArray.put(2, model.have_shop);
				intArray.put(3, model.have_appoint);
				intArray.put(4, model.have_store);

				// 向DYApp赋值
				DYApp.baseTime = model.time;
				DYApp.have_group_name = model.have_group_name;
				DYApp.have_meal_name = model.have_meal_name;
				DYApp.have_shop_name = model.have_shop_name;
				// An empty appoint name, or the literal text "null", is replaced with the default
				// label and written back to the model, so the y_name label below shows it too.
				if (!TextUtils.isEmpty(model.have_appoint_name)
						&& !model.have_appoint_name.equals("null")) {
					DYApp.have_appoint_name = model.have_appoint_name;
				} else {
					model.have_appoint_name = "预约";
					DYApp.have_appoint_name = "预约";
				}
				DYApp.have_store_name = model.have_store_name;
				DYApp.have_cash_name = model.have_cash_name;

				((TextView) findViewById(R.id.t_name))
						.setText(model.have_group_name);
				((TextView) findViewById(R.id.c_name))
						.setText(model.have_meal_name);
				((TextView) findViewById(R.id.k_name))
						.setText(model.have_shop_name);
				((TextView) findViewById(R.id.y_name))
						.setText(model.have_appoint_name);

				// Store and cash labels are replaced only when the server sends a name; the other
				// four labels are set even when the name is empty.
				if (!StringUtil.isEmpty(model.have_store_name)) {
					((TextView) findViewById(R.id.te_yhmd))
							.setText(model.have_store_name);
				}

				if (!StringUtil.isEmpty(model.have_cash_name)) {
					((TextView) findViewById(R.id.te_ddsy))
							.setText(model.have_cash_name);
				}

				// Inflating a ViewStub replaces it in the layout, so the stub can be found and
				// inflated once; this block relies on the callback running once per content view.
				if (intArray.get(0) == 0) {
					((ViewStub) findViewById(R.id.vs_tuangou)).inflate();
				}

				if (intArray.get(1) == 0) {
					((ViewStub) findViewById(R.id.vs_canyin)).inflate();
				}
				if (intArray.get(2) == 0) {
					((ViewStub) findViewById(R.id.vs_kuaidian)).inflate();
				}
				if (intArray.get(3) == 0) {
					((ViewStub) findViewById(R.id.vs_yuyue)).inflate();
				}

				if (intArray.get(4) == 0) {
					((ViewStub) findViewById(R.id.vs_yhmd)).inflate();
				}

				// Without any enabled module, the spinner, the DBSelectInfo record and the service
				// starts are all skipped.
				int index = getFirstIndex();
				if (index == -1) {
					return;
				}
				showProgressByIndex(index);

				// For flags {1,0,1,0,0} this gives "0,2".
				String indexString = getStringFromIntArray();

				Log.i("PPP", "indexString:" + indexString);

				dbSelectInfo.insertTiketAndBaseTime(DYApp.ticket,
						DYApp.baseTime, "1", indexString);

				// The main service is started when either its process or the service itself is not
				// found running.
				boolean isMainProcessRunning = DYApp.isProessRunning(
						getApplicationContext(), Strs.mainProcessName);
				boolean isMainServiceRunning = DYApp.isServiceRunning(
						getApplicationContext(), Strs.mainServiceName);

				if (!isMainProcessRunning || !isMainServiceRunning) { // 说明主服务没有启动
					startService(mainService);
				}

				// Service 1 is started only when both its process and its service are absent, and
				// only 3000 ms later through handler message 1.
				boolean isProcess1Running = DYApp.isProessRunning(
						getApplicationContext(), Strs.processName1);
				boolean isService1Running = DYApp.isServiceRunning(
						getApplicationContext(), Strs.service1Name);
				if (!isProcess1Running && !isService1Running) {
					handler.sendEmptyMessageDelayed(1, 3000);
				}
			}

			@Override
			public void faild(String msg) {
			}
		});
	}

	/**
	 * Joins the keys whose flag is 1 with commas: {1,0,1,0,1} gives "0,2,4". It returns an empty
	 * string when none is enabled and null when intArray is null, which onNewIntent can pass on
	 * before the configuration loads.
	 */
	private String getStringFromIntArray() {
		if (intArray == null || intArray.size() == 0) {
			return null;
		}
		int size = intArray.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (intArray.get(i) == 1) {
				if (sb.length() == 0) {
					sb.append(i);
				} else {
					sb.append(",");
					sb.append(i);
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Indexes outside 0 to 4, including -1 from the search helpers, change nothing. Each handled
	 * index also makes its module container visible.
	 */
	private void showProgressByIndex(int index) {
		switch (index) {
		case 0:
			re_tuangou.setVisibility(View.VISIBLE);
			progree_tuangou.setVisibility(View.VISIBLE);
			break;
		case 1:
			re_canyin.setVisibility(View.VISIBLE);
			progree_canyin.setVisibility(View.VISIBLE);
			break;
		case 2:
			re_kuaidian.setVisibility(View.VISIBLE);
			progree_kuaidian.setVisibility(View.VISIBLE);
			break;
		case 3:
			re_yuyue.setVisibility(View.VISIBLE);
			progree_yuyue.setVisibility(View.VISIBLE);
			break;
		case 4:
			re_yhmd.setVisibility(View.VISIBLE);
			progree_yhmd.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	/**
	 * Returns the lowest key whose flag is 1, used for the spinner shown after the configuration
	 * loads.
	 */
	private int getFirstIndex() {
		if (intArray == null || intArray.size() == 0) {
			return -1;
		}
		int size = intArray.size();
		for (int i = 0; i < size; i++) {
			int value = intArray.get(i);
			if (value == 1) {
				return i;
			}
		}
		return -1;
	}

	private int getInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns 0 before the configuration loads, so the module counts as disabled.
	 */
	private int getIntFromIntArray(int index) {
		if (intArray == null) {
			return 0;
		}
		return intArray.get(index);
	}

	/**
	 * Each module icon needs a finished load and an enabled flag. Opening the module's list resets
	 * its counter label to "0". dnsy opens without either check, and scan needs only the finished
	 * load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tuangou:// 团购
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			if (getIntFromIntArray(0) != 1) {
				Toast("未开启此功能！");
				return;
			}
			startActivity(new Intent(HomeActivity.this, TuanGouListActivity.class));

			count_tuangou.setText("0");
			break;
		case R.id.img_canyin:// 餐饮
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			if (getIntFromIntArray(1) != 1) {
				Toast("未开启此功能！");
				return;
			}
			startActivity(new Intent(HomeActivity.this, CanYinListActivity.class));
			count_canyin.setText("0");
			break;
		case R.id.img_kuaidian:// 快店
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			if (getIntFromIntArray(2) != 1) {
				Toast("未开启此功能！");
				return;
			}
			startActivity(new Intent(HomeActivity.this, KuaiDianListActivity.class));
			count_kuaidian.setText("0");
			break;
		case R.id.img_yuyue:// 预约
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			if (getIntFromIntArray(3) != 1) {
				Toast("未开启此功能！");
				return;
			}
			startActivity(new Intent(HomeActivity.this, AppointListActivity.class));
			count_yuyue.setText("0");
			break;
		case R.id.dnsy:// 收银
			startActivity(new Intent(HomeActivity.this, DNSYActivity.class));
			break;

		case R.id.yhmd:// 优惠买单
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			if (getIntFromIntArray(4) != 1) {
				Toast("未开启此功能！");
				return;
			}
			count_yhmd.setText("0");
			startActivity(new Intent(HomeActivity.this, YHMDMListActivity.class));

			break;
		case R.id.img_saoyisao:// 扫一扫
			if (!isLoadComplete) {
				Toast("初始化失败，请退出重新登录！");
				return;
			}
			// The request code is 100, and onActivityResult expects the scanner to return result
			// code 100 as well.
			startActivityForResult(new Intent(HomeActivity.this,
					OpenErWeiMaActivity.class), 100);
			break;
		case R.id.img_getout:// 退出登录
			AlertDialogs dialogs = new AlertDialogs(HomeActivity.this,
					"确定退出登录吗？", "温馨提示", R.style.FullDialog, false);
			dialogs.setAlterListener(new InterFaces.OnAlterListener() {

				@Override
				public void positive() {

					if (dbSelectInfo == null) {

						dbSelectInfo = new DBSelectInfo(getApplicationContext());
					}

					actionUtil.logOut();
					dbSelectInfo.UpdateIsRunning("0");
					store.putString("ticket", "");
					store.commit();
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void nagative() {

				}
			});
			dialogs.show();

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan results are routed by substring in order: "a=group" first, then "a=meal", then
		// "a=shop". Any other text is shown in a dialog whose negative button copies it to the
		// clipboard.
		if (resultCode == 100 && data != null) {
			final String str = data.getStringExtra("str");

			if (str.contains("a=group")) {// 团购的二维码
				// Group codes carry the order number in order_id, while meal and shop codes are
				// read with getOrderid from the "&id=" parameter.
				String group_id = getOrderid_group(str);

				if (TextUtils.isEmpty(group_id)) {
					Toast("订单号获取失败！");
					return;
				}
				Intent intent = new Intent(HomeActivity.this,
						TuanGouInfoActivity.class);
				intent.putExtra("order_id", group_id);
				startActivity(intent);
			} 
			else if (str.contains("a=meal")) {// 餐饮的二维码
				String order_id = getOrderid(str);
				if (TextUtils.isEmpty(order_id)) {
					Toast("订单号获取失败！");
					return;
				}
				Intent intent = new Intent(HomeActivity.this,
						CanYinInFoActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			} 
			else if (str.contains("a=shop")) {// 快店的二维码
				String order_id = getOrderid(str);

				if (TextUtils.isEmpty(order_id)) {
					Toast("订单号获取失败！");
					return;
				}
				Intent intent = new Intent(HomeActivity.this,
						KuaiDianInFoActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			} 
			else {
				TipsDialogs dialogs = new TipsDialogs(HomeActivity.this, str,
						"扫描结果", R.style.FullDialog, false);
				dialogs.setAlterListener(new InterFaces.OnAlterListener() {

					@Override
					public void positive() {
					}

					@Override
					public void nagative() {
						// 将扫描结果复制到剪贴板
						((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(str);
						Toast("已经复制到剪切板！");

					}
				});
				dialogs.show();
			}
		}
	}

	/**
	 * Takes the text after the first "order_id=", cut at "&id=": "a=group&order_id=88&id=5" gives
	 * "88". It returns null without "order_id=", and an empty string when "&id=" follows at once;
	 * the caller rejects both.
	 */
	private String getOrderid_group(String str) {
		String[] strs = str.split("order_id=");
		if (strs == null || strs.length <= 1) {
			return null;
		}
		return strs[1].split("&id=")[0];
	}

	/**
	 * Returns what follows "&id=", up to any later "&id=": "a=meal&id=34" gives "34". Without
	 * "&id=" it returns null.
	 */
	private String getOrderid(String str) {
		String[] strs = str.split("&id=");
		return strs.length > 1 ? strs[1] : null;
	}

	/**
	 * Shows a short toast on the application context.
	 */
	private void Toast(String msg) {
		android.widget.Toast.makeText(getApplicationContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * 物理点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(Intent.ACTION_MAIN);

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			i.addCategory(Intent.CATEGORY_HOME);

			startActivity(i);

			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
			wakeLock.release();

			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Message 1 starts service 1 by explicit component and message 2 runs UpdateVersion; both are
	 * posted with delays from the configuration callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(Strs.packageName,
						Strs.service1Name));
				startService(intent);
				break;
			case 2:
				UpdateVersion();
				break;
			}

		}
	};

	/**
	 * Stops the main service and drops pending handler messages, so a delayed service start or
	 * update prompt cannot fire after destruction. It then unregisters the receiver only if it was
	 * registered and stops location updates.
	 */
	@Override
	protected void onDestroy() {

		if (mainService != null) {
			stopService(mainService);
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (countReceiver != null && isRegister) {
			unregisterReceiver(countReceiver);
		}
		
		if(locationClient != null){
			locationClient.stop();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new ticket updates DYApp, the greeting and the DBSelectInfo record using the current
		// module list. That list is null when the configuration has not loaded yet.
		String ticket = intent.getStringExtra("ticket");
		String name = intent.getStringExtra("name");
		Log.i("KKK", "name=" + name);
		if (!StringUtil.isEmpty(ticket)) {
			DYApp.isFromSJ = true;
			DYApp.ticket = ticket;

			te_welcome.setText(name + " 您好，欢迎登录店员中心！");
			if (dbSelectInfo == null) {
				dbSelectInfo = new DBSelectInfo(getApplicationContext());
			}
			String indexString = getStringFromIntArray();
			dbSelectInfo.insertTiketAndBaseTime(DYApp.ticket, DYApp.baseTime,
					"1", indexString);

		}

		boolean isMainProcessRunning = DYApp.isProessRunning(
				getApplicationContext(), Strs.mainProcessName);
		boolean isMainServiceRunning = DYApp.isServiceRunning(
				getApplicationContext(), Strs.mainServiceName);
		// Unlike the configuration callback, this restarts the main service only when both its
		// process and service are absent. The null check covers an instance whose onCreate left
		// early.
		if (!isMainProcessRunning && !isMainServiceRunning && mainService != null) { // 说明主服务没有启动

			Log.i("PPP", "onNewIntent()主srvice启动一次");
			startService(mainService);

		}

	}

	/**
	 * Reports the resume to MobclickAgent and acquires the wake lock created in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		wakeLock.acquire();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		wakeLock.release();
	}

}
