/*
 * Shows a full-screen, focusable new-order notice with a caller-given title and subtitle, each
 * passed through DYApp.getForeign, plus a close button and a view button that report to an
 * OnClickListener. setClickListener must run before either button is tapped, because the listener
 * is lateinit. Close notifies the listener and then dismisses; view only notifies, leaving
 * dismissal to the caller.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class NewOrderPopup : PopupWindow {

    private lateinit var mOnClickListener: OnClickListener
    /**
     * Holds the title as passed in, before DYApp.getForeign, so getTitle returns the untranslated
     * value rather than the displayed text.
     */
    private lateinit var mTitle: String

    constructor(context: Context, title: String, sTitle: String) : super() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_new_order, null)
        PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(-0x50000000))

        mTitle = title;
        val tvNewOrderTitle = view.findViewById<TextView>(R.id.tv_new_order_title)
        tvNewOrderTitle.text = DYApp.getForeign(title)

        val tvNewOrderSTitle = view.findViewById<TextView>(R.id.tv_new_order_s_title)
        tvNewOrderSTitle.text = DYApp.getForeign(sTitle)

        val btnClose = view.findViewById<Button>(R.id.btn_close)
        btnClose.text = DYApp.getForeign("关闭")
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener runs while the popup is still showing; the dismiss comes after it
                // returns.
                mOnClickListener.close()
                this@NewOrderPopup.dismiss()
            }
        })

        val btnSee = view.findViewById<Button>(R.id.btn_see)
        btnSee.text = DYApp.getForeign("查看")
        btnSee.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Does not dismiss; the popup stays open unless the listener closes it.
                mOnClickListener.lookFor()
            }
        })
    }

    interface OnClickListener {
        fun close()
        fun lookFor();
    }

    fun setClickListener(clickListener: OnClickListener) {
        mOnClickListener = clickListener
    }

    fun getTitle(): String {
        return mTitle
    }
}
