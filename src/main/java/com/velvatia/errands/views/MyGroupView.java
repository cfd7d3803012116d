/*
 * Flow layout: children go left to right with a gap of distance around them, and a child wraps
 * onto a new row when it would pass the view's width. onMeasure counts the rows to set the height,
 * and onLayout repeats the same walk to place each child, reusing the width that onMeasure stored.
 * Both passes remeasure every child as unspecified through the two helpers. Both also share
 * width_now and rowNum, which each pass resets.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velvatia.errands.util.Layout;

public class MyGroupView extends ViewGroup {
	/**
	 * Position in the current row; onMeasure and onLayout each start it again from 0.
	 */
	private int width_now = Layout.getScale(20);
	private int height;
	private int width;
	private int distance = Layout.getScale(20);
	private int rowNum;
   
	public MyGroupView(Context context) {
		super(context);
	}
	
	public MyGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		rowNum=1;        //行数
		width_now = 0;
		if (this.getChildCount() == 0) {
			setMeasuredDimension(width, 0);
			return;
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				int layoutWidth = getChildViewWidth(view);
				
				// A child wider than the whole view is shrunk to fit between the two side gaps.
				if (layoutWidth > width) {
					layoutWidth = width - distance * 2;
				}
				if (width_now == 0) {
					width_now+=distance;
				}                                      
				int step = layoutWidth + distance;
				// Example with width 300, gap 20 and children 100 wide: the row fills to 140 and
				// then 260, and the third child would reach 380, so it starts row 2.
				if (width_now + step > width) {
					rowNum++;                  //换行了
					// a wrapped child sits at x = distance, as in onLayout
					width_now = distance;
				}
				
				width_now += step;
			}
			int height_line = getChildViewHeight(getChildAt(0));        //取一个
			// Height assumes every row is as tall as the first child, with a gap above each row and
			// below the last.
			height = rowNum*(getChildViewHeight(getChildAt(0)))+(rowNum+1)*distance;
			setMeasuredDimension(width, height);
			Log.e("--->", "specSize = "+width);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		Log.e("--->", "onLayout specSize = "+width);
		if (childCount <= 0) {
			return;
		}
		// Layout starts from row 1, as onMeasure does.
		width_now = 0;
		rowNum = 1;
		Log.e("---->", "onLayout");
		
		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);
			if (width_now == 0) {
				width_now+=distance;
			}
			int childWidth = getChildViewWidth(view);
			int childHeight = getChildViewHeight(view);
			Log.e("--------------->", "childWidth="+childWidth);
			Log.e("--------------->", "childHeight="+childHeight);
			if (childWidth > width) {
				childWidth = width - distance * 2;
			}
			int step = childWidth + distance;		//将要增加的宽度
			Log.e("--->", "tem +width_now = "+(width_now+step)+";width = "+width);
			if (width_now + step > width) {
				Log.e("-->", "超出控件");
				rowNum++;
				width_now = 0;
				// Row tops are spaced by this child's own height, so rows line up only when all
				// children are equally tall.
				view.layout(distance, distance*rowNum+(rowNum-1)*childHeight, distance+childWidth, distance*rowNum+childHeight*rowNum);
				// Adding step plus distance leaves width_now at the wrapped child's right edge
				// plus a gap, which is the same value onMeasure reaches.
				width_now+=step+distance;
			} else {
				Log.e("-->", "未超出控件");
				view.layout(width_now, distance*rowNum+(rowNum-1)*childHeight, width_now + childWidth, distance*rowNum+childHeight*rowNum);
				width_now += step;
			}
		}
	}
	
	private int getChildViewWidth(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredWidth();
	}
	
	private int getChildViewHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}
	
}
