/*
 * A themed confirmation dialog whose layout and buttons depend on the TYPE given at construction.
 * solid uses one layout, PROGRESS uses a download layout with a progress bar, and every other type
 * uses the button-line layout. The overridden setContentView looks up the views and wires the
 * clicks by type. onClick turns every click into onOk or onCancel on the listener, then dismisses
 * unless auto-dismiss was turned off. The title, summary and button-text setters do nothing when
 * the type never looked up that view.
 */
package com.alleFen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;

public class InteractiveDialog extends Dialog implements View.OnClickListener {
   private TextView titleView,descView;
   private Button okBtn,cancelBtn;
   private OnDialogClickListener mClickListener;
   /**
    * When true, onClick dismisses after notifying the listener; the default is true.
    */
   private boolean isAutoDissmis=true;
   private ProgressBar mProgressBar;
   private TextView mProgress;
   public LinearLayout mBtnParent;
   public TYPE mType;
   public enum TYPE
   {
       line,
       solid,
       ADD_BUTTON,
       PROGRESS,
       ONE_BUTTON
   }

    public InteractiveDialog(Context context,TYPE type) {
        super(context,R.style.interactiveDialog);
        // mType must be set before setContentView, because the overridden version branches on it
        // to choose which views to look up.
        mType = type;
        switch (type)
        {
            case solid:
                setContentView(R.layout.dialog);
                break;
            case PROGRESS:
                setContentView(R.layout.dialog_progress);
                break;
            default:
                setContentView(R.layout.dialog_button_line);
        }
    }

    public boolean isAutoDissmis() {
        return isAutoDissmis;
    }

    public void setAutoDissmis(boolean autoDissmis) {
        isAutoDissmis = autoDissmis;
    }

    public void setProgressBar(int progress, int byteCount, int totalByteCount)
    {
        mProgressBar.setProgress(progress);
        // The label is DYApp.getForeign's text followed by the percentage, so progress 42 gives
        // that text then "42%".
        mProgress.setText(DYApp.getForeign("正在下载")+progress+"%");
        // Reaching exactly 100 closes the dialog by itself, so callers need not dismiss it.
        if(progress==100){
            InteractiveDialog.this.dismiss();
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // A zero layout id is ignored, and no views are looked up.
        if (layoutResID==0)
        {
            return;
        }
        super.setContentView(layoutResID);

        // Clicks on the root view reach onClick and count as cancel, since the view is not
        // dialog_ok.
        findViewById(R.id.root_view).setOnClickListener(this);
        titleView = (TextView) findViewById(io.dcloud.base.R.id.dialog_title);

        if (mType != TYPE.PROGRESS)
        {
            descView = (TextView) findViewById(R.id.dialog_description);
        }
        else
        {
            mProgress = (TextView) findViewById(R.id.tv_progress);
        }

        // ADD_BUTTON skips the ok and cancel lookup, so okBtn and cancelBtn stay null and only the
        // ll_btns container is found.
        if (mType != TYPE.ADD_BUTTON)
        {
            cancelBtn = (Button) findViewById(R.id.dialog_cancel);
            cancelBtn.setOnClickListener(this);
            okBtn = (Button) findViewById(R.id.dialog_ok);
            okBtn.setOnClickListener(this);
            cancelBtn.setText(DYApp.getForeign("取消"));
            if (mType == TYPE.PROGRESS)
            {
                // PROGRESS keeps only the cancel button and relabels it for cancelling the
                // download.
                okBtn.setVisibility(View.GONE);
                mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
                mProgressBar.setVisibility(View.VISIBLE);
                cancelBtn.setText(DYApp.getForeign("取消下载"));
            }
            else
            {
                if (mType == TYPE.ONE_BUTTON)
                {
                    // ONE_BUTTON hides cancel and leaves only the ok button.
                    cancelBtn.setVisibility(View.GONE);
                }
                okBtn.setText(DYApp.getForeign("确定"));
            }
        }

        mBtnParent = (LinearLayout) findViewById(R.id.ll_btns);

    }

    public void setGravity(){
        // descView is only looked up for types other than PROGRESS, so call this only on those.
        descView.setGravity(Gravity.LEFT);
    }

    public void setTitle(String title){
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }



    public void setSummary(String summary){
        if (descView != null)
        {
            descView.setText(summary);
        }
    }

    public void setOkTitle(String title){
        if (okBtn != null)
        {
            okBtn.setText(title);
        }
    }

    public void setCancelTitle(String title)
    {
        if (cancelBtn != null)
        {
            cancelBtn.setText(title);
        }
    }


    @Override
    public void onClick(View view) {
        // Any view other than dialog_ok, the cancel button and the root view included, is reported
        // as a cancel.
        if (view.getId() == R.id.dialog_ok)
        {
            if (mClickListener != null)
                mClickListener.onOk();
        }
        else
        {
            if (mClickListener != null)
                mClickListener.onCancel();
        }
        if(isAutoDissmis) dismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener)
    {
        this.mClickListener = listener;
    }

    public LinearLayout getBtnParent()
    {
        return mBtnParent;
    }

    public void setBtnParent(LinearLayout btnParent)
    {
        mBtnParent = btnParent;
    }

    public void showOkBtn()
    {
        okBtn.setVisibility(View.VISIBLE);
    }

    public void setDescViewGravity(int gravity)
    {
        descView.setGravity(gravity);
    }
}
