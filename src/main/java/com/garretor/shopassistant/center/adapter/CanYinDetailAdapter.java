/*
 * Lists CanYinMenuModel items as rows showing name, unit price, quantity, line total and an
 * optional spec note. item_canyindetail is inflated only for new rows, and recycled rows are
 * reused through a ListViewItem holder stored in the tag. setList replaces the backing list and
 * setMoreList appends to it.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.CanYinMenuModel;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.List;

public class CanYinDetailAdapter extends BaseAdapter {

	private List<CanYinMenuModel> list;
	private Context mycontext;
	
	
	public List<CanYinMenuModel> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference. getCount reports zero until this has been called with a
	 * list.
	 */
	public void setList(List list) {
		this.list = list;
	}
	
	/**
	 * Adds the items of morelist in order. Null or empty input changes nothing, and a list must
	 * already be set.
	 */
	public void setMoreList(List<CanYinMenuModel> morelist) {
		if (morelist != null && morelist.size() != 0) {
			for (CanYinMenuModel model : morelist) {
				list.add(model);
			}
		}
	}
	

	public CanYinDetailAdapter(Context context) {
	    this.mycontext = context;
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
		CanYinMenuModel model = list.get(position);
		
		View rowView = convertView;
		// Recycled rows skip inflation and reuse the holder kept in their tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mycontext);
			rowView = inflater.inflate(R.layout.item_canyindetail, parent, false);
			item = new ListViewItem();
			
			item.name= (TextView) rowView.findViewById(R.id.name);
			item.price= (TextView) rowView.findViewById(R.id.price);
			item.num= (TextView) rowView.findViewById(R.id.num);
			item.total= (TextView) rowView.findViewById(R.id.total);
			item.beizhu= (TextView) rowView.findViewById(R.id.beizhu);
			
			rowView.setTag(item);
		} else {
			item = (ListViewItem) rowView.getTag();
		}
		item.name.setText(model.name);
		// price and total get a ¥ prefix by string concatenation, so a price of 12.5 shows as
		// ¥12.5.
		item.price.setText("¥"+model.price);
		item.num.setText(model.num);
		item.total.setText("¥"+model.total);
		// The note appears in parentheses only when StringUtil.isEmpty reports spec has content,
		// so a spec of "large" shows as "(large)". Otherwise beizhu is hidden so that a recycled
		// row does not keep the previous item's note.
		if(!StringUtil.isEmpty(model.spec))
		{
			item.beizhu.setVisibility(View.VISIBLE);
			item.beizhu.setText("("+model.spec+")");
		}else {
			item.beizhu.setVisibility(View.GONE);
		}
		return rowView;
	}


	class ListViewItem {
		public TextView name;
		public TextView price;
		public TextView num;
		public TextView total;
		public TextView beizhu;
	}

}
