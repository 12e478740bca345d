package com.branoro.ac.meisdk.utils;

import android.content.Context;

public class StatusBarUtils {

    /** Height of the system status bar in pixels (24dp when the system does not say). */
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int h = context.getResources().getDimensionPixelSize(id);
            if (h > 0) {
                return h;
            }
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
