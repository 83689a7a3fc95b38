/*
 * Stores and reads single typed values in a private SharedPreferences file kept for the agreement
 * choice. saveData and getData both open FILE_NAME, and the runtime class of the value or default
 * picks the matching put or get call. A caller must therefore read a key with a default of the
 * same type it was saved with.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存判断是否同意协议的SharedPreferences 文件管理
 */

public class AgreementSPUtil {

    private static final String FILE_NAME = "agreement_save_file_name";
    public static String AGREE_OR_DISAGREE_KEY = "agreement_agree_or_disagree_key";

    /**
     * 保存数据
     */
    public static void saveData(Context context, String key, Object value) {

        //如果值为空，就没有必要存在
        if (value == null) {
            return;
        }
        //得到value的类对象
        String type = value.getClass().getSimpleName();
        // Only Integer, Boolean, String, Float and Long are written; any other type, such as
        // Double, matches no branch, so apply() commits an empty edit and nothing is stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getData right after this call already sees the value.
        editor.apply();
    }


    /**
     * 获取数据，返回一个Object类型的，因为SharePreferences存取的类型是不确定的，需要判断
     * 也就决定了返回Object对象
     */
    public static Object getData(Context context, String key, Object defaultObject) {
        // defaultObject must not be null, since its class chooses the getter; a default of any
        // other type returns null without reading the file.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        //默认值为defaultObject
        if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }
}
