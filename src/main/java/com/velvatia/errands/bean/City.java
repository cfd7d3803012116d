/*
 * Can nest: items holds further City nodes, alongside code, level and parentCode.
 */
package com.velvatia.errands.bean;

import java.util.ArrayList;

public class City {

	public int id;
	public int code;
	public int level;
	public int parentCode;
	public String name;
	public int counts;
	public ArrayList<City> items;
}
