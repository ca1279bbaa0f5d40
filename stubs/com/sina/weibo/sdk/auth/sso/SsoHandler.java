// Stand-in for the Weibo SDK's SSO handler (com.sina.weibo.sdk.auth.sso; a sign-in service, not
// served): no Weibo app is asked. The account is the one the system property weibo.uid names.
package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static final String TAG = "SsoHandler";
	/** One day, in seconds. */
	static final long EXPIRES_IN = 24 * 60 * 60;

	final Activity mActivity;
	final WeiboAuth mAuth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	/**
	 * Completes at once on the calling thread: for the weibo.uid account with uid, a token made for
	 * it and expires_in one day; without that property with the code "no_account" and no token.
	 */
	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("weibo.uid");
		Bundle values = new Bundle();
		if (TextUtils.isEmpty(uid)) {
			Log.i(TAG, "authorize: no weibo.uid, no account");
			values.putString("code", "no_account");
		} else {
			Log.i(TAG, "authorize: uid " + uid);
			values.putString("uid", uid);
			values.putString("access_token", UUID.nameUUIDFromBytes((uid + ":" + System.currentTimeMillis()).getBytes()).toString().replace("-", ""));
			values.putString("expires_in", String.valueOf(EXPIRES_IN));
		}
		listener.onComplete(values);
	}

	/**
	 * Nothing comes back through onActivityResult here: authorize has already answered.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
