/*
 * Plain class rather than a data class, so equality compares references; every field except
 * isSelect is an immutable string.
 */
package com.alleFen.mvp.model.bean

class BlueTooth(
    val count: String,
    val image: String,
    val is_big: String,
    val is_main: String,
    val mcode: String,
    val mer_id: String,
    val mkey: String,
    val mp: String,
    val name: String,
    val paper: String,
    val pigcms_id: String,
    val print_bluetooth_code: String,
    val print_bluetooth_name: String,
    val print_type: String,
    val store_id: String,
    val username: String,
    val version: String,
    var isSelect: Boolean
)
