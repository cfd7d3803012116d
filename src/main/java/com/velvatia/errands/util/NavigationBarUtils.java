/*
 * Tells whether the device shows an on-screen navigation bar and how tall the area below the app
 * is. It compares the display's real size with the size given to the app, or reads a system
 * property and a framework resource. getBottomStatusHeight subtracts getScreenHeight from getDpi,
 * while the two boolean checks stand alone. Hidden APIs are reached through reflection, and those
 * reflective calls fall back to a default value instead of throwing.
 */
package com.velvatia.errands.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NavigationBarUtils {
    public static boolean hasNavigationBar(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        Display display=activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        DisplayMetrics dm2 = new DisplayMetrics();
        // getRealMetrics is public from API 17. Older versions try it through reflection and fall
        // back to default metrics if that fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealMetrics(dm2);
        }else{
            try {
                Class c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
                method.invoke(display,dm2);
            }catch (Exception e){
                dm2.setToDefaults();
                e.printStackTrace();
            }
        }
        int heightPixels = dm2.heightPixels;
        int widthPixels = dm2.widthPixels;
        double sqrt = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        Resources resources = activity.getResources();
        // An id of 0 means the resource is absent, and b then stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean b = false;
        if(id>0){
            b = resources.getBoolean(id);
        }
        // 读取系统属性失败时视为没有导航栏
        boolean hasNavBar = false;
        String navBarOverride = "";
        try{
            // SystemProperties.get is a hidden static method, so the receiver passed to invoke is
            // ignored. "1" gives false and "0" gives true. Any other value, including an empty
            // one, defers to the framework resource read above.
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
            if("1".equals(navBarOverride)){
                hasNavBar = false;
            }else if("0".equals(navBarOverride)){
                hasNavBar = true;
            }else{
                hasNavBar = b;
            }
        }catch (Exception e){

        }
        return hasNavBar;
    }


    /**
     * 检查设备有没有虚拟键
     * @param windowManager
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(WindowManager windowManager) {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Example: a real height of 2340 and an app height of 2214 differ by 126, so the result is
        // true. getRealMetrics needs API 17.
        windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The bar takes its room from the screen's real size, at the bottom or at the side.
        return realDisplayMetrics.heightPixels - displayMetrics.heightPixels > 0
                || realDisplayMetrics.widthPixels - displayMetrics.widthPixels > 0;
    }

    /**
     * 获取底部状态栏高度
     *
     * @param mContext
     * @return 底部状态栏高度
     */
    public static int getBottomStatusHeight(Context mContext) {
        // Example: 2340 - 2214 gives 126 px. If getDpi's reflection fails it returns 0, and the
        // result turns negative (-2214).
        int totalHeight = getDpi(mContext);
        int contentHeight = getScreenHeight(mContext);
        return totalHeight - contentHeight;
    }

    /**
     * 获取屏幕原始尺寸高度，包括虚拟功能键高度
     *
     * @param context
     * @return
     */
    public static int getDpi(Context context) {
        // This holds the real display height in pixels, and stays 0 if the reflective call fails.
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取屏幕高度
     *
     * @param mActivity
     * @return
     */
    public static int getScreenHeight(Context mActivity) {
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the area given to the app, which leaves out the navigation bar. It is
        // smaller than the real height when a bar is shown.
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


}
