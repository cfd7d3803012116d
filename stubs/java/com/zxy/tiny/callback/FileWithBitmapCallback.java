/*
 * Stand-in for the Tiny library's FileWithBitmapCallback: the outcome of a compression to a file, on the main thread.
 */
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
