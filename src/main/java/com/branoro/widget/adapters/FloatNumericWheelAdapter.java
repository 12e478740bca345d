package com.branoro.widget.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * Decimal values from min to max (either order) in steps of a tenth times the item value, each
 * written with format (e.g. "%.1f"). The item value (1 by default) is set to the number of hours
 * of the energy limit, so a longer limit steps in larger amounts. The last item is always max.
 */
public class FloatNumericWheelAdapter implements WheelViewAdapter {

    private final float mMin;
    private final float mMax;
    private final String mFormat;
    private int mItemValue = 1;

    public FloatNumericWheelAdapter(Context context, float min, float max, String format) {
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
        mFormat = format;
    }

    /**
     * Sets how many tenths one step of the wheel is (values below 1 count as 1).
     */
    public void setItemValue(int itemValue) {
        mItemValue = Math.max(1, itemValue);
    }

    private float step() {
        return mItemValue / 10f;
    }

    @Override
    public int getItemsCount() {
        int steps = (int) Math.ceil((mMax - mMin) / step() - 1e-4);
        return Math.max(0, steps) + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        float value = Math.min(mMax, mMin + index * step());
        return mFormat != null ? String.format(Locale.getDefault(), mFormat, value) : Float.toString(value);
    }
}
