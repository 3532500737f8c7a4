/*
 * Shows a destination passed in as the "model" PointModel extra on a Baidu map and hands it to an
 * installed navigation app. ininlayout centres and marks the point and starts a location client.
 * MyLocationListenner stores each device fix in cLat/cLng. The point is also posted to
 * UrlUtil.locationChange, and callBack replaces newLat/newLng with the coordinates in a successful
 * reply. Tapping location_aim launches the app named by the model's type, or, when the type is
 * empty, opens a popup built by chooseNavMap and getMapChoiceView that lists each installed app.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.LocateChangeContentModel;
import com.garretor.shopassistant.center.model.LocateChangeResultModel;
import com.garretor.shopassistant.center.model.PointModel;
import com.garretor.shopassistant.center.util.UrlUtil;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebOpenMapActivity extends WebBaseActivity implements View.OnClickListener {
	/**
	 * Tags this screen's requests in the shared Volley queue so getGpsLocation and onDestroy can
	 * cancel them.
	 */
	private static final String TAG = "LOCTIONCH333";
	private double cLat;
	private double cLng;
	/**
	 * Start as the model's coordinates in text form and are replaced only by a successful
	 * callBack; the "gaode" and "qqmap" launches read them at tap time.
	 */
	private String newLat;
	private String newLng;
	private PointModel model;
    private BaiduMap mBaiduMap;
    private LayoutInflater inflater;
    private BitmapDescriptor bitmap;
    PopupWindow popupWindow;
    private LinearLayout li_choosemap;
    private String navigationType;
    /**
     * Copies of chooseNavMap's arguments, read later by the popup rows' click handlers.
     */
    private String _lng;
	private String _lat;
	private String _sjName;
	LocationClient mLocClient;
	private MapView mMapView = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Stays false until location_from is tapped, so earlier fixes update the location layer
	 * without moving the camera.
	 */
	boolean isFirstLoc = false;// 是否首次定位

	@Override
	public int getConentLayout() {
		return R.layout.activity_openmap_web;
	}
	@Override
	public void ininlayout() {
		findViewById(R.id.top_backs).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
		/*添加覆盖物*/
		bitmap=BitmapDescriptorFactory.fromResource(R.drawable.locate);
		// The starting intent must carry a PointModel under "model"; every later step and both
		// launch paths read it.
		model = (PointModel) getIntent().getSerializableExtra("model");
		navigationType = model.getType();
		LatLng point  = new LatLng(model.getLat(), model.getLng());
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(point).zoom(16.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		MarkerOptions option = new MarkerOptions()
		.zIndex(1)
		.position(point)
		.icon(bitmap);
		mBaiduMap.addOverlay(option);
	    /*定位的代码*/
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);// 打开gps
		locationOption.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 5000 ms, but the listener stops the client after each fix, so each
		// start yields in effect one update.
		locationOption.setScanSpan(5000);
		mLocClient.setLocOption(locationOption);
		mLocClient.start();
		findViewById(R.id.location_aim).setOnClickListener(this);
		findViewById(R.id.location_from).setOnClickListener(this);
		// Plain double-to-text conversion, e.g. a latitude of 39.9 becomes "39.9"; these remain
		// the launch targets if the server never replies.
		newLat = model.getLat()+"";
		newLng = model.getLng()+"";
		// Asynchronous; a tap on location_aim before the reply arrives uses the values set just
		// above.
		getGpsLocation(model.getLat(),model.getLng());

		if (!TextUtils.isEmpty(model.getTitle())){
			((TextView)findViewById(R.id.title)).setText(model.getTitle());
		}else{
			((TextView)findViewById(R.id.title)).setText("查看地图");
		}
	}
	public void getGpsLocation(double lat,double lng){
		// Cancels any earlier request still pending under TAG, so only the latest reply reaches
		// callBack.
		DYApp.getHttpQueue().cancelAll(TAG);
		StringRequest request = new StringRequest(Request.Method.POST, UrlUtil.locationChange(), new Response.Listener<String>() {
					@Override
					public void onResponse(String jsons) {
						callBack(jsons);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
					// 设置post请求参数
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// Sends the point as baidu_lat/baidu_lng strings together with the device
						// id and app_type "2".
						params.put("Device-Id", DYApp.deviceUuid);
						params.put("app_type", "2");
						params.put("baidu_lng",lng+"");
						params.put("baidu_lat",lat+"");
						return params;
					}
				};
		// 将当前接口请求加入请求队列
		request.setTag(TAG);
		DYApp.getHttpQueue().add(request);
	}

	private void callBack(String json){
		LocateChangeContentModel model = DYApp.gson.fromJson(json, LocateChangeContentModel.class);
		if (model!=null){
			int errorCode= model.getErrorCode();
			String errorMsg= model.getErrorMsg();
			// Only errorCode 0 together with errorMsg "success" replaces the coordinates; any
			// other reply keeps the previous values.
			if (errorCode==0&&errorMsg.equals("success")){
				LocateChangeResultModel resultModel = model.getResult();
				newLat = resultModel.getLat();
				newLng = resultModel.getLng();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_aim:
			// Created lazily here; chooseNavMap and getMapChoiceView use it and rely on this running
			// first.
			if (inflater==null)
			{inflater = LayoutInflater.from(this);}
			// An empty type opens the chooser popup; "baidu", "gaode" and "qqmap" launch that app
			// directly if installed; any other type, or a missing app, does nothing.
			if (TextUtils.isEmpty(navigationType)){
				chooseNavMap("" + model.getLng(), "" + model.getLat(), "目的地");
			}else {
				if (navigationType.equals("baidu")){
	 				if (DYApp.isInstallByread("com.baidu.BaiduMap")){
						try {
							// The "baidu" branch uses the model's original coordinates, not
							// newLat/newLng.
							Intent intent = Intent.getIntent("intent://map/direction?destination=latlng:"
									+model.getLat()+","+model.getLng()+"|name:"+"目的地"+ // 终点

									"&mode=driving"+ // 导航路线方式
									"&src=DemoApp|示例系统"+
									"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent); // 调用路线导航app
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
	 				}
	 		  }else if (navigationType.equals("gaode")){
					if (DYApp.isInstallByread("com.autonavi.minimap")){
							try {
								Intent intent = Intent.getIntent("androidamap://route?sourceApplication=softname" +
										"&dlat="+newLat+
										"&dlon="+newLng+
										"&dname="+"目的地"+
										"&dev=0&m=0&t=2");
							startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}

				}else if (navigationType.equals("qqmap")){
					if (DYApp.isInstallByread("com.tencent.map")){
						try {
							// The start point here comes from DYApp.gLat/gLng, not from this
							// screen's own fix in cLat/cLng.
							Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive"+
									"&from="+"我的位置"+
									"&fromcoord="+DYApp.gLat+","+DYApp.gLng+
									"&to="+"目的地"+
									"&tocoord="+newLat+","+newLng);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.location_from:
			// Set before the client restarts so that the next fix recentres the camera once.
			isFirstLoc = true;
			mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING ;
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
			// Needed because the listener stopped the client after its last fix.
			mLocClient.start();
			break;
		case R.id.top_backs:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 *  选择导航地图
	 * @param lng
	 * @param lat
	 */
	private void chooseNavMap(String lng, String lat, String sjName) {
		_lng=lng;
		_lat=lat;
		_sjName=sjName;
		boolean isChecked=false;
		// Depends on inflater, which is set only in the location_aim branch of onClick.
		View contentView = inflater.inflate(R.layout.baidu_popupwindow2,null);
		 li_choosemap=(LinearLayout)contentView.findViewById(R.id.li_choosemap);
		 if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
			 // Type 1 is Baidu, 2 is Gaode, and any other value takes the Tencent branch in
			 // getMapChoiceView.
			 li_choosemap.addView(getMapChoiceView(R.drawable.bddt, "百度地图", 1));
			 isChecked = true;
		}
		 if(DYApp.isInstallByread("com.autonavi.minimap")) {
			 li_choosemap.addView(getMapChoiceView(R.drawable.gddt, "高德地图", 2));
			 isChecked = true;
		 }
		 if (DYApp.isInstallByread("com.tencent.map")){
		 		li_choosemap.addView(getMapChoiceView(R.drawable.txdt, "腾讯地图", 3));
		 		isChecked = true;
		 }
        // With none of the three apps installed, only a toast appears and the inflated view is
        // dropped.
        if (!isChecked) {
			Toast.makeText(this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
			return;
		}
         // Full-screen and focusable; the touch listener below handles dismissal when the dim area
         // outside the li panel is tapped.
         popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
       popupWindow.setFocusable(true);
       popupWindow.setOutsideTouchable(true);
       ColorDrawable dw2 = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw2);
		//更改弹出效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
       popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
       contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击弹出框外部区域时关闭
				 int top = contentView.findViewById(R.id.li).getTop();
				 int bottom = contentView.findViewById(R.id.li).getBottom();
				 int left = contentView.findViewById(R.id.li).getLeft();
				 int right = contentView.findViewById(R.id.li).getRight();
			        int y=(int) event.getY();
			        int x=(int) event.getX();
			        if(event.getAction()==MotionEvent.ACTION_UP){

			            // Example: if li spans y 800 to 1200, an ACTION_UP at y 300 dismisses the
			            // popup. The listener returns true, so it consumes every touch that
			            // reaches contentView.
			            if(y<top || y>bottom ||x<left ||x>right){
			               dismissPopup();
			            }
			        }                
			        return true;
			}
		});
		
	}
    private void dismissPopup(){
		// popupWindow is assigned in chooseNavMap before any handler that calls this can fire.
		popupWindow.dismiss();

	}
	
	@SuppressLint("NewApi")
	private View getMapChoiceView(int iconId, String mapName, final int  type) {
		View view = inflater.inflate(R.layout.choosemap, null);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setText(mapName);
		ImageView map_icon=(ImageView)view.findViewById(R.id.mapIcon);
		map_icon.setBackground(getResources().getDrawable(iconId));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the chooser before the navigation app is started.
				popupWindow.dismiss();
				if (type==1) {
			 		try {
						if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
							// Uses _lat/_lng, which hold the model's original coordinates passed
							// from onClick.
							Intent intent = Intent.getIntent("intent://map/direction?destination=latlng:"
									+_lat+","+_lng+"|name:"+"目的地"+ // 终点

									"&mode=driving"+ // 导航路线方式
									"&src=DemoApp|示例系统"+
									"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

							startActivity(intent); // 调用路线导航app
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}else if(type==2){
					if (DYApp.isInstallByread("com.autonavi.minimap")){
						try {
							Intent intent = Intent.getIntent("androidamap://route?sourceApplication=softname" +
									"&dlat="+newLat+
									"&dlon="+newLng+
									"&dname="+"目的地"+
									"&dev=0&m=0&t=2");

							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}

				}else {
					if (DYApp.isInstallByread("com.tencent.map")){
						try {
							// Starts from cLat/cLng, which are both 0.0 until the listener has
							// received a fix, and names the destination with _sjName.
							Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive"+
									"&from="+"我的位置"+
									"&fromcoord="+cLat+","+cLng+
									"&to="+_sjName+
									"&tocoord="+newLat+","+newLng);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		return view;
	}
	@Override
	public void onPause() {
		// Forwards the lifecycle to the map view before the base class pauses analytics and push.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
				// Cancels a pending request so callBack does not run after the screen is gone.
				DYApp.getHttpQueue().cancelAll(TAG);
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting this to null makes the listener ignore fixes that arrive after destruction.
		mMapView = null;
		super.onDestroy();
	}
	
	
	
	/**
	 * Turns each fix into the map's location layer data and, once after a location_from tap, moves
	 * the camera to it.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {			
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			cLat = location.getLatitude();
			cLng = location.getLongitude();
			// Stops after each fix; location_from starts the client again for a new fix.
			mLocClient.stop();
			// Direction is fixed at 100 degrees, and accuracy is taken from the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Clears the flag first, so later fixes do not recentre again until location_from is
			// tapped.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(16.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		}
	}
}
