/*
 * Stand-in for Bugly's crash reporting. The served library's init reads /proc/0/cmdline, which a
 * Robolectric host lacks, and sends to Bugly's servers, which this machine cannot reach; here
 * crashes are left to the platform's own handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Bugly 崩溃上报（替身，不上报）
 */
public class CrashReport {

    /**
     * Does nothing here, unlike Bugly, which starts crash reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
