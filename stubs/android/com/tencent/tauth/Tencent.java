/*
 * Stand-in for the QQ SDK's Tencent (the QQ SDK is not served). Behaves as on a phone without QQ:
 * a share reports onError to its listener on the main thread, and no activity result ever carries
 * a QQ answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

/**
 * QQ 开放平台入口（替身，相当于未安装 QQ）
 */
public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * 分享到 QQ 好友；没有 QQ 可打开，在主线程回调 onError
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        // Fails even with QQ installed; the SDK would open QQ.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError());
            }
        });
    }

    /**
     * 处理 QQ 返回的 Activity 结果；没有 QQ 时不会有结果，返回 false
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * 解析 QQ 返回的结果；没有 QQ 时不会有结果
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
