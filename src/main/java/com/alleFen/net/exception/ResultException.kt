package com.alleFen.net.exception

/**
 * Description:服务器返回数据的异常
 */
class ResultException(val errCode: Int, val msg: String) : RuntimeException()
