/*
 * Stand-in for the WeChat SDK's WXWebpageObject (the SDK is served only as com.tencent.mm.opensdk,
 * the app imports com.tencent.mm.sdk).
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * 分享的网页
 */
public class WXWebpageObject {
    public String webpageUrl;
}
