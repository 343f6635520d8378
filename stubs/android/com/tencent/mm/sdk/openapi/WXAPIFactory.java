/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the SDK is served only as com.tencent.mm.opensdk, the
 * app imports com.tencent.mm.sdk). The API it gives behaves as on a phone without WeChat: nothing
 * can be registered or sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 创建 IWXAPI（替身，相当于未安装微信）
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Ignores both arguments, unlike the SDK's factory.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
