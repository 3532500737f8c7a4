/*
 * Describes one user and their store; image and isSelect stay mutable, others fixed.
 */
package com.alleFen.mvp.model.bean

data class User(
    val id: Int,
    var image: String,
    val is_notice: Int,
    val mer_id: Int,
    val name: String,
    val store_address: String,
    val store_id: Int,
    val store_name: String,
    val username: String,
    var isSelect:Boolean
)
