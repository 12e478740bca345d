/*
 * Single callback that hands a string value back to its caller.
 */
package com.branoro.aircondition.obm.newversion.activity;

public interface DMListener {
    void onCallback(String value);
}
