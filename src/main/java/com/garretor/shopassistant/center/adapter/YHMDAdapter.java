/*
 * Binds YHMDModel payment records into item_yhmd rows, showing order id, total price, phone and
 * payment time. setList replaces the backing list by reference. setMoreList appends to that same
 * list, and neither method refreshes the ListView.
 */
package com.garretor.shopassistant.center.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.YHMDModel;

import java.util.List;

@SuppressLint("NewApi")
public class YHMDAdapter extends BaseAdapter {
	/**
	 * Null until setList; getCount then reports zero rows.
	 */
	private List<YHMDModel> list;
	private Context mycontext;

	public List getList() {
		return this.list;
	}

	public void setList(List list) {
		this.list = list;
	}

	/**
	 * Appends in place, so the list given to setList must be non-null and modifiable. Null or
	 * empty input leaves it unchanged.
	 */
	public void setMoreList(List<YHMDModel> list) {
		if (list != null) {
			if (list.size() == 0) {
				return;
			}
			for (YHMDModel model : list) {
				this.list.add(model);
			}

		}

	}

	public YHMDAdapter(Context mycontext) {
		this.mycontext = mycontext;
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
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		final YHMDModel model = list.get(i);
		ListViewItem item;
		if (convertView == null) {

			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_yhmd, parent, false);
			item = new ListViewItem();
			item.orderid = (TextView) convertView.findViewById(R.id.orderid);
			item.jiage = (TextView) convertView.findViewById(R.id.jiage);
			item.phone = (TextView) convertView.findViewById(R.id.phone);
			item.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		// Fixed prefixes label the values. For example, order_id 123 shows as 订单号:123.
		item.orderid.setText("订单号:" + model.order_id);
		// total_price is shown exactly as the model holds it, with no currency sign added.
		item.jiage.setText(model.total_price);
		item.phone.setText(model.phone);
		item.time.setText("买单时间:" + model.pay_time);
		return convertView;
	}

	class ListViewItem {
		public TextView orderid;
		public TextView jiage;
		public TextView phone;
		public TextView time;
	}

}
