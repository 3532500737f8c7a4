/*
 * Shows the details of one catering order whose id arrives in the launching intent. doAction
 * fetches the order through ActionUtil and fills the header, payment block and item list from the
 * returned map. Two action views, confirm-consumption and accept-order, get a click listener only
 * when the fetched model allows it. Each action sends its request and, on success, refetches the
 * details and sets isChanged. Leaving through the title-bar arrow or the hardware back key
 * finishes the screen, setting result code 100 first if either action succeeded.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.CanYinDetailAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.CanYinDetailModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CanYinInFoActivity extends AllBaseActivity implements View.OnClickListener{

	private ImageView top_backs;

	private ListView listview;
	private CanYinDetailAdapter adapter;
	private ActionUtil actionUtil;

	private TextView username;
	private TextView userphone;
	private TextView useraddress;
	private TextView totalprice;
	private TextView title;
	private String order_id;
	
	private TextView dtje;
	private TextView dtstatus;
	private TextView xdtime;
	private TextView xfstatus;
	private TextView khmessage;
	private TextView zftype;
	private TextView zfstatus;	
	private TextView pt;
	private TextView pt2;
	private TextView pt3;
	private TextView beizhu;
	private TextView querenxf;
	private TextView jiedan;
	
	/**
	 * Set only by a successful confirm or accept callback, and read on both exit paths to decide
	 * whether result code 100 is reported.
	 */
	boolean isChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canyinfinfo);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading);
		LoadingDrawable loadingDrawable = new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl,
				R.color.pad_point2, 200);
		progressBar.setIndeterminateDrawable(loadingDrawable);
		title = (TextView) findViewById(R.id.title);
		title.setText(DYApp.have_meal_name+"详情");
		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		// Passed as-is to every request in this activity, including when the extra is absent and
		// this is null.
		order_id = getIntent().getStringExtra("order_id");

		actionUtil = ActionUtil.getInstance();
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CanYinDetailAdapter(getApplicationContext());
		listview.setAdapter(adapter);

		username = (TextView) findViewById(R.id.username);
		userphone = (TextView) findViewById(R.id.userphone);
		useraddress = (TextView) findViewById(R.id.useraddress);
		totalprice = (TextView) findViewById(R.id.totalprice);
		dtje = (TextView) findViewById(R.id.dtje);
		dtstatus = (TextView) findViewById(R.id.dtstatus);
		xdtime = (TextView) findViewById(R.id.xdtime);
		xfstatus = (TextView) findViewById(R.id.xfstatus);
		khmessage = (TextView) findViewById(R.id.khmessage);
		zftype = (TextView) findViewById(R.id.zftype);
		zfstatus = (TextView) findViewById(R.id.zfstatus);
		
		pt = (TextView) findViewById(R.id.pt);
		pt2 = (TextView) findViewById(R.id.pt2);
		pt3 = (TextView) findViewById(R.id.pt3);
		beizhu = (TextView) findViewById(R.id.beizhu);
		querenxf = (TextView) findViewById(R.id.querenxf);
		jiedan = (TextView) findViewById(R.id.jiedan);
		
		

		// The details are loaded once here and again after each successful action, so each load
		// re-runs all the view updates in the callback.
		doAction();

	}
