package com.velvatia.errands.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 展开动画
 */
public class ExpandAnimUtils {

    //显示动画
    public static void animateOpen(final View view, int length) {
        // Made visible first so the growth can be seen. length is the final height in pixels.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(view, 0, length);
        animator.start();
    }

    //关闭动画
    public static void animateClose(final View view) {
        // Starts from the current height, which is 0 if the view has not been laid out yet.
        int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the shrink. The layout height stays 0, which animateOpen
                // starts from.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    //打开图标动画
    public static void animationIvOpen(View view){
        // Rotates about the centre from 180 to 0 degrees in 100 ms. animationIvClose does the
        // reverse.
        RotateAnimation rotateAnimation = new RotateAnimation(180.0f,0.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        //动画停在终了状态
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(100);
        view.startAnimation(rotateAnimation);
    }

    //关闭图标动画
    public static void animationIvClose(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //动画停在终了状态
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(100);
        view.startAnimation(rotateAnimation);
    }


    /**
     * Creates an animator that changes the height of the targeted
     * {@link View} from start to end.
     *
     * @param view The target view to open/close .
     * @param start The starting size/height in pixels.
     * @param end   The ending size/height in pixels.
     * @return The animator to use.
     */
    public static ValueAnimator createDropAnimator(final View view, int start, int end) {


        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the value into layoutParams.height, so the view must already
                // have layout params.
                int value = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });


        return animator;
    }

}
