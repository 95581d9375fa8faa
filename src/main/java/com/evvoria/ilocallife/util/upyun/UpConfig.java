package com.evvoria.ilocallife.util.upyun;

public class UpConfig {

    /**
     * Seconds an upload policy stays valid.
     */
    public static final long EXPIRATION = 30 * 60;

    /**
     * Bytes read at a time while hashing.
     */
    public static final int BLOCK_SIZE = 8 * 1024;
}
