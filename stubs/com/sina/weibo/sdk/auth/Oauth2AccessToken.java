// Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk.auth; a sign-in service, not
// served): read from the authorization's Bundle (uid, access_token, expires_in in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mUid;
	private String mToken;
	/** When the token expires, in ms since the epoch; 0 when unknown. */
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.mUid = values.getString("uid");
			t.mToken = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					t.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
				} catch (NumberFormatException e) {
					t.mExpiresTime = 0;
				}
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
