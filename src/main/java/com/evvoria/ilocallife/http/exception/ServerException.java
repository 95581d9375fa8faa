/*
 * Adds nothing to ResponseException: both constructors forward a response code with either a
 * message or a cause.
 */
package com.evvoria.ilocallife.http.exception;

public class ServerException extends ResponseException {
    public ServerException(int respCode, String msg) {
        super(respCode, msg);
    }

    public ServerException(Throwable cause, int respCode) {
        super(cause, respCode);
    }
}
