/*
 * Keeps a ViewPager from reacting to touch. isTouchEnabled starts false and nothing here sets it,
 * so both overrides return false without calling the superclass, and pages change only from code
 * such as setCurrentItem.
 */
package com.branoro.aircondition.obm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * 是否允许触摸事件
     */
    private boolean isTouchEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /***
     * 是否拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouchEnabled?super.onInterceptTouchEvent(ev):false;
    }
    /***
     * 是否处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isTouchEnabled?super.onTouchEvent(ev):false;
    }
}
