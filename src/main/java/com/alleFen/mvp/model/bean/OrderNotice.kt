/*
 * Notice payload grouping NoticeBean entries with titles, a link target and voice fields.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

/**
 * app_data is the only nullable field, and voice_time is held as a String.
 */
data class OrderNotice(
    val app_data: AppData?,
    val business_type: String,
    val list: List<NoticeBean>,
    val s_title: String,
    val title: String,
    val url: String,
    val url_type: String,
    val voice_time: String,
    val voice_url: String,
    val mp3_label: String
) : HttpResult<OrderNotice>()
