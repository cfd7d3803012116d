/*
 * Request parameter tagged by kind, with STRING and FILE as the named kinds; the constructor
 * overwrites the default STRING type with whatever it is passed.
 */
package com.velvatia.errands.bean;

public class HttpItem2 {
	public  String paramsName;
	public static final String STRING="STRING";
	public static final String FILE="FILE";
	public String type="STRING";
	public  String paramsContent;

	public HttpItem2(String type, String paramsName, String paramsContent) {
		this.type=type;
		this.paramsName = paramsName;
		this.paramsContent = paramsContent;
	}
}
