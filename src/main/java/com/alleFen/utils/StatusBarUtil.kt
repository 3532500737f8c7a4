/*
 * Sets the light-status-bar flag, which exists only from API 23. The OR keeps the other decor
 * flags, and older versions are left unchanged.
 */
package com.alleFen.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {
    /**
     * 状态栏用深色图标文字
     */
    fun darkMode(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