/**
 * 获取餐饮订单详情
 */
	@SuppressLint("NewApi")
	private void doAction()
	{
		// The request is issued first and the result callback is then registered through setMap,
		// so results for this order are delivered to the interMap below.
		actionUtil.getCanYinInfos(order_id);
		actionUtil.setMap(new InterFaces.interMap() {
			
			@Override
			public void sccess(Map m) {
				// When the map has no "info" entry, the list keeps its previous rows and height.
				List list = (List) m.get("info");
				
				if (list != null) {
					int count = list.size();
					// The list is given an explicit height of one R.dimen.width50 per row so that
					// it holds every row without scrolling; for example, 4 rows at 50 px give 200
					// px.
					int height = (int) (count * (getResources().getDimension(R.dimen.width50)));

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
					listview.setLayoutParams(params);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					
				}
				
				CanYinDetailModel model = (CanYinDetailModel)m.get("order_details");
				if(model!=null)
				{
					username.setText("收件人:"+model.name);
					userphone.setText(model.phone);
					useraddress.setText("收货地址:"+model.address);
					totalprice.setText("合计 ¥"+model.price);
					dtje.setText("¥"+model.price);
					dtstatus.setText(model.order_status);
					xdtime.setText(model.dateline);
					// Status 0 shows the unconsumed text and enables the confirm action. Status 1
					// or 2 shows the consumed text, and any other value leaves the xfstatus text
					// as it was. Every status other than 0 swaps in the viewbackgroundborder33
					// background and attaches no listener.
					int status  = model.status;
					if(status==0)
					{
						xfstatus.setText("未消费");
						querenxf.setOnClickListener(CanYinInFoActivity.this);
					}
					else if(status==1||status==2)
					{
						xfstatus.setText("已消费");	
						querenxf.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
					}
					else
					{
						querenxf.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
					}
					// equals is called on both paytypestr and paystatus, so both must be non-null.
					// If either reads as unpaid, only the unpaid label is shown and the status
					// view is collapsed.
					if(model.paytypestr.equals("未支付")||model.paystatus.equals("未支付"))
					{
						zftype.setText("未支付");
						zfstatus.setVisibility(View.GONE);
					}
					else
					{
						zftype.setText(model.paytypestr);
						zfstatus.setText(model.paystatus);
					}
					
					// pt4 is looked up on each successful load rather than being kept in a field
					// like the other views.
					TextView pt4 = (TextView) findViewById(R.id.pt4);
					pt4.setText("¥"+model.payment);
					khmessage.setText(model.note);
				
					pt.setText("¥"+model.balance_pay);
					pt2.setText("¥"+model.merchant_balance);
				
					pt3.setText("¥"+model.payment_money);
					// Empty notes collapse the remark view instead of showing a blank line.
					if(StringUtil.isEmpty(model.notes))
					{
						beizhu.setVisibility(View.GONE);
					}
					else
					{
						beizhu.setText(model.notes);
					}
					
					//clerk_status 为 3 时可接单 否则显示不可点状态
					if(model.clerk_status==3)
					{
						jiedan.setOnClickListener(CanYinInFoActivity.this);
					}
					else
					{
						jiedan.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
					}
					
					
					
				}
			
			
				
				
				
				
				// The loading overlay is hidden only on success; on failure it stays visible while
				// the error is toasted.
				findViewById(R.id.re_loading).setVisibility(View.GONE);
			}
			
			@Override
			public void faild(String err) {
				Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:

			// When an action succeeded, result code 100 is set before finishing so the launching
			// activity receives it.
			if(isChanged)
			{
				setResult(100);
				finish();
			}
			finish();
			break;
		case R.id.querenxf:
			// Each click sends the confirm request and then registers a fresh callback on
			// actionUtil through setBaseModel.
			actionUtil.beSureXiaoFei(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {
				
				@Override
				public void sccess() {
					Toast.makeText(getApplicationContext(), "消费成功！", Toast.LENGTH_SHORT).show();
					// Refetching after success redraws the status and buttons from the server's
					// new state.
					doAction();
					isChanged = true;
				}
				
				@Override
				public void faild(String str) {
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.jiedan:
			// The accept request follows the same pattern as confirm: request first, then register
			// the callback.
			actionUtil.getOrder(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {
				
				@Override
				public void sccess() {
					Toast.makeText(getApplicationContext(), "接单成功！", Toast.LENGTH_SHORT).show();
					doAction();
					isChanged = true;
				}
				
				@Override
				public void faild(String str) {
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and consumed by returning true, so the superclass handling
		// does not run for it. Other keys fall through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(isChanged)
			{
				setResult(100);
				finish();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
