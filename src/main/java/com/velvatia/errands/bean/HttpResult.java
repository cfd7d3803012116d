/*
 * Outcome of one request: connection flag, false by default, returned text and error text.
 */
package com.velvatia.errands.bean;

public class HttpResult {
	public boolean isConnectRight = false;
	public String dataReturn;
	public String erro;
}
