/*
 * Holds one menu entry; only image can be reassigned after construction.
 */
package com.alleFen.mvp.model.bean

data class TopMemu(
    val business_type: String,
    var image: String,
    val image_type: String,
    val name: String,
    val need_perfect_store: Boolean,
    val url: String,
    val url_type: String
)
