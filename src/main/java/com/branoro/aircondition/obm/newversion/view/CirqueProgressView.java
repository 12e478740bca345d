package com.branoro.aircondition.obm.newversion.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.aircondition.obm.newversion.view.utils.DensityUtils;

/**
 * Half-circle dial (a scale over the upper half of a ring) for the set temperature. The range is
 * [start, max]; the progress is an absolute value inside it. A finger on the arc drags the
 * progress: every change is reported through onChange and the release through onChangeEnd, both
 * with (start, max, progress).
 */
public class CirqueProgressView extends View {

    public interface OnCirqueProgressChangeListener {
        /**
         * The progress moved under the finger.
         */
        void onChange(int start, int max, int progress);

        /**
         * The finger left the arc; progress is the value to commit.
         */
        void onChangeEnd(int start, int max, int progress);
    }

    /**
     * Android angles run clockwise from 3 o'clock: the arc starts at 9 o'clock and runs over 12
     * o'clock to 3 o'clock.
     */
    private static final float START_ANGLE = 180f;
    private static final float SWEEP_ANGLE = 180f;
    private static final int ANIMATION_DURATION = 300;
    /**
     * Ticks are drawn only while the range has at most this many steps.
     */
    private static final int MAX_SCALE_COUNT = 60;

    private int mStart = 0;
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * The value drawn; it follows mProgress, stepwise or through the animation.
     */
    private float mDrawProgress = 0;

    private boolean isTouchOnArc = false;
    private OnCirqueProgressChangeListener mListener;
    private ValueAnimator mAnimator;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private float mStrokeWidth;
    private float mThumbRadius;
    private float mScaleLength;
    private float mTouchTolerance;

    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public CirqueProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirqueProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = DensityUtils.dip2px(context, 8);
        mThumbRadius = DensityUtils.dip2px(context, 12);
        mScaleLength = DensityUtils.dip2px(context, 6);
        mTouchTolerance = DensityUtils.dip2px(context, 24);

        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.WHITE);

        mScalePaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setStrokeWidth(DensityUtils.dip2px(context, 1));
        mScalePaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));

        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);

        mThumbRingPaint.setStyle(Paint.Style.STROKE);
        mThumbRingPaint.setStrokeWidth(DensityUtils.dip2px(context, 2));
        mThumbRingPaint.setColor(Color.rgb(0x2E, 0x9B, 0xFF));
    }

    public void setOnCirqueProgressChangeListener(OnCirqueProgressChangeListener listener) {
        mListener = listener;
    }

    /**
     * True while a finger that went down on the arc is still down; callers then leave the
     * progress alone.
     */
    public boolean isTouchOnArc() {
        return isTouchOnArc;
    }

    /**
     * Sets the range [min, max] (swapped if given the other way round) and pulls the progress
     * into it.
     */
    public void setProgressRange(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        mStart = min;
        mMax = max;
        mProgress = clamp(mProgress);
        mDrawProgress = Math.max(mStart, Math.min(mMax, mDrawProgress));
        invalidate();
    }

    /**
     * Moves the dial to the given value (clamped to the range), sliding there when animate is
     * true.
     */
    public void setProgress(int progress, boolean animate) {
        mProgress = clamp(progress);
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (animate && mDrawProgress != mProgress) {
            mAnimator = ValueAnimator.ofFloat(mDrawProgress, mProgress);
            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.addUpdateListener(animation -> {
                mDrawProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mDrawProgress = mProgress;
            invalidate();
        }
    }

    private int clamp(int value) {
        return Math.max(mStart, Math.min(mMax, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = Math.max(mThumbRadius, mStrokeWidth / 2 + mScaleLength * 2);
        float availableW = (w - getPaddingLeft() - getPaddingRight()) / 2f - margin;
        float availableH = h - getPaddingTop() - getPaddingBottom() - 2 * margin;
        mRadius = Math.max(0, Math.min(availableW, availableH));
        mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        mCenterY = getPaddingTop() + margin + mRadius;
        mArcRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Share of the arc covered by a value: 0 at the start, 1 at max.
     */
    private float fractionOf(float value) {
        return mMax > mStart ? (value - mStart) / (float) (mMax - mStart) : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius <= 0) {
            return;
        }
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);

        int steps = mMax - mStart;
        if (steps > 0 && steps <= MAX_SCALE_COUNT) {
            float inner = mRadius + mStrokeWidth / 2 + mScaleLength / 2;
            float outer = inner + mScaleLength;
            for (int i = 0; i <= steps; i++) {
                double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / steps);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                canvas.drawLine(mCenterX + inner * cos, mCenterY + inner * sin,
                        mCenterX + outer * cos, mCenterY + outer * sin, mScalePaint);
            }
        }

        float sweep = SWEEP_ANGLE * fractionOf(mDrawProgress);
        if (sweep > 0) {
            canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mProgressPaint);
        }
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        float tx = mCenterX + mRadius * (float) Math.cos(thumbAngle);
        float ty = mCenterY + mRadius * (float) Math.sin(thumbAngle);
        canvas.drawCircle(tx, ty, mThumbRadius, mThumbPaint);
        canvas.drawCircle(tx, ty, mThumbRadius, mThumbRingPaint);
    }

    /**
     * A touch counts as on the arc when it lies within the tolerance of the ring and not below
     * the centre line by more than the tolerance.
     */
    private boolean isOnArc(float x, float y) {
        if (mRadius <= 0 || !isEnabled()) {
            return false;
        }
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        return Math.abs(distance - mRadius) <= mTouchTolerance && dy <= mTouchTolerance;
    }

    /**
     * The value under a touch point: the angle around the centre mapped onto the range. Points
     * below the centre line stick to the nearer end.
     */
    private int progressAt(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        float fraction;
        if (dy > 0) {
            fraction = dx < 0 ? 0f : 1f;
        } else {
            double degrees = Math.toDegrees(Math.atan2(dy, dx));
            if (degrees < 0) {
                degrees += 360;
            }
            if (degrees < START_ANGLE) {
                // exactly on the centre line to the right (0 degrees) is the end of the arc
                degrees = START_ANGLE + SWEEP_ANGLE;
            }
            fraction = (float) ((degrees - START_ANGLE) / SWEEP_ANGLE);
        }
        return clamp(mStart + Math.round(fraction * (mMax - mStart)));
    }

    private void moveTo(int progress) {
        if (progress != mProgress || mDrawProgress != progress) {
            boolean changed = progress != mProgress;
            setProgress(progress, false);
            if (changed && mListener != null) {
                mListener.onChange(mStart, mMax, mProgress);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnArc(event.getX(), event.getY())) {
                    return false;
                }
                isTouchOnArc = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isTouchOnArc) {
                    moveTo(progressAt(event.getX(), event.getY()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouchOnArc) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(progressAt(event.getX(), event.getY()));
                    }
                    isTouchOnArc = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (mListener != null) {
                        mListener.onChangeEnd(mStart, mMax, mProgress);
                    }
                    return true;
                }
                return false;
            default:
                return isTouchOnArc;
        }
    }
}
