/*
 * Android screen for creating an order: the user types an order total, an amount excluded from any
 * discount and a note, and the discount and payable amount are recomputed live before the order is
 * submitted. onCreate wires the views; the discount switch and both amount watchers all funnel
 * into doReresh. initData asks ActionUtil for the shop's discount rule and copies it into fields
 * that doReresh reads. onClick submits through ActionUtil.createOrder, taking the discount and
 * payable amounts back out of the labels doReresh filled by stripping their currency prefixes, and
 * the registered callback either opens CreatSuccessActivity or finishes with the refresh flag set.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces.interCOrderDescModel;
import com.garretor.shopassistant.center.interfaces.InterFaces.interOtherMap;
import com.garretor.shopassistant.center.model.COrderDescModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.userdefineview.SlideSwitchView;
import com.garretor.shopassistant.center.userdefineview.SlideSwitchView.OnSwitchChangedListener;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.math.BigDecimal;
import java.util.Map;

public class CreateOrderActivity extends Activity implements OnClickListener {
	private EditText ed_jine, ed_desc,ed_nodiscount;
	private TextView title, te_discount, te_yh, te_ss;
	private LinearLayout li_kaiguan,li_discount,li_discunt2;
	private RelativeLayout re_yu;
	private ImageView top_backs;
	private SlideSwitchView switch_on_off;
	private TextView btn;
	private ActionUtil actionUtil;

	/**
	 * A value of 1 selects the percentage rule; anything else selects the "every X off Y" rule,
	 * which doReresh also uses when type 1 has a non-positive percent.
	 */
	private int discount_type = 1;// 打折类型 1、折扣折扣 2、满减
	private double condition_price;// 打折条件
	private double minus_price;// 打折金额
	private double discount_percent;// 打折折扣
	/**
	 * Stays false until the discount description arrives, so doReresh shows no discount before
	 * then.
	 */
	private boolean has_discount;// 是否有优惠

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatorder);

		// Cleared on entry; only the status "1" branch of the submit callback sets it back to
		// true.
		DYApp.isRereshDNSY = false;
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading);
		progressBar.setIndeterminateDrawable(new LoadingDrawable(
				getApplicationContext(), 2, R.color.bg_mycenter_text_hl,
				R.color.pad_point2, 200));
		title = (TextView) findViewById(R.id.title);
		title.setText("创建订单");
		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		btn = (TextView) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		actionUtil = ActionUtil.getInstance();

		ed_jine = (EditText) findViewById(R.id.ed_jine);
		ed_desc = (EditText) findViewById(R.id.ed_desc);
		ed_nodiscount = (EditText) findViewById(R.id.ed_nodiscount);

		li_kaiguan = (LinearLayout) findViewById(R.id.li_kaiguan);
		te_discount = (TextView) findViewById(R.id.te_discount);
		li_discount= (LinearLayout) findViewById(R.id.li_discount);
		te_yh = (TextView) findViewById(R.id.te_yh);
		re_yu = (RelativeLayout) findViewById(R.id.re_yu);
		li_discunt2= (LinearLayout) findViewById(R.id.li_discunt2);
		
		te_ss = (TextView) findViewById(R.id.te_ss);
		switch_on_off = (SlideSwitchView) findViewById(R.id.switch_on_off);
		// The switch starts off and the discount rows start hidden, matching doReresh, which only
		// applies a discount while the switch is checked.
		switch_on_off.setChecked(false);
		li_discount.setVisibility(View.GONE);
		li_discunt2.setVisibility(View.GONE);
		re_yu.setVisibility(View.GONE);
		switch_on_off.setOnChangeListener(new OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView view, boolean isChecked) {
				if (isChecked) {// 开
					li_discount.setVisibility(View.VISIBLE);
					li_discunt2.setVisibility(View.VISIBLE);
					re_yu.setVisibility(View.VISIBLE);
				} else {// 关
					li_discount.setVisibility(View.GONE);
					li_discunt2.setVisibility(View.GONE);
					re_yu.setVisibility(View.GONE);
				}
				// Recompute immediately so the totals match the new switch state.
				doReresh();
			}
		});

		ed_jine.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most two decimals: "12.345" is cut to "12.34". Calling setText
				// re-enters this watcher, this time with text that passes.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						ed_jine.setText(s);
						ed_jine.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after it.
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					ed_jine.setText(s);
					ed_jine.setSelection(2);
				}

				// A leading zero may only be followed by a dot: "05" is reset to "0", while "0.5"
				// is left alone.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						ed_jine.setText(s.subSequence(0, 1));
						ed_jine.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after the text has been normalised, so the totals use the cleaned value.
				doReresh();
			}
		});
		
		// Same input rules as the order amount, applied to the part of the amount that no discount
		// may touch.
		ed_nodiscount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						ed_nodiscount.setText(s);
						ed_nodiscount.setSelection(s.length());
					}
				}
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					ed_nodiscount.setText(s);
					ed_nodiscount.setSelection(2);
				}

				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						ed_nodiscount.setText(s.subSequence(0, 1));
						ed_nodiscount.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				doReresh();
			}
		});

		initData();
	}


	private void initData() {
		actionUtil.getDesc();
		actionUtil.setcOrderDescModel(new interCOrderDescModel() {

			@Override
			public void sccess(COrderDescModel cOrderDescModel) {
				// Copies the rule into the fields that doReresh reads on every change.
				has_discount = cOrderDescModel.has_discount;
				discount_type = cOrderDescModel.discount_type;
				discount_percent = cOrderDescModel.discount_percent;
				condition_price = cOrderDescModel.condition_price;
				minus_price = cOrderDescModel.minus_price;
				if (has_discount) {
					if (discount_type == 1) {
						// For example, a percent of 8.5 shows "8.5折优惠".
						te_discount.setText(discount_percent + "折优惠");
					} else {
						te_discount.setText("每满" + condition_price + "元减"
								+ minus_price + "元");
					}
				} else {
					// With no discount available, the switch row is hidden as well, so the
					// discount can never be turned on.
					li_kaiguan.setVisibility(View.GONE);
					li_discount.setVisibility(View.GONE);
					li_discunt2.setVisibility(View.GONE);
					re_yu.setVisibility(View.GONE);
				}
				// The loading overlay is removed only on success; faild leaves it showing.
				findViewById(R.id.re_loading).setVisibility(View.GONE);
			}

			@Override
			public void faild() {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			finish();
			break;
		case R.id.btn://提交订单
			final String zongjia = ed_jine.getText().toString();
			if (StringUtil.isEmpty(zongjia)) {
				Toast.makeText(getApplicationContext(), "订单金额不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			final String ed_descString = ed_desc.getText().toString();
			// The payable amount is read back from the label doReresh filled. It is empty when the
			// excluded amount exceeded the total, which blocks submission here.
			final String te_ssString = te_ss.getText().toString().replaceAll("\u00a5", "");
			if (StringUtil.isEmpty(te_ssString)) {
				Toast.makeText(getApplicationContext(), "实付金额不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// When the discount label is empty, getDouble yields 0.0, so "0.0" is sent as the
			// discount.
			final String te_yhString = te_yh.getText().toString().replaceAll("-\u00a5", "");
			actionUtil.createOrder(zongjia, ed_descString,getDouble(te_yhString)+"" ,te_ssString);
			actionUtil.setOtherMap(new interOtherMap() {
				
				@Override
				public void sccess(Map<String, String> map) {
					String status = map.get("status");
					// Any status other than "1" requires both order_id and img before the success
					// screen opens; status "1" just finishes and flags a refresh.
					if (StringUtil.isEmpty(status)||!status.equals("1")) {
						String order_id = map.get("order_id");
						String img = map.get("img");
						String orderid = map.get("orderid");
						if(StringUtil.isEmpty(order_id)||StringUtil.isEmpty(img) ){
							Toast.makeText(getApplicationContext(), "创建订单失败！", Toast.LENGTH_SHORT).show();
							return;
						}else{
							Toast.makeText(getApplicationContext(), "创建订单成功！", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(CreateOrderActivity.this,CreatSuccessActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("orderid", orderid);
							intent.putExtra("zongjia", zongjia);
							intent.putExtra("te_yhString", te_yhString);
							intent.putExtra("te_ssString", te_ssString);
							intent.putExtra("ed_descString", ed_descString);
							intent.putExtra("img", img);
							startActivity(intent);
							CreateOrderActivity.this.finish();
						}
					}else{
						Toast.makeText(getApplicationContext(), "创建订单成功！", Toast.LENGTH_SHORT).show();
						DYApp.isRereshDNSY = true;
						finish();
					}
				
				}
				
				@Override
				public void faild() {
					Toast.makeText(getApplicationContext(), "创建订单失败！", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Any parse failure, empty text included, is treated as zero.
	 */
	private Double getDouble(String text) {
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
		}
		return 0.00;
	}
	/*
	 * sub 减法运算
	 */
	public double sub(double v1, double v2) {
		// Building from Double.toString keeps the short decimal form, so sub(0.3, 0.1) gives 0.2
		// rather than 0.19999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/** 提供（相对）精确的乘法运算。 */
	public double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 和（相对）精确的运算。
	 */
	public double sum(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * Rebuilds the discount and payable labels from the current inputs. Both labels carry a
	 * currency prefix, which onClick strips again.
	 */
	private void doReresh() {
		String jineString = ed_jine.getText().toString();
		if (StringUtil.isEmpty(jineString)) {
			te_yh.setText("");
			te_ss.setText("\u00a50");
			return;
		} else {
			double amount = getDouble(jineString);
			// An unparsable amount also reads as zero here and shows a payable of zero.
			if (amount == 0) {
				te_yh.setText("");
				te_ss.setText("\u00a50");
				return;
			}
			
			if (has_discount&&switch_on_off.isChecked()) {// 有打折活动
				// Only the discountable part counts: a total of 100 with 20 excluded gives 80.
				double djs = sub(amount, getDouble(ed_nodiscount.getText().toString().trim()));
				// When the excluded part exceeds the total, both labels are cleared, so submission
				// is refused until the input is corrected.
				if(djs<0){
					Toast.makeText(getApplicationContext(),"不可优惠价格不能大于订单金额！",Toast.LENGTH_SHORT).show();
					te_yh.setText("");
					te_ss.setText("");
					return;
				}
				// With nothing left to discount, the full amount is payable.
				if(djs==0){
					te_yh.setText("-\u00a50");
					te_ss.setText("\u00a5" + amount);
				}else{
					if (discount_type == 1) {// 折扣折扣
						if (discount_percent > 0) {
							// The discount is djs times (1 − percent/10): with djs 80 and percent
							// 8.5, 80 × 0.15 = 12.0, so the payable is 100 − 12 = 88.0.
							double discount = mul(djs,
									sub(1, mul(discount_percent, 0.1)));
							// The discount is truncated, not rounded, to two decimals before it is
							// subtracted from the full amount. Going through Double.toString keeps
							// 4.01 from truncating to 4.0.
							BigDecimal result = new BigDecimal(Double.toString(discount));
							double cutDiscount = result.setScale(2,
									BigDecimal.ROUND_DOWN).doubleValue();
							te_yh.setText("-\u00a5" + cutDiscount);
							te_ss.setText("\u00a5" + sub(amount, cutDiscount));
							return;
						}
					}
					// Each whole multiple of the threshold earns one reduction: with djs 120, a
					// threshold of 50 and a reduction of 10, bs is 2 and the reduction is 20.
					if (djs >= condition_price) {
						int bs = (int) (djs / condition_price);
						double reduction = mul(bs, minus_price);
						te_yh.setText("-\u00a5" + reduction);
						double payable=sub(amount, reduction);
						BigDecimal result = new BigDecimal(Double.toString(payable));
						// The payable is truncated, not rounded, to two decimals.
						double cutPayable = result.setScale(2,BigDecimal.ROUND_DOWN).doubleValue();
						te_ss.setText("\u00a5" + cutPayable);	
					} else {
						// Below the threshold, no reduction applies and the full amount is
						// payable.
						te_yh.setText("-\u00a50");
						te_ss.setText("\u00a5" + amount);
					}
				}				
			} else {
				// With no discount in effect, the discount line is cleared and the payable amount is
				// the typed text unchanged.
				te_yh.setText("");
				te_ss.setText("\u00a5" + jineString);
			}
		}
	}

}
