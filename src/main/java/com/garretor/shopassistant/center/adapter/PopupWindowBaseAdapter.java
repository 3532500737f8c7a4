/*
 * Lists DuoDisCountModel codes (group_pass) in rows from item_pp, each with a status label and an
 * optional amount-due line. For status 0 and 3 the label becomes a verify action: it is tagged
 * with the code and given the listener passed to the constructor. One shared listener can then
 * read from the clicked view's tag which code to verify. Other statuses show a grey label that
 * cannot be clicked.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.DuoDisCountModel;

import java.util.List;

public class PopupWindowBaseAdapter extends BaseAdapter {
	private List<DuoDisCountModel> list;
	Context mycontext;
	/**
	 * A single listener shared by every row. It tells rows apart only through the tag set on the
	 * status view.
	 */
	View.OnClickListener clickListener;

	public List getList() {
		return this.list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public PopupWindowBaseAdapter(Context mycontext, View.OnClickListener clickListener) {
		this.mycontext = mycontext;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		final DuoDisCountModel model = list.get(i);
		ListViewItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_pp, parent, false);
			item = new ListViewItem();
			item.name = (TextView) convertView.findViewById(R.id.name);
			item.status = (TextView) convertView.findViewById(R.id.status);
			item.stillpay = (TextView) convertView.findViewById(R.id.stillpay);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		item.name.setText(model.group_pass);


		int status = model.status;
		// 复用的行不保留上一个消费码的验证点击
		item.status.setOnClickListener(null);

		// Status 3 also shows the remaining amount. For example, need_pay 5 gives 还需支付:¥5. Status
		// 0 hides that line.
		switch (status) {
			case 0:
			case 3:
				item.status.setText("验证");
				item.status.setTextColor(Color.parseColor("#1a39d7"));
				if (status == 3) {
					item.stillpay.setVisibility(View.VISIBLE);
					item.stillpay.setText("还需支付:¥" + model.need_pay);
				} else {
					item.stillpay.setVisibility(View.GONE);
				}
				// The tag is how the shared listener finds out which code was tapped.
				item.status.setTag(model.group_pass);
				item.status.setOnClickListener(clickListener);
				break;
			case 2:
				item.stillpay.setVisibility(View.GONE);
				item.status.setText("已退款");
				item.status.setTextColor(Color.parseColor("#e1e1e1"));
				break;
			// Any status other than 0, 2 or 3, such as 1, is shown as already consumed.
			default:

				item.stillpay.setVisibility(View.GONE);
				item.status.setText("已消费");
				item.status.setTextColor(Color.parseColor("#e1e1e1"));
				break;
		}

		return convertView;
	}

	class ListViewItem {
		public TextView name;
		public TextView status;
		public TextView stillpay;
	}
}
