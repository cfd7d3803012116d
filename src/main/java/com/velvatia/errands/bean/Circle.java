/*
 * Plain data holder for a circle: centre point, radius r and colour int.
 */
package com.velvatia.errands.bean;

import android.graphics.Point;

public class Circle {
	public Point circleCenter;
	public float r;
	public int color;
}
