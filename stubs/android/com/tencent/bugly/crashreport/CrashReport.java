package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Bugly's crash reporting. The served library's init reads /proc/0/cmdline, which a
 * Robolectric host lacks, and sends to Bugly's servers, which this machine cannot reach; here
 * crashes are left to the platform's own handler.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
