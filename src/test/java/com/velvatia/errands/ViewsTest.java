/*
 * Checks that a base screen leaves the application's current activity when it is destroyed, and
 * the measure, layout and touch rules of the custom views. Views are built on a plain activity,
 * measured exactly 320 px wide with unspecified height, and laid out at the height they report.
 * Touches all go in at y = 50 with only x changing.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvatia.errands.baseactivities.BaseFragmentActivity;
import com.velvatia.errands.control.PublicVariable;
import com.velvatia.errands.util.common;
import com.velvatia.errands.views.CanlendarViewGoup;
import com.velvatia.errands.views.HotelHomeLabelsView;
import com.velvatia.errands.views.MapCircleView;
import com.velvatia.errands.views.MyGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The base screens' bookkeeping and the custom views' measure, layout and touch rules. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Width spec used for every group: exactly 320 px.
     */
    private static final int EXACTLY_320 = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
    /**
     * Height spec with no limit, so each group reports the height it needs.
     */
    private static final int ANY = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * A subclass that adds nothing, so the base screen's bookkeeping can be built and destroyed
     * through Robolectric on its own.
     */
    public static class Screen extends BaseFragmentActivity {
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View child(int width, int height) {
        View v = new View(activity);
        v.setMinimumWidth(width);
        v.setMinimumHeight(height);
        // The layout params carry the same size as the minimum, so a group reading either one gets
        // 150 by 40 and so on.
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return v;
    }

    private static void measureAndLayOut(ViewGroup group) {
        group.measure(EXACTLY_320, ANY);
        group.layout(0, 0, 320, group.getMeasuredHeight());
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Fixed y of 50 and no meta state; only the action and x vary between calls.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void finishedScreenLeavesTheApplicationsList() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        // Right after setup, the application's current activity must be this very screen.
        assertTrue(AndroidAppliation.getInstance().getActivity() == screen.get());
        screen.pause().stop().destroy();
        assertNotSame(screen.get(), AndroidAppliation.getInstance().getActivity());
    }

    @Test
    public void wrappedLabelsLieWithinTheMeasuredHeight() {
        HotelHomeLabelsView labels = new HotelHomeLabelsView(activity);
        int[] widths = {150, 150, 150, 158}; // rows of 320 with 5 px gaps: 150 150 | 150 158
        for (int w : widths) {
            labels.addView(child(w, 40));
        }
        measureAndLayOut(labels);
        // The rows are 150 + 5 + 150 = 305 and 150 + 5 + 158 = 313, both within 320, so two rows
        // of 40 with one 5 px gap give 85.
        assertEquals(40 * 2 + 5, labels.getMeasuredHeight());
        assertEquals(150, labels.getChildAt(2).getWidth());
        // The last label's bottom reaches the measured height exactly, so the measured height
        // leaves no label cut off.
        assertEquals(labels.getMeasuredHeight(), labels.getChildAt(3).getBottom());
    }

    @Test
    public void groupHeightHoldsEveryRowAndStaysOnRemeasure() {
        // The app's layout numbers are set from the activity before the group is created.
        PublicVariable.AppLayout.setLayoutNum(activity);
        MyGroupView group = new MyGroupView(activity);
        for (int i = 0; i < 4; i++) {
            group.addView(child(140, 40));
        }
        measureAndLayOut(group);
        int height = group.getMeasuredHeight();
        View last = group.getChildAt(3);
        assertTrue(last.getTop() > group.getChildAt(0).getBottom()); // two rows of two
        // Height equals the last row's bottom plus the first row's top, so the space above the
        // first row matches the space below the last row.
        assertEquals(height, last.getBottom() + group.getChildAt(0).getTop());
        group.requestLayout();
        measureAndLayOut(group);
        // A second measure after requestLayout reports the same height and does not keep adding
        // rows.
        assertEquals(height, group.getMeasuredHeight());
    }

    @Test
    public void calendarMonthsSitInThePagerAndComeBackWhenTheGestureIsTakenAway() {
        CanlendarViewGoup pager = new CanlendarViewGoup(activity);
        // addViews fills the pager with its month views before it is measured.
        pager.addViews();
        pager.measure(EXACTLY_320, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The pager sits at left 30, but child positions are relative to it: the month at index 1
        // starts at 0 and the one at index 2 one page width later, at 320.
        pager.layout(30, 60, 350, 460);
        int down = common.Dp2Px(activity, 10);
        assertEquals(0, pager.getChildAt(1).getLeft());
        assertEquals(320, pager.getChildAt(2).getLeft());
        // The middle month's bottom is 10 dp past the pager's 400 px height.
        assertEquals(400 + down, pager.getChildAt(1).getBottom());

        // A 50 px drag to the left scrolls the pager, and a cancel, as when a parent takes the
        // gesture, brings the scroll back to 0.
        touch(pager, MotionEvent.ACTION_DOWN, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 170);
        touch(pager, MotionEvent.ACTION_MOVE, 150);
        assertTrue(pager.getScrollX() != 0);
        touch(pager, MotionEvent.ACTION_CANCEL, 150);
        assertEquals(0, pager.getScrollX());
    }

    @Test
    public void ringsStopOffTheWindowAndRunAgainOnIt() {
        MapCircleView rings = new MapCircleView(activity, Robolectric.buildAttributeSet().build());
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        frame.addView(rings);
        // isStop is false while the view is attached, true once it is removed, and false again
        // after it is re-added.
        assertFalse(rings.isStop);
        frame.removeView(rings);
        assertTrue(rings.isStop);
        frame.addView(rings);
        assertFalse(rings.isStop);
    }
}
