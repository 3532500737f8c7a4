/*
 * Error status codes. The first three are var and can be reassigned at runtime, while API_ERROR
 * and SUCCESS are fixed.
 */
package com.alleFen.net.exception

object ErrorStatus {

    /**
     * 未知错误
     */
    @JvmField
    var UNKNOWN_ERROR = 1002

    /**
     * 服务器错误
     */
    @JvmField
    var SERVER_ERROR = 1003

    /**
     * 网络错误
     */
    @JvmField
    var NETWORK_ERROR = 1004

    /**
     * API错误
     */
    @JvmField
    val API_ERROR = 1005
    /**
     * 响应成功
     */
    @JvmField
    val SUCCESS = 0

}
