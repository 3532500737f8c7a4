/*
 * Data class carrying a list of Store items, extending HttpResult typed with itself.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

data class LoginBean(
    val list: List<Store>
) : HttpResult<LoginBean>()
