/*
 * Adds no state to ResponseException; its two constructors forward a response code with a message
 * or a causing throwable unchanged.
 */
package com.evvoria.ilocallife.http.exception;

public class TokenExpiredException extends ResponseException {
    public TokenExpiredException(int respCode, String msg) {
        super(respCode, msg);
    }

    public TokenExpiredException(Throwable cause, int respCode) {
        super(cause, respCode);
    }
}
