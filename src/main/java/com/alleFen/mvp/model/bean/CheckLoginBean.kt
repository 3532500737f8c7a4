/*
 * Immutable pair of strings holding an operate type and a status.
 */
package com.alleFen.mvp.model.bean

data class CheckLoginBean(
    val operate_type: String,
    val status: String
)
