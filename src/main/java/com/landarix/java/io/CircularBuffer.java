package com.landarix.java.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fixed-size byte buffer written through one stream and read through another; once full, new
 * bytes replace the oldest ones.
 */
public interface CircularBuffer {

    /**
     * Allocates the storage; call before getOutputStream.
     */
    void create() throws CircularBufferException;

    /**
     * Drops the streams; create() must run again before writing.
     */
    void release();

    OutputStream getOutputStream();

    InputStream getInputStream();

    /** Capacity in bytes. */
    long getMaxSize();

    /** Bytes written and not yet read (at most getMaxSize()). */
    long getSize();

    /** Bytes written since creation, overwritten ones included. */
    long getTotal();
}
