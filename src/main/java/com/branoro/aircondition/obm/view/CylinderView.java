package com.branoro.aircondition.obm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dehumidifier's water tank drawn as an upright cylinder: the water fills it in 16 steps
 * (setCurrentWater 0..16) and a dashed line marks the warning level (setWarningWater "1".."4",
 * a quarter of the tank each).
 */
public class CylinderView extends View {

    /**
     * Steps of the water scale; 16 is a full tank.
     */
    private static final int WATER_STEPS = 16;
    /**
     * Steps of the warning scale; 4 is the top of the tank.
     */
    private static final int WARNING_STEPS = 4;

    private int mCurrentWater = 0;
    private int mWarningWater = 0;

    private final Paint mShellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWarningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CylinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CylinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;

        mShellPaint.setStyle(Paint.Style.STROKE);
        mShellPaint.setStrokeWidth(2 * density);
        mShellPaint.setColor(Color.rgb(0x9E, 0xA7, 0xB3));

        mWaterPaint.setStyle(Paint.Style.FILL);
        mWaterPaint.setColor(Color.rgb(0x3A, 0x9B, 0xE8));

        mWarningPaint.setStyle(Paint.Style.STROKE);
        mWarningPaint.setStrokeWidth(2 * density);
        mWarningPaint.setColor(Color.rgb(0xE8, 0x4A, 0x3A));
        mWarningPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    /**
     * Water step 0..16; values outside are clamped.
     */
    public void setCurrentWater(int currentWater) {
        mCurrentWater = Math.max(0, Math.min(WATER_STEPS, currentWater));
    }

    /**
     * Warning step as text ("1".."4"); text that is not a number hides the mark.
     */
    public void setWarningWater(String warningWater) {
        int level;
        try {
            level = Integer.parseInt(warningWater == null ? "" : warningWater.trim());
        } catch (NumberFormatException e) {
            level = 0;
        }
        mWarningWater = Math.max(0, Math.min(WARNING_STEPS, level));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mShellPaint.getStrokeWidth();
        float left = getPaddingLeft() + stroke;
        float top = getPaddingTop() + stroke;
        float right = getWidth() - getPaddingRight() - stroke;
        float bottom = getHeight() - getPaddingBottom() - stroke;
        if (right <= left || bottom <= top) {
            return;
        }
        float width = right - left;
        // the lid and the bottom of the cylinder are ellipses a fifth of the width high
        float ellipse = Math.min(width / 5f, (bottom - top) / 4f);
        float bodyTop = top + ellipse / 2;
        float bodyBottom = bottom - ellipse / 2;
        float bodyHeight = bodyBottom - bodyTop;

        if (mCurrentWater > 0) {
            float waterTop = bodyBottom - bodyHeight * mCurrentWater / WATER_STEPS;
            canvas.drawRect(left, waterTop, right, bodyBottom, mWaterPaint);
            mRect.set(left, bodyBottom - ellipse / 2, right, bodyBottom + ellipse / 2);
            canvas.drawOval(mRect, mWaterPaint);
            mRect.set(left, waterTop - ellipse / 2, right, waterTop + ellipse / 2);
            canvas.drawOval(mRect, mWaterPaint);
        }

        mRect.set(left, top, right, top + ellipse);
        canvas.drawOval(mRect, mShellPaint);
        mRect.set(left, bottom - ellipse, right, bottom);
        canvas.drawArc(mRect, 0, 180, false, mShellPaint);
        canvas.drawLine(left, bodyTop, left, bodyBottom, mShellPaint);
        canvas.drawLine(right, bodyTop, right, bodyBottom, mShellPaint);

        if (mWarningWater > 0) {
            float y = bodyBottom - bodyHeight * mWarningWater / WARNING_STEPS;
            canvas.drawLine(left, y, right, y, mWarningPaint);
        }
    }
}
