package com.evvoria.ilocallife.api

/**
 * The server's reply envelope {code, msg, body}: code 1 ok, 2 a message for the user, 4 token
 * expired, anything else an error.
 */
class ApiResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var body: T? = null
}
