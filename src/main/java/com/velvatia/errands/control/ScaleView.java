package com.velvatia.errands.control;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.velvatia.errands.control.PublicVariable.AppLayout;

import java.util.ArrayList;

/**
 * 屏幕视图适应
 */
public class ScaleView {

	final public static int TYPE_BASIC = 1;
	final public static int TYPE_TEXT = 2;
	final public static int TYPE_TEXT_VIEW = 3;
	final public static int X_LEFT = 1;
	final public static int X_RIGHT = 2;
	final public static int X_CENTER = 3;
	final public static int Y_TOP = 4;
	final public static int Y_BOTTOM = 5;
	final public static int Y_CENTER = 6;

	public static void scale(ArrayList<View> views, int x_type, int y_type) {
		scale(views, x_type, y_type, TYPE_BASIC);
	}

	public static void scale(ArrayList<View> views, final int x_type, final int y_type,
			final int type) {
		for (final View view : views) {
			Log.e("控件类型", view.getClass().getSimpleName());
			// Posted so it runs after layout, when getWidth and getLeft hold real values; each run
			// scales the view's current size, so calling scale twice on a view scales it twice.
			view.post(new Runnable() {

				@Override
				public void run() {

					switch (type) {
					case TYPE_BASIC:
						// Example with zoom 1.5 and NUM_REVISE_Y 375: a 100x40 view at top 200
						// anchored Y_BOTTOM becomes 150x60 at top ceil(300 + 375) = 675.
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								(int) Math.ceil(AppLayout.SCALE_ZOOM_X
										* view.getWidth()),
								(int) Math.ceil(AppLayout.SCALE_ZOOM_Y
										* view.getHeight()),
								(int) Math.ceil((view.getLeft() * AppLayout.SCALE_FLOAT_X + AppLayout.NUM_REVISE_X
										* getNum(x_type))),
								(int) Math.ceil((view.getTop() * AppLayout.SCALE_FLOAT_Y + AppLayout.NUM_REVISE_Y
										* getNum(y_type)))));
						break;
					// Both text cases cast to TextView, so any other view throws inside the posted
					// runnable; text size is multiplied in pixels, and this case leaves width and
					// height to wrap.
					case TYPE_TEXT:

						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								AppLayout.SCALE_ZOOM_X
								* ((TextView) view).getTextSize());
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								(int) Math.ceil(view.getLeft()
										* AppLayout.SCALE_FLOAT_X
										+ AppLayout.NUM_REVISE_X
										* getNum(x_type)),
								(int) Math.ceil(view.getTop()
										* AppLayout.SCALE_FLOAT_Y
										+ AppLayout.NUM_REVISE_Y
										* getNum(y_type))));
						break;
					case TYPE_TEXT_VIEW:
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								AppLayout.SCALE_ZOOM_X
								* ((TextView) view).getTextSize());
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(
								(int) Math.ceil(view.getWidth()
										* AppLayout.SCALE_ZOOM_X),
								(int) Math.ceil(AppLayout.SCALE_ZOOM_Y
										* view.getHeight()),
								(int) Math.ceil(view.getLeft()
										* AppLayout.SCALE_FLOAT_X
										+ AppLayout.NUM_REVISE_X
										* getNum(x_type)),
								(int) Math.ceil(view.getTop()
										* AppLayout.SCALE_FLOAT_Y
										+ AppLayout.NUM_REVISE_Y
										* getNum(y_type))));

						break;

					// Any type besides the three constants leaves the view unchanged.
					default:

						break;
					}

				}
			});

		}
	}

	/** 给新添加的view适应屏幕 */
	public static void setLayout(View view, int width, int height, int left,
			int top, int x_type, int y_type) {
		int w = width, h = height;
		// FILL_PARENT and WRAP_CONTENT are negative flag values, so they pass through unscaled;
		// only real pixel sizes are multiplied.
		if (width != AbsoluteLayout.LayoutParams.FILL_PARENT
				&& width != AbsoluteLayout.LayoutParams.WRAP_CONTENT)
			w = (int) Math.ceil(width * AppLayout.SCALE_ZOOM_X);
		if (height != AbsoluteLayout.LayoutParams.FILL_PARENT
				&& height != AbsoluteLayout.LayoutParams.WRAP_CONTENT)
			h = (int) Math.ceil(height * AppLayout.SCALE_ZOOM_Y);
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int) Math
				.ceil((left * AppLayout.SCALE_FLOAT_X + AppLayout.NUM_REVISE_X
						* getNum(x_type))),
				(int) Math.ceil((top * AppLayout.SCALE_FLOAT_Y + AppLayout.NUM_REVISE_Y
						* getNum(y_type)))));

	}

	public static float getW(float width) {
		return AppLayout.SCALE_ZOOM_X * width;

	}

	public static float getH(float height) {
		return AppLayout.SCALE_ZOOM_Y * height;

	}

	public static int getX(float left) {
		// Defaults differ: x anchors to X_CENTER, while getY anchors to Y_TOP.
		return getX(left, X_CENTER);
	}

	public static int getX(float left, int x_type) {
		return (int) Math.ceil((left * AppLayout.SCALE_FLOAT_X + AppLayout.NUM_REVISE_X
				* getNum(x_type)));
	}
	public static int getStandardX(float left) {
		return getStandardX( left,  X_CENTER);
	}
	public static int getStandardX(float left,int x_type) {
		return (int) Math.floor((left- AppLayout.NUM_REVISE_X
				* getNum(x_type))/AppLayout.SCALE_FLOAT_X);
	}

	public static int getY(float top) {
		return getY(top, Y_TOP);
	}

	public static int getY(float top, int y_type) {
		return (int) Math.ceil((top * AppLayout.SCALE_FLOAT_Y + AppLayout.NUM_REVISE_Y
				* getNum(y_type)));
	}
	public static int getStandardY(float top) {
		return getStandardY( top,  Y_TOP);
	}
	/**
	 * With zoom 1.5 and NUM_REVISE_Y 375, getY(200, Y_CENTER) is ceil(300 + 187.5) = 488, and this
	 * returns floor((488 - 187.5) / 1.5) = 200.
	 */
	public static int getStandardY(float top, int y_type) {
		return (int) Math.floor((top- AppLayout.NUM_REVISE_Y
				* getNum(y_type))/AppLayout.SCALE_FLOAT_Y);
	}
	/**
	 * Weight of the spare space added to a position: 0 for X_LEFT and Y_TOP, 0.5 for either
	 * centre, and 1 for X_RIGHT, Y_BOTTOM or any other value.
	 */
	public static float getNum(int num){
		switch (num) {
		case X_LEFT:
		case Y_TOP:
			return 0;
		case X_CENTER:
			return 0.5f;
		case Y_CENTER:
			return 0.5f;

		default:
			return 1;
		}
	}

}
