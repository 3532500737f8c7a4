/*
 * Binds OrderModel orders to item_grounp rows showing a picture, name, total money and count,
 * reusing each row through a ListViewItem holder in its tag. The picture is loaded by the shared
 * Universal Image Loader instance with DYApp.options. The status and type codes choose the text
 * and color of te_status and te_type. Only type 1 shows the check button, and its tap passes
 * order_id, the row position and pass_array to the interCheckOrder callback set through
 * setCheckOrder.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.OrderModel;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	/**
	 * Backing orders. getCount treats null as an empty list.
	 */
	private List<OrderModel> list;
	private int huise = Color.parseColor("#a2a2a2");
	private int hongse=Color.parseColor("#ff0000");
	private int lvse=Color.parseColor("#92e0ae");
	private int lanse=Color.parseColor("#006ef6");
	private Context mycontext;
	private ImageLoader imageLoader;
	
	
	public List getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference, which setMoreList later extends in place.
	 */
	public void setList(List list) {
		this.list = list;
	}
	
	/**
	 * Appends morelist in order. A null or empty list is ignored, and setList must have supplied a
	 * list before this is called.
	 */
	public void setMoreList(List<OrderModel> morelist) {
		if (morelist != null && morelist.size() != 0) {
			for (OrderModel model : morelist) {
				list.add(model);
			}
		}
	}
	

	public GroupListAdapter(Context context) {
	    this.mycontext = context;
	    // getInstance returns the library's single shared loader, which must be initialised with a
	    // configuration before displayImage is used.
	    imageLoader = ImageLoader.getInstance();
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
		final OrderModel model = list.get(position);
		
		View rowView = convertView;
		// New rows are inflated and their views looked up once. Recycled rows reuse the holder in
		// their tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mycontext);
			rowView = inflater.inflate(R.layout.item_grounp, parent, false);
			item = new ListViewItem();
			
			item.name= (TextView) rowView.findViewById(R.id.name);
			item.zongjia= (TextView) rowView.findViewById(R.id.zongjia);
			item.count= (TextView) rowView.findViewById(R.id.count);
			
			item.te_status= (TextView) rowView.findViewById(R.id.te_status);
			item.te_type= (TextView) rowView.findViewById(R.id.te_type);
			item.check= (TextView) rowView.findViewById(R.id.check);
			item.img= (ImageView) rowView.findViewById(R.id.img);

			rowView.setTag(item);
		} else {
			item = (ListViewItem) rowView.getTag();
		}
		// Loads model.pic into img asynchronously, using the display settings shared in
		// DYApp.options.
		imageLoader.displayImage(model.pic, item.img, DYApp.options);
		item.name.setText(model.s_name);
		item.zongjia.setText(model.total_money);
		// Appending an empty string turns num into a String, so the CharSequence form of setText
		// is used; for example, 3 shows as "3".
		item.count.setText(model.num+"");
		
		
		// 订单状态：1已取消，2线下未支付，3已付款，4待评价，5已完成，6未付款
		switch (model.status) {
		// Status 0 and unknown codes hide te_status, and each handled case shows it again if a
		// recycled row had it hidden.
		case 0:
			item.te_status.setVisibility(View.GONE);
			break;
		case 1:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("已取消");
			// Only cancelled orders use the huise color.
			item.te_status.setTextColor(huise);
			break;
		case 2:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("线下未支付");
			item.te_status.setTextColor(hongse);
			break;
		case 3:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("已付款");
			item.te_status.setTextColor(lvse);
			break;
		case 4:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("待评价");
			item.te_status.setTextColor(hongse);
			break;
		case 5:
			if (item.te_status.getVisibility() == View.GONE) {
				item.te_status.setVisibility(View.VISIBLE);
			}
			item.te_status.setText("已完成");
			item.te_status.setTextColor(lvse);
			break;
        // Status 6 shows the same hongse styling as status 2 but with its own text.
        case 6:
            if (item.te_status.getVisibility() == View.GONE) {
                item.te_status.setVisibility(View.VISIBLE);
            }
            item.te_status.setText("未付款");
            item.te_status.setTextColor(hongse);
            break;	
		default:
			item.te_status.setVisibility(View.GONE);
			break;
		}
		// 消费状态：1未消费（可验证），2未发货，3已消费，4已发货，其他不显示
		switch (model.type) {
		// Type 0 and unknown types hide both te_type and the check button.
		case 0:
			item.te_type.setVisibility(View.GONE);
			item.check.setVisibility(View.GONE);
			break;
		case 1:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("未消费");
			item.te_type.setTextColor(hongse);
			// Type 1 is the only code that shows check. Every other case sets it to GONE, so a
			// recycled row never keeps a visible button.
			item.check.setVisibility(View.VISIBLE);
			// A new listener per bind captures this row's model and position, so the callback
			// always gets the order currently shown.
			item.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the order id, the row position and the model's pass_array to the
					// callback.
					checkOrder.checkOrder(model.order_id,position,model.pass_array);
				}
			});
			break;
		case 2:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("未发货");
			item.te_type.setTextColor(hongse);
			item.check.setVisibility(View.GONE);
			break;
		case 3:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("已消费");
			item.te_type.setTextColor(lvse);
			item.check.setVisibility(View.GONE);
			break;
		case 4:
			if (item.te_type.getVisibility() == View.GONE) {
				item.te_type.setVisibility(View.VISIBLE);
			}
			item.te_type.setText("已发货");
			item.te_type.setTextColor(lvse);
			item.check.setVisibility(View.GONE);
			break;
		default:
			item.te_type.setVisibility(View.GONE);
			item.check.setVisibility(View.GONE);
			break;
		}
	
		return rowView;
	}



	class ListViewItem {
		public TextView name;
		public TextView zongjia;
		public TextView count;
		public TextView te_status;
		public TextView te_type;
		public TextView check;
		public ImageView img;
	}
	
	/**
	 * Callback for the check button. It receives the order id, the row position and the model's
	 * int pass_array.
	 */
	public interface interCheckOrder{
		public void checkOrder(String orderId,int position,int pass_array);
	}
	/**
	 * This stays null until setCheckOrder is called.
	 */
	interCheckOrder checkOrder;
	public void setCheckOrder(interCheckOrder checkOrder)
	{
		this.checkOrder = checkOrder;
	}
}
