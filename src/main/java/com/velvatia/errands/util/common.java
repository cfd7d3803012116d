/*
 * Starts activities, closes them, and converts dp to pixels.
 */
package com.velvatia.errands.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转和尺寸换算
 */
public class common {

    public static void gotoActivity(Activity activity, Class<?> cls) {
        // Starting from an empty Intent passes no extras.
        gotoActivity(activity, cls, new Intent());
    }

    /**
     * 带着intent里的参数跳转
     */
    public static void gotoActivity(Activity activity, Class<?> cls, Intent intent) {
        // setClass replaces any component already set on the intent and keeps its extras.
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }

    /**
     * 关闭页面（首页和登录页是栈底，关闭即退出应用）
     */
    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static int Dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5, while 10 dp gives 15.5, which truncates to 15.
        return (int) (dp * density + 0.5f);
    }
}
