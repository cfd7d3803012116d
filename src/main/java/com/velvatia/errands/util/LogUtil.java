/*
 * Thin wrappers over android.util.Log that print at info, debug or error level only while the
 * static isLog flag is true.
 */
package com.velvatia.errands.util;

import android.util.Log;

public class LogUtil {
    /**是否打印log*/
    private static boolean isLog = true;

    public static void i(String TAG, String str) {
        if (isLog) {
            Log.i(TAG, str);
        }
    }

    public static void d(String TAG, String str) {
        if (isLog) {
            Log.d(TAG, str);
        }
    }

    public static void e(String TAG, String str) {
        if (isLog) {
            Log.e(TAG, str);
        }
    }
}
