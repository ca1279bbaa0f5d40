// Stand-in for the Weibo SDK's app registration (com.sina.weibo.sdk.auth; a sign-in service, not
// served): keeps the app key, redirect URL and scope that an authorization is asked with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	final Context mContext;
	final String mAppKey;
	final String mRedirectUrl;
	final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mContext = context;
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}
}
