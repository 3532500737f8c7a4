/*
 * A loading dialog with an animated spinner and an optional message, both from the progress_custom
 * layout. show() builds and shows a fresh dialog instead of the receiver, centres it over a light
 * dim, and keeps it in a static slot. The static dismisss() closes it through that slot without
 * needing the instance, and only the latest dialog from show() is tracked.
 */
package com.alleFen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;

public class CustomProgress extends Dialog
{

    private Context context;

    /**
     * Holds the last dialog from show(); each call overwrites it and dismisss() clears it.
     */
    private static CustomProgress shown;

    /**
     * Sets no content view; show() inflates the layout itself on instances made this way.
     */
    public CustomProgress(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    /**
     * Unlike the two-argument constructor, this one inflates the layout at once, so the
     * findViewById-based methods work on the instance directly.
     */
    public CustomProgress(Context context)
    {
        super(context, R.style.Custom_Progress);
        setContentView(R.layout.progress_custom);
        this.context = context;
        this.setCancelable(true);
    }

    /**
     * Only type == 1 shows the background and the message; any other value removes the background and
     * hides the message.
     */
    public void setLitileType(int type)
    {
        if (type == 1)
        {
            ((LinearLayout) findViewById(R.id.li_main)).setBackground(context.getResources().getDrawable(R.drawable.progress_custom_bg));
            findViewById(io.dcloud.base.R.id.message).setVisibility(View.VISIBLE);
        }
        else
        {
            ((LinearLayout) findViewById(R.id.li_main)).setBackground(null);
            findViewById(io.dcloud.base.R.id.message).setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the spinner's frame animation on every focus change, which needs spinnerImageView's
     * background to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public void setMessage(CharSequence message)
    {
        // A null or empty message is ignored, so the view keeps its current text and visibility.
        if (message != null && message.length() > 0)
        {
            findViewById(io.dcloud.base.R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(io.dcloud.base.R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public CustomProgress show(Context context, CharSequence title, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        // The receiver is not what gets shown: a new dialog with the same theme is built on the
        // passed context.
        CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_custom);

        // A null or empty title hides the message view; otherwise the title becomes its text.
        if (title == null || title.length() == 0)
        {
            dialog.findViewById(io.dcloud.base.R.id.message).setVisibility(View.GONE);
        }
        else
        {
            TextView txt = (TextView) dialog.findViewById(io.dcloud.base.R.id.message);
            txt.setText(title);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Fetches the attributes again and passes them back through setAttributes, so that the
        // centre gravity and the 0.2 dim (20% darkening behind the dialog) take effect.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // Replaces any earlier reference, so a dialog shown before this one can no longer be
        // closed through dismisss().
        shown = dialog;

        return dialog;
    }

    /**
     * Dismisses the dialog that show() last built.
     */
    public static void dismisss()
    {
        if (shown != null)
        {
            shown.dismiss();
            shown = null;
        }
    }
}
