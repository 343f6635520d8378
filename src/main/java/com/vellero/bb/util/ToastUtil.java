/*
 * Shows short toasts through the application context, so callers need no Activity; the int
 * overload takes a string resource id.
 */
package com.vellero.bb.util;

import android.widget.Toast;

import com.vellero.bb.App;

/**
 * 短时间Toast工具类
 */
public class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
