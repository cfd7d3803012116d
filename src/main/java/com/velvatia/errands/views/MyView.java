/*
 * Lets the first child, a header holding two children, slide up and down with vertical drags while
 * cross-fading between those two children. onMeasure measures the header and sets distance, the
 * range its top margin moves through, from 0 (open) to -distance (collapsed).
 * onInterceptTouchEvent takes over vertical drags that can still move the header. onTouchEvent
 * then shifts the margin by half of each move through changeMargin, and onUp snaps it to the
 * nearer end. The header is only found in onMeasure, so it must have run before any touch.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyView extends LinearLayout {

	private Handler handler;
	private int speed = 15;		//控制回滚速度
	private int distance;
	/**
	 * Taken at the down event: whether the header was fully open or fully collapsed, which decides
	 * which drag direction may be intercepted.
	 */
	boolean atTop,atBottom;
	private int mLastMotionY;
	private int mLastMotionX;
	private boolean isfreeScroll;
	private int initX,initY;
	private boolean isIntercept = false;
	
	private boolean isFirst = true;
	
	public MyView(Context context) {
		super(context);
		initHandler();
	}
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}
	
	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}

	RelativeLayout headerLayout;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (getChildCount() < 1) {
			// the linearlayout is empty,return directly
		} else {
			headerLayout = (RelativeLayout) getChildAt(0);// 要隐藏的layout,关键是它!!!!
			measureView(headerLayout); // 测量头部布局
			
			// For example, child heights of 300 and 100 give distance 200, so the margin ranges
			// from 0 to -200.
			distance = headerLayout.getChildAt(0).getMeasuredHeight()-headerLayout.getChildAt(1).getMeasuredHeight();
			
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.e("-------->", "-------onFinishInflate");
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
			}
		};
	}
	private void measureView(View child)
	{
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// With a parent size of 0, a fixed width becomes exact and other widths unspecified; the
		// height is exact only for a positive fixed value.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int heightSpec;
		if (lpHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isfreeScroll) {
			return false;
		}
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isIntercept = false;
			isFirst = true;
			atTop = isTopStar();
			atBottom = isBottomStart();
			mLastMotionY = y;
			mLastMotionX = x;
			initX =(int)ev.getRawX();
			initY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:

			int deltaY = y - mLastMotionY;
			int deltaX = x - mLastMotionX;
			// Measured from the down point.
			int downDeltaY = y-initY;
			
			// A drag counts as downward once the finger is more than 20 px below the down point
			// and moving more vertically than sideways; an open header cannot go lower, so in that
			// case the child keeps the events.
			if (Math.abs(deltaX)<=Math.abs(deltaY) && downDeltaY>20) {		//下拉
				if (atTop) {
					break;
				}else {
					Log.e("-------->", "MyView 拦截了");
					return true;
				}
			}
			// An upward drag of more than 20 px is taken unless the header is already collapsed.
			if(downDeltaY<-20) { 	//上拉
				if (atBottom) {
					break;
				}else {
					Log.e("-------->", "MyView 拦截了");
					return true;
				}
			}
			break;
		}
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// On the first move after interception, mLastMotionY still holds the down point, so
			// the first step includes the whole drag so far.
			int deltaY = y - mLastMotionY;
			changeMargin(deltaY);
			
			mLastMotionY = y;
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onUp();
			break;
		}
		return super.onTouchEvent(event);
	}

	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams mLayoutParams = (LayoutParams) headerLayout.getLayoutParams();
		float oldY = mLayoutParams.topMargin;
		invalidate();
		return mLayoutParams.topMargin;
	}
	
	private void changeMargin(int deltaY)
	{
		LayoutParams params = (LayoutParams)headerLayout.getLayoutParams();
		float oldY = params.topMargin;
/*
 * 拖动超出最上部
 */
		float newTopMargin = oldY+deltaY*0.5f;
		// The drag moves the margin at half speed and is clamped to the range: with distance 200,
		// margin -100 and a 40 px move, the margin becomes -80.
		if (newTopMargin<-distance) {
			newTopMargin = -distance;
		}
		if (newTopMargin > 0) {
			newTopMargin = 0;
		}
		params.topMargin = (int)(newTopMargin);
		headerLayout.setLayoutParams(params);
		
		// j is the open fraction, 1 at margin 0 and 0 when collapsed; at -80 of 200 it is 0.6,
		// which gives the first child alpha 0.6 and the second 0.4.
		float j  = (distance+newTopMargin)/distance;
		//透明渐变
		headerLayout.getChildAt(0).setAlpha(j);
		headerLayout.getChildAt(1).setAlpha(1-j);
		//控制其他的
		headerLayout.getChildAt(0).setVisibility(VISIBLE);
		headerLayout.getChildAt(1).setVisibility(VISIBLE);
		invalidate();
	}
	
	private void onUp() {
		LayoutParams params = (LayoutParams)headerLayout.getLayoutParams();
/*
 * 拖动超过一半则移至底部状态，否则回到顶部状态
 */
		if (params.topMargin < -distance/2) {
			params.topMargin = -distance;
			headerLayout.getChildAt(0).setVisibility(INVISIBLE);
			headerLayout.getChildAt(1).setVisibility(VISIBLE);
			headerLayout.getChildAt(0).setAlpha(0.0f);
			headerLayout.getChildAt(1).setAlpha(1.0f);
		} else {
			params.topMargin = 0;
			headerLayout.getChildAt(0).setVisibility(VISIBLE);
			headerLayout.getChildAt(1).setVisibility(INVISIBLE);
			headerLayout.getChildAt(0).setAlpha(1.0f);
			headerLayout.getChildAt(1).setAlpha(0.0f);
		}
		headerLayout.setLayoutParams(params);

	}
	
	private void sendMessageFree(int topMargin) {
		Message message = new Message();
		message.what = 0;
		message.arg1 = topMargin;
		handler.sendMessage(message);
	}
	
	/**
	 * Collapses the header at once, leaving the same state as onUp's collapsed branch.
	 */
	public void toTop()		//向上滑动
	{
		LayoutParams params = (LayoutParams)headerLayout.getLayoutParams();
		params.topMargin = -distance;
		headerLayout.setLayoutParams(params);
		headerLayout.getChildAt(0).setVisibility(INVISIBLE);
		headerLayout.getChildAt(0).setAlpha(0.0f);
		headerLayout.getChildAt(1).setVisibility(VISIBLE);
		headerLayout.getChildAt(1).setAlpha(1.0f);
		invalidate();
	}
	
	/**
	 * Steps a margin by speed pixels every 30 ms toward the nearer end and sends each value to
	 * handler; isfreeScroll stays set meanwhile, so interception is off.
	 */
	class MyThread extends Thread {
		private int topMargin;
		
		public MyThread(int topMargin)
		{
			this.topMargin = topMargin;
		}
		@Override
		public void run() {
			isfreeScroll = true;
			if (topMargin<= -distance/2) {	//回滚到下部
				while (topMargin > -distance){
					topMargin -= speed;
					if (topMargin <= -distance) {
						topMargin = -distance;
					}
					sendMessageFree(topMargin);
					try {
						sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} 	
			// When the first loop ends the margin equals -distance, which fails this test, so at
			// most one branch animates.
			if (topMargin > (-distance)/2) {		//回滚到最上部
				if (topMargin == 0) {
					sendMessageFree(topMargin);
					return;
				}
				while (topMargin<0) {
					topMargin += speed;
					if (topMargin >=0) {
						topMargin = 0;
					}
					sendMessageFree(topMargin);
					try {
						sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			isfreeScroll = false;
		}
	}
	
	public boolean isTopStar()
	{
		LayoutParams params = (LayoutParams)headerLayout.getLayoutParams();
		if (params.topMargin == 0) {	//在上部
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isBottomStart()
	{
		LayoutParams params = (LayoutParams)headerLayout.getLayoutParams();
		if (params.topMargin == -distance) {//在下部
			return true;
		}else {
			return false;
		}
	}
}
