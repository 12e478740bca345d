package com.branoro.api.shareperference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in the app's SharedPreferences, each as the Base64 text of its
 * serialized form under its key.
 */
public class MideaSharePerference implements SharePreferenceInterface {

    private static final String TAG = "MideaSharePerference";
    private static final String PREFS_NAME = "midea_share_perference";

    private static MideaSharePerference instance;

    private final SharedPreferences mPreferences;

    private MideaSharePerference(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance for the process, bound to the application context.
     */
    public static synchronized MideaSharePerference getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new MideaSharePerference(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Stores value under key; null removes the key. A value that is not Serializable is not
     * stored.
     */
    @Override
    public synchronized void updateObject(String key, Object value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
            return;
        }
        if (!(value instanceof Serializable)) {
            L.e(TAG, "not serializable: " + value.getClass().getName());
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            mPreferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            L.e(TAG, "store " + key, e);
        }
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read back.
     */
    @Override
    public synchronized Object getObject(String key) {
        String text = mPreferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            L.e(TAG, "read " + key, e);
            return null;
        }
    }
}
