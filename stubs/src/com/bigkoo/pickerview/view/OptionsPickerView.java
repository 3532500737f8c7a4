// Stand-in for pickerview's OptionsPickerView (one column): a bottom dialog with a cancel button and one
// TextView per option in the submit colour. Tapping an option reports its index as options1 (options2
// and options3 are 0) with the tapped view, then closes the dialog; cancel just closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int submitColor;
    private final Dialog dialog;
    private final LinearLayout options;

    /**
     * The library builds this view through OptionsPickerBuilder and shows cancel and submit
     * buttons over wheels. This stub has no submit button and no wheels.
     */
    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        this.context = context;
        this.listener = listener;
        this.submitColor = submitColor;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView cancel = item("取消", cancelColor);
        cancel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(options);
        root.addView(scroll);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView item(CharSequence text, int color) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    /**
     * This stub takes only one list. The library's setPicker also accepts second and third lists
     * for linked columns.
     */
    public void setPicker(List<T> optionsItems) {
        options.removeAllViews();
        for (int i = 0; i < optionsItems.size(); i++) {
            final int index = i;
            TextView view = item(String.valueOf(optionsItems.get(i)), submitColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionsSelect(index, 0, 0, v);
                    dialog.dismiss();
                }
            });
            options.addView(view);
        }
    }

    public void show() {
        dialog.show();
    }
}
