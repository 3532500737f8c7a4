package com.alleFen.net.exception

/**
 * Description:token异常
 */
class RefreshTokenException : RuntimeException()
