/*
 * Stores and reads typed values in one private SharedPreferences file, fetched through the
 * application context on every call. Writes use apply, so they take effect in memory at once and
 * reach disk asynchronously.
 */
package com.vellero.bb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellero.bb.App;

/**
 * 应用的SharedPreferences工具类
 */
public class SPUtil {
    private static final String SP_NAME = "bb_sp";

    private SPUtil() {
    }

    private static SharedPreferences getSP() {
        return App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        getSP().edit().putLong(key, value).apply();
    }

    /**
     * 不存在时返回0
     */
    public static long getLong(String key) {
        // A stored 0 and a missing key both return 0; use hasKey to tell them apart.
        return getSP().getLong(key, 0);
    }

    public static void putString(String key, String value) {
        getSP().edit().putString(key, value).apply();
    }

    /**
     * 不存在时返回null
     */
    public static String getString(String key) {
        // A stored null and a missing key both give null here.
        return getSP().getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        getSP().edit().putBoolean(key, value).apply();
    }

    /**
     * 是否存在该key
     */
    public static boolean hasKey(String key) {
        return getSP().contains(key);
    }

    public static void remove(String key) {
        // Removing a key that is not present leaves the file unchanged.
        getSP().edit().remove(key).apply();
    }
}
