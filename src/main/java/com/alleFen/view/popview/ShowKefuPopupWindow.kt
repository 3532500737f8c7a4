/*
 * Builds a full-screen contact popup from a phone string and an optional web address. The popup
 * dismisses itself on each tap and then passes the tap to a single listener. Rows are built in the
 * constructor, so setTitle and setOnDialogClickListener change only the title and the receiver.
 * With no listener set, a tap just closes the popup.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

/**
 * 联系客服：拨打平台电话（每个号码一行），有在线客服地址时可打开网页
 */
class ShowKefuPopupWindow(context: Context, phone: String, webUrl: String?) : PopupWindow() {

    private var mOnDialogClickListener: OnDialogClickListenerKeFu? = null
    private val tvTitle: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_kefu, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focus lets the popup receive the back key, which closes it without any listener call.
        isFocusable = true
        // -0x50000000 is the ARGB value 0xB0000000, a translucent black that dims the screen
        // behind the popup.
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        tvTitle = view.findViewById(R.id.tv_title)

        // phone_site 可有多个号码，以空格分开，每个一行
        val llPhone = view.findViewById<LinearLayout>(R.id.ll_phone)
        // Empty pieces are dropped, so "123  456" gives two rows and a blank string gives none.
        for (ph in phone.split(" ").filter { it.isNotEmpty() }) {
            val tvPhone = LayoutInflater.from(context).inflate(R.layout.item_kefu_phone, llPhone, false) as TextView
            tvPhone.text = DYApp.getForeign("拨打电话") + " " + ph
            tvPhone.setOnClickListener {
                dismiss()
                // Each row's listener captures its own ph, so each row reports its own number.
                mOnDialogClickListener?.onPhone(ph)
            }
            llPhone.addView(tvPhone)
        }
        val tvWeb = view.findViewById<TextView>(R.id.tv_web)
        tvWeb.text = DYApp.getForeign("在线客服")
        // Hidden when webUrl is null or empty, and a hidden view takes no clicks, so jumpWeb only
        // receives a non-empty address.
        tvWeb.visibility = if (webUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvWeb.setOnClickListener {
            dismiss()
            mOnDialogClickListener?.jumpWeb(webUrl)
        }
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvCancel.text = DYApp.getForeign("取消")
        tvCancel.setOnClickListener {
            dismiss()
            mOnDialogClickListener?.onCancel()
        }
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setOnDialogClickListener(listener: OnDialogClickListenerKeFu) {
        mOnDialogClickListener = listener
    }

    interface OnDialogClickListenerKeFu {
        fun onPhone(ph: String)
        fun jumpWeb(url: String?)
        fun onCancel()
    }
}
