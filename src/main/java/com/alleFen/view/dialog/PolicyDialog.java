/*
 * Shows a consent prompt for the privacy policy that cannot be cancelled, with a title, four
 * description paragraphs taken from string resources, and a closing sentence in which the user
 * agreement and privacy policy titles are coloured and clickable through TextUtil. The agree and
 * disagree buttons, and taps on the root view, are forwarded to an optional OnDialogClickListener.
 * No click dismisses the dialog here, so closing it is left to the listener or caller.
 */
package com.alleFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alleFen.utils.TextUtil;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;

/**
 * 隐私政策
 */
public class PolicyDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener mClickListener;
    private TextView titleView;
    private TextView descView;
    private boolean isAutoDissmis = true;
    private Button okBtn;
    private Button cancelBtn;
    private String url;
    private Context context;

    public boolean isAutoDissmis() {
        return isAutoDissmis;
    }

    public void setAutoDissmis(boolean autoDissmis) {
        isAutoDissmis = autoDissmis;
    }

    /**
     * context is stored before setContentView because the overridden setContentView reads it to
     * load the string resources.
     */
    public PolicyDialog(Context context, String url) {
        super(context, R.style.interactiveDialog);
        this.context = context;
        this.url = url;
        setContentView(R.layout.dialog_policy);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
            findViewById(R.id.root_view).setOnClickListener(this);
            titleView = (TextView) findViewById(io.dcloud.base.R.id.dialog_title);
            titleView.setText(DYApp.getForeign("温馨提示"));
            descView = (TextView) findViewById(R.id.dialog_description);
            // Each paragraph is loaded from resources and then passed through DYApp.getForeign,
            // the same as the literal texts.
            descView.setText(DYApp.getForeign(context.getResources().getString(R.string.permission_data_main)));
            TextView descView2 = (TextView) findViewById(R.id.dialog_description2);
            descView2.setText(DYApp.getForeign(context.getResources().getString(R.string.permission_data_main2)));
            TextView descView3 = (TextView) findViewById(R.id.dialog_description3);
            descView3.setText(DYApp.getForeign(context.getResources().getString(R.string.permission_data_main3)));
            TextView descView4 = (TextView) findViewById(R.id.dialog_description4);
            descView4.setText(DYApp.getForeign(context.getResources().getString(R.string.permission_data_main4)));
            TextView descView5= (TextView) findViewById(R.id.dialog_description5);
            // The two bracketed titles are built from the same literals that are passed to
            // changeColorByWords below.
            String content = DYApp.getForeign("您可通过阅读完整版")+DYApp.getForeign("《用户使用协议》")+DYApp.getForeign("和")+DYApp.getForeign("《隐私政策》")+DYApp.getForeign("了解详尽的条款内容。");
            descView5.setText(TextUtil.changeColorByWords(context.getResources().getColor(R.color.color_theme),content,"《用户使用协议》", "《隐私政策》", true,context));
            // LinkMovementMethod lets the TextView deliver taps to clickable spans, and the
            // transparent highlight colour hides the default tap highlight.
            descView5.setMovementMethod(LinkMovementMethod.getInstance());//设置可以点击
            descView5.setHighlightColor(Color.TRANSPARENT);
            cancelBtn = (Button) findViewById(R.id.dialog_cancel);
            cancelBtn.setOnClickListener(this);
            okBtn = (Button) findViewById(R.id.dialog_ok);
            okBtn.setOnClickListener(this);
            okBtn.setText(DYApp.getForeign("同意"));
            cancelBtn.setText(DYApp.getForeign("不同意"));
            // With cancelling off, the back button does not close the dialog; it stays until code
            // dismisses it.
            setCancelable(false);
        }
    }

    /**
     * Unlike the other setters it has no null check and relies on the constructor's setContentView
     * having bound descView.
     */
    public void setGravity(){
        descView.setGravity(Gravity.LEFT);
    }


    public void setTitle(String title){
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSummary(String summary) {
        if (descView != null) {
            descView.setText(summary);
        }
    }

    public void setOkTitle(String okTitle){
        if(okBtn!=null){
            okBtn.setText(okTitle);
        }
    }

    public void setCancelTitle(String cancelTitle) {
        if (cancelBtn != null) {
            cancelBtn.setText(cancelTitle);
        }
    }

    /**
     * Any handled view that is not the OK button, including the root view, counts as cancel.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dialog_ok){
            if (mClickListener != null) {
                mClickListener.onOk();
            }
        }else{
            if (mClickListener != null) {
                mClickListener.onCancel();
            }
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
    }

}
