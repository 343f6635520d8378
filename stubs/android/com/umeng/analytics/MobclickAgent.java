/*
 * Stand-in for Umeng analytics' MobclickAgent (the served 6.x lacks updateOnlineConfig). Nothing is
 * collected or sent, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计（替身，不统计）
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
