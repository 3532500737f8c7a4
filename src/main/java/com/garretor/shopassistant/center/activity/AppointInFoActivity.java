/*
 * Shows one appointment order whose id arrives in the "order_id" intent extra. doAction asks
 * ActionUtil for the order and fills the views from the returned map: an AppointInFoModel under
 * "now_order" and the detail list under "cue_list". The check, jiedan and querenxf clicks each
 * send a request through ActionUtil with a callback that reloads the screen through doAction on
 * success. A successful check sets isChanged, and both the back button and the back key then
 * finish with result code 100.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.AppointDetailAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.AppointInFoModel;
import com.garretor.shopassistant.center.model.PointModel;
import com.garretor.shopassistant.center.model.UserDefinedWriteModel;
import com.garretor.shopassistant.center.userdefineview.ListViewForScrollView;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AppointInFoActivity extends AllBaseActivity implements View.OnClickListener {

	private ImageView top_backs;
	private TextView title;
	private String order_id;
	private ListViewForScrollView listview;
	private AppointDetailAdapter adapter;
	private ActionUtil actionUtil;

	private TextView userid, username;
	private TextView userphone;
	private TextView yfdj, ddzj;
	private TextView ddbh, yysp;
	private TextView yysj, fksj, status1, status2;
	private TextView check;
	private TextView yzsj, xdsj;

	private TextView pt, pt2, pt3;

	private TextView czy;

	private RelativeLayout re_check;

	/**
	 * Copied from the loaded model. They stay 0 until a model arrives, and the list click needs
	 * both values to be positive.
	 */
	private double lat;
	private double longs;

	private static final int huise = Color.parseColor("#a2a2a2");
	private static final int hongse = Color.parseColor("#ff0000");
	private static final int lvse = Color.parseColor("#92e0ae");
	private static final int lanse = Color.parseColor("#006ef6");
	private static final int baise = Color.parseColor("#FFFFFF");

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointfinfo);
		// The loading overlay re_loading is hidden only after a non-null model has been applied,
		// so a failed or empty load leaves it visible.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading);
		progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl, R.color.pad_point2, 200));

		title = (TextView) findViewById(R.id.title);
		title.setText(DYApp.have_appoint_name + "详情");

		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);

		order_id = getIntent().getStringExtra("order_id");

		actionUtil = ActionUtil.getInstance();

		listview = (ListViewForScrollView) findViewById(R.id.listview);
		adapter = new AppointDetailAdapter(getApplicationContext());
		listview.setAdapter(adapter);
		listview.setSelector(new ColorDrawable(0));

		pt = (TextView) findViewById(R.id.pt);
		pt2 = (TextView) findViewById(R.id.pt2);
		pt3 = (TextView) findViewById(R.id.pt3);

		userid = (TextView) findViewById(R.id.userid);
		username = (TextView) findViewById(R.id.username);
		userphone = (TextView) findViewById(R.id.userphone);
		yfdj = (TextView) findViewById(R.id.yfdj);
		ddzj = (TextView) findViewById(R.id.ddzj);
		ddbh = (TextView) findViewById(R.id.ddbh);
		yysp = (TextView) findViewById(R.id.yysp);
		yysj = (TextView) findViewById(R.id.yysj);
		fksj = (TextView) findViewById(R.id.fksj);
		status1 = (TextView) findViewById(R.id.re_type);
		status2 = (TextView) findViewById(R.id.re_status);

		yzsj = (TextView) findViewById(R.id.yzsj);
		xdsj = (TextView) findViewById(R.id.xdsj);

		czy = (TextView) findViewById(R.id.czy);

		check = (TextView) findViewById(R.id.check);
		re_check = (RelativeLayout) findViewById(R.id.re_check);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only entries with type 2 open WebOpenMapActivity, and only when both coordinates
				// are positive. The PointModel title joins the entry's value and address; for
				// example, before the first load lat is 0, so nothing opens.
				UserDefinedWriteModel model = (UserDefinedWriteModel) adapter.getList().get(position);
				if (model.type == 2 && lat > 0 && longs > 0) {
					PointModel point = new PointModel();
					point.setLat(lat);
					point.setLng(longs);
					point.setTitle(model.value + model.address);
					Intent intent = new Intent(AppointInFoActivity.this, WebOpenMapActivity.class);
					intent.putExtra("model", point);
					startActivity(intent);
				}
			}
		});

		doAction();
	}

	@SuppressLint("NewApi")
	private void doAction() {
		actionUtil.getAppointInfos(order_id);
		actionUtil.setMap(new InterFaces.interMap() {

			@SuppressWarnings("deprecation")
			@Override
			public void sccess(Map map) {
				// The list and the model are applied independently, so a map with "cue_list" but
				// no "now_order" still refreshes the list and leaves the other fields untouched.
				AppointInFoModel model = (AppointInFoModel) map.get("now_order");

				List list = (List) map.get("cue_list");
				if (list != null) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}

				if (model != null) {
					userid.setText(model.uid);
					username.setText(model.nickname);
					userphone.setText(model.phone);
					yfdj.setText(model.payment_money);
					ddzj.setText(model.appoint_price);
					ddbh.setText(model.order_id);
					yysp.setText(model.appoint_name);
					yysj.setText(model.appoint_date);
					fksj.setText(model.pay_time);
					lat = model.lat;
					longs = model.longs;

					// 支付状态
					if (model.paid == 0) {
						// 未支付
						status1.setText("未支付");
						status1.setTextColor(hongse);
					} else if (model.paid == 1) {
						// 已支付

						status1.setText("已支付");
						status1.setTextColor(lvse);
						findViewById(R.id.li_userinfo).setVisibility(View.VISIBLE);
					} else if (model.paid == 2) {
						// 已退款
						status1.setText("已退款");
						status1.setTextColor(hongse);
						status2.setVisibility(View.GONE);
						re_check.setVisibility(View.GONE);

					} else {
						// 订单异常
						status1.setText("订单异常");
						status1.setTextColor(hongse);
						status2.setVisibility(View.GONE);
						re_check.setVisibility(View.GONE);
					}
					// 服务状态（已退款、订单异常的未服务订单不可验证）
					if (model.service_status == 0 && (model.paid == 0 || model.paid == 1)) {
						status2.setVisibility(View.VISIBLE);
						status2.setText("未服务");
						status2.setTextColor(hongse);
						// 可以验证

						re_check.setVisibility(View.VISIBLE);
						// The check click listener is attached only in this branch, so check
						// reacts only on orders that are paid or unpaid but not yet serviced.
						check.setOnClickListener(AppointInFoActivity.this);
						findViewById(R.id.li_check).setVisibility(View.GONE);
					} else if (model.service_status != 0) {
						status2.setVisibility(View.VISIBLE);
						status2.setText("已服务");
						status2.setTextColor(lvse);
						re_check.setVisibility(View.GONE);
						findViewById(R.id.li_check).setVisibility(View.VISIBLE);

					}

					String remark = model.content;
					// An empty remark hides the whole li_mjly row instead of showing a blank text.
					if (StringUtil.isEmpty(remark)) {
						findViewById(R.id.li_mjly).setVisibility(View.GONE);
					} else {
						((TextView) findViewById(R.id.mjlu)).setText(remark);
					}
					pt.setText(model.balance_pay);
					pt2.setText(model.merchant_balance);
					pt3.setText(model.pay_money);

					yzsj.setText(model.last_time);
					czy.setText(model.last_staff);
					xdsj.setText(model.order_time);
					findViewById(R.id.re_loading).setVisibility(View.GONE);
				}
			}

			@Override
			public void faild(String error) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each action case sends its request, then installs a callback that toasts and reloads the
		// order through doAction on success, or toasts the error text on failure.
		switch (v.getId()) {
		case R.id.top_backs:
			if (isChanged) {
				setResult(100);
				finish();
			}
			finish();
			break;
		case R.id.jiedan:
			// 接单
			actionUtil.getOrder(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {

				@Override
				public void sccess() {
					Toast.makeText(getApplicationContext(), "接单成功！", Toast.LENGTH_SHORT).show();
					doAction();
				}

				@Override
				public void faild(String error) {
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.querenxf:
			// 确认消费
			actionUtil.beSureXiaoFei(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {

				@Override
				public void sccess() {
					Toast.makeText(getApplicationContext(), "消费成功！", Toast.LENGTH_SHORT).show();
					doAction();
				}

				@Override
				public void faild(String error) {
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.check:
			// 消费验证
			actionUtil.checkAppoint(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {

				@Override
				public void sccess() {
					Toast.makeText(getApplicationContext(), "验证成功！", Toast.LENGTH_SHORT).show();
					doAction();
					// Only a successful check marks the order as changed; taking or confirming an
					// order reloads the screen but leaves isChanged unchanged.
					isChanged = true;
				}

				@Override
				public void faild(String error) {
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

	boolean isChanged = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here by returning true, so the caller receives result 100 only
		// when a check succeeded on this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isChanged) {
				setResult(100);
				finish();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
