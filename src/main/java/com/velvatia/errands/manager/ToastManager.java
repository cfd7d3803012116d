/*
 * Lazily creates one shared instance that shows short toasts through the context returned by
 * AndroidAppliation.getInstance().
 */
package com.velvatia.errands.manager;

import android.widget.Toast;

import com.velvatia.errands.AndroidAppliation;

/**
 * 全局提示
 */
public class ToastManager {
    private static ToastManager instance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void showToast(String text) {
        Toast.makeText(AndroidAppliation.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
