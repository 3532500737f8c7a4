/*
 * Shows a full-screen, focusable logout notice whose title, message and button text all pass
 * through DYApp.getForeign, and whose only action forwards the button click to an
 * OnLogoutListener. The constructor builds the whole view in one pass. setLogoutListener must be
 * called before the button can be tapped, since the listener is lateinit. BACK is consumed by a
 * key listener and dismiss is emptied, so nothing in this class ever closes the popup.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class LogoutPopup : PopupWindow {

    /**
     * Unset until setLogoutListener runs; a click before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnLogoutListener: OnLogoutListener

    constructor(context: Context) : super() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_logout, null)
        PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(-0x50000000))

        val tvLogoutTitle = view.findViewById<TextView>(R.id.tv_logout_title)
        tvLogoutTitle.text = DYApp.getForeign("设备退出提示")

        val tvLogoutTips = view.findViewById<TextView>(R.id.tv_logout_tips)
        tvLogoutTips.text = DYApp.getForeign("您的账号在其他设备中登录了,此设备已自动退出")

        val btnReLogin = view.findViewById<Button>(R.id.btn_logout)
        btnReLogin.text = DYApp.getForeign("重新登录")

        // The click does not dismiss the popup; what happens next is left entirely to the
        // listener.
        btnReLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mOnLogoutListener.logout()
            }
        })

        // 监听popupwindow的回退按钮事件
        view.setOnKeyListener(object : View.OnKeyListener {
            // Returns true only for BACK, which consumes it; every other key returns false and
            // keeps its normal handling.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // 拦截BACK键，不让popupwindow消失
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
    }

    // BACK reaches the focusable popup's decor before the content view's listener, and the decor
    // calls dismiss: the popup stays up until the user logs in again.
    override fun dismiss() {
    }

    interface OnLogoutListener {
        fun logout()
    }

    fun setLogoutListener(logoutListener: OnLogoutListener) {
        mOnLogoutListener = logoutListener
    }
}
