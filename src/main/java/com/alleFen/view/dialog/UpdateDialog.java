/*
 * Shows an app update prompt with the current and new version names, a list of change-log lines,
 * and update and later buttons, sized to 80% of the screen width and 60% of its height. Every
 * constructor ends in init, which builds the content. Only the version-and-log constructor assigns
 * mNewVersion and mLog first, so the others show an empty new version and a single empty log row.
 * When DYApp.isMustUpdateApp is set, the later button is hidden and the dialog cannot be
 * cancelled.
 */
package com.alleFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ScreenUtils;
import com.alleFen.ui.adapter.UpdateAdapter;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;

public class UpdateDialog extends Dialog {

    private OnDialogClickListener mClickListener;

    private boolean mIsLoading = false;
    Button mBtnUpdate;
    Button mBtnCancel;
    private String mLog = "";
    private String mNewVersion = "";
    private Context mContext;
    private RelativeLayout mDialogBack;
    private ListView mListview;
    private TextView tvCode;

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    public UpdateDialog(@NonNull Context context,String newVersion,String log) {
        super(context);
        // Both fields must be set before init, which reads them while building the version text
        // and the list.
        this.mLog = log;
        this.mNewVersion = newVersion;
        this.mContext = context;
        init();
    }

    protected UpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_update);
        mDialogBack = (RelativeLayout)findViewById(R.id.root_view);
        tvCode = findViewById(R.id.tv_code);
        mListview = findViewById(R.id.listview);
        mBtnUpdate = findViewById(R.id.btn_update);
        mBtnCancel = findViewById(R.id.btn_cancel);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDialogBack.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        mDialogBack.setLayoutParams(layoutParams);

        // DYApp.versionName supplies the current version; the line break sits inside the text
        // passed to getForeign, ahead of the new version.
        String codeStr = DYApp.getForeign("当前版本") + DYApp.versionName + DYApp.getForeign("，可升级至版本\n") + mNewVersion;
        tvCode.setText(codeStr);
        UpdateAdapter updateAdapter = new UpdateAdapter(mContext);
        // Entries must be separated by exactly "<br />\r\n": "Fix crash<br />\r\nFaster load"
        // becomes two rows, while a log that uses only "\n" stays one row.
        String[] split = mLog.split("<br />\r\n");
        updateAdapter.setList(split);
        mListview.setAdapter(updateAdapter);
        mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mBtnUpdate.setText(DYApp.getForeign("现在升级"));
        mBtnCancel.setText(DYApp.getForeign("稍后再说"));
        // Outside taps never close it; the back button still can unless the forced-update branch
        // below turns cancelling off.
        setCanceledOnTouchOutside(false);     //触摸窗口以外不取消窗口
        if(DYApp.isMustUpdateApp){
            mBtnCancel.setVisibility(View.GONE);
            setCancelable(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBtnUpdate.getLayoutParams();
            // With the cancel button gone, the update button is anchored to the bottom of its
            // parent.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The update button never dismisses the dialog; it only notifies the listener, if
                // one is set.
                if(mClickListener==null){
                    return;
                }
                mClickListener.onOk();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog closes even when no listener is
                // set.
                dismiss();
                if(mClickListener==null){
                    return;
                }
                mClickListener.onCancel();
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
    }
}
