/*
 * Data class for one named entry with image, link target and a count.
 */
package com.alleFen.mvp.model.bean

/**
 * Only image and count are var, so they can change after construction; app_data may be null.
 */
data class Memu(
    val app_data: AppData?,
    val business_type: String,
    var image: String,
    val image_type: String,
    val name: String,
    val need_perfect_store: Boolean,
    val url: String,
    val url_type: String,
    var count: Int
)
