package com.garretor.shopassistant.center.model

/**
 * 通用的KeyValue数据实体
 */
data class KeyValueBean(
    var key: String,
    var value: String
)
