/*
 * Gson target for every ApiService reply. code returns the same value as status.
 */
package com.cyronor.intelligencecommunity.mvp.model.bean

/**
 * 接口统一返回：status 为 1000 时成功，result 为数据
 */
open class HttpResult<T> {
    var status: Int = 0
    var msg: String? = null
    var result: T? = null

    val code: Int
        get() = status
}
