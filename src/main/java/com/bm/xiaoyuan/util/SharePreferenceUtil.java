/*
 * Stores and reads String and Long values in a single private SharedPreferences file. The put and
 * get calls must agree on the value's type for the same key.
 */
package com.bm.xiaoyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class SharePreferenceUtil {
    /**
     * Every key of every caller lives in this one file.
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 按值的类型保存(String/Long)
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Any value that is not a Long is stored as its string form. For example, Integer 5
        // becomes "5", and null becomes "null".
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // commit writes to disk synchronously before put returns.
        editor.commit();
    }

    /**
     * 按默认值的类型读取，没有时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The type is chosen from the default. A non-Long default is cast to String, so an Integer
        // default throws ClassCastException.
        if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 读取保存的值，没有时返回null
     */
    public static Object get(Context context, String key) {
        // The raw stored object is returned, which is a Long or a String depending on how put
        // saved it.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
    }
}
