/*
 * Checks that ExceptionHandler.handleException turns each kind of transport, parsing and server
 * failure into a ResponseException with a fixed code and message. The check helper maps one
 * throwable and compares both fields. Any other throwable falls through to code 1000, with its own
 * message kept in the text.
 */
package com.evvoria.ilocallife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvoria.ilocallife.http.exception.ResponseException;
import com.evvoria.ilocallife.http.exception.ServerException;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class ExceptionHandlerTest {

    // handleException is Kotlin-internal: its JVM name carries the module name
    private static ResponseException handle(Throwable e) {
        return ExceptionHandler.Companion.handleException$ilocallife(e);
    }

    private static void check(Throwable e, int code, String message) {
        ResponseException ex = handle(e);
        assertEquals(code, ex.getCode());
        assertEquals(message, ex.getMessage());
    }

    @Test
    public void mapsErrorsToCodesAndMessages() {
        // An HTTP error response maps to 1003 whatever its status, so the 500 here is not carried
        // into the code.
        check(new HttpException(Response.error(500, ResponseBody.create(null, ""))), 1003, "网络错误");
        check(new JsonParseException("bad"), 1001, "解析错误");
        check(new ConnectException(), 1002, "无网络，请连接网络");
        check(new SSLHandshakeException("bad"), 1005, "证书验证失败");
        check(new SocketTimeoutException(), 1006, "网络错误，请稍后重试");
        // A ServerException keeps its own code and message, so 2001 and its text pass through
        // unchanged.
        check(new ServerException(2001, "动态已删除"), 2001, "动态已删除");
        ResponseException other = handle(new IllegalStateException("boom"));
        assertEquals(1000, other.getCode());
        // Only the prefix and the presence of the cause's message are fixed for unknown errors, so
        // the check stops short of an exact match.
        assertTrue(other.getMessage().startsWith("未知错误") && other.getMessage().contains("boom"));
    }
}
