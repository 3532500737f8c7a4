/*
 * Hosts a WebView page that drives the device through this activity, registered as the script
 * object pigcmspackapp. Each @JavascriptInterface method runs off the main thread. It stores its
 * arguments in fields or a Message and posts to handler, whose switch does the UI, intent and
 * device work and answers by loading javascript: callback URLs. Callback names live in shared
 * fields such as callBackWithOneParameter, so a second bridge call made before the handler uses
 * the first replaces it. Image upload runs picker or camera, then crop, then UploadUtil, then
 * onUploadDone, then the LOADIMG callback. The AIDL printing paths need GETPRINTER to have bound
 * the device service first.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nld.cloudpos.aidl.AidlDeviceService;
import com.posin.device.CustomerDisplay;
import com.posin.device.Printer;
import com.garretor.shopassistant.center.AppManager;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.daemonprocess.FileUtils;
import com.garretor.shopassistant.center.dialog.InteractiveDialog;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;
import com.garretor.shopassistant.center.model.DYJModel;
import com.garretor.shopassistant.center.model.IsExitAppModel;
import com.garretor.shopassistant.center.model.LocateChangeContentModel;
import com.garretor.shopassistant.center.model.LocateChangeResultModel;
import com.garretor.shopassistant.center.model.NewTitleModel;
import com.garretor.shopassistant.center.model.OpenAppModel;
import com.garretor.shopassistant.center.model.PointModel;
import com.garretor.shopassistant.center.model.ScanModel;
import com.garretor.shopassistant.center.model.SmsModel;
import com.garretor.shopassistant.center.service.DownLoadIntentService;
import com.garretor.shopassistant.center.service.UpdateIntentService;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.userdefineview.MyWebView;
import com.garretor.shopassistant.center.util.AidlUtil;
import com.garretor.shopassistant.center.util.AidlUtils;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.EscposPrinter;
import com.garretor.shopassistant.center.util.JumpNewPageEventNew3;
import com.garretor.shopassistant.center.util.UploadCompleteEvent;
import com.garretor.shopassistant.center.util.UploadUtil;
import com.garretor.shopassistant.center.util.UploadUtil.OnUploadProcessListener;
import com.garretor.shopassistant.center.util.UrlUtil;
import com.garretor.shopassistant.center.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SonWebViewActivityA extends WebBaseActivityForSwipeBack implements OnClickListener, OnUploadProcessListener{

	/**
	 * Loaded by handler case 3, which also saves it under key url when err_code is 2.
	 */
	private String myUrl;
	private MyWebView mWebView;
	/**
	 * Static, so one alert player is shared by every instance of this activity: VOICETIPSTOP in
	 * any instance stops it, and playMp3 in any instance replaces it.
	 */
	private static MediaPlayer mediaPlayer;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final String TAG = "LOCTIONCHANGE222";
	/**
	 * Message codes for handler. Each bridge method posts one, and handleMessage does the work on
	 * the main thread. The plain literals 1 to 3, 111 to 115 and 400 to 403 are used alongside
	 * these.
	 */
	private static final int SACN_HANDLER = 4;
	private static final int NAVIGATIONSHOW_HANDLER = 5;
	private static final int CLEARWEBVIEWCACHE_HANDLER = 6;
	private static final int NAVIGATION_HANDLER = 7;
	private static final int GET_HOME_URL = 8;
	private static final int SENDSMS_HANDLER = 9;
	private static final int GETLOCATIONHANDLER = 10;
	private static final int VOICETIP_HANDLER = 11;
	private static final int CUT_PAGE = 23;
	private static final int FEED_PAGE = 24;
	private static final int JUDGEAPPEXIST = 12;
	private static final int ASYWEBVIEW = 14;
	private static final int CLOSEWEBVIEW = 15;
	private static final int OPENEWEBVIEW = 16;
	private static final int VOICETIPSTOP = 17;
	private static final int CHANGEMAINCOLOR = 18;
	private static final int CUSTOMERSHOWIMG = 19;
	private static final int GETCUSTOMDISPLAY = 21;
	private static final int PRINTER_WORK = 22;
	private static final int GETPRINTER = 20;
	private static final int LOADIMG = 31;
	private static final int GETNETWORK = 13;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private LinearLayout li_choosemap;
	/**
	 * Destination stored by navigation(). It goes to getGpsLocation as baidu_lat and baidu_lng,
	 * and error() uses it unconverted when that conversion fails.
	 */
	private double cLat,cLng;
	/**
	 * Set by navigation() and reset to null after each NAVIGATION_HANDLER run, so a later call
	 * without a type shows the chooser.
	 */
	private String navigationType;
	private TextView te_titie;
	private RelativeLayout li_no_data;
	/**
	 * Last URL that failed while DYApp.isNetworkConnected() was false; the refresh button reloads
	 * it.
	 */
	private String reloadUrl;
	private ImageView top_backs;
	DYApp app;
	/**
	 * Folder on external storage for camera shots and their compressed copies; onCreate creates
	 * it.
	 */
	private String PATH;
	/**
	 * Start URL from the url extra, also returned to the page by GET_HOME_URL.
	 */
	private String homeUrl;
	private int err_code;
	private UploadUtil uploadUtil;
	private boolean isfirstAdd = true;
	private int index = 0;
	/**
	 * Never reassigned in this class, so images for the uploadpic flow always go through crop()
	 * first; isCompress likewise stays false, so uploads use the file as it is.
	 */
	private boolean isCrop = true;
	private boolean isCompress = false;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		ActionBar actionBar = this.getActionBar();
		// Registered with AppManager here; onDestroy passes this class to AppManager's
		// finishActivity.
		AppManager.getAppManager().addActivity(this);
        app = (DYApp) this.getApplication();
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayShowCustomEnabled(false);
		}
		// mkdirs creates any missing parents and just returns false when the folder already
		// exists.
		PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/cloudpackage/temp";
		new File(PATH).mkdirs();
		te_titie = (TextView) findViewById(R.id.title);
		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setOnClickListener(this);
		// store must exist before any handler case that reads or writes UserStore runs.
		store = new UserStore(this);
		// Registration lets the two onEventMainThread methods receive UploadCompleteEvent and
		// JumpNewPageEventNew3; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// The WebView is built in code and added to the container below, not inflated from the
		// layout.
		mWebView = new MyWebView(this, true);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Class<?> clazz = mWebView.getSettings().getClass();
			Method method;
			try {
				method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(mWebView.getSettings(), true);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		((FrameLayout) findViewById(R.id.container)).addView(mWebView);
		// Page script reaches every @JavascriptInterface method of this activity as
		// window.pigcmspackapp. These calls arrive on a WebView worker thread, which is why they
		// post to handler.
		mWebView.addJavascriptInterface(this, "pigcmspackapp");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				index++;
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback); 
			}


			// These openFileChooser overloads are hidden callbacks that older WebViews look up by
			// signature. All three end in the two-argument form, which keeps the callback and
			// shows the camera/album sheet.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				selectImage();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType, String capture) {
				openFileChooser(valueCallback, acceptType);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// When DYApp.isNetworkConnected() is true, the no-data panel is hidden even on an
				// error. Otherwise the failing URL is kept for the refresh button and the panel
				// shows.
				if(DYApp.isNetworkConnected()){
					if(li_no_data.getVisibility()!=View.GONE){
						li_no_data.setVisibility(View.GONE);
					}
				}else{
					reloadUrl = failingUrl;
					if(li_no_data.getVisibility()!=View.VISIBLE){
						li_no_data.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(DYApp.isNetworkConnected()){
					if(li_no_data.getVisibility()!=View.GONE){
						li_no_data.setVisibility(View.GONE);
					}
					if (url != null && !url.equals("") && url.contains("tel:")) {
						// Takes everything after the first colon and drops dashes: tel:12-34 dials
						// 1234. A failure to start the dialer is swallowed.
						String num = url.substring(url.indexOf(":") + 1, url.length());
						if(num!=null&&!num.equals("")){
							if(num.contains("-")){
								num = num.replaceAll("-", "");
							}
							try {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + num));
								startActivity(i);
							} catch (Exception ignored) {
							}
						}
						return true;
					} else {
						// When WebMainActivity.leaveIfForeign returns false the URL loads in this
						// WebView; otherwise it is not loaded here.
						if (!WebMainActivity.leaveIfForeign(SonWebViewActivityA.this, url)) {
							view.loadUrl(url);
						}
						return true;
					}
				}else{
					// Not connected: nothing loads, the URL is saved for btn_refresh, and the
					// no-data panel shows.
					reloadUrl = url;
					if(li_no_data.getVisibility()!=View.VISIBLE){
						li_no_data.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar follows the page title; an empty or null title keeps the previous
				// text.
				String pageTitle = view.getTitle();
				if (pageTitle != null && !pageTitle.equals("")) {
					te_titie.setText(pageTitle);
				}
				// Sends the page's html innerHTML back through showSource, so isHasMonitorFunction
				// reflects the page that just finished.
				view.loadUrl("javascript:window.pigcmspackapp.showSource('<head>"
						+ "'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(li_no_data.getVisibility()!=View.GONE){
					li_no_data.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();// 证书有误时不继续加载
			}
		});
		// The nav bar flag comes from url.properties. Only the exact value 1 makes R.id.nav
		// visible; any other value leaves it as the layout sets it.
		String isVisible = getNav();
		if(isVisible!=null&&!isVisible.equals("")){
			if(isVisible.equals("1")){
				findViewById(R.id.nav).setVisibility(View.VISIBLE);
			}
		}
		// li_no_data is looked up before the first loadUrl, so the client callbacks above find it
		// set once loading starts.
		li_no_data = (RelativeLayout) findViewById(R.id.li_no_data);
		// OPENEWEBVIEW fills this extra when it opens another instance of this activity.
		homeUrl = getIntent().getStringExtra("url");
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		mWebView.loadUrl(homeUrl);
	}

	private boolean isHasMonitorFunction = false;
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void showSource(final String html) {
		// Checks for the marker appbackmonitor on a separate thread and records only whether it is
		// present.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isHasMonitorFunction = html.contains("appbackmonitor");
			}
		}).start();
	}

	/**
	 * voicetip sets setUpTimes to the requested count and playTimes to 1. The completion listener
	 * in playMp3 replays until playTimes reaches setUpTimes, and 0 means loop.
	 */
	private int playTimes;// 来回播放次数
	private int setUpTimes;// 播放次数
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread. Every bridge call is funnelled here for UI and device work.
	 */
	private Handler handler = new Handler() {
		// Fetched lazily by the volume cases 400 to 403, then reused.
		private AudioManager mAudioManager;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 1 and 2 drive the progress dialog from the base class; case 2 shows mProgress
			// as a percentage.
			case 1:
				hideProgressDialog();
				break;
			case 2:
				updateProgressContent("正在加载..." + "(" + mProgress + "%)");
				break;
			case 3:
				mWebView.loadUrl(myUrl);
				if(myUrl!=null&&!myUrl.equals("")){
					if(err_code==2){
						store.putString("url", myUrl);
	            		store.commit();
					}
				}
				break;
			// The scanner result returns to onActivityResult under request code 100, carrying this
			// ScanModel, whose callback is then called with the quoted text.
			case SACN_HANDLER:
				ScanModel scanModel = (ScanModel) msg.obj;
				Intent intent = new Intent(SonWebViewActivityA.this,OpenErWeiMaActivity.class);
				intent.putExtra("model", scanModel);
				startActivityForResult(intent, 100);
				break;
			case NAVIGATIONSHOW_HANDLER:
				PointModel pointModel = (PointModel) msg.obj;
				Intent intent2 = new Intent(SonWebViewActivityA.this,WebOpenMapActivity.class);
				intent2.putExtra("model", pointModel);
				startActivity(intent2);
				break;
			case CLEARWEBVIEWCACHE_HANDLER:
				// Clears first, then calls the page's no-argument callback. The name is cleared
				// afterwards so a later run does not call it again.
				clearWebViewCache();
				if(!TextUtils.isEmpty(callBackWithOutParameter)){
					mWebView.loadUrl("javascript:"+callBackWithOutParameter+"()");
				}
				callBackWithOutParameter = null;
				break;
			// A known type string opens that map app directly when DYApp.isInstallByread reports
			// its package, and does nothing otherwise. An empty type shows chooseNavMap.
			// navigationType is cleared after each run.
			case NAVIGATION_HANDLER:
				if(!TextUtils.isEmpty(navigationType)){
					if(navigationType.equals("baidu")){
						if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
							try {
								// The first map app gets an intent URI built from the raw
								// destination. The other two branches convert the coordinates
								// first through getGpsLocation, with client type 1 or 2.
								Intent intent1 = Intent.getIntent("intent://map/direction?"
										+ "destination="
										+ "latlng:"
										+ cLat
										+ ","
										+ cLng
										+ "|name:"
										+ "目的地&mode=driving&src=ExampleCMS|锁群管理系统"
										+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								startActivity(intent1); // 启动调用
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}else if(navigationType.equals("gaode")){
						if (DYApp.isInstallByread("com.autonavi.minimap")) {
							getGpsLocation(cLat, cLng, 1);
						}
					}else if(navigationType.equals("qqmap")){
						if (DYApp.isInstallByread("com.tencent.map")) {
							getGpsLocation(cLat, cLng, 2);
						}
					}
				}else{
					chooseNavMap();
				}
				navigationType = null;
				break;
			case GET_HOME_URL://发送主页
				// Answers only when both homeUrl and the callback name are set;
				// callBackWithOneParameter is not cleared here.
				if(!TextUtils.isEmpty(homeUrl)){
					if(!TextUtils.isEmpty(callBackWithOneParameter)){
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('"+homeUrl+"')");
					}
				}
				break;
			case SENDSMS_HANDLER:
				SmsModel smsModel = (SmsModel) msg.obj;
				// Opens a composer for smsto: with the number, with the text prefilled as
				// sms_body.
				Uri uri = Uri.parse("smsto:" + smsModel.getPhone());
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				smsIntent.putExtra("sms_body", smsModel.getContent());
				startActivity(smsIntent);
				break;
			case GETLOCATIONHANDLER:
				// Answers only when both global coordinates are non-zero, which MyLocationListener
				// sets on a fix. The arguments are name, longitude, latitude. The callback name is
				// cleared either way.
				if(DYApp.gLat!=0.0&&DYApp.gLng!=0.0){
					if(callBackForLocation!=null){
						mWebView.loadUrl("javascript:"+callBackForLocation+"('"+DYApp.locateName+"','"+DYApp.gLng+"','"+DYApp.gLat+"')");
					}
				}
				callBackForLocation = null;
				break;
			case GETNETWORK://获取网络
				// getCurrentNetType updates wifiType; its values map to break, wifi, 2g, 3g or 4g.
				// Any other value leaves net null, so the page gets no answer.
				getCurrentNetType(SonWebViewActivityA.this.getApplicationContext());
				String net = null;
				if(wifiType.equals("null")){
					net = "break";
				}else if(wifiType.equals("wifi")){
					net = "wifi";
				}else if(wifiType.equals("2g")){
					net = "2g";
				}else if(wifiType.equals("3g")){
					net = "3g";
				}else if(wifiType.equals("4g")){
					net = "4g";
				}
				if(net!=null){
					mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('"+net+"')");
				}
				break;
			case VOICETIP_HANDLER://语音提醒
				// Always uses this fixed alert URL and the local name four.mp3, the same
				// /update/four.mp3 path that createLocalMp3 reads.
				String url = UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3";
				String name = "four.mp3";
				if(!TextUtils.isEmpty(url)){
					// The stored loadUrl records which URL a download was last started for. Same
					// URL with the file present: play at once. Same URL but file gone: download
					// again. Different URL: download and record it.
					String loadUrl = store.getString("loadUrl", null);
					if(!TextUtils.isEmpty(loadUrl)&&loadUrl.equals(url)){
						String filename = Environment.getExternalStorageDirectory()+"/update"+"/"+name;
						File file = new File(filename);
						if(!file.exists()){
							startDownMp3File(url);//如果网址对且文件不存在则下载
						}else{
							playMp3();
						}
					}else{
						startDownMp3File(url);
						store.putString("loadUrl", url);
						store.commit();
					}
				}
				break;
			case JUDGEAPPEXIST:
				IsExitAppModel appModel = (IsExitAppModel) msg.obj;
				if(appModel!=null){
					// Answers the string 1 when DYApp.isInstallByread is true for the name,
					// otherwise 0.
					boolean isExitAppFlag =  DYApp.isInstallByread(appModel.getName());
					int result = 0;
					if(isExitAppFlag){
						result = 1;
					}
					mWebView.loadUrl("javascript:"+appModel.getCallBack()+"('"+result+"')");
				}
				break;
			case VOICETIPSTOP:
				// Broadcasts the close action and also stops the static player here. It is
				// released and nulled so playMp3 builds a fresh one next time.
				Intent it_mp3 = new Intent();
				it_mp3.setAction(Constant.broadCast_CloseMp3);
				SonWebViewActivityA.this.sendBroadcast(it_mp3);
				if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				break;
				
			case GETCUSTOMDISPLAY://返回顾客显示屏类型
				// Without a callback name this returns early. A model string that matches none of
				// the checks gets no answer.
				if(TextUtils.isEmpty(callBackWithOneParameter)){
					return;
				}
				if(DYApp.phoneModel.equals("M11")){//M11
					mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('1','1')");
				}else if(DYApp.phoneModel.contains("V1")){
					mWebView.loadUrl("javascript:"+callBackWithOneParameter+"(' ','1')");
				}else if (DYApp.phoneModel.equals("N910")) {
					mWebView.loadUrl("javascript:"+callBackWithOneParameter+"(' ','1')");
				}
				break;
			case GETPRINTER:
				// Falls back to the model saved in UserStore when DYApp.phoneModel is empty, and
				// gives no answer if both are empty. The checks run in order and the first match
				// wins; the last branch answers three empty strings.
				if(TextUtils.isEmpty(DYApp.phoneModel)){
					if(store==null){
						store = new UserStore(SonWebViewActivityA.this);
					}
					DYApp.phoneModel = store.getString("phoneModel", "");
				}
				if(TextUtils.isEmpty(DYApp.phoneModel))
					return;
				if(!TextUtils.isEmpty(callBackWithOneParameter)){
					if(DYApp.phoneModel.equals("M11")){//M11
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('600001','80','1')");
					}else if(DYApp.name.equals("SUNMI") && (DYApp.phoneModel.contains("V1") || DYApp.phoneModel.contains("V2") || DYApp.phoneModel.contains("P1"))){//VN,打印机型号
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('600002','58','1')");
					}else if(DYApp.phoneModel.contains("T1mini")){
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('600008','58','1')");
					}else if(DYApp.phoneModel.contains("6580")){
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('600009','58','1')");
					}else if (DYApp.phoneModel.equals("N910")) {
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('600003','58','1')");
						// This bind is what creates aidlUtils in serviceConnection, so printerN910
						// and printerImageN910 rely on this case having run and the service having
						// connected.
						bindService(new Intent("nld_cloudpos_device_service"), serviceConnection, Context.BIND_AUTO_CREATE);
					}else{
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('','','')");
					}
				}
				
				break;
			case CUSTOMERSHOWIMG://顾客显示
				// A non-empty URL shows the image and ignores the text. Otherwise the text goes to
				// the display, or it is cleared when the text is empty.
				DYJModel displayModel = (DYJModel) msg.obj;
				if(!TextUtils.isEmpty(displayModel.getUrl())){
					displayImage(displayModel.getUrl());
					return;
				}else{
					showCustomerContent(displayModel.getContent());
				}
				break;
			case PRINTER_WORK://打印
				DYJModel printModel = (DYJModel) msg.obj;
				if(!TextUtils.isEmpty(printModel.getContent())){
					// For printer(), a present URL makes the text end with a short feed and no
					// cut, leaving the final feed and cut to printerImage.
					boolean isPrintLine = !TextUtils.isEmpty(printModel.getUrl());
					if(DYApp.phoneModel.equals("M11")){//M11
						printer(printModel.getContent(),isPrintLine);
					}else if(DYApp.phoneModel.contains("V1")){
						printerVN(printModel.getContent(),isPrintLine);
					}else if (DYApp.phoneModel.equals("N910")) {
						printerN910(printModel.getContent(),isPrintLine);
					}
				}
				// Text is sent before the image, and both use the same model checks, so a model
				// matching none of them prints nothing.
				if(!TextUtils.isEmpty(printModel.getUrl())){
					if(DYApp.phoneModel.equals("M11")){//M11
						printerImage(printModel.getUrl());
					}else if(DYApp.phoneModel.contains("V1")){
						printerImageVN(printModel.getUrl());
					}else if (DYApp.phoneModel.equals("N910")) {
						printerImageN910(printModel.getUrl());
					}
				}
				break;
			case CUT_PAGE://切纸
				Printer pp1 = null;
				try {
					byte [] buffer = new byte[3];
					buffer[0] = 29;
					buffer[1] = 86;
					buffer[2] = 1;
					// The printer is opened for this one command and closed in finally, so a
					// failed write does not leave it open.
					pp1 = Printer.newInstance();
					pp1.getOutputStream().write(buffer);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (pp1 != null) {
						pp1.close();
					}
				}
				break;
			case FEED_PAGE:
				Printer pp = null;
				try {
					// Same open, write, close pattern as CUT_PAGE, writing a single newline.
					pp = Printer.newInstance();
					pp.getOutputStream().write("\n".getBytes());
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (pp != null) {
						pp.close();
					}
				}
				break;
			case ASYWEBVIEW:
				// The confirm dialog is built once and reused. OK finishes this activity; Cancel
				// only dismisses it.
				if (askForCloseWebviewDialog == null) {
					askForCloseWebviewDialog = new InteractiveDialog(
							SonWebViewActivityA.this);
					askForCloseWebviewDialog.setTitle("安全退出");
					askForCloseWebviewDialog.setSummary("确定退出吗？");
					askForCloseWebviewDialog
							.setOnDialogClickListener(new OnDialogClickListener() {

								@Override
								public void onOk() {
									finish();
								}

								@Override
								public void onCancel() {
								}
							});
				}
				askForCloseWebviewDialog.show();
				break;
			case CLOSEWEBVIEW:
				finish();
				break;
			case OPENEWEBVIEW:
				// Opens a new instance of this activity on the URL, unless leaveIfForeign returns
				// true.
				if (WebMainActivity.leaveIfForeign(SonWebViewActivityA.this, (msg.obj).toString())) {
					break;
				}
				Intent webViewIntent = new Intent(SonWebViewActivityA.this, SonWebViewActivityA.class);
				webViewIntent.putExtra("url", (msg.obj).toString());
				startActivity(webViewIntent);
				break;
			case LOADIMG:
				// Posted by onUploadDone: passes image URL and title to the upload callback, then
				// clears the name.
				NewTitleModel titleModel = (NewTitleModel) msg.obj;
				if(titleModel!=null){
					if(callBackWithOneParameter!=null){
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('" + titleModel.image + "','" + titleModel.title + "')");
					}
				}
				callBackWithOneParameter = null;
				break;
			case 111://保存图片
				// savePic answers the callback stored by savePicToMobile with 1 or 0.
				String murl = (String) msg.obj;
				savePic(murl);
				break;
			case 112://打开应用
				OpenAppModel am = (OpenAppModel) msg.obj;
				Intent mintent = new Intent();
				// Builds an explicit component from the package, so a.b becomes
				// a.b.activity.LauncherActivity. It starts only when the package manager resolves
				// it, with the ticket as an extra.
				mintent.setClassName(am.getPackageName(), am.getPackageName() + ".activity.LauncherActivity");
				boolean isExist = getPackageManager().queryIntentActivities(mintent, 0).size() > 0;
				if (isExist) {
					mintent.putExtra("ticket", am.getTicket());
					startActivity(mintent);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"未找到商家中心程序！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 114:
				String localurl = msg.obj.toString();
				// Hands the URL to UpdateIntentService with the fixed name pg_app and the
				// notification flag on.
				Intent it_update1 = new Intent(SonWebViewActivityA.this,UpdateIntentService.class);
				it_update1.putExtra("name", "pg_app");
				it_update1.putExtra("isShowNotication", true);
				it_update1.putExtra("loadUrl", localurl);
				startService(it_update1);
				break;
			case 115:
				// Opens the URL with whatever app handles ACTION_VIEW for it.
				Uri uri1 = Uri.parse(msg.obj.toString());
				//创建Intent意图
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
				startActivity(intent1);
				break;
			case 400://音量
				if(mAudioManager==null){
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				// Reports the music stream level as Utils.divide(current, max), quoted.
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				String volumeCallBack = (String) msg.obj;
				if(volumeCallBack!=null)
				mWebView.loadUrl("javascript:"+volumeCallBack+"('" + Utils.divide(currentVolume, maxVolume) + "')");
				break;
			case 401:
				if(mAudioManager==null){
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				// One step up, with the system volume UI shown; case 402 does the same one step
				// down.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
				break;
			case 402:
				if(mAudioManager==null){
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
				break;
			case 403:
				// Expects a fraction: with a maximum of 15, 0.5 gives (int) 7.5 = 7. Text that
				// does not parse becomes 0 through stringToDouble.
				String step = (String) msg.obj;
				double percent = stringToDouble(step);
				if(mAudioManager==null){
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				int maxVolume1 = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int finalvolume = (int) (maxVolume1 * percent);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						finalvolume, AudioManager.FLAG_PLAY_SOUND);
				break;
			}
		};
	};

	/**
	 * Last value set by getCurrentNetType. It starts empty and keeps its previous value when the
	 * active network matches none of that method's cases.
	 */
	private String wifiType = "";

	/**
	 * Returns DYApp.registrationId, with an empty string instead of null or empty, so the page
	 * always gets a string.
	 */
	@JavascriptInterface
	public String getJpushToken(){
		if(TextUtils.isEmpty(DYApp.registrationId)){
			return "";
		}
		return DYApp.registrationId;
	}
	
	/**
	 * Same contract for DYApp.device_token.
	 */
	@JavascriptInterface
	public String getUPushToken(){
		if(TextUtils.isEmpty(DYApp.device_token)){
			return "";
		}
		return DYApp.device_token;
	}
	
	/**
	 * Calls pageShow() in the page on every resume, the first included. It sets activtyIndex to 3,
	 * which the JumpNewPageEventNew3 handler checks before forwarding pushes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mWebView!=null){
			mWebView.loadUrl("javascript:pageShow()");
		}
		DYApp.activtyIndex = 3;
	}

	/**
	 * Only the camera request from verifyIfRequestPermissionForCAMERA is handled here. A denial
	 * finishes the whole activity. A grant, or an empty result array from an interrupted request,
	 * opens the camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQ_CAMERA:
			if (grantResults.length > 0
					&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			} else {
				openCarcme();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}

	}

	/**
	 * Dispatches on request code. For camera and album results, both chooser callbacks being null
	 * means the uploadpic flow, which crops and uploads. Otherwise a WebView chooser is waiting
	 * and gets one answer, null on cancel, and is then cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAMERA) {
			if (mUploadMessage == null && _filePathCallback == null) {
				// openCarcme wrote the photo to imagePaths. On N and later it is shared through
				// the FileProvider authority, because file URIs cannot be handed to other apps
				// there.
				if (isCrop) {
					File file = new File(imagePaths);
					Uri imageUri = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						imageUri = FileProvider.getUriForFile(this,
								"com.garretor.shopassistant.center.provider",
								file);
					} else {
						imageUri = Uri.fromFile(file);
					}
					crop(imageUri);
				} else {
					if (isCompress) {
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";
						FileUtils.compressFile(imagePaths,
								imageNewPaths);
						beginUpload(imageNewPaths);
					} else {
						beginUpload(imagePaths);
					}
				}
			} else {
				if (_filePathCallback != null) {
					if (_filePathCallback != null && resultCode == RESULT_OK) {
						// afterOpenCamera writes a FileUtils.compressFile copy to a new
						// imageNewPaths. If that file exists its URI is returned, otherwise the
						// original cameraUri.
						afterOpenCamera();
						File file = new File(imageNewPaths);
						Uri result = cameraUri;
						if (file.exists()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								result = FileProvider.getUriForFile(this,
										"com.garretor.shopassistant.center.provider",
										file);
							} else {
								result = Uri.fromFile(file);
							}
						}
						_filePathCallback.onReceiveValue(new Uri[] { result });
						_filePathCallback = null;
					} else {
						// Cancel or failure answers null, which lets the WebView open a chooser
						// again later.
						_filePathCallback.onReceiveValue(null);
						return;
					}
				} else {
					if (mUploadMessage != null && resultCode == RESULT_OK) {
						afterOpenCamera();
						File file = new File(imageNewPaths);
						Uri result = cameraUri;
						if (file.exists()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								result = FileProvider.getUriForFile(this,
										"com.garretor.shopassistant.center.provider",
										file);
							} else {
								result = Uri.fromFile(file);
							}
						}
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					} else {
						mUploadMessage.onReceiveValue(null);
						return;
					}
				}
			}
		} else if (requestCode == REQ_CHOOSE) {
			if (mUploadMessage == null && _filePathCallback == null) {
				// A cancelled album pick returns no data and is ignored in the uploadpic flow.
				if (data == null) {
					return;
				}
				if (isCrop) {
					Uri uri = afterChosePic2(data);
					crop(uri);
				} else {
					if (isCompress) {
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";
						FileUtils.compressFile(getPicPath(data),
								imageNewPaths);
						beginUpload(imageNewPaths);
					} else {
						beginUpload(getPicPath(data));
					}
				}
			} else {
				if (_filePathCallback != null) {
					onActivityResultAboveL(requestCode, resultCode, data);
				} else {
					// afterChosePic returns a file URI for the compressed copy, or null when no
					// path can be resolved; either way the callback is answered and cleared.
					Uri result = data == null ? null : afterChosePic(data);
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
		} else if (requestCode == 100 && data != null) {
			String resultMsg = data.getStringExtra("str");
			ScanModel s = (ScanModel) data.getSerializableExtra("model");
			// JSONObject.quote yields a quoted, escaped script string. Percent signs are escaped
			// so they survive the URL decoding of javascript: URLs.
			mWebView.loadUrl("javascript:"+s.getCallBack()+"("+JSONObject.quote(resultMsg).replace("%", "%25")+")");
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// The cropper wrote its output to cropImgPath, and that file is uploaded.
			if (isCompress) {
				imageNewPaths = PATH + File.separator
						+ System.currentTimeMillis() + ".jpg";
				FileUtils.compressFile(cropImgPath,
						imageNewPaths);
				beginUpload(imageNewPaths);
			} else {
				beginUpload(cropImgPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the array for the newer chooser callback: every clip item for a multi-select,
	 * replaced by the single data URI whenever getDataString is non-null. A cancel gives null, and
	 * the callback is answered and cleared on every path.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent data) {
		Uri[] results = null;
		if (resultCode == RESULT_OK && data != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			if (dataString != null)
				results = new Uri[] { Uri.parse(dataString) };
		}

		_filePathCallback.onReceiveValue(results);
		_filePathCallback = null;
	}

	/**
	 * Uploads the file under the form field imgFile to loadImgUrl, which uploadpic set. The
	 * UploadUtil singleton gets this activity as listener on first use, so onUploadDone receives
	 * the response.
	 */
	private void beginUpload(String path) {
		showProgressDialog("正在上传...", false);
		if (uploadUtil == null) {
			uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		uploadUtil.uploadFile(path, "imgFile", loadImgUrl, params);
	}

	/**
	 * Bottom sheet for the older WebView chooser. It is not cancelable, so the user must pick
	 * camera, album or cancel, and cancel answers mUploadMessage with null.
	 */
	public void selectImage() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle); // 设置窗口弹出动画
		window.setGravity(Gravity.BOTTOM);
		LinearLayout camer = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout picture = (LinearLayout) window
				.findViewById(R.id.xiangce);
		LinearLayout cancel = (LinearLayout) window.findViewById(R.id.quxiao);
		camer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openCarcme();
			}
		});
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				chosePic();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mUploadMessage.onReceiveValue(null);
			}
		});
	}

	/**
	 * @Title: openCarcme
	 * @Description: 照相
	 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each shot gets a new millisecond-timestamp name under PATH, which onActivityResult later
		// reads back from imagePaths.
		imagePaths = PATH + File.separator
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(imagePaths);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		// cameraUri is kept so the chooser branches can fall back to it when the compressed copy
		// is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraUri = FileProvider.getUriForFile(this,
					"com.garretor.shopassistant.center.provider", file);
		} else {
			cameraUri = Uri.fromFile(file);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With EXTRA_OUTPUT the camera writes the full image to cameraUri, so onActivityResult
		// reads the file rather than the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * @Title: checkSDcard
	 * @Description: 检查SDcard
	 * @return
	 */
	public final boolean checkSDcard() {
		// Shows a toast and returns false unless the storage state is exactly MEDIA_MOUNTED; a
		// read-only mount counts as missing.
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			flag = false;
			Toast.makeText(this, "请插入手机存储卡再使用本功能",
					Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	private void afterOpenCamera() {
		// Writes a FileUtils.compressFile copy of the last camera shot to a fresh timestamped
		// imageNewPaths; callers then check whether that file exists.
		imageNewPaths = PATH + File.separator
				+ System.currentTimeMillis() + ".jpg";
		File f = new File(imagePaths);
		FileUtils.compressFile(f.getPath(),
				imageNewPaths);
	}

	private void chosePic() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQ_CHOOSE);
	}

	/**
	 * imagePaths is the raw camera file; imageNewPaths is the latest compressed copy, overwritten
	 * by each new operation.
	 */
	public String imagePaths;
	public String imageNewPaths;

	/**
	 * Pending WebView chooser callbacks. When either is non-null, onActivityResult answers the
	 * page instead of running the uploadpic flow.
	 */
	protected ValueCallback<Uri> mUploadMessage;
	protected ValueCallback<Uri[]> _filePathCallback;
	public static final int FILECHOOSER_RESULTCODE = 1;
	private InteractiveDialog askForCloseWebviewDialog;
	/**
	 * REQ_CAMERA is also the runtime permission request code, so onRequestPermissionsResult and
	 * onActivityResult both switch on it.
	 */
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	public Uri cameraUri;

	// 根据图片计算结果压缩
	private Uri afterChosePic(Intent imageReturnIntent) {
		// Resolves the path through the MediaStore DATA column, falling back to the URI path when
		// the provider returns no cursor. An empty path shows a toast and returns null.
		imageNewPaths = PATH + File.separator
				+ System.currentTimeMillis() + ".jpg";
		Uri selectedImage = imageReturnIntent.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor == null) {
			picturePath = selectedImage.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		if (TextUtils.isEmpty(picturePath)) {
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (cursor != null) {
			cursor.close();
		}
		// Returns a plain file URI for the copy, not a FileProvider URI.
		File f = FileUtils.compressFile(picturePath,
				imageNewPaths);
		return Uri.fromFile(f);
	}

	/**
	 * Same path lookup as afterChosePic, but returns a URI for the original file, through
	 * FileProvider on N and later, for crop() to read.
	 */
	private Uri afterChosePic2(Intent imageReturnIntent) {
		Uri selectedImage = imageReturnIntent.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor == null) {
			picturePath = selectedImage.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		if (TextUtils.isEmpty(picturePath)) {
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (cursor != null) {
			cursor.close();
		}
		Uri result = null;
		File f = new File(picturePath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = FileProvider.getUriForFile(this,
					"com.garretor.shopassistant.center.provider", f);
		} else {
			result = Uri.fromFile(f);
		}
		return result;
	}

	/**
	 * Same lookup again, returning the plain path for beginUpload or compression, or null after
	 * the toast when nothing resolves.
	 */
	private String getPicPath(Intent imageReturnIntent) {
		Uri selectedImage = imageReturnIntent.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor == null) {
			picturePath = selectedImage.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		if (TextUtils.isEmpty(picturePath)) {
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return picturePath;
	}

	/**
	 * Percentage shown by handler case 2.
	 */
	int mProgress;
	private UserStore store;
	private File tempFile;

	/**
	 * Reads key url from url.properties on the classpath and returns it trimmed.
	 */
	private String getUrl() {
		Properties prop = new Properties();
		InputStream inputstream = SonWebViewActivityA.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(inputstream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop.getProperty("url").trim();
	}

	/**
	 * Returns the trimmed isNavVisible key. Any exception while reading the file or key keeps the
	 * default 0.
	 */
	private String getNav() {
		Properties prop = new Properties();
		InputStream inputstream = SonWebViewActivityA.class
				.getResourceAsStream("/url.properties");
		String isVisible = "0";
		try {
			prop.load(inputstream);
			isVisible = prop.getProperty("isNavVisible").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVisible;
	}

	/**
	 * 返回键：网页可后退时后退，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBackOrForward(-1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no history left, back destroys the WebView and then finishes.
			if (mWebView != null) {
				mWebView.destroy();
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This and the bridge methods that follow only pack their arguments into a Message or fields
	 * and post to handler, because they run off the main thread.
	 */
	@JavascriptInterface
	public void openBrowser(String url) {
		Message m = new Message();
		m.obj = url;
		m.what = 115;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void downLoadApp(String url, String callBack) {
		Message m = new Message();
		m.obj = url;
		m.what = 114;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void openapp(String packageName, String loadUrl, String ticket) {
		// Packs package name, URL and ticket for case 112, which looks for the package's
		// LauncherActivity.
		Message m = new Message();
		OpenAppModel model = new OpenAppModel();
		model.setLoadUrl(loadUrl);
		model.setPackageName(packageName);
		model.setTicket(ticket);
		m.obj = model;
		m.what = 112;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void savePicToMobile(String picUrl, String callBack) {
		Message m = new Message();
		m.what = 111;
		m.obj = picUrl;
		// The callback goes in the shared one-parameter slot; another bridge call that sets it
		// before the image loads changes who receives the 1 or 0.
		callBackWithOneParameter = callBack;
		handler.sendMessage(m);
	}

	/**
	 * Glide decodes the URL to a bitmap, and onResourceReady runs on the main thread. It stores
	 * the bitmap in the gallery through FileUtils.insertImage, sends a media-scan broadcast and
	 * answers 1, or 0 if any step throws.
	 */
	private void savePic(final String path) {
		Glide.with(this)
		.load(path)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				try {
					FileUtils.insertImage(getContentResolver(), resource, "qraved" + System.currentTimeMillis(), "a photo from app", "filename");
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File("/sdcard/image.jpg"));
						intent.setData(uri);
						sendBroadcast(intent);
						mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('1')");
			        
				} catch (Exception e) {
					e.printStackTrace();
					mWebView.loadUrl("javascript:"+callBackWithOneParameter+"('0')");
				}
			}
		});
	}

	@JavascriptInterface
	public void getCurrentVolume(String callBack) {
		Message m = new Message();
		m.obj = callBack;
		m.what = 400;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void addOneStepVolume(){
		handler.sendEmptyMessage(401);
	}
	
	@JavascriptInterface
	public void decreaseOneStepVolume(){
		handler.sendEmptyMessage(402);
	}
	
	/**
	 * The raw string is passed on; case 403 parses it as a fraction.
	 */
	@JavascriptInterface
	public void setVolume(String str){
		Message m = new Message();
		m.obj = str;
		m.what = 403;
		handler.sendMessage(m);
	}

	/**
	 * Packs type, title, description and callback into a ScanModel for the scanner screen; the
	 * callback name comes back inside the result intent.
	 */
	@JavascriptInterface
	public void scan(String type, String title,String desc, String callBack) {
		Message m = new Message();
		ScanModel s = new ScanModel();
		s.setCallBack(callBack);
		s.setDesc(desc);
		s.setTitle(title);
		s.setType(type);
		m.obj = s;
		m.what = SACN_HANDLER;
		handler.sendMessage(m);
	}

	/**
	 * Set by getlocation and cleared by GETLOCATIONHANDLER whether or not a fix was available.
	 */
	private String callBackForLocation;// 接收位置的回调

	/**
	 * The argument order is longitude then latitude; both go into a PointModel for
	 * WebOpenMapActivity.
	 */
	@JavascriptInterface
	public void navigation_show(double lng, double lat, String type,
			String title) {
		Message m = new Message();
		PointModel p = new PointModel();
		p.setLat(lat);
		p.setLng(lng);
		p.setTitle(title);
		p.setType(type);
		m.obj = p;
		m.what = NAVIGATIONSHOW_HANDLER;
		handler.sendMessage(m);
	}

	private String callBackWithOutParameter;
	/**
	 * One-parameter callback slot shared by get_home_url, getnetwork, get_printer,
	 * get_custom_display, savePicToMobile and both uploadpic overloads.
	 */
	private String callBackWithOneParameter;

	@JavascriptInterface
	public void clearcache(String callBack) {
		callBackWithOutParameter = callBack;
		handler.sendEmptyMessage(CLEARWEBVIEWCACHE_HANDLER);
	}

	/**
	 * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
	 * IllegalArgumentException on anything else. The result is kept globally in DYApp.mainColor.
	 */
	@JavascriptInterface
	public void changecolor(String color) {
		DYApp.mainColor = Color.parseColor(color);
	}

	/**
	 * The destination and type are stored in fields before posting, so a second call before the
	 * handler runs overwrites them.
	 */
	@JavascriptInterface
	public void navigation(double lng, double lat, String type) {
		cLat = lat;
		cLng = lng;
		navigationType = type;
		handler.sendEmptyMessage(NAVIGATION_HANDLER);
	}

	@JavascriptInterface
	public void get_home_url(String callBackWithOneParameter) {
		this.callBackWithOneParameter = callBackWithOneParameter;
		handler.sendEmptyMessage(GET_HOME_URL);
	}

	@JavascriptInterface
	public void sendsms(String phone, String content) {
		Message m = new Message();
		SmsModel s = new SmsModel();
		s.setContent(content);
		s.setPhone(phone);
		m.obj = s;
		m.what = SENDSMS_HANDLER;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void getlocation(String callBackForLocation) {
		this.callBackForLocation = callBackForLocation;
		handler.sendEmptyMessage(GETLOCATIONHANDLER);
	}

	/**
	 * Shows the no-data panel when DYApp.isNetworkConnected() is false; it never hides it.
	 */
	private void checkNetWork() {
		if (!DYApp.isNetworkConnected()) {
			li_no_data.setVisibility(View.VISIBLE);
		}
	}

	@JavascriptInterface
	public void voicetip(String url, int times) {
		setUpTimes = times;
		playTimes = 1;
		Message m = new Message();
		m.obj = url;
		m.what = VOICETIP_HANDLER;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void voicetip_stop() {
		handler.sendEmptyMessage(VOICETIPSTOP);
	}

	/**
	 * Posts the same stop message as voicetip_stop.
	 */
	@JavascriptInterface
	public void apppush_close() {
		handler.sendEmptyMessage(VOICETIPSTOP);
	}

	@JavascriptInterface
	public void judgeappexist(String name, String callBack) {
		IsExitAppModel i = new IsExitAppModel();
		i.setCallBack(callBack);
		i.setName(name);
		Message m = new Message();
		m.obj = i;
		m.what = JUDGEAPPEXIST;
		handler.sendMessage(m);
	}
	
	/**
	 * Does nothing while DYApp.ISCANSHOWCUSTOMERS is false. Lines in text are separated by <br/>.
	 */
	@JavascriptInterface
	public void custom_display_work(String text,String url) {
		if(!DYApp.ISCANSHOWCUSTOMERS){
			return;
		}
		DYJModel d = new DYJModel();
		d.setContent(text);
		d.setUrl(url);
		Message m = new Message();
		m.obj = d;
		m.what = CUSTOMERSHOWIMG;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void printer_work(String text,String url) {
		DYJModel d = new DYJModel();
		d.setContent(text);
		d.setUrl(url);
		Message m = new Message();
		m.obj = d;
		m.what = PRINTER_WORK;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void get_printer(String callBack) {
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GETPRINTER);
	}
	
	@JavascriptInterface
	public void cut_page() {
		handler.sendEmptyMessage(CUT_PAGE);
	}
	
	@JavascriptInterface
	public void feed_page() {
		handler.sendEmptyMessage(FEED_PAGE);
	}
	
	@JavascriptInterface
	public void get_custom_display(String callBack) {
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GETCUSTOMDISPLAY);
	}

	@JavascriptInterface
	public void createwebview(String url) {
		Message m = new Message();
		m.obj = url;
		m.what = OPENEWEBVIEW;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void getnetwork(String callBackWithOneParameter) {
		this.callBackWithOneParameter = callBackWithOneParameter;
		handler.sendEmptyMessage(GETNETWORK);
	}

	@JavascriptInterface
	public void closewebview(String value) {
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("1")) {
				handler.sendEmptyMessage(ASYWEBVIEW);
			} else {
				handler.sendEmptyMessage(CLOSEWEBVIEW);
			}
		}
	}

	/**
	 * Upload endpoint set by either uploadpic overload and read by beginUpload.
	 */
	private String loadImgUrl;

	/**
	 * Divides the requested size by one integer factor: the longer side over 200, at least 1.
	 * Width 800 and height 400 give scale 4 and a 200x100 crop; 1000x1000 gives 200x200. crop()
	 * only looks at whether the result is square.
	 */
	@JavascriptInterface
	public void uploadpic(String callBack, int width, int hight,
			String loadUrl, String callBackForImg) {
		this.loadImgUrl = loadUrl;
		int scale = 1;
		if (hight > width) {
			scale = Math.max(hight / 200, 1);
		} else {
			scale = Math.max(width / 200, 1);
		}
		cropHeight = hight / scale;
		cropWidth = width / scale;
		selectImage2();
		// Stored after the sheet is shown; it is read only later, by the LOADIMG message that
		// onUploadDone posts.
		callBackWithOneParameter = callBackForImg;
	}

	@JavascriptInterface
	public void uploadpic(int type, String loadUrl, String callBackForImg) {
		this.loadImgUrl = loadUrl;
		if (type == 1) {
			cropHeight = 600;
			cropWidth = 600;
		} else {
			cropHeight = 500;
			cropWidth = 900;
		}
		selectImage2();
		callBackWithOneParameter = callBackForImg;
	}

	/**
	 * Fixed file for the cropper's output; crop() deletes it first, so each crop replaces the
	 * last.
	 */
	private String cropImgPath = Environment.getExternalStorageDirectory().getPath()+"/crop.png";
	private int cropHeight;
	private int cropWidth;

	/**
	 * Sheet for the uploadpic flow. It is cancelable, the camera goes through the runtime
	 * permission check, and cancel answers nothing because no WebView callback is waiting.
	 */
	public void selectImage2() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle); // 设置窗口弹出动画
		window.setGravity(Gravity.BOTTOM);
		LinearLayout camer = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout picture = (LinearLayout) window
				.findViewById(R.id.xiangce);
		LinearLayout cancel = (LinearLayout) window.findViewById(R.id.quxiao);
		camer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				verifyIfRequestPermissionForCAMERA();
			}
		});
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				chosePic();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * On M and later, a missing CAMERA permission starts a request under REQ_CAMERA, which
	 * continues in onRequestPermissionsResult; otherwise the camera opens straight away.
	 */
	private void verifyIfRequestPermissionForCAMERA() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA }, REQ_CAMERA);
			} else {
				openCarcme();
			}
		} else {
			openCarcme();
		}
	}

	private static final int PHOTO_REQUEST_CUT = 30;// 结果

	/**
	 * Sends the image to a system crop activity through the com.android.camera.action.CROP action,
	 * granting read and write access to the URI. Non-square requests get ratio 900:500 and output
	 * 600x333, since 600*500/900 truncates to 333. The JPEG goes to cropImgPath instead of the
	 * intent, and the result arrives under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		File f = new File(cropImgPath);
		if (f.exists()) {
			f.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		if (cropWidth == cropHeight) {
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 900);
			intent.putExtra("aspectY", 900);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
		} else {
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 900);
			intent.putExtra("aspectY", 500);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 333);
		}
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropImgPath)));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	/**
	 * Expects a body shaped like {result:{title, url:{image}}}. The progress dialog is hidden
	 * first. A missing result or url object, an empty image or invalid JSON ends quietly without
	 * answering the page; otherwise the answer goes through handler as LOADIMG.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		hideProgressDialog();
		try {
			JSONObject contentJO = new JSONObject(message);
			JSONObject jo = contentJO.optJSONObject("result");
			if (jo == null)
				return;
			JSONObject url = jo.optJSONObject("url");
			String title = jo.optString("title");
			if (url == null)
				return;
			String imgUrl = url.optString("image");
			if (!TextUtils.isEmpty(imgUrl)) {
				Message m = new Message();
				NewTitleModel titleModel = new NewTitleModel();
				titleModel.image = imgUrl;
				titleModel.title = title;
				m.obj = titleModel;
				m.what = LOADIMG;
				handler.sendMessage(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores fixes without a location description. The first fix with one stops the client and
	 * publishes city, coordinates and the description, with the words for at and nearby removed,
	 * to DYApp globals that GETLOCATIONHANDLER reads.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String describe = location.getLocationDescribe();
			if (!TextUtils.isEmpty(describe)) {
				locationClient.stop();
				DYApp.cityName = location.getCity();
				DYApp.gLat = location.getLatitude();
				DYApp.gLng = location.getLongitude();
				describe = describe.replaceAll("在", "");
				describe = describe.replaceAll("附近", "");
				DYApp.locateName = describe;
			}
		}
	}

	LocationClient locationClient;
	BDLocationListener myListener = new MyLocationListener();

	/**
	 * Sets up the location client for high accuracy with GPS, address, description and POI list,
	 * bd09ll coordinates and a 5000 ms request interval, then starts it. MyLocationListener stops
	 * it after the first described fix.
	 */
	private void initLocation() {
		locationClient = new com.baidu.location.LocationClient(this);
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setAddrType("all");
		option.disableCache(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(5000);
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

	@Override
	public void onPause() {
		// Any open progress dialog, such as the upload one, is hidden when the activity pauses.
		hideProgressDialog();
		super.onPause();
	}

	/**
	 * 清除缓存
	 */
	private void clearWebViewCache() {
		// Cookies, the HTTP cache and the two WebView database files go first, inside one try, so
		// a failure there still lets the folder deletion below run.
		try {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
			mWebView.clearCache(true);
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Then the app-private web cache folders are deleted recursively when they exist.
		File file = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		File file2 = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		if (file2.exists()) {
			deleteFile(file2);
		}
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * Deletes depth first: a folder's children go before the folder itself, because File.delete
	 * cannot remove a folder that still has entries.
	 */
	public void deleteFile(File file) {

		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	/**
	 * No active network gives null and Wi-Fi gives wifi; mobile subtypes map to 2g, 3g or 4g.
	 * Other network types and unlisted subtypes leave wifiType unchanged. The value is both
	 * returned and kept for GETNETWORK.
	 */
	public String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			wifiType = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			wifiType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				wifiType = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				wifiType = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {// LTE是3g到4g的过渡，是3.9G的全球标准
				wifiType = "4g";
			}
		}
		return wifiType;
	}

	/**
	 * Loads the image with Glide and shrinks it until the width is at most 305 pixels, each pass
	 * scaling both axes by Utils.divide(300D, width). An image already that narrow is printed as
	 * loaded, through aidlUtils, which exists only after the device service connected.
	 */
	private void printerImageN910(String url) {
		Glide.with(this)
		.load(url)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int newWidth = resource.getWidth();
				int newHeight = resource.getHeight();
				Bitmap bitmap = null;
				// The 5-pixel slack lets the loop end when rounding leaves the width just above
				// 300.
				while (newWidth - 5 > 300) {
					float scale = Utils.divide(300D, newWidth);
					Matrix matrix = new android.graphics.Matrix();
					matrix.setScale(scale, scale);
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth,
								newHeight, matrix, true);
					} else {
						bitmap = Bitmap.createBitmap(resource, 0, 0, newWidth,
								newHeight, matrix, true);
					}
					newWidth = bitmap.getWidth();
					newHeight = bitmap.getHeight();
				}
				aidlUtils.printerImg(bitmap == null ? resource : bitmap);
			}
		});
	}
	
	/**
	 * Sends the text page one chunk at a time through AidlUtil, only while app.isAidl() is true;
	 * exceptions are only logged.
	 */
	private void printerVN(String content, boolean isPrintLine) {
		try {
			if(app.isAidl()){
				List<byte[]> list = getSamplePageVN(content, isPrintLine);
				if (list != null && list.size() >= 1) {
					for (byte[] data : list) {
						sendData(data);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void sendData(byte[] data) {
		if (app.isAidl()) {
			AidlUtil.getInstance().sendRawData(data);
		}
	}
	
	/**
	 * Same shrink-to-305 loop as printerImageN910, then AidlUtil.printBitmap when app.isAidl() is
	 * true.
	 */
	private void printerImageVN(String url) {
		Glide.with(this)
		.load(url)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int newWidth = resource.getWidth();
				int newHeight = resource.getHeight();
				Bitmap bitmap = null;
				while (newWidth - 5 > 300) {
					float scale = Utils.divide(300D, newWidth);
					Matrix matrix = new android.graphics.Matrix();
					matrix.setScale(scale, scale);
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth,
								newHeight, matrix, true);
					} else {
						bitmap = Bitmap.createBitmap(resource, 0, 0, newWidth,
								newHeight, matrix, true);
					}
					newWidth = bitmap.getWidth();
					newHeight = bitmap.getHeight();
				}
				if(app.isAidl()){
					AidlUtil.getInstance().printBitmap(bitmap == null ? resource : bitmap);
				}
			}
		});
	}

	/**
	 * Writes each chunk of getSamplePage to the local Printer stream. Readiness is checked before
	 * writing, stopping with a dialog, and checked again after, only to warn. An exception becomes
	 * a toast, and finally closes the printer on every path.
	 */
	private void printer(String content, boolean isPrintLine) {
		List<byte[]> list = getSamplePage(content, isPrintLine);
		if (list == null || list.size() < 1) {
			return;
		}
		Printer printer = null;
		try {
			printer = Printer.newInstance();
			if (!printer.ready()) {
				showMsg("错误", "打印机未准备就绪!", false);
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				printer.getOutputStream().write(list.get(i));
			}
			if (!printer.ready()) {
				showMsg("错误", "打印机未准备就绪!", false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(this, "错误 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			if (printer != null) {
				printer.close();
			}
		}
	}

	/**
	 * Splits on <br/> and emits the init bytes, then each line as gb2312 bytes followed by a
	 * newline: A<br/>B gives init, A, newline, B, newline. isPrintLine true ends with two
	 * newlines; false ends with six newlines and the cut bytes. If gb2312 is unsupported, only the
	 * init bytes and the ending remain.
	 */
	public static List<byte[]> getSamplePage(String text,boolean isPrintLine) {
		String [] strs = text.split("<br/>");
		List<String> list = new ArrayList<>();
		List<byte[]> mTextModels = new ArrayList<byte[]>();
		// 每行结尾添加的换行字符
		mTextModels.add(new byte[] { 0x1b, 0x40 });// 初始化指令
		try {
			for(String str:strs){
				mTextModels.add(str.getBytes("gb2312"));
				mTextModels.add("\n".getBytes());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(isPrintLine){
			mTextModels.add("\n\n".getBytes());
		}else{
			mTextModels.add("\n\n\n\n\n\n".getBytes());
			mTextModels.add(new byte[]{0x1D,0x56,0x00});//切页
		}
		return mTextModels;
	}

	/**
	 * Same line encoding as getSamplePage, with no trailing feed or cut.
	 */
	public static List<byte[]> getSamplePageVN(String text,boolean isPrintLine) {
		String [] strs = text.split("<br/>");
		List<String> list = new ArrayList<>();
		List<byte[]> mTextModels = new ArrayList<byte[]>();
		// 每行结尾添加的换行字符
		mTextModels.add(new byte[] { 0x1b, 0x40 });// 初始化指令
		try {
			for(String str:strs){
				mTextModels.add(str.getBytes("gb2312"));
				mTextModels.add("\n".getBytes());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mTextModels;
	}
	
	/**
	 * Empty text only clears the display. Otherwise the display is cleared and pieces 0 to 3 of
	 * the <br/> split go to rows 0 to 3 at column 0. Exceptions are printed, and the display is
	 * still closed.
	 */
	private void showCustomerContent(String text){
		CustomerDisplay display = null;
		if(TextUtils.isEmpty(text)){
			try {
				display = CustomerDisplay.newInstance();
				display.clear();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (display != null) {
					display.close();
				}
			}
			return;
		}
		String[] contentList = text.split("<br/>");
		int total = contentList.length;
		try {
			display = CustomerDisplay.newInstance();
			display.clear();
			for (int i = 0; i < 4; i++) {
				display.setCursorPos(i, 0);
				display.write(contentList[i]);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (display != null) {
				display.close();
			}
		}
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread; an UploadCompleteEvent starts
	 * the alert sound.
	 */
	public void onEventMainThread(UploadCompleteEvent event) {
		playMp3();
	}

	/**
	 * Runs on a new thread, so the synchronous prepare() stays off the main thread. A player
	 * already playing is left alone, and an idle one is released and rebuilt. With times 3, the
	 * first start is play 1, the next two completions restart it, and the third completion
	 * releases it. Times 0 loops instead. Each start vibrates once with the pattern 100, 400, 100,
	 * 400 ms.
	 */
	private void playMp3() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					return;
				}
				if (mediaPlayer == null) {
					mediaPlayer = createLocalMp3();
				} else {
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = createLocalMp3();
				}
				if (mediaPlayer == null) {
					return;
				}
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (setUpTimes == 0)
							return;
						try {
							if (playTimes < setUpTimes) {
								mediaPlayer.start();
								playTimes++;
							} else {
								mp.release();
								mediaPlayer = null;
							}
						} catch (Exception e) {
							mp.release();
							mediaPlayer = null;
							e.printStackTrace();
						}
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false makes MediaPlayer go on to call the completion listener
						// after an error.
						return false;
					}
				});
				try {
					mediaPlayer.prepare();
					mediaPlayer.start();
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 100, 400, 100, 400 }, -1);
					if (setUpTimes == 0) {
						mediaPlayer.setLooping(true);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 创建播放本地提示音文件的播放器，失败时返回null
	 */
	public MediaPlayer createLocalMp3() {
		MediaPlayer m = new MediaPlayer();
		// The same /update/four.mp3 path that VOICETIP_HANDLER checks and downloads to; the player
		// is returned unprepared.
		String file = Environment.getExternalStorageDirectory() + "/update"+ "/" + "four.mp3";
		try {
			m.setDataSource(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return m;
	}

	/**
	 * Asks DownLoadIntentService to fetch the file, passing the current setUpTimes as
	 * voice_second.
	 */
	private void startDownMp3File(String loadUrl) {
		Intent it_update1 = new Intent(SonWebViewActivityA.this, DownLoadIntentService.class);
		it_update1.putExtra("loadUrl", loadUrl);
		it_update1.putExtra("voice_second", setUpTimes);
		startService(it_update1);
	}

	/**
	 * Builds a full-screen popup with one row for each map package that isInstallByread reports,
	 * or shows a toast and returns when there is none. A touch released outside the inner R.id.li
	 * box dismisses it. The listener consumes every touch.
	 */
	private void chooseNavMap(){
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		boolean isBd = false;
		boolean isGd = false;
		boolean isTx = false;
		final View view = inflater.inflate(R.layout.baidu_popupwindow2, null);
		li_choosemap = (LinearLayout) view.findViewById(R.id.li_choosemap);
		if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
			isBd = true;
			li_choosemap.addView(getMapChoiceView(R.drawable.bddt, "百度地图",
					1));
		}
		if (DYApp.isInstallByread("com.autonavi.minimap")) {
			isGd = true;
			li_choosemap.addView(getMapChoiceView(R.drawable.gddt, "高德地图",
					2));
		}
		if (DYApp.isInstallByread("com.tencent.map")) {
			isTx = true;
			li_choosemap.addView(getMapChoiceView(R.drawable.txdt, "腾讯地图",
					3));
		}
		if (!isBd && !isGd && !isTx) {
			Toast.makeText(SonWebViewActivityA.this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
			return;
		}
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(top_backs, Gravity.CENTER, 0, 0);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(R.id.li).getTop();
				int bottom = view.findViewById(R.id.li).getBottom();
				int left = view.findViewById(R.id.li).getLeft();
				int right = view.findViewById(R.id.li).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom || x < left || x > right) {
						dismissPopup();
					}
				}
				return true;
			}
		});
	}
	
	// 动态添加地图选择view
	@SuppressLint("NewApi")
	private View getMapChoiceView(int id, String title, final int type) {
		View view = inflater.inflate(R.layout.choosemap, null);
		((TextView) view.findViewById(R.id.name)).setText(title);
		((ImageView) view.findViewById(R.id.mapIcon))
				.setBackground(getResources().getDrawable(id));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (type == 1) {
					try {
						if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
							Intent intent = Intent
									.getIntent("intent://map/direction?"
											+ "destination=" + "latlng:" + cLat
											+ "," + cLng + "|name:"
											+ "目的地&mode=driving&src=ExampleCMS|o2o管理系统"
											+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent); // 启动调用
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					if (DYApp.isInstallByread("com.autonavi.minimap")) {
						showProgressDialog("正在打开地图...", true);
						getGpsLocation(cLat, cLng, 1);
					}
				} else {
					if (DYApp.isInstallByread("com.tencent.map")) {
						showProgressDialog("正在打开地图...", true);
						getGpsLocation(cLat, cLng, 2);
					}
				}
			}
		});
		return view;
	}
	
	private void dismissPopup() {
		popupWindow.dismiss();
	}
	
	/**
	 * Returns 0 for null or unparseable input instead of throwing.
	 */
	public double stringToDouble(String str) {
		double i = 0;
		try {
			i = Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * 
	 * @param lat
	 * @param lng
	 * @param clientType 1：高德地图  2：腾讯地图
	 */
	public void getGpsLocation(final double lat,
			final double lng, final int clientType) {
		// Cancels any pending conversion tagged TAG first, so only the newest request answers.
		DYApp.getHttpQueue().cancelAll(
				TAG);
		// Success goes to callBack; a network error goes to error(), which uses the unconverted
		// coordinates.
		StringRequest sRequest = new StringRequest(
				Request.Method.POST, UrlUtil
						.locationChange(), new Response.Listener<String>() {

					@Override
					public void onResponse(
							String response) {
						callBack(response,
								clientType);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						error(clientType);
					}
				}) {
			// Sent as POST form fields, with lng and lat converted to strings by concatenation.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", DYApp.deviceUuid);
				map.put("app_type", "2");
				map.put("baidu_lng", "" + lng);
				map.put("baidu_lat", "" + lat);
				return map;
			}
		};
		sRequest.setTag(TAG);
		DYApp.getHttpQueue().add(sRequest);
	}
	
	/**
	 * Success needs a non-null model, errorCode 0 and errorMsg exactly success. The converted lat
	 * and lng then build a route URI for client type 1, or for type 2 a route that starts from
	 * DYApp.gLat and gLng. Anything else falls back to error().
	 */
	private void callBack(String response, int clientType) {
		LocateChangeContentModel model = DYApp.gson.fromJson(
				response,
				LocateChangeContentModel.class);
		if (model != null
				&& model.getErrorCode() == 0
				&& model.getErrorMsg().equals(
						"success")) {
			LocateChangeResultModel result = model
					.getResult();
			String slat = result.getLat();
			String slng = result.getLng();
			if (clientType == 1) {
				try {
					Intent intent1 = Intent
							.getIntent("androidamap://route?sourceApplication=softname&" + "dlat="
									+ slat + "&dlon="
									+ slng
									+ "&dname=目的地&dev=0&m=0&t=2");
					startActivity(intent1);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Intent intent1 = Intent
							.getIntent("qqmap://map/routeplan?type=drive&" + "from=我的位置&fromcoord="
									+ DYApp.gLat
									+ ","
									+ DYApp.gLng
									+ "&to=目的地&tocoord="
									+ slat
									+ ","
									+ slng);
					startActivity(intent1);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		} else {
			error(clientType);
		}
	}
	
	/**
	 * 经纬度转换失败
	 */
	private void error(int clientType) {
		// Opens the same routes as callBack, but with the unconverted cLat and cLng as the
		// destination.
		if (clientType == 1) {
			try {
				Intent intent1 = Intent
						.getIntent("androidamap://route?sourceApplication=softname&" + "dlat="
								+ cLat + "&dlon="
								+ cLng
								+ "&dname=目的地&dev=0&m=0&t=2");
				startActivity(intent1);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Intent intent1 = Intent
						.getIntent("qqmap://map/routeplan?type=drive&" + "from=我的位置&fromcoord="
								+ DYApp.gLat + ","
								+ DYApp.gLng
								+ "&to=目的地&tocoord="
								+ cLat + ","
								+ cLng);
				startActivity(intent1);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shrinks the loaded image until it is at most 150 pixels wide, keeping its proportions. It
	 * then converts it with bitmapToBytes and sends it to the customer display; display failures
	 * are only logged.
	 */
	public void displayImage(String path) {
		Glide.with(this)
		.load(path)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int newWidth = resource.getWidth();
				int newHeight = resource.getHeight();
				Bitmap bitmap = null;
				while (newWidth > 150) {
					float scale = Utils.divide(150D, newWidth);
					Matrix matrix = new Matrix();
					matrix.setScale(scale, scale);
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight, matrix, true);
					} else {
						bitmap = Bitmap.createBitmap(resource, 0, 0, newWidth, newHeight, matrix, true);
					}
					newWidth = bitmap.getWidth();
					newHeight = bitmap.getHeight();
				}
				// 图片无需缩放时直接使用原图；原图归 Glide 缓存所有，不回收
				if (bitmap == null) {
					bitmap = resource;
				}
				byte[] bytes = bitmapToBytes(bitmap);
				try {
					CustomerDisplay.newInstance().displayImage(bytes);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 将图片居中绘制到320x240画布，并转换为每像素1位的黑白点阵
	private byte[] bitmapToBytes(Bitmap bitmap) {  
		    int bmpWidth=bitmap.getWidth();  
		    int bmpHeight=bitmap.getHeight();  
		    // Centering offsets: a 150x100 image gets left 85 and top 70.
		    int left=(320-bmpWidth)/2;  
		    int top=(240-bmpHeight)/2;
		    Bitmap bm=Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);  
		    Canvas cv=new Canvas(bm);  
		    Paint p=new Paint();  
		    cv.drawBitmap(bitmap, new Rect(0, 0, bmpWidth, bmpHeight), new Rect(left, top, left+bmpWidth, top+bmpHeight), p);  
		    int pixel;  
		    // 320*240 pixels at one bit each is 9600 bytes, 40 bytes per row.
		    byte[] data=new byte[9600];  
		    for(int j=0;j<240;j++){  
		        for(int i=0;i<320;i++){  
		            pixel=bm.getPixel(i, j);  
		            // Only pixels exactly equal to opaque black set a bit; grey, coloured and
		            // transparent pixels stay 0. The leftmost pixel of a byte is its high bit: i
		            // 10, j 2 sets bit 0x20 of byte 81.
		            if(pixel==Color.BLACK){  
		                int pos=j*(320/8)+i/8;  
		                data[pos]|=0x80>>(i%8);  
		            }  
		        }  
		    }  
		    return data;  
		}

	private boolean mTerminated = false;
	/**
	 * mTerminated is one field, so the most recent showMsg decides whether OK on any open dialog
	 * finishes the activity. printer() passes false, so its dialogs only inform.
	 */
	private void showMsg(String title, String msg, boolean terminate) {  
        mTerminated = terminate;  
        DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {  
            @Override
            public void onClick(DialogInterface dialog, int id) {  
                if (mTerminated) {  
                    finish();  
                }  
            }  
        };  
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定",  
                clicker).show();  
    } 
	/**
	 * Holds the device service binding made by GETPRINTER. On connect it wraps the binder in
	 * AidlUtils, opens the printer and shows a toast when its state is non-zero. On disconnect
	 * only aidlDeviceService is cleared; aidlUtils stays.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {  

        @Override  
        public void onServiceDisconnected(ComponentName name) {  
            Log.d(TAG, "unbind device service");  
            aidlDeviceService = null;  
        }  

        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
            Log.d(TAG, "bind device service");  
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
            aidlUtils = new AidlUtils(aidlDeviceService);
            try {
				aidlUtils.getPrinter();
				if(aidlUtils.getPrinterState()!=0){
					Toast("初始化打印机失败！");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }  
    };  
    private AidlUtils aidlUtils;
    private AidlDeviceService aidlDeviceService = null;
    
    /**
     * Needs the aidlUtils built in serviceConnection; remote failures are only logged.
     */
    private void printerN910(String content,boolean isPrintLine){
    	try {
    		aidlUtils.printer(content, isPrintLine);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
	
	/**
	 * Pending handler messages are removed, so queued bridge work does not run after destroy.
	 * unbindService runs only when aidlUtils exists, that is once the device service has
	 * connected.
	 */
	@Override
	public void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
		AppManager.getAppManager().finishActivity(SonWebViewActivityA.class);
		if(aidlUtils!=null){
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * The title bar back arrow only steps back in history and never closes the page, unlike the
	 * hardware back key. Refresh needs a network and a saved reloadUrl, and loads it here unless
	 * leaveIfForeign returns true.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.btn_refresh:
			if(DYApp.isNetworkConnected()){
				if(TextUtils.isEmpty(reloadUrl)){
					Toast("刷新失败");
				}else{
					if(mWebView!=null && !WebMainActivity.leaveIfForeign(this, reloadUrl)){
						mWebView.loadUrl(reloadUrl);
					}
				}
			}else{
				Toast("网络未连接");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forwards the push's title, message, URL and voice_second to the page's apppush_open, but
	 * only while activtyIndex is 3, the value onResume sets.
	 */
	public void onEventMainThread(JumpNewPageEventNew3 event) {
		if(DYApp.activtyIndex==3){
			mWebView.loadUrl("javascript:apppush_open('"+event.getTitle()+"','"+event.getMsg()+"','"+event.getUrl()+"','"+event.getVoice_second()+"')");
		}
    }
	
	/**
	 * Shrinks until the width is at most 205, then prints it centered through EscposPrinter,
	 * followed by six line feeds and a cut. finally closes the printer even when printing fails.
	 */
	private void printerImage(final String path) {
		Glide.with(this)
		.load(path)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int newWidth = resource.getWidth();
				int newHeight = resource.getHeight();
				Bitmap bitmap = null;
				while (newWidth - 5 > 200) {
					float scale = Utils.divide(200D, newWidth);
					Matrix matrix = new android.graphics.Matrix();
					matrix.setScale(scale, scale);
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth,
								newHeight, matrix, true);
					} else {
						bitmap = Bitmap.createBitmap(resource, 0, 0, newWidth,
								newHeight, matrix, true);
					}
					newWidth = bitmap.getWidth();
					newHeight = bitmap.getHeight();
				}
				EscposPrinter printer = null;
				try {
					printer = new EscposPrinter();
					printer.init();
					printer.selectAlignment(EscposPrinter.ALIGNMENT.CENTER);
					printer.printImage(bitmap == null ? resource : bitmap);
					printer.feedLine(6);
					printer.cutPaper();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (printer != null) {
						printer.close();
					}
				}
			}
		});
	}

}
