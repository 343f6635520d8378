/*
 * Stand-in for the WeChat SDK's SendMessageToWX (the SDK is served only as com.tencent.mm.opensdk,
 * the app imports com.tencent.mm.sdk).
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * 发送消息到微信
 */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * 发送请求
     */
    public static class Req {
        /** 好友会话 */
        public static final int WXSceneSession = 0;
        /** 朋友圈 */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
