// Small working replacement for SmartRefreshLayout 1.x (not the vendor's code). A FrameLayout
// around one content view: pulling down while the content is at its top, past a threshold, starts
// a refresh; a ProgressBar shows at the top until finishRefresh(). autoRefresh() starts one from
// code. Load-more is not offered, so its switches do nothing.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int triggerDistance;
    private ProgressBar header;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureHeader();
    }

    private void ensureHeader() {
        if (header != null) {
            return;
        }
        header = new ProgressBar(getContext());
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = size / 3;
        header.setVisibility(View.GONE);
        addView(header, lp);
    }

    /**
     * The first child that is not the ProgressBar counts as content, while SmartRefreshLayout
     * itself also takes a header and a footer given as child views in XML.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Starts a refresh as if the user had pulled; false when one is already running. */
    @Override
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        // The listener's onRefresh runs synchronously before this call returns, whereas
        // SmartRefreshLayout calls it only after its header animation.
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        settleContent();
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        ensureHeader();
        header.setVisibility(View.VISIBLE);
        header.bringToFront();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void settleContent() {
        View c = content();
        if (c != null && c.getTranslationY() != 0) {
            c.animate().translationY(0).setDuration(200).start();
        }
    }

    private boolean contentAtTop() {
        View c = content();
        return c == null || !c.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        View c = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && c != null) {
                    float offset = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                    c.setTranslationY(Math.min(offset, triggerDistance * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && c != null && c.getTranslationY() >= triggerDistance) {
                    dragging = false;
                    startRefresh();
                } else {
                    dragging = false;
                    settleContent();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settleContent();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
