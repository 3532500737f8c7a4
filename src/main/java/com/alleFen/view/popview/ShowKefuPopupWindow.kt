package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

/**
 * 联系客服：拨打平台电话，有在线客服地址时可打开网页
 */
class ShowKefuPopupWindow(context: Context, phone: String, webUrl: String?) : PopupWindow() {

    private var mOnDialogClickListener: OnDialogClickListenerKeFu? = null
    private val tvTitle: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_kefu, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        tvTitle = view.findViewById(R.id.tv_title)

        val tvPhone = view.findViewById<TextView>(R.id.tv_phone)
        tvPhone.text = DYApp.getForeign("拨打电话") + " " + phone
        tvPhone.setOnClickListener {
            dismiss()
            mOnDialogClickListener?.onPhone(phone)
        }
        val tvWeb = view.findViewById<TextView>(R.id.tv_web)
        tvWeb.text = DYApp.getForeign("在线客服")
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
