/*
 * Shows a single-button notice dialog whose title, description and button text can be changed
 * after construction. The constructor calls the overridden setContentView, which binds the views
 * and wires the clicks, so the setters only take effect once that has run with a non-zero layout.
 * Each handled click reports to the optional OnDialogClickListener and then dismisses the dialog.
 */
package com.alleFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;

/**
 * 只有一个按钮，知道了
 */
public class KownDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener mClickListener;
    private TextView titleView;
    private TextView descView;
    private Button okBtn;

    public KownDialog(Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.dialogkown);
    }

    public void setGravity(){
        descView.setGravity(Gravity.LEFT);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
            // The root view shares this handler, so a tap on it falls into the cancel branch of
            // onClick.
            findViewById(R.id.root_view).setOnClickListener(this);
            titleView = (TextView) findViewById(io.dcloud.base.R.id.dialog_title);
            descView = (TextView) findViewById(R.id.dialog_description);
            okBtn = (Button) findViewById(R.id.dialog_ok);
            okBtn.setText(DYApp.getForeign("知道了"));
            okBtn.setOnClickListener(this);
        }
    }

    /**
     * Because it takes a String, calls with a String pick this overload over
     * Dialog.setTitle(CharSequence) and change the layout's title view, not the window title.
     */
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

    public void setCancelTitle(String cancelTitle){}

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.dialog_ok){
            if (mClickListener != null) {
                mClickListener.onOk();
            }
        }else{
            if (mClickListener != null) {
                mClickListener.onCancel();
            }
        }
        // Runs after either callback, even when no listener is set.
        dismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
    }

}
