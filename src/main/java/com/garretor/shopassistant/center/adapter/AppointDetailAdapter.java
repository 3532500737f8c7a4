/*
 * Shows UserDefinedWriteModel entries as name/value rows, inflating item_yydetail only for new
 * rows and reusing recycled rows through a ListViewItem holder in the tag. An entry of type 2
 * shows value followed by address with a right arrow drawable. Every other type shows value alone
 * with no drawable.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.UserDefinedWriteModel;

import java.util.List;

public class AppointDetailAdapter extends BaseAdapter {

	private List<UserDefinedWriteModel> list;
	private Context mycontext;
	
	
	public List getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference. getCount stays zero while it is null.
	 */
	public void setList(List list) {
		this.list = list;
	}
	
	

	public AppointDetailAdapter(Context context) {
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
		UserDefinedWriteModel model = list.get(position);
		
		View rowView = convertView;
		// Inflation and the view lookups run only when there is no recycled row to reuse.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mycontext);
			rowView = inflater.inflate(R.layout.item_yydetail, parent, false);
			item = new ListViewItem();
			
			item.name= (TextView) rowView.findViewById(R.id.name);
			item.value= (TextView) rowView.findViewById(R.id.value);
			rowView.setTag(item);
		} else {
			item = (ListViewItem) rowView.getTag();
		}
		// The else branch clears the drawable because a recycled row may still carry the arrow
		// from a type 2 entry. The two strings are joined with no separator, so value "A" and
		// address "B" show as "AB".
		if (model.type == 2) {
			item.value.setText(model.value + model.address);
		    item.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blackrightarrow2, 0);
		}else {
			item.value.setText(model.value);
			item.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		item.name.setText(model.name);
		
		
		return rowView;
	}

	class ListViewItem {
		public TextView name;
		public TextView value;
	}

}
