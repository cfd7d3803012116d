package com.velvatia.errands.bean;

/**
 * One list entry: a data string plus a selection flag, false by default.
 */
public class OrderListInfo {
	public String data;
	public boolean isSelected;
}
