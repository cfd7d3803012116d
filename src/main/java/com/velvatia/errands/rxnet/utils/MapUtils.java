/*
 * Each put writes into one HashMap and returns this; builder returns that same map, not a copy,
 * and a repeated key keeps the last value.
 */
package com.velvatia.errands.rxnet.utils;

import java.util.HashMap;

/**
 * 链式拼接请求参数：new MapUtils().put(k, v).put(k, v).builder()
 */
public class MapUtils {
    private final HashMap<String, Object> map = new HashMap<>();

    public MapUtils put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public HashMap<String, Object> builder() {
        return map;
    }
}
