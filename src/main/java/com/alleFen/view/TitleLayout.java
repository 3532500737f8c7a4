/*
 * A reusable title bar that inflates common_include_title_layout into itself, keeps its child
 * views and exposes them through getters and setters. At construction the title defaults to the
 * hosting Activity's title, and the back icon calls that Activity's onBackPressed; both happen
 * only when the context is an Activity.
 */
package com.alleFen.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TitleLayout extends RelativeLayout implements View.OnClickListener
{

    private ImageView mImageViewBack;
    private MagicIndicator miTitle;
    private TextView mTextViewTitle;
    private TextView mTextViewRightText;
    private View mViewDividerLine;
    private ImageView mImageViewRightIcon;
    private ImageView mImageViewRightIcon1;
    private TextView mTextViewLeft;
    private RelativeLayout mRlParent;



    public TitleLayout(Context context)
    {
        // Construction from code passes null attributes through the XML constructor.
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating with this as root attaches the layout directly, so its views exist before
        // initView runs.
        LayoutInflater.from(context).inflate(R.layout.common_include_title_layout, this);
        initView();
        parseAttribute(attrs);
    }

    private void parseAttribute(AttributeSet attrs)
    {

    }

    private void initView()
    {
        miTitle = findViewById(R.id.miTitle);
        mImageViewBack = findViewById(R.id.iv_back);
        mImageViewBack.setOnClickListener(this);
        // Must be assigned before the setTitle call at the end of this method, which writes
        // through it.
        mTextViewTitle = findViewById(R.id.common_toolbar_title);
        mTextViewRightText = findViewById(R.id.common_tv_more);
        mViewDividerLine = findViewById(org.android.agoo.huawei.R.id.divider);
        mImageViewRightIcon = findViewById(R.id.common_iv_more);
        mImageViewRightIcon1 = findViewById(R.id.common_iv_more1);
        mTextViewLeft = findViewById(R.id.common_tv_left);
        mRlParent=findViewById(R.id.common_parent);
        // The title string is null when the context is not an Activity, and setTitle then leaves
        // the layout's text untouched.
        setTitle(getActivityTitleStr());
    }

    public MagicIndicator getMiTitle()
    {
        return miTitle;
    }

    public RelativeLayout getmRlParent()
    {
        return mRlParent;
    }

    public TextView getTextViewTitle()
    {
        return mTextViewTitle;
    }

    public ImageView getImageViewRightIcon()
    {
        return mImageViewRightIcon;
    }

    public ImageView getImageViewRightIcon1()
    {
        return mImageViewRightIcon1;
    }

    public TextView getTextViewLeft()
    {
        return mTextViewLeft;
    }

    public TextView getTextViewRightText()
    {
        return mTextViewRightText;
    }

    /**
     * Replaces the view that setTitle writes to; getTextViewTitle then returns the new one.
     */
    public void setTextViewTitle(TextView textViewTitle)
    {
        mTextViewTitle = textViewTitle;
    }

    public void setTitle(String title)
    {
        // A null or empty title is ignored, so the previous title stays instead of being cleared.
        if (!TextUtils.isEmpty(title))
        {
            mTextViewTitle.setText(title);
        }
    }

    public ImageView getImageViewBack()
    {
        return mImageViewBack;
    }

    public void setRightText(String rightText)
    {
        // Same rule as setTitle: empty text leaves the current right text in place.
        if (!TextUtils.isEmpty(rightText))
        {
            mTextViewRightText.setText(rightText);
        }
    }

    public void setBottomDividerVisible(boolean isVisible)
    {
        // Uses GONE rather than INVISIBLE, so the hidden divider gives up its space.
        mViewDividerLine.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private String getActivityTitleStr()
    {
        if (getContext() instanceof Activity)
        {
            return (String) ((Activity) getContext()).getTitle();
        }
        return null;
    }

    @Override
    public void onClick(View v)
    {
        // Checks the id as well as the context, so only the back icon starts back navigation.
        if (v.getId() == R.id.iv_back && getContext() instanceof Activity)
        {
            ((Activity) getContext()).onBackPressed();
        }
    }

}
