/*
 * Shows ScanResultModel entries in rows from bluetooth_device_name_item, with the device name and
 * MAC address on each row. The constructor starts with an empty list, so the adapter shows no rows
 * before setList replaces that list by reference.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.ScanResultModel;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter {

	private List<ScanResultModel> list;
	private Context mycontext;

	public List getList() {
		return this.list;
	}

	public void setList(List list) {
		this.list = list;
	}


	public ScanAdapter(Context mycontext) {
		this.mycontext = mycontext;
		// Starts empty rather than null, so getCount returns 0 until setList supplies results.
		list = new ArrayList<ScanResultModel>();
		list.clear();
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Throws for an out-of-range index; callers stay within getCount.
		return this.list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Rows are rebound from the model each time, so a recycled row always shows the current
		// device.
		ScanResultModel model = list.get(i);
		ListViewItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.bluetooth_device_name_item, parent, false);
			item = new ListViewItem();
			item.name = (TextView) convertView.findViewById(R.id.tv_name);
			item.mac = (TextView) convertView.findViewById(R.id.tv_mac);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		item.name.setText(model.getName());
		item.mac.setText(model.getMac());
		return convertView;
	}

	class ListViewItem {
		public TextView name;
		public TextView mac;

	}


}
