package com.evvoria.ilocallife.util.upyun.exception;

/**
 * A refused upload: the HTTP code and the server's reply text.
 */
public class RespException extends Exception {

    public RespException(int code, String msg) {
        super(code + " " + msg);
    }
}
