/*
 * Wraps a staff ticket in an HttpResult typed with Boolean.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

data class UpdateBean(val staff_ticket: String):HttpResult<Boolean>()
