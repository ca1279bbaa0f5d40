// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi; another app, not served): no
// WeChat app is installed; sendReq logs what would be shared and keeps the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";
	private static SendMessageToWX.Req sLastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Log.i(TAG, "share to " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
						+ ": " + m.title + " / " + m.description + " / " + (m.mediaObject == null ? null : m.mediaObject.webpageUrl)
						+ ", thumbnail " + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
				sLastReq = req;
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}
		};
	}

	/** The last request sendReq was given (what would have been shared), or null. */
	public static SendMessageToWX.Req getLastReq() {
		return sLastReq;
	}
}
