package com.branoro.ac.meisdk.utils;

import android.content.Context;

public class Util {

    /** The targetSdkVersion the app was built for. */
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
