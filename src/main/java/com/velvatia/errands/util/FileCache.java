/*
 * Points cacheDir at an images folder under the app's cache directory and creates it with mkdirs
 * when it does not exist yet.
 */
package com.velvatia.errands.util;

import android.content.Context;

import java.io.File;

/**
 * 图片的文件缓存目录
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
