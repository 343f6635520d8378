/*
 * Stand-in for Umeng update's UpdateResponse (Umeng update is not served). The app only passes it
 * on to UmengUpdateAgent.showUpdateDialog, so it holds nothing.
 */
package com.umeng.update;

/**
 * 更新信息（替身）
 */
public class UpdateResponse {
}
