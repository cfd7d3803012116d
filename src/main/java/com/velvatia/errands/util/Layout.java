/*
 * Multiplies a size by SCALE_ZOOM_X and rounds up, so with a factor of 1.5 a size of 11 becomes
 * 16.5 and then 17.
 */
package com.velvatia.errands.util;

import com.velvatia.errands.control.PublicVariable;

/**
 * 按屏幕比例缩放尺寸（比例由 PublicVariable.AppLayout.setLayoutNum 算出）
 */
public class Layout {

    public static int getScale(int size) {
        return (int) Math.ceil(size * PublicVariable.AppLayout.SCALE_ZOOM_X);
    }
}
