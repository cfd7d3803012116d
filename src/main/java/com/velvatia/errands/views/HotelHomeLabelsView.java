/*
 * Lays out its children as labels in wrapping rows, each after the previous one with a 5dp gap,
 * starting a new row when it would pass the right edge. onMeasure counts rows to get the height
 * and onLayout repeats the same pass to place each child, so both must keep the same wrapping
 * rule. The measured height uses the first child's height for every row.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velvatia.errands.util.common;

public class HotelHomeLabelsView extends ViewGroup {

    private int height;
    /**
     * Width from the last measure spec; onLayout wraps against it, so it relies on measure having
     * run first.
     */
    private int width;
    private int  rowNum;
    /**
     * Running x in the current row, including each placed label's trailing gap; both passes reset
     * it.
     */
    private int width_now=0;
    private int verticalSpace;  //垂直间距
    private int horizontalSpace;  //间距
    private String Tag = "HotelHomeLabelsView";

    public HotelHomeLabelsView(Context context) {
        super(context);
        verticalSpace = common.Dp2Px(context,5);
        horizontalSpace = common.Dp2Px(context,5);
    }

    public HotelHomeLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalSpace = common.Dp2Px(context,5);
        horizontalSpace = common.Dp2Px(context,5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        if(getChildCount() == 0){
            setMeasuredDimension(width,0);
            return;
        }
        // Example, width 300 px and a 10 px gap: labels 100, 120 and 90 wide count as 110, 130 and
        // 100; the first two reach 240, the third would reach 340, so it starts row 2. Because the
        // gap is counted, a label that fits only without its gap also wraps.
        rowNum = 1;
        width_now = 0;
        for (int pos = 0; pos < this.getChildCount(); pos++) {
            View child = getChildAt(pos);
            int childWidth = child.getMeasuredWidth();
            // A label wider than the view counts as exactly the view's width, so it takes a row to
            // itself.
            if (childWidth > width){
                childWidth = width;
            }
            childWidth = childWidth + horizontalSpace;

            // The width with its gap does not fit the rest of a started row, so it starts a new row.
            if (width_now > 0 && width_now + childWidth > width) {
                rowNum += 1;
                width_now = 0;
            }
            width_now += childWidth;
        }
        int childHeight = getChildAt(0).getMeasuredHeight();
        // Gaps sit only between rows: two rows 40 px high with a 10 px gap give 40*2 + 10 = 90.
        height = childHeight*rowNum + verticalSpace*(rowNum-1);
        Log.e(Tag,"childheight = "+childHeight +" verticalSpace = "+verticalSpace +" rowNum = "+ rowNum+" height = "+height);
        setMeasuredDimension(width, height);
    }

    /**
     * 动态调整Label的位置
     */
    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        final int count = getChildCount();
        Log.e(Tag,"onLayout specSize = "+ width);
        if(count <= 0){
            return;
        }
        // onLayout reuses the fields onMeasure left behind, so it must restart from the first row.
        width_now = 0;
        rowNum = 1;
        Log.e(Tag,"onLayout");
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            Log.e("--------------->","childWidth="+childWidth);
            Log.e("--------------->","childHeight="+childHeight);

            if (childWidth > width){
                childWidth = width;
            }
            childWidth = childWidth+horizontalSpace;
            if (width_now > 0 && width_now + childWidth > width) {
                rowNum += 1;
                width_now = 0;
                // The right edge takes the gap off again, so each label keeps its measured width
                // with the gap to its right; y offsets use the current child's height.
                view.layout(0, (childHeight*(rowNum-1) + verticalSpace*(rowNum-1)), childWidth - horizontalSpace, (childHeight)*(rowNum) + verticalSpace*(rowNum-1));
                width_now += childWidth;
            } else {
                view.layout(width_now, (childHeight*(rowNum-1) + verticalSpace*(rowNum-1)), width_now + childWidth -horizontalSpace,
                        (childHeight)*(rowNum) + verticalSpace*(rowNum-1));
                width_now += childWidth;
            }
        }
    }

    /**
     * 获取View的宽度
     */
    private int getChildViewWidth(View view) {
        // UNSPECIFIED specs give the view's unconstrained size and replace its earlier
        // measurement.
        view.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 获取view的高度
     */
    private int getChildViewHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
