package com.branoro.ai.util;

import android.os.Build;

/**
 * Facts about the phone that change how the screen is measured.
 */
public class Machine {

    /**
     * True on Huawei phones running Android 4.4 (API 19), whose display metrics leave out the
     * navigation bar.
     */
    public static boolean isHuaweiAndOS4_4() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei")
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }
}
