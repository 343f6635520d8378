/*
 * Stand-in for the WeChat SDK's WXMediaMessage (the SDK is served only as com.tencent.mm.opensdk,
 * the app imports com.tencent.mm.sdk).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享的消息：标题、描述、缩略图和网页
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * 缩略图压缩为 JPEG 存入 thumbData
     */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        thumbData = os.toByteArray();
    }
}
