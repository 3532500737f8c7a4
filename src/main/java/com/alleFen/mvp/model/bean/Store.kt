/*
 * Pairs a ticket string with its User as one immutable value.
 */
package com.alleFen.mvp.model.bean

data class Store(
    val ticket: String,
    val user: User
)
