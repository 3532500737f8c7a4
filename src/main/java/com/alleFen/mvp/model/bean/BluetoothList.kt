/*
 * Wraps a list of BlueTooth entries and extends HttpResult typed by itself.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

data class BluetoothList(
    val list: List<BlueTooth>
):HttpResult<BluetoothList>()
