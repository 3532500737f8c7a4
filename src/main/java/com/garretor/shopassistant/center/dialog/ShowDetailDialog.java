/*
 * Dialog that shows one CanYinMenuModel line item. The constructor binds the views once and
 * refreshPage fills them, so the same instance can be reused for different items.
 */
package com.garretor.shopassistant.center.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.CanYinMenuModel;
import com.garretor.shopassistant.center.util.StringUtil;

/**
 * 商品明细框：名称、规格、单价、数量、小计。
 */
public class ShowDetailDialog extends Dialog {

	private TextView name, spec, price, num, total;

	public ShowDetailDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_detail_dialog);
		name = (TextView) findViewById(R.id.detail_name);
		spec = (TextView) findViewById(R.id.detail_spec);
		price = (TextView) findViewById(R.id.detail_price);
		num = (TextView) findViewById(R.id.detail_num);
		total = (TextView) findViewById(R.id.detail_total);
		// The only button closes the dialog and reports no result.
		findViewById(R.id.detail_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A null model throws, because its fields are read directly.
	 */
	public void refreshPage(CanYinMenuModel model) {
		name.setText(model.name);
		// An empty spec hides the row entirely, so the layout collapses instead of showing a bare
		// label.
		if (!StringUtil.isEmpty(model.spec)) {
			spec.setVisibility(View.VISIBLE);
			spec.setText("规格：" + model.spec);
		} else {
			spec.setVisibility(View.GONE);
		}
		// Price, quantity and total are concatenated as they are, without number formatting.
		price.setText("单价：¥" + model.price);
		num.setText("数量：" + model.num);
		total.setText("小计：¥" + model.total);
	}
}
