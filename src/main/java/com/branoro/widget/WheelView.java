/*
 * Draws a five-row vertical picker whose texts come from a WheelViewAdapter, with the current item
 * centred between two lines. A drag accumulates in mScrollOffset, which shifts the drawn rows with
 * the finger. Each whole row height of drag becomes a one-item step through moveBy and
 * setCurrentItem, and on release the leftover snaps to the nearest row. setCurrentItem is the only
 * path that notifies the changing listeners; it wraps on a cyclic wheel and clamps otherwise.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle between its neighbours, and dragging up
 * or down moves it one item per row height. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /** Rows drawn: the current one and two above and below. */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * May be null; itemsCount then reports 0, which blanks every row and turns off touch handling
     * and setCurrentItem.
     */
    private WheelViewAdapter mAdapter;
    private boolean mCyclic;
    /**
     * Index into the adapter, kept in 0..count-1 by setCurrentItem; setViewAdapter resets it to 0
     * when the new adapter is too short.
     */
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction at 2.2 times a 16sp text size. Where 16sp is 32 px this is (int) 70.4
     * = 70 px, so onMeasure asks for 350 px plus padding.
     */
    private final int mRowHeight;

    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the distance since the last
     * one.
     */
    private float mLastY;
    /** Drag distance not yet turned into whole rows. */
    private float mScrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        mRowHeight = (int) (textSize * 2.2f);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.GRAY);
        mCurrentPaint.setTextSize(textSize * 1.2f);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setColor(Color.BLACK);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(2);
    }

    /**
     * Shows the adapter's items; the current item is kept when it still exists, else reset to 0.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // mCurrentItem is assigned directly here, so the changing listeners are not told about a
        // reset to 0.
        if (mAdapter == null || mCurrentItem >= mAdapter.getItemsCount()) {
            mCurrentItem = 0;
        }
        // Any leftover drag offset would otherwise draw the new items shifted.
        mScrollOffset = 0;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to item index (wrapped on a cyclic wheel, clamped otherwise) and tells the changing
     * listeners when it differs from the current one.
     */
    public void setCurrentItem(int index) {
        // With no items the call is ignored and the current index stays as it was.
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // The double modulo keeps negative indexes in range: with 12 items, -1 gives ((-1 %
            // 12) + 12) % 12 = 11, and 13 gives 1.
            index = ((index % count) + count) % count;
        } else {
            // Clamps instead: with 12 items, -3 becomes 0 and 20 becomes 11.
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Iterates over a copy, so a listener that adds another listener while being notified
            // causes no ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null && !mChangingListeners.contains(listener)) {
            mChangingListeners.add(listener);
        }
    }

    private int itemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    /**
     * Text of the row offset rows away from the current one, or null when there is none.
     */
    private CharSequence textAt(int offset) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        // offset runs -2..2 from onDraw. On a non-cyclic wheel, rows beyond either end come back
        // null and are left blank.
        int index = mCurrentItem + offset;
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return mAdapter.getItemText(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = mRowHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int half = VISIBLE_ITEMS / 2;
        for (int offset = -half; offset <= half; offset++) {
            CharSequence text = textAt(offset);
            if (text == null) {
                continue;
            }
            Paint paint = offset == 0 ? mCurrentPaint : mTextPaint;
            // mScrollOffset moves every row with the finger. Subtracting half of descent plus
            // ascent (ascent is negative) centres the glyphs on the row's middle instead of
            // resting them on it.
            float baseline = centerY + offset * mRowHeight + mScrollOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text.toString(), centerX, baseline, paint);
        }
        canvas.drawLine(0, centerY - mRowHeight / 2f, getWidth(), centerY - mRowHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mRowHeight / 2f, getWidth(), centerY + mRowHeight / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag partway through.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down shows earlier items.
                while (mScrollOffset >= mRowHeight) {
                    // With 70 px rows, a 150 px drag down runs this twice, stepping back two items
                    // and leaving 10 px.
                    mScrollOffset -= mRowHeight;
                    // At the end of a non-cyclic wheel the offset drops to 0, which ends the loop,
                    // and the rows stop following the finger.
                    if (!moveBy(-1)) {
                        mScrollOffset = 0;
                    }
                }
                while (mScrollOffset <= -mRowHeight) {
                    mScrollOffset += mRowHeight;
                    if (!moveBy(1)) {
                        mScrollOffset = 0;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest row.
                if (mScrollOffset > mRowHeight / 2f) {
                    // More than half a row of leftover drag (over 35 px with 70 px rows) counts as
                    // one more step; a smaller leftover falls back to the current row.
                    moveBy(-1);
                } else if (mScrollOffset < -mRowHeight / 2f) {
                    moveBy(1);
                }
                mScrollOffset = 0;
                invalidate();
                // Only a lift counts as a click, not a cancel.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Runs through View.performClick, which calls any click listener and sends the
        // accessibility click event for the ACTION_UP above.
        return super.performClick();
    }

    /**
     * Moves by delta rows; false when a non-cyclic wheel is already at its end.
     */
    private boolean moveBy(int delta) {
        int target = mCurrentItem + delta;
        // Checked before setCurrentItem, so a step past either end of a non-cyclic wheel reports
        // false instead of being clamped silently; a cyclic target is wrapped by setCurrentItem.
        if (!mCyclic && (target < 0 || target >= itemsCount())) {
            return false;
        }
        setCurrentItem(target);
        return true;
    }
}
