// Stand-in for the WeChat SDK's media message (com.tencent.mm.sdk.modelmsg; another app, not served).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
