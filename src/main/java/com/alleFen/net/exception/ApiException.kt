/*
 * Wraps either a cause with an integer code, or a message turned into a Throwable cause.
 */
package com.alleFen.net.exception

class ApiException : RuntimeException{
    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(message: String): super(Throwable(message))

    private var code: Int? = null
}
