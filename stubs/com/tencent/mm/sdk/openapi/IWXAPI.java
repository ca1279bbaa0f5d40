// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi; another app, not served).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
