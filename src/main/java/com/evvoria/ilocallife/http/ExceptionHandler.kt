/*
 * Maps any Throwable from a request into a ResponseException that carries an app error code and a
 * user-facing message. handleException checks the exception type in a fixed order and returns on
 * the first match. A Retrofit HttpException gets HTTP_ERROR, a ServerException keeps its own code
 * and message, and JSON and parse failures get PARSE_ERROR. Connection, SSL and timeout failures
 * each get their own code, and anything else falls back to UNKNOWN.
 */
package com.evvoria.ilocallife.http

import android.net.ParseException
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.exception.ServerException
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException
import retrofit2.HttpException

internal class ExceptionHandler {

    /**
     * App codes start at 1000, except TOKEN_ERROR, which has the same value as the HTTP 403
     * status.
     */
    object ERROR {
        const val UNKNOWN: Int = 1000
        const val PARSE_ERROR: Int = 1001
        const val NETWORK_ERROR = 1002
        const val HTTP_ERROR: Int = 1003
        const val TOKEN_ERROR = 403
        const val SSL_ERROR = 1005
        const val TIMEOUT_ERROR = 1006
    }

    companion object {
        /**
         * HTTP status codes, compared against HttpException.code().
         */
        const val UNAUTHORIZED = 401

        const val FORBIDDEN = 403
        const val NOT_FOUND = 404
        const val REQUEST_TIMEOUT = 408
        const val INTERNAL_SERVER_ERROR = 500
        const val BAD_GATEWAY = 502
        const val SERVICE_UNAVAILABLE = 503
        const val GATEWAY_TIMEOUT = 504

        internal fun handleException(e: Throwable): ResponseException {
            val ex: ResponseException
            if (e is HttpException) {

                ex = ResponseException(e, ERROR.HTTP_ERROR)
                when (e.code()) {
                    // Whether or not a status is listed here, every HttpException gets the same
                    // message and the code HTTP_ERROR, so the status itself is not carried in the
                    // result.
                    UNAUTHORIZED, FORBIDDEN, NOT_FOUND, REQUEST_TIMEOUT, GATEWAY_TIMEOUT, INTERNAL_SERVER_ERROR, BAD_GATEWAY, SERVICE_UNAVAILABLE -> ex.msg = "网络错误"
                    else -> ex.msg = "网络错误"
                }

                return ex

            } else if (e is ServerException) {    //服务器返回的错误
                // Unlike the other branches, this one passes the server's own code and message
                // through unchanged.
                ex = ResponseException(e, e.code)
                ex.msg = e.message
                return ex
            } else if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException) {
                ex = ResponseException(e, ERROR.PARSE_ERROR)
                ex.msg = "解析错误"                                          //均视为解析错误
                return ex
            } else if (e is ConnectException) {
                ex = ResponseException(e, ERROR.NETWORK_ERROR)
                ex.msg = "无网络，请连接网络"
                return ex
            } else if (e is SSLHandshakeException) {
                ex = ResponseException(e, ERROR.SSL_ERROR)
                ex.msg = "证书验证失败"
                return ex
            } else if (e is SocketTimeoutException) {
                ex = ResponseException(e, ERROR.TIMEOUT_ERROR)
                ex.msg = "网络错误，请稍后重试"
                return ex
            } else {
                ex = ResponseException(e, ERROR.UNKNOWN)
                // The exception's text is appended to the message, so different unknown causes can
                // still be told apart.
                ex.msg = "未知错误 " + e.toString()
                return ex
            }
        }
    }
}
