/*
 * Builds and sends WeChat share requests: shareUrl wraps a link, title, description and the
 * launcher icon thumbnail into a media message and passes it to shareWeiXinMessage, which tags it
 * with a time-based transaction id, picks the scene from the target, and sends it through a
 * freshly created and registered API instance.
 */
package com.vellero.bb.wxapi;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.vellero.bb.R;
import com.vellero.bb.util.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUtil {
	public static enum WXShareType {
		IMG, WebPage
	}

	public static enum WXShareTarget {
		PYQ, WXHY
	}

	private WXUtil() {
	}

	/**
	 * 构建唯一标记
	 */
	public static String buildTransaction(WXShareType type) {
		// The id is the current time in milliseconds, prefixed by share type; a null type leaves
		// it unprefixed, e.g. WebPage at 1700 ms gives "webpage1700".
		String time = String.valueOf(System.currentTimeMillis());
		if (WXShareType.IMG == type) {
			time = "img" + time;
		} else if (WXShareType.WebPage == type) {
			time = "webpage" + time;
		}
		return time;
	}

	/**
	 * 分享链接（网页）
	 */
	public static void shareUrl(Activity activity, String title, String description, String url, WXShareTarget target) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
		WXUtil.shareWeiXinMessage(activity, msg, WXShareType.WebPage, target);
	}

	/**
	 * 分享消息
	 */
	public static void shareWeiXinMessage(Activity activity, WXMediaMessage msg, WXShareType type, WXShareTarget target) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = WXUtil.buildTransaction(type);
		req.message = msg;
		// Only WXHY goes to a chat session; PYQ and null both post to the timeline.
		req.scene = target == WXShareTarget.WXHY ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constants.share.wx.WX_APP_ID);
		wxapi.registerApp(Constants.share.wx.WX_APP_ID);
		wxapi.sendReq(req);
	}
}
