/*
 * Reads and writes single values in one private preferences file. The typed getter or setter is
 * chosen from the runtime class of the value or of the default. A value written with setParam is
 * read back only through a default of the same class, and deleteAll wipes every key at once.
 */
package com.seldavik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的偏好文件的读写工具。取出的值与默认值同类型（String、Integer、Boolean、Long、Float）。
 */
public class SharedPreferencesUtils {

    /**
     * 偏好文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 保存数据，按值的类型选择写法
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null value, or a value of any other class, matches no branch, so nothing is put; apply
        // still commits the empty edit.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型选择读法
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // For example, getParam(context, "token", "") reads a String, so the stored value must
        // have been saved as that same type.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unsupported class gives null without reading the file.
        return null;
    }

    /**
     * 清除所有数据
     */
    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
