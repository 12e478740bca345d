package com.branoro.widget.adapters;

/**
 * Items a WheelView shows, by index.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Text of item index (0 .. getItemsCount() - 1), or null outside the range.
     */
    CharSequence getItemText(int index);
}
