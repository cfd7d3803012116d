package com.velvatia.errands.control;

/**
 * Holds one mutable static string, named as the token encryption key.
 */
public class Consts {
	
	/** Token加密key*/
	public static String APP_TOKEN_DES_KEY="APP_TOKEN_DES_KEY_PLACEHOLDER";

}
