/*
 * Builds a dialog from an activity and a content view, then sizes, positions and animates it by
 * editing its window attributes, and can show it in the same call.
 */
package com.zentetor.common.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.ConvertUtils
import com.garretor.shopassistant.center.R

class DialogX:Dialog {
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        activity: Activity,
        layout: View,
        style: Int = R.style.DialogTheme
    ) : this(activity, style) {
        this.setContentView(layout)
    }

    fun initDialog(
        width: Int,
        height: Int,        //0为会自动适应布局，-1为充满屏幕
        gravity: Int = Gravity.CENTER,
        animation: Int = R.style.BottomInAndOutStyle,
        isAnimation: Boolean = true,//进出场动画
        isShow: Boolean = true
    ) {
        val lp = window!!.attributes
        lp.gravity = gravity
        window!!.decorView.setPadding(0,0,0,0)
        // A width of -1 (MATCH_PARENT) fills the screen, a positive width is read as dp (300
        // becomes ConvertUtils.dp2px(300f) pixels), and 0 or any other negative value wraps
        // content.
        when {
            width == WindowManager.LayoutParams.MATCH_PARENT -> lp.width = WindowManager.LayoutParams.MATCH_PARENT
            width > 0 -> lp.width = ConvertUtils.dp2px(width.toFloat())
            else -> lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        }
        when {
            height == WindowManager.LayoutParams.MATCH_PARENT -> lp.height = WindowManager.LayoutParams.MATCH_PARENT
            height > 0 -> lp.height = ConvertUtils.dp2px(height.toFloat())
            else -> lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // An animation of 0 is never written, so the theme's window animation stays.
        if (isAnimation && animation != 0) {
            lp.windowAnimations = animation
        }
        // Writing the edited attributes back is what makes the changes take effect.
        window!!.attributes = lp
        if(isShow)show()
    }
}
