/*
 * Stand-in for Umeng analytics' AnalyticsConfig (the served 6.x lacks enableEncrypt). Nothing is
 * sent, so there is nothing to encrypt.
 */
package com.umeng.analytics;

/**
 * 友盟统计配置（替身）
 */
public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
