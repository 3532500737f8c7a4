/*
 * Builds a checklist dialog for order alerts that shows whether the media volume is loud enough
 * and whether notification permission is granted. Each row shows a check icon when satisfied and
 * an outlined action button when not. The constructor binds views and click handlers in
 * initWidget, fills the row states through init, and last reads a brand-keyed URL from the
 * "config" preferences for the white-list button. The action buttons open the app settings, the
 * in-app SettingActivity, or a web view with that URL.
 */
package com.alleFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.alleFen.ui.activity.SettingActivity;
import com.alleFen.utils.VoiceUtils;
import com.alleFen.view.CornerRoundTextView;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.PermissionUtility;
import com.garretor.shopassistant.center.activity.SonWebViewActivityA;

public class PermissionDialog extends Dialog  {
    private Context mContext;
    private TextView mTvSetting;
    private TextView mTvSettingNote;
    private TextView mTvVoice;
    private ImageView mIvVoice;
    private TextView mTvNotice;
    private ImageView mIvNotice;
    private CornerRoundTextView mCrVoice;
    private TextView mTvCurrentVoice;
    private CornerRoundTextView mCrNotice;
    private LinearLayout mRootView;
    private TextView mTvNote;
    private CornerRoundTextView mCrWhiteList;
    private TextView mTvWhiteList;
    private RelativeLayout mRlWhiteList;
    private String mUrl;

    /**
     * initWidget must run before init, because init and showVoice write to the views it looks up;
     * mUrl is read after both, which works because the white-list handler reads it only at click
     * time.
     */
    public PermissionDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_permission);
        initWidget();
        init();
        SPUtils spUtils = SPUtils.getInstance("config");
        // The stored value is keyed by DYApp.sPhoneBrand, so each phone brand can map to its own
        // page, and it is passed on unchanged as the "url" extra.
        mUrl = spUtils.getString(DYApp.sPhoneBrand);
    }




    private void initWidget() {
        mTvSetting = findViewById(R.id.tv_setting);
        mTvSettingNote = findViewById(R.id.tv_setting_note);
        mTvVoice = findViewById(R.id.tv_voice);
        mTvNotice = findViewById(R.id.tv_notice);
        mIvVoice = findViewById(R.id.iv_voice);
        mCrVoice = findViewById(R.id.cr_voice);
        mTvCurrentVoice = findViewById(R.id.tv_current_voice);
        mIvNotice = findViewById(R.id.iv_notice);
        mCrNotice = findViewById(R.id.cr_notice);
        mTvWhiteList = findViewById(R.id.tv_white_list);
        mCrWhiteList = findViewById(R.id.cr_white_list);
        mTvNote = findViewById(R.id.tv_note);
        mRootView = findViewById(R.id.root_view);
        mRlWhiteList = findViewById(R.id.rl_white_list);
        mTvSetting.setText(DYApp.getForeign("接单提醒设置"));
        mTvSettingNote.setText(DYApp.getForeign("请按要求设置以下项目，保证正常接单提醒"));

        // The cast requires the root view's parent to supply FrameLayout.LayoutParams; the width
        // becomes 80% of the screen width, e.g. a 1080 px screen gives 864 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth()*0.8);
        mRootView.setLayoutParams(layoutParams);
        mRootView.setBackgroundResource(R.drawable.white_corner_rec_r5);

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        mTvVoice.setText(DYApp.getForeign("需要调高手机音量"));

        mTvNotice.setText(DYApp.getForeign("通知权限状态"));

        findViewById(R.id.ll_close_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.cr_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtility.startAppSettings(mContext);
                dismiss();
            }
        });
        findViewById(R.id.cr_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice and voice buttons both close the dialog; here it is dismissed before
                // SettingActivity starts.
                dismiss();
                Intent intent  = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
            }
        });
        findViewById(R.id.cr_white_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two action buttons, this leaves the dialog open and passes mUrl
                // as the "url" extra to SonWebViewActivityA.
                Intent intent  = new Intent(mContext, SonWebViewActivityA.class);
                intent.putExtra("url",mUrl);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Can be called again to refresh both rows; each call recomputes the voice row and toggles the
     * notice pair so that exactly one of the icon and the button is visible.
     */
    public void init() {
        showVoice();
        //通知权限
        boolean noticePermission = PermissionUtility.isNotificationPermissionOpen(mContext);
        if (!noticePermission) {
            mIvNotice.setVisibility(View.GONE);
            mCrNotice.setVisibility(View.VISIBLE);
            // The outlined button uses the theme colour with a border width of 1, the same as the
            // voice button.
            mCrNotice.setBorder(mContext.getResources().getColor(R.color.color_theme),1);
        } else {
            mIvNotice.setVisibility(View.VISIBLE);
            mCrNotice.setVisibility(View.GONE);
        }

    }





    /**
     * The icon-or-button choice comes from VoiceUtils.isSoundLoudEnough, not from the percentage
     * computed here, which only feeds the label.
     */
    public void showVoice() {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int voice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Percentage of the music stream's maximum, truncated by the int cast: volume 7 of a
        // maximum of 15 gives 46.67, shown as 46%.
        double value = voice * 1.0 / max * 100;
        int intValue = (int) value;
        boolean soundLoudEnough = VoiceUtils.isSoundLoudEnough(mContext);
        if (soundLoudEnough) {
            mIvVoice.setVisibility(View.VISIBLE);
            mCrVoice.setVisibility(View.GONE);

        } else {
            mIvVoice.setVisibility(View.GONE);
            mCrVoice.setVisibility(View.VISIBLE);
            mCrVoice.setBorder(mContext.getResources().getColor(R.color.color_theme),1);
        }
        mTvCurrentVoice.setText(DYApp.getForeign("当前手机音量") + intValue + "%");
    }

}
