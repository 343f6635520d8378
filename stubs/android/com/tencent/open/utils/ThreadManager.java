/*
 * Stand-in for the QQ SDK's ThreadManager (the QQ SDK is not served).
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具：主线程 Handler
 */
public class ThreadManager {
    private static Handler sMainHandler;

    private ThreadManager() {
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
