/*
 * Wraps an access-ordered LinkedHashMap in a synchronized map, so each get moves its entry to the
 * end and each single call is synchronized.
 */
package com.velvatia.errands.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片的内存缓存（按最近使用排序）
 */
public class MemoryCache {
    private final Map<String, Bitmap> cache =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
}
