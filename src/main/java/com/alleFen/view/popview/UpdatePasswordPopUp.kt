/*
 * Shows a full-screen popup that asks for a new login password twice, with its labels and hints
 * localized through DYApp.getForeign. Tapping confirm checks the two fields in order and passes
 * the password to the registered listener. The skip button only dismisses the popup.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zentetor.common.utils.InputMethodUtils
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class UpdatePasswordPopUp(context: Context) : PopupWindow() {
    /**
     * Stays null until setOnClickListener is called, so without a listener a valid confirm does
     * nothing.
     */
    private var mOnClickListener: OnClickListener? = null

    interface OnClickListener {
        fun confirm(password: String)
    }

    fun setOnClickListener(clickListener: OnClickListener) {
        mOnClickListener = clickListener
    }

    init {
        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = mLayoutInflater.inflate(R.layout.popup_update_password, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focus is needed for the EditText fields to receive focus and soft keyboard input inside
        // the popup.
        isFocusable = true
        // Fills the whole popup behind the layout with translucent black, dimming the screen
        // underneath.
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        val tvOrder = view.findViewById<TextView>(R.id.tv_order)
        tvOrder.text = DYApp.getForeign("您的登录密码是系统默认密码，为了账户安全")
        val tvNewPassword = view.findViewById<TextView>(R.id.tv_new_password)
        tvNewPassword.text = DYApp.getForeign("请您设置新的登录密码")
        val etNewPassword = view.findViewById<EditText>(R.id.et_new_password)
        etNewPassword.hint = DYApp.getForeign("请输入6位以上的新密码")
        val etNewPasswordCopy = view.findViewById<EditText>(R.id.et_password_copy)
        etNewPasswordCopy.hint = DYApp.getForeign("请再次输入新密码")
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.text = DYApp.getForeign("确认修改")
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the soft keyboard on every tap, even when a check below fails.
                InputMethodUtils.hide()
                // Checks stop at the first failure: empty first field, empty second field, then
                // mismatch; "abc123" and "abc124" pass both emptiness checks and stop at the
                // mismatch toast.
                if (TextUtils.isEmpty(etNewPassword.text)) {
                    ToastUtils.showLong("请输入6位以上的新密码")
                    return
                }
                if (TextUtils.isEmpty(etNewPasswordCopy.text)) {
                    ToastUtils.showLong("请再次输入新密码")
                    return
                }
                if (etNewPassword.text.toString() != etNewPasswordCopy.text.toString()) {
                    ToastUtils.showLong("两次密码不一致")
                    return
                }
                // Only the first field's text is passed, since it equals the second here; the
                // popup stays open, so closing it is left to the listener.
                mOnClickListener?.confirm(etNewPassword.text.toString())
            }

        })
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.text = DYApp.getForeign("跳过")
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Skipping closes the popup without calling the listener.
                dismiss()
            }
        })
    }
}
