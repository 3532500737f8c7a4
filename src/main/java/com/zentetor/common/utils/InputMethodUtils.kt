/*
 * Toggles the soft keyboard through the system InputMethodManager, fetched from the application
 * context on each access; hide toggles only when the manager reports an active input.
 */
package com.zentetor.common.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.garretor.shopassistant.center.DYApp

/**
 * 软键盘显示与隐藏
 */
object InputMethodUtils {
    private val imm: InputMethodManager
        get() = DYApp.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun showOrHide() {
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun hide() {
        if (imm.isActive) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
