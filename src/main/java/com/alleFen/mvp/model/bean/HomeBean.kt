/*
 * Immutable data class extending HttpResult typed by itself; it carries staff and store details,
 * two menu lists, a Long time and two Boolean flags.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

data class HomeBean(
    val memu_list: List<Memu>,
    val need_perfect_meal_store: Boolean,
    val share_table_type: Int,
    val staff_logo: String,
    val staff_name: String,
    val staff_ticket: String,
    val store_id: Int,
    val store_name: String,
    val time: Long,
    val top_memu_list: List<TopMemu>,
    val update_password: Boolean
):HttpResult<HomeBean>()
