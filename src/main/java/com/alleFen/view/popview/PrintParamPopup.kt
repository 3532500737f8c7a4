/*
 * Shows a full-screen, focusable panel listing stored printer parameters, read once at
 * construction from the SPUtils store named "users". Each row is a DYApp.getForeign label
 * concatenated with the saved string for one bluetooth_* key. The text therefore reflects the
 * values at the moment the popup is built and does not refresh if they change while it is open.
 * The close row is the only control and simply dismisses.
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

import com.blankj.utilcode.util.SPUtils
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class PrintParamPopup : PopupWindow {

    private lateinit var title: TextView;

    constructor(context: Context) : super() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_print_param, null)
        PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(-0x50000000))

        title = view.findViewById(R.id.tv_title)
        title.text = DYApp.getForeign("打印机参数")

        val llClose = view.findViewById<LinearLayout>(R.id.ll_close)
        llClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@PrintParamPopup.dismiss()
            }
        })

        // All four rows read from this same preference store; a key that was never saved shows the
        // label followed by whatever default SPUtils.getString returns.
        val bluetoothSPUtils = SPUtils.getInstance("users")

        val tvMCode = view.findViewById<TextView>(R.id.tv_mcode)
        tvMCode.text = DYApp.getForeign("终  端  号：") + bluetoothSPUtils.getString("bluetooth_mcode")

        val tvCode = view.findViewById<TextView>(R.id.tv_code)
        tvCode.text = DYApp.getForeign("密　　钥：") + bluetoothSPUtils.getString("bluetooth_code")

        val tvPaperType = view.findViewById<TextView>(R.id.tv_paper_type)
        tvPaperType.text = DYApp.getForeign("纸张类型：") + bluetoothSPUtils.getString("bluetooth_paper")

        val tvSupportImage = view.findViewById<TextView>(R.id.tv_support_image)
        tvSupportImage.text = DYApp.getForeign("支持图片：") + bluetoothSPUtils.getString("bluetooth_support_image")

        val tvTips = view.findViewById<TextView>(R.id.tv_tips)
        // A fixed hint; it does not depend on any of the stored values above.
        tvTips.text = DYApp.getForeign("添加打印机后，请重新启动本软件")
    }
}
