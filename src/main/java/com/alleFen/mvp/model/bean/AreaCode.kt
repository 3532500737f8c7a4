/*
 * Wraps the entry type that the area-code request returns as a list.
 */
package com.alleFen.mvp.model.bean

/**
 * 手机区号：code 为区号，show 为显示文字
 */
class AreaCode {
    data class DataBean(
        val code: String,
        val show: String
    )
}
