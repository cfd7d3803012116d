/*
 * Lets the user pull the list down at its top or up at its bottom to fire a header or footer
 * listener. onInterceptTouchEvent decides on each move whether the gesture is a pull, and
 * onTouchEvent then scrolls this layout by half the finger distance. On release the view either
 * holds at half the threshold and calls the listener, or springs back. While refreshing, touches
 * pass through until a complete method calls reset.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载：列表在顶部时下拉、在底部时上拉超过一定距离松手，回调对应的监听，
 * 数据回来后调用 onHeaderRefreshComplete / onFooterRefreshComplete 复位
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * pullState values: no pull yet, header pulled down, footer pulled up.
     */
    private static final int NONE = 0, HEADER = 1, FOOTER = 2;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    /**
     * Smallest move the system treats as a drag; shorter moves leave the touch to the child.
     */
    private final int touchSlop;
    // 触发刷新需要拉动的距离
    private final int threshold;
    private float downY;
    private int pullState = NONE;
    /**
     * Blocks new pulls between a triggered refresh and the matching complete call.
     */
    private boolean refreshing;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels: at density 2 the finger must travel 120 px, and the view then holds
        // scrolled 60 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        reset();
    }

    public void onFooterRefreshComplete() {
        reset();
    }

    private void reset() {
        refreshing = false;
        pullState = NONE;
        scrollTo(0, 0);
    }

    /**
     * 被拉动的列表：第一个列表或滚动视图，没有时取第一个子控件
     */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView || child instanceof ScrollView) {
                return child;
            }
        }
        // Returns null when there are no children, and pullFor then treats the list as being at
        // both ends.
        return getChildAt(0);
    }

    /**
     * 根据拉动方向和列表位置判断是否开始下拉/上拉
     */
    private int pullFor(float dy) {
        View target = target();
        // canScrollVertically(-1) is false at the top, so a downward drag past the slop counts
        // only when the list cannot scroll up and a header listener is set.
        if (dy > touchSlop && headerListener != null && (target == null || !target.canScrollVertically(-1))) {
            return HEADER;
        }
        if (dy < -touchSlop && footerListener != null && (target == null || !target.canScrollVertically(1))) {
            return FOOTER;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullState = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                pullState = pullFor(ev.getY() - downY);
                // Returning true takes the rest of the gesture from the child, so later moves
                // reach onTouchEvent.
                return pullState != NONE;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullState = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullState == NONE) {
                    pullState = pullFor(dy);
                }
                if (pullState == HEADER) {
                    // A negative scroll reveals space above: a 100 px pull scrolls to -50, and
                    // Math.max ignores moving back past the start point.
                    scrollTo(0, -(int) Math.max(dy, 0) / 2);
                } else if (pullState == FOOTER) {
                    scrollTo(0, (int) Math.max(-dy, 0) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing short of the threshold springs back through reset without calling the
                // listener.
                if (pullState == HEADER && dy >= threshold) {
                    // 停在拉开的位置，直到 onHeaderRefreshComplete
                    refreshing = true;
                    scrollTo(0, -threshold / 2);
                    headerListener.onHeaderRefresh(this);
                } else if (pullState == FOOTER && -dy >= threshold) {
                    refreshing = true;
                    scrollTo(0, threshold / 2);
                    footerListener.onFooterRefresh(this);
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
