/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is served only as com.tencent.mm.opensdk, the app
 * imports com.tencent.mm.sdk).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 与微信通信的接口
 */
public interface IWXAPI {
    /**
     * 向微信注册应用，成功返回 true
     */
    boolean registerApp(String appId);

    /**
     * 发送请求给微信，成功返回 true
     */
    boolean sendReq(SendMessageToWX.Req req);
}
