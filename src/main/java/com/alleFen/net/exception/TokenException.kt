package com.alleFen.net.exception

/**
 * Description:token过期的异常
 */
class TokenException : RuntimeException()
