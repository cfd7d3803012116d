/*
 * Name and value pair for one request parameter, both strings given to the constructor.
 */
package com.velvatia.errands.bean;

public class HttpItem {
	public  String paramsName;
	public  String paramsContent;

	public HttpItem(String paramsName, String paramsContent) {
		this.paramsName = paramsName;
		this.paramsContent = paramsContent;
	}
}
