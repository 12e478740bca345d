package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this installation, sent as the terminal id at sign-in: the Android id when the
 * system gives one, else a random id made once and kept in the preferences.
 */
public class DeviceIDUtils {

    private static final String PREFS = "device_id";
    private static final String KEY = "terminal_id";

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            id = UUID.randomUUID().toString().replace("-", "");
        } else {
            id = androidId;
        }
        sp.edit().putString(KEY, id).apply();
        return id;
    }
}
