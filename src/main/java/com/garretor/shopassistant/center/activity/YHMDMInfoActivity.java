/*
 * Shows the details of one order whose id arrives in the "order_id" extra. onCreate picks a title
 * from the isComeFomeDN flag and DYApp's store name fields, and then binds the text views.
 * doAction asks the ActionUtil singleton for the order and fills the views from the returned map,
 * hiding the loading overlay. A failed request only shows a toast and leaves the overlay visible.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.Map;

/**
 * 优惠买单订单详情
 *
 */
public class YHMDMInfoActivity extends Activity implements View.OnClickListener {
	private ImageView top_backs;
	private ActionUtil actionUtil;
	private TextView te_order_id;
	private TextView te_zongjia;
	private TextView te_nodiscountmoney;
	private TextView te_sf;
	private TextView te_mdsj;
	private TextView te_zflx;
	private TextView te_name;
	private TextView te_userid;
	private TextView te_phone;
    private RelativeLayout re_miaoshu;
    private TextView te_miaoshu;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yhmdinfo);
		// The loading overlay stays until the success callback hides re_loading.
		ProgressBar splashLoading = (ProgressBar) findViewById(R.id.splash_loading);
		splashLoading.setIndeterminateDrawable(new LoadingDrawable(
										getApplicationContext(),
										2,
										R.color.bg_mycenter_text_hl, R.color.pad_point2,
										200));
		title   =(TextView)findViewById(R.id.title);
		boolean isComeFomeDN = getIntent().getBooleanExtra("isComeFomeDN", false);
		if (isComeFomeDN){
			// Title example: with have_store_name "X", a non-isComeFomeDN order shows "X详情"; an
			// empty name falls back to the fixed text.
			if (!StringUtil.isEmpty(DYApp.have_store_name)){
				title.setText(DYApp.have_cash_name+"详情");
			}else{
				title.setText("店内收银订单详情");
			}
		}else{
			if (!StringUtil.isEmpty(DYApp.have_store_name)){
				title.setText(DYApp.have_store_name+"详情");
			}else{
				title.setText("优惠买单详情");
			}
		}

		top_backs   = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		// Passed to ActionUtil unchanged; it is null if the extra is missing.
		String order_id= getIntent().getStringExtra("order_id");
		 actionUtil = ActionUtil.getInstance();
		 te_order_id= (TextView) findViewById(R.id.te_order_id);
		te_zongjia= (TextView) findViewById(R.id.te_zongjia);
		 te_nodiscountmoney= (TextView) findViewById(R.id.te_nodiscountmoney);
		te_sf= (TextView) findViewById(R.id.te_sf);
		te_mdsj= (TextView) findViewById(R.id.te_mdsj);
		te_zflx= (TextView) findViewById(R.id.te_zflx);
		te_name= (TextView) findViewById(R.id.te_name);
		te_userid= (TextView) findViewById(R.id.te_userid);
		te_phone= (TextView) findViewById(R.id.te_phone);
		re_miaoshu= (RelativeLayout) findViewById(R.id.re_miaoshu);
		te_miaoshu= (TextView) findViewById(R.id.te_miaoshu);
		doAction(order_id,isComeFomeDN);
	}
	private void doAction(String order_id, boolean isComeFomeDN){
		// The listener is registered after the request is started, so this screen only sees the
		// result if ActionUtil reports it after setOtherMap returns.
		actionUtil.getYHMDInfo(order_id,isComeFomeDN);
		actionUtil.setOtherMap(new InterFaces.interOtherMap() {

			@Override
			public void sccess(Map<String, String> map) {
				// Each text view is filled from one key of the map; a missing key gives null,
				// which shows as empty text.
				findViewById(R.id.re_loading).setVisibility(View.GONE);
				te_userid.setText(map.get("uid"));
				te_phone.setText(map.get("phone"));
				te_name.setText(map.get("nickname"));
				te_zflx.setText(map.get("pay_type"));
				te_mdsj.setText(map.get("pay_time"));
				te_order_id.setText(map.get("order_id"));
				te_sf.setText(map.get("price"));
				te_zongjia.setText(map.get("total_price"));
				te_nodiscountmoney.setText(map.get("discount_price"));
				String desc=map.get("desc");
				// The description row is made visible only when desc is non-empty; otherwise it
				// keeps the layout's visibility.
				if (!StringUtil.isEmpty(desc)){
					re_miaoshu.setVisibility(View.VISIBLE);
					te_miaoshu.setText(desc);
				}
			}
			
			@Override
			public void faild() {
				// Uses the application context for the toast; the loading overlay is not hidden on
				// this path.
				Toast.makeText(getApplicationContext(), "获得数据失败，请查看网络连接是否正常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			finish();
			break;

		default:
			break;
		}
		
	}

}
