/*
 * Wraps one private preferences file with typed setters and getters. Every instance made by init
 * opens the same file, so a value set through one is read by all. Each setter commits its own
 * single-key edit.
 */
package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed key/value settings in one preferences file (sign-in flag, self-check scores, power
 * ranges).
 */
public class SpHelper {

    private static final String FILE = "sp_helper";

    private final SharedPreferences mSp;

    private SpHelper(Context context) {
        // The application context is used when it exists; a context without one opens the same
        // file directly.
        mSp = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SpHelper init(Context context) {
        return new SpHelper(context);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply() updates memory at once and writes to disk later, so a following get sees the
        // value but a disk failure goes unreported.
        mSp.edit().putBoolean(key, value).apply();
    }

    public void setStringValue(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        // Gives defValue when the key is absent; a key stored as another type throws
        // ClassCastException.
        return mSp.getString(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void setLongValue(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }
}
