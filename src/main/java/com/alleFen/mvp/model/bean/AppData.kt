/*
 * Immutable value of eight strings, among them a device id and download URL.
 */
package com.alleFen.mvp.model.bean

data class AppData(
    val app_name: String,
    val device_id: String,
    val from: String,
    val ticket: String,
    val appid: String,
    val path: String,
    val arguments: String,
    val app_download_url: String
)
