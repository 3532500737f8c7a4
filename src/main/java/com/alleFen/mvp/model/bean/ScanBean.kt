/*
 * Carries operate_type, url and a non-null app_data, extending HttpResult typed with itself.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

data class ScanBean(
    val operate_type: String,
    val url: String,
    val app_data: AppData
) :HttpResult<ScanBean>()
