/*
 * Feeds a ListView with appointment rows from a list of AppointListModel, reusing each inflated
 * row through a ListViewItem holder kept in the row's tag. setList supplies the rows and
 * setMoreList appends more. getView turns each model's paid and service_status codes into label
 * text, label color and the visibility of status2 and the check button. Tapping check on an
 * unserved order whose paid is 0 or 1 passes order_id and the row position to the interGetOrder
 * callback registered with setCheckOrder.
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
import com.garretor.shopassistant.center.model.AppointListModel;

import java.util.List;

/**
 * Turns off lint's NewApi check for the whole class.
 */
@SuppressLint("NewApi")
public class AppointAdapter extends BaseAdapter {

	/**
	 * Backing rows. While this is null, getCount reports zero.
	 */
	private List<AppointListModel> list;
	/**
	 * Colors are parsed once when the adapter is built, so getView does not reparse hex strings
	 * for each row.
	 */
	private int huise = Color.parseColor("#a2a2a2");
	private int hongse=Color.parseColor("#ff0000");
	private int lvse=Color.parseColor("#92e0ae");
	private int lanse=Color.parseColor("#006ef6");
	private int baise = Color.parseColor("#FFFFFF");
	private Context mycontext;
	
	public AppointAdapter(Context context) {
		this.mycontext = context;
	}
	    
	
	public List getList() {
		return list;
	}

	/**
	 * Keeps the caller's list object itself, so setMoreList and any outside changes act on that
	 * same list. The ListView redraws only after notifyDataSetChanged is called.
	 */
	public void setList(List list) {
		this.list = list;
	}
	
	/**
	 * Appends each model of morelist in order. A null or empty morelist leaves the rows unchanged.
	 * setList must already have supplied a list that accepts add.
	 */
	public void setMoreList(List<AppointListModel> morelist) {
		if (morelist != null && morelist.size() != 0) {
			for (AppointListModel model : morelist) {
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
		// Every row reports the same id, 0, so rows are told apart by position, as the check
		// callback does.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;
		final AppointListModel model = list.get(position);
		
		View rowView = convertView;
		// A recycled row already carries its holder in its tag, so inflation and findViewById run
		// only for new rows.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mycontext);
			rowView = inflater.inflate(R.layout.item_yuyue, parent, false);
			item = new ListViewItem();
			
			item.name= (TextView) rowView.findViewById(R.id.name);
			item.time= (TextView) rowView.findViewById(R.id.time);
			item.yuyuename= (TextView) rowView.findViewById(R.id.yuyuename);
			item.yuyuephone= (TextView) rowView.findViewById(R.id.yuyuephone);
			item.dj= (TextView) rowView.findViewById(R.id.dj);
			item.zongjia= (TextView) rowView.findViewById(R.id.zongjia);
			
			item.status1= (TextView) rowView.findViewById(R.id.status1);
			item.status2= (TextView) rowView.findViewById(R.id.status2);
			item.check= (TextView) rowView.findViewById(R.id.check);
			

			rowView.setTag(item);
		} else {
			item = (ListViewItem) rowView.getTag();
		}
		// Every text is rewritten on each call because a recycled row still shows the values of
		// the model it last displayed.
		item.name.setText(model.appoint_name);
		item.time.setText(model.appoint_date);
		item.yuyuename.setText(model.truename);
		item.yuyuephone.setText(model.phone);
		item.dj.setText(model.payment_money);
		item.zongjia.setText(model.appoint_price);
		//0：未付款，1：已付款，2：已退款，其他：订单异常
		switch (model.paid) {
		case 0:
			item.status1.setText("未支付");
			item.status1.setTextColor(hongse);
			break;
		case 1:
			item.status1.setText("已支付");
			item.status1.setTextColor(lvse);
			break;
		// Refunded and abnormal orders hide status2 and check here. The block below shows status2
		// again only when service_status is nonzero. For example, paid 2 with service_status 0
		// keeps both hidden.
		case 2:
			item.status1.setText("已退款");
			item.status1.setTextColor(hongse);
			item.status2.setVisibility(View.GONE);
			item.check.setVisibility(View.GONE);
			break;
		default:
			item.status1.setText("订单异常");
			item.status1.setTextColor(hongse);
			item.status2.setVisibility(View.GONE);
			item.check.setVisibility(View.GONE);
			break;
		}
		// 服务状态：0：未服务，1：已服务；已退款、订单异常的未服务订单不可验证
		if (model.service_status == 0 && (model.paid == 0 || model.paid == 1)) {
			// For example, paid 1 with service_status 0 gives a paid label in lvse, an unserved
			// label in hongse and a visible check button.
			item.status2.setVisibility(View.VISIBLE);
			item.status2.setText("未服务");
			item.status2.setTextColor(hongse);
			item.check.setVisibility(View.VISIBLE);
			// A fresh listener is attached on each bind so that a tap reports this row's order_id
			// and position, not those of an earlier model.
			item.check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getOrder != null) {
						getOrder.getOrder(model.order_id,position);
					}
					
				}
			});
		}else if (model.service_status != 0) {
			// A served order shows status2 in lvse whatever its paid code is, and check is hidden,
			// so only unserved rows offer the button.
			item.status2.setVisibility(View.VISIBLE);
			item.status2.setText("已服务");
			item.status2.setTextColor(lvse);
			item.check.setVisibility(View.GONE);
		}

		return rowView;
	}



	/**
	 * Holds the row's views, found once when the row is inflated and stored as the row's tag.
	 */
	class ListViewItem {
		public TextView name;
		public TextView time;
		public TextView yuyuename;
		public TextView yuyuephone;
		public TextView dj;
		public TextView zongjia;
		public TextView status1;
		public TextView status2;
		public TextView check;
	}

	/**
	 * This stays null until setCheckOrder is called, and taps are ignored while it is null.
	 */
	InterFaces.interGetOrder getOrder;

	public void setCheckOrder(InterFaces.interGetOrder getOrder) {
		this.getOrder = getOrder;
	}

}
