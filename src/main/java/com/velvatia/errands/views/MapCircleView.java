/*
 * Draws concentric filled rings that keep growing outward and fading, like a pulse on a map. The
 * two-argument constructor reads colour and ring count from XML and calls init, which sets up the
 * paint and starts a loop on a Handler. Every 15 ms the loop invalidates and, once the view has a
 * size, enlarges each radius, and onDraw paints the current radii. The radii are only seeded when
 * the first draw sees a nonzero size, and isStop decides whether the loop posts itself again.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.velvatia.errands.R;

import java.util.ArrayList;

public class MapCircleView extends View{
	
	private int defaultNum = 4;
	private String defaultColor = "#fb5850";
	/*
	 * circleNum 几个层次的变换
	 * color 颜色
	 * speed 实现的变换速率
	 * handler 用于循环
	 */
	private int circleNum;
	private int speed = 1;
	private int color;
	private int seriser = 0;
	
	private int width;
	private int height;
	private Context context;
	private Paint paint;
	private Point circleCenter;
	/**
	 * True while no loop is pending; start only posts when it is set, so repeated start calls
	 * never run two loops at once.
	 */
	public boolean isStop = true;
	
	private Handler handler;
	private Paint strokePaint;
	
	private ArrayList<Integer> radiuss = new ArrayList<Integer>();
	/*
	 * radiuss 中存放每一圈的半径
	 * 每圈变动一直到开始为10，当radius到width/2时，重新变成10，使之变成无限循环
	 * 
	 */
	
	public MapCircleView(Context context) {
		super(context);
	}

	public MapCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mapcircle);
		color = a.getColor(R.styleable.mapcircle_mapCircleColor, Color.parseColor(defaultColor));
		circleNum = a.getColor(R.styleable.mapcircle_mapCircleNum, defaultNum);
		a.recycle();
		init();
	}
	public MapCircleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		start();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		
		if (width == 0) {
			width = getMeasuredHeight();
			height = getMeasuredHeight();
			if (width != 0) {
				initCircle();
			}
		}
				
		for (int i = 0; i < radiuss.size(); i++) {
			paint.setColor(color);
			// Alpha falls linearly with radius and reaches 0 at the edge: with width 200, a radius
			// of 50 gives 255 - 12750/100 = 128.
			paint.setAlpha(255 - radiuss.get(i) * 255 / (width / 2));
			paint.setStyle(Paint.Style.FILL);					
			canvas.drawCircle(width / 2, height / 2, radiuss.get(i), paint);
			paint.setColor(Color.parseColor("#dddddd"));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, radiuss.get(i), paint);
		}
	}
	
	private void initHandler()
	{
		
		handler = new Handler();
	}
	
	public void start() {
		if (isStop) {
			post();
		}
	}
	
	public void setStop() {
		isStop = true;
	}
	
	private void post() {
		
		isStop = false;
		if(handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
				if (width != 0) {
					for (int i = 0; i < radiuss.size(); i++) {
						radiuss.set(i, radiuss.get(i) + speed);
						if (radiuss.get(i) > width / 2) {
							radiuss.set(i, 10);
						}
					}
				}
				// setStop only takes effect here: a run that is already posted still happens once,
				// and then it does not post again.
				if (!isStop) {
					post();
				}
				
			}
		}, 15);
	}
	
	/**
	 * A view that init() started runs its loop again when it is attached again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (paint != null) {
			start();
		}
	}

	/**
	 * Off the window the loop stops, so the view and its context can go.
	 */
	@Override
	protected void onDetachedFromWindow() {
		setStop();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDetachedFromWindow();
	}

	private void initCircle()
	{
		for (int i = 0; i<circleNum; i++) {
			// Spreads the rings evenly between 10 and the edge; width 200 with four rings gives
			// 10, 32, 55 and 77.
			radiuss.add(10+i*(width/2-10)/circleNum);
		}
	}
	
	
}
