/*
 * ListView adapter that shows each string of an array in one TextView row. It inflates the text
 * layout and reuses rows through a view holder stored as the row's tag. setList only swaps the
 * array and does not notify the view, so callers refresh the list themselves after changing it.
 */
package com.alleFen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;

public class UpdateAdapter extends BaseAdapter {
    private String[] list;
    Context mycontext;

    public String[] getList() {
        return list;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public UpdateAdapter(Context context) {
        this.mycontext = context;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the adapter can be attached before any data
        // arrives.
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int i) {
        return list[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListViewItem item = null;
        // A row is inflated only when the ListView has none to recycle; the holder kept as the tag
        // saves a findViewById on each reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mycontext).inflate(R.layout.text, viewGroup, false);
            item = new ListViewItem();
            item.name = convertView.findViewById(R.id.text);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        item.name.setText(list[position]);
        return convertView;
    }

    class ListViewItem {
        public TextView name;
    }
}
