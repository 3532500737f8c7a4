/*
 * Shows each string of an array as a single text row inflated from the text layout, reusing rows
 * through a holder kept in the row tag.
 */
package com.garretor.shopassistant.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;

public class UpdateAdapter extends BaseAdapter {
    /**
     * The array is held by reference and is null until setList; getCount treats null as zero rows.
     */
    private String[] list;
    Context mycontext;


    public String[] getList() {
        return this.list;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public UpdateAdapter(Context mycontext) {
        this.mycontext = mycontext;
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : this.list.length;
    }

    @Override
    public Object getItem(int arg0) {
        // Indexes the array directly, so a position outside 0 to length minus 1 throws.
        return this.list[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        ListViewItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mycontext).inflate(R.layout.text, parent, false);
            item = new ListViewItem();
            item.name = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        // Overwrites the text on every bind, so recycled rows never keep an old string.
        item.name.setText(this.list[i]);
        return convertView;
    }

    class ListViewItem {
        public TextView name;
    }
}
