package com.branoro.aircondition.obm.newversion.view.utils;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to px with the screen density of the given context, rounded to the nearest pixel.
     * Example: 102 dp on a 3.0 density screen gives 306 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
