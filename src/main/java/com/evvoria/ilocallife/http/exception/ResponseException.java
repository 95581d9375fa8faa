package com.evvoria.ilocallife.http.exception;

/**
 * A failed request with a code and a message for the user; getMessage() returns that message.
 */
public class ResponseException extends Exception {

    private final int code;
    private String msg;

    public ResponseException(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ResponseException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
