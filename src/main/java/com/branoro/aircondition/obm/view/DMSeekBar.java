/*
 * Draws on top of the normal SeekBar in onDraw: first a short tick under the track's centre line
 * for each step from 0 to max, then the humidity of the current progress as text above the thumb.
 */
package com.branoro.aircondition.obm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Target-humidity slider of the dehumidifier screen: a SeekBar with a tick for every step and the
 * humidity of the thumb position written above it. Step p stands for (p + 6) * 5 % humidity,
 * so 1..11 covers 35..85 %.
 */
public class DMSeekBar extends SeekBar {

    /**
     * Humidity of progress 0, and the humidity of one step.
     */
    private static final int HUMIDITY_OFFSET = 30;
    private static final int HUMIDITY_STEP = 5;

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DMSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DMSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mTickPaint.setColor(Color.rgb(0x9E, 0xA7, 0xB3));
        mTickPaint.setStrokeWidth(density);
        mTextPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // A max of 0 or less would divide by zero in the tick and fallback positions below.
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Ticks and the text gap scale with the text size: ticks run from one to two thirds of it
        // below the centre.
        float tick = mTextPaint.getTextSize() / 3;
        for (int i = 0; i <= max; i++) {
            // Example: max 11 and a 220 px span put tick 2 at left + 40.
            float x = left + (right - left) * i / max;
            canvas.drawLine(x, centerY + tick, x, centerY + 2 * tick, mTickPaint);
        }
        Rect thumb = getThumb() != null ? getThumb().getBounds() : null;
        // Thumb bounds are relative to the track origin (paddingLeft minus thumb offset); before
        // layout they are empty, so the progress share of the span is used.
        float x = thumb != null && !thumb.isEmpty()
                ? getPaddingLeft() - getThumbOffset() + thumb.centerX()
                : left + (right - left) * getProgress() / max;
        // Progress 3 gives 3 * 5 + 30 = 45%.
        String text = (getProgress() * HUMIDITY_STEP + HUMIDITY_OFFSET) + "%";
        // The baseline stays at least one text size down so the text is not cut off at the top
        // edge.
        canvas.drawText(text, x, Math.max(mTextPaint.getTextSize(), centerY - 2 * tick), mTextPaint);
    }
}
