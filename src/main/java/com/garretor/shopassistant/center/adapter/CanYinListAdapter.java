/*
 * Binds CanYinListModel orders to item_canyin rows, reusing each inflated row through a
 * ListViewItem holder in its tag. getView maps three integer codes to labels: status to te_status,
 * type to te_type and clerk_status to the jiedan view. status and type codes outside the handled
 * values hide their label. Only clerk_status 3 makes jiedan tappable, and a tap passes order_id
 * and the row position to the interGetOrder callback set through setCheckOrder.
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
 * Turns off lint's NewApi check across the class, which covers the View.setBackground calls in
 * getView.
 */
@SuppressLint("NewApi")
public class CanYinListAdapter extends BaseAdapter {

	/**
	 * Backing orders. While this is null, getCount returns zero.
	 */
	private List<CanYinListModel> list;
	private int huise = Color.parseColor("#a2a2a2");
	private int hongse=Color.parseColor("#ff0000");
	private int lvse=Color.parseColor("#92e0ae");
	private int lanse=Color.parseColor("#006ef6");
	private int baise = Color.parseColor("#FFFFFF");
	private Context mycontext;
	
	public CanYinListAdapter(Context context) {
		this.mycontext = context;
	}
	
	
	public List getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference, which setMoreList then extends in place.
	 */
	public void setList(List list) {
		this.list = list;
	}
	
	/**
	 * Appends morelist in order. A null or empty argument is ignored, and setList must have
	 * supplied a list first.
	 */
	public void setMoreList(List<CanYinListModel> morelist) {
		if (morelist != null && morelist.size() != 0) {
			for (CanYinListModel model : morelist) {
				list.add(model);
			}
		}
	}
	

	@Override
	public int getCount() {
		if (list == null)
			return 0;
		else
			return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;
		final CanYinListModel model = list.get(position);
		
		View rowView = convertView;
		// Inflation and findViewById happen only for new rows. Recycled rows take their holder
		// from the tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mycontext);
			rowView = inflater.inflate(R.layout.item_canyin, parent, false);
			item = new ListViewItem();
			
			item.name= (TextView) rowView.findViewById(R.id.name);
			item.time= (TextView) rowView.findViewById(R.id.time);
			item.address= (TextView) rowView.findViewById(R.id.address);
			item.phone= (TextView) rowView.findViewById(R.id.phone);
			item.zongjia= (TextView) rowView.findViewById(R.id.zongjia);
			
			item.te_status= (TextView) rowView.findViewById(R.id.te_status);
			item.te_type= (TextView) rowView.findViewById(R.id.te_type);
			item.jiedan= (TextView) rowView.findViewById(R.id.jiedan);
			
			rowView.setTag(item);
		} else {
			item = (ListViewItem) rowView.getTag();
		}
		item.name.setText(model.name);
		// The order time is shown after a fixed label prefix.
		item.time.setText("下单时间："+model.dateline);
		item.address.setText(model.address);
		item.phone.setText(model.phone);

		// 订单状态：1已取消，2、3未支付，4已支付，其他不显示
		switch (model.status) {
		// Status 0 hides the label, as the default case does for any unhandled code.
		case 0:
			item.te_status.setVisibility(View.GONE);
			break;
		case 1:
			// Shows te_status again when this recycled row last hid it for status 0 or an unknown
			// code.
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("已取消");
			item.te_status.setTextColor(hongse);
			break;
		case 2:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("未支付");
			item.te_status.setTextColor(hongse);
			break;
		// Status 2 and status 3 render the same way.
		case 3:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("未支付");
			item.te_status.setTextColor(hongse);
			break;
		case 4:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("已支付");
			item.te_status.setTextColor(lvse);
			break;
		default:
			item.te_status.setVisibility(View.GONE);
			break;
		}
		// 消费状态：1未消费，2、3已消费，其他不显示
		switch (model.type) {
		// Type 0 and unhandled type codes hide te_type, and the cases below show it again when
		// needed.
		case 0:
			item.te_type.setVisibility(View.GONE);
			break;
		case 1:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("未消费");
			item.te_type.setTextColor(hongse);
			break;
		case 2:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("已消费");
			item.te_type.setTextColor(lvse);
			break;
		// Type 3 renders the same way as type 2.
		case 3:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("已消费");
			item.te_type.setTextColor(lvse);
			break;
		default:
			item.te_type.setVisibility(View.GONE);
			break;
		}
		
		// 接单状态：0不显示，1已取消，2已接单，3可接单，4未支付；复用的行不保留上一单的接单点击
		item.jiedan.setOnClickListener(null);
		// Example: clerk_status 3 shows baise text on the bigquan background and is tappable,
		// while codes 1, 2 and 4 show plain colored text.
		switch (model.clerk_status) {
		case 0:
			item.jiedan.setVisibility(View.GONE);
			break;
		case 1:
			if (item.jiedan.getVisibility() == View.GONE) {
				item.jiedan.setVisibility(View.VISIBLE);
			}
			item.jiedan.setText("已取消");
			item.jiedan.setTextColor(hongse);
			// Each non-tappable code clears the background so that a recycled row does not keep
			// the bigquan drawable from a code 3 order.
			item.jiedan.setBackground(null);
			break;
		case 2:
			if (item.jiedan.getVisibility() == View.GONE) {
				item.jiedan.setVisibility(View.VISIBLE);
			}
			item.jiedan.setText("已接单");
			item.jiedan.setTextColor(lvse);
			item.jiedan.setBackground(null);
			break;
		case 3:
			if (item.jiedan.getVisibility() == View.GONE) {
				item.jiedan.setVisibility(View.VISIBLE);
			}
			item.jiedan.setText("接单");
			item.jiedan.setTextColor(baise);
			item.jiedan.setBackground(mycontext.getResources().getDrawable(R.drawable.bigquan));
			// The listener captures this row's model and position. Clearing the listener before
			// the switch stops rows with other codes from firing an earlier order's tap.
			item.jiedan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until setCheckOrder has supplied a callback.
					if (getOrder != null) {
						getOrder.getOrder(model.order_id, position);
					}
				}
			});
			break;
		case 4:
			if (item.jiedan.getVisibility() == View.GONE) {
				item.jiedan.setVisibility(View.VISIBLE);
			}
			item.jiedan.setText("未支付");
			item.jiedan.setTextColor(hongse);
			item.jiedan.setBackground(null);
			break;
		default:
			break;
		}
		// The total is set after the switches with a ¥ prefix, so a price of 30 shows as ¥30.
		item.zongjia.setText("¥"+model.price);
		
		return rowView;
	}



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

	/**
	 * This stays null until setCheckOrder runs, and the jiedan tap checks it before calling.
	 */
	InterFaces.interGetOrder getOrder;

	public void setCheckOrder(InterFaces.interGetOrder getOrder) {
		this.getOrder = getOrder;
	}
}
