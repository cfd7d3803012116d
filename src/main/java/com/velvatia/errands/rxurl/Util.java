/*
 * Preference key names; RequstPost reads TOKEN and USERID to fill its request headers.
 */
package com.velvatia.errands.rxurl;

/**
 * 本地存储的键名
 */

public interface Util
{
    String TOKEN = "token";
    String PHONE = "phone";
    String USERID = "userid";
}
