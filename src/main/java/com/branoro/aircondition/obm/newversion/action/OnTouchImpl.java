/*
 * Turns raw touches on a view into gesture callbacks: onTouch remembers the touched view, reports
 * lift or cancel through onUp, then hands the event to a GestureDetector that calls back into this
 * object. Subclasses override the hooks they need, and long press is switched off.
 */
package com.branoro.aircondition.obm.newversion.action;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchImpl extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private Context mContext;
    private GestureDetector mDetector;
    private View mView;

    public OnTouchImpl(Context context) {
        mContext = context;
        // getContext reads mContext, so the assignment above must come first.
        mDetector = new GestureDetector(getContext(), this);
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view != null && view != mView) {
            mView = view;
        }
        // GestureDetector has no callback for lift or cancel, so onUp is called here before the
        // detector sees the event.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) ||
                (event.getAction() == MotionEvent.ACTION_UP)) {
            onUp(event);
        }
        return mDetector.onTouchEvent(event);
    }

    public boolean onUp(MotionEvent e) {
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    public final View getCurView() {
        return mView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

}
