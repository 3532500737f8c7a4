/*
 * Binds a list of CanYinListModel orders into ListView rows inflated from item_canyin, reusing
 * each row through a holder stored in the row's tag. Each row shows name, order time, address,
 * phone, total price, payment type and payment status. It also has a jiedan label whose text,
 * colour, background, enabled state and click listener all follow the model's status and paid
 * fields. setList replaces the backing list by reference and setMoreList appends to it; neither
 * method refreshes the ListView itself.
 */
package com.garretor.shopassistant.center.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.CanYinListModel;

import java.util.List;

/**
 * setBackground(Drawable) needs API level 16, and this annotation stops lint from flagging its use
 * in getView.
 */
@SuppressLint("NewApi")
public class KuaiDianAdapter extends BaseAdapter {
	/**
	 * Stays null until setList is called; getCount treats null as zero rows, so nothing is drawn
	 * before that.
	 */
	private List<CanYinListModel> list;
	private Context mycontext;
	/**
	 * Receives accept clicks; it may stay null, and then a click on the accept label does nothing.
	 */
	InterFaces.interGetOrder getOrder;


	/**
	 * Colours are parsed once per adapter, so getView does not parse hex strings for every row it
	 * binds.
	 */
	private int huise = Color.parseColor("#a2a2a2");
	private int hongse = Color.parseColor("#ff0000");
	private int lvse = Color.parseColor("#92e0ae");
	private int lanse = Color.parseColor("#006ef6");
	private int baise = Color.parseColor("#FFFFFF");

	public List getList() {
		return this.list;
	}

	public void setList(List list) {
		this.list = list;
	}

	/**
	 * Adds items into the current list in place, so setList must already have supplied a non-null,
	 * modifiable list. Null or empty input returns without changing anything.
	 */
	public void setMoreList(List<CanYinListModel> list) {
		if (list != null) {
			if (list.size() == 0) {
				return;
			}
			for (CanYinListModel model : list) {
				this.list.add(model);
			}

		}

	}

	public KuaiDianAdapter(Context mycontext) {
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
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position indexes the list directly, which relies on getCount matching the list size at
		// bind time.
		final CanYinListModel model = list.get(position);
		ListViewItem item;
		// A new row is inflated only when the ListView has no recycled view; otherwise the cached
		// holder avoids repeated findViewById lookups.
		if (convertView == null) {

			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_canyin, parent, false);
			item = new ListViewItem();
			item.name = (TextView) convertView.findViewById(R.id.name);
			item.time = (TextView) convertView.findViewById(R.id.time);
			item.address = (TextView) convertView.findViewById(R.id.address);
			item.phone = (TextView) convertView.findViewById(R.id.phone);
			item.zongjia = (TextView) convertView.findViewById(R.id.zongjia);
			item.te_status = (TextView) convertView.findViewById(R.id.te_status);
			item.te_type = (TextView) convertView.findViewById(R.id.te_type);
			item.jiedan = (TextView) convertView.findViewById(R.id.jiedan);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		item.name.setText(model.name);
		item.time.setText("下单时间：" + model.dateline);
		item.address.setText(model.address);
		item.phone.setText(model.phone);

		int status = model.status;

		int paid = model.paid;

		// Every branch sets text, colour, background, enabled state and listener on jiedan, so a
		// recycled row never shows values left over from its previous order.
		switch (status) {
			case 0:
				// Only an unpaid-status order that has been paid can be accepted. For example,
				// status 0 with paid 1 shows white 接单 on the bigquan background and can be
				// clicked. Status 0 with paid 0 shows a disabled red 未支付.
				if (paid == 1) {

					// Makes the label visible again if the row's view had it hidden.
					if (item.jiedan.getVisibility() == View.GONE) {
						item.jiedan.setVisibility(View.VISIBLE);
					}


					item.jiedan.setText("接单");
					item.jiedan.setTextColor(baise);
					item.jiedan.setBackground(mycontext.getResources().getDrawable(R.drawable.bigquan));
					item.jiedan.setEnabled(true);

					// The listener captures this bind's model and position. A later bind of the
					// same row view replaces or clears it.
					item.jiedan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							//抢单
							if (getOrder != null) {
								// Passes the order id and row position, so the callback can find
								// both the order and the row to update.
								getOrder.getOrder(model.order_id, position);
							}

						}
					});

				} else {
					if (item.jiedan.getVisibility() == View.GONE) {
						item.jiedan.setVisibility(View.VISIBLE);
					}
					item.jiedan.setText("未支付");
					item.jiedan.setTextColor(hongse);
					// Clears the bigquan background that a recycled row may still carry from an
					// acceptable order.
					item.jiedan.setBackground(null);
					item.jiedan.setEnabled(false);
					item.jiedan.setOnClickListener(null);
				}


				break;

			case 1:

				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}


				item.jiedan.setText("已接单");
				item.jiedan.setTextColor(lvse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);

				break;

			case 2:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}

				item.jiedan.setText("已消费");
				item.jiedan.setTextColor(lanse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);
				break;

			case 3:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}
				item.jiedan.setText("已评价");
				item.jiedan.setTextColor(lanse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);
				item.jiedan.setOnClickListener(null);
				break;

			case 4:

				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}
				item.jiedan.setText("已退款");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);
				break;

			case 7:

				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}
				item.jiedan.setText("分配到自提点");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);
				item.jiedan.setOnClickListener(null);
				break;


			case 8:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}

				item.jiedan.setText("发货到自提点");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);
				break;


			case 9:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}
				item.jiedan.setText("自提点接货");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);

				break;


			case 10:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}
				item.jiedan.setText("自提点发货");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);

				break;


			// Statuses 5, 6 and any unlisted value land here and look the same as an unpaid order.
			default:
				if (item.jiedan.getVisibility() == View.GONE) {
					item.jiedan.setVisibility(View.VISIBLE);
				}

				item.jiedan.setText("未支付");
				item.jiedan.setTextColor(hongse);
				item.jiedan.setBackground(null);
				item.jiedan.setEnabled(false);

				item.jiedan.setOnClickListener(null);

				break;
		}

		// A substring test, so any pay_status text containing 已支付 turns green and all other text
		// turns red.
		if (model.pay_status.contains("已支付")) {
			item.te_status.setTextColor(lvse);
		} else {
			item.te_status.setTextColor(hongse);
		}
		item.te_type.setText(model.pay_type_str);
		item.te_status.setText(model.pay_status);
		item.zongjia.setText("¥" + model.price);

		return convertView;
	}

	//订单抢单点击监听
	public void setCheckOrder(InterFaces.interGetOrder getOrder) {
		// Rows bound earlier also use the new callback, because each click listener reads this
		// field when it fires.
		this.getOrder = getOrder;
	}

	/**
	 * Holds one row's views so a recycled row can be rebound without looking them up again.
	 */
	class ListViewItem {
		public TextView name;
		public TextView time;
		public TextView address;
		public TextView phone;
		public TextView zongjia;
		public TextView te_status;
		public TextView te_type;
		public TextView jiedan;
	}

}
