package com.vellero.bb.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {
    private KeyboardUtil() {
    }

    /**
     * 关闭当前获得焦点的View的软键盘
     */
    public static void closeKeyboard(Activity activity) {
        // No focused view means no keyboard is attached to this window.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 rather than HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly is
            // hidden too.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
