/*
 * Maps each wheel index to a whole number counted up from the smaller bound, so index 0 shows min
 * and the last index shows max. For example, min 5 and max 10 give six items, and index 2 is
 * written as 7.
 */
package com.branoro.widget.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * The whole numbers min..max, each written with format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final int mMin;
    private final int mMax;
    private final String mFormat;

    /**
     * Sorting the bounds means a reversed range still lists ascending values.
     */
    public NumericWheelAdapter(Context context, int min, int max, String format) {
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index gives null, as WheelViewAdapter requires.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = mMin + index;
        return mFormat != null ? String.format(Locale.getDefault(), mFormat, value) : Integer.toString(value);
    }
}
