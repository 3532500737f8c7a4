/*
 * Pairs a business_type and name with new_order_count, which is kept as a String.
 */
package com.alleFen.mvp.model.bean

data class NoticeBean(
    val business_type: String,
    val name: String,
    val new_order_count: String
)
