/*
 * Serializable holder for a title string and an address string.
 */
package com.velvatia.errands.bean;

import java.io.Serializable;

public class MapWindowInfo implements Serializable {
	public String title;
	public String address;
}
