/*
 * Copies plain text to the system clipboard through the application context, choosing the
 * clipboard class by API level.
 */
package com.vellero.bb.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.vellero.bb.App;

public class ClipboardUtil {
    private ClipboardUtil() {

    }

    /**
     * 复制文字到剪切板
     */
    public static void clip(String text) {
        // Below Honeycomb only the older text clipboard exists; newer versions set a plain-text
        // clip with a null label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)
                    App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)
                    App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
