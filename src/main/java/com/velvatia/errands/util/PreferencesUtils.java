/*
 * Reads and writes one private preferences file: put picks the typed setter from the runtime type
 * of the value, and get picks the getter from the type of the default. A value must therefore be
 * read back with a default of the type it was stored as. Writes go through apply, which saves in
 * the background.
 */
package com.velvatia.errands.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences），按默认值/存入值的类型读写
 */
public class PreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Every other type, including Double and null, is stored as its String.valueOf text,
            // so null becomes "null" and 2.5d becomes "2.5".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 返回值的类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null or String default falls through to here; a default of any other type makes this
        // cast throw ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void clearAll(Context context) {
        sp(context).edit().clear().apply();
    }
}
