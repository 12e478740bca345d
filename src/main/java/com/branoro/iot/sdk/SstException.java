package com.branoro.iot.sdk;

import java.io.IOException;

/**
 * A failure of the LAN protocol with a code: 11 key agreement failed, 12 bad message, 111 read
 * or write failed, 113 receive timeout, 114 no LAN address.
 */
public class SstException extends IOException {

    public static final int BAD_MESSAGE = 12;

    public static final int IO_FAIL = 111;

    public static final int RECEIVE_TIMEOUT = 113;

    public static final int NO_NETWORK = 114;

    private final int code;

    public SstException(int code) {
        super("SST error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
