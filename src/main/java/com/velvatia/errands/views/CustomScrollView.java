/*
 * A ScrollView that takes over a gesture only when its own scroll logic would and a
 * GestureDetector judges the movement mostly vertical, leaving mostly horizontal drags to its
 * children.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both checks must agree; because && short-circuits, the detector only sees events that
        // ScrollView already wants.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }
    //Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Compares the step since the last scroll event: 3 px down and 10 px across counts as
            // horizontal and gives false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
