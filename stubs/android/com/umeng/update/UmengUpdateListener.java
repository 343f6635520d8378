/*
 * Stand-in for Umeng update's UmengUpdateListener (Umeng update is not served).
 */
package com.umeng.update;

/**
 * 更新检查结果回调，updateStatus：0 有更新，1 无更新，2 非 wifi
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
