/*
 * Stand-in for Umeng update's UmengUpdateAgent (Umeng update is not served). There is no update
 * server: every check answers "no update" (status 1) to the listener on the main thread, so the
 * update options have nothing to act on and no update dialog is ever due.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 友盟自动更新（替身，总是回答没有更新）
 */
public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sUpdateListener;

    private UmengUpdateAgent() {
    }

    /**
     * 恢复默认设置，清除回调
     */
    public static void setDefault() {
        sUpdateListener = null;
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    /**
     * Ignored, so status 2 (not on Wi-Fi) never comes, unlike the real agent.
     */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    /**
     * 检查更新，在主线程回调“没有更新”
     */
    public static void update(Context context) {
        final UmengUpdateListener listener = sUpdateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /**
     * 只在有更新（状态 0）时调用，此替身从不给出更新，故无对话框可显示
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
