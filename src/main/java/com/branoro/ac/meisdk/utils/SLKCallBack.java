package com.branoro.ac.meisdk.utils;

/**
 * Told when a cloud request has finished, whatever its outcome; the caller then reads what the
 * request stored.
 */
public interface SLKCallBack {
    void onSlkDone();
}
