/*
 * Passes the message straight through to the utilcode ToastUtils.
 */
package com.alleFen.utils

/**
 * 可在任意线程调用的长提示
 */
object ToastUtils {
    fun showLong(msg: String) {
        com.blankj.utilcode.util.ToastUtils.showLong(msg)
    }
}
