/*
 * Signs the user in through Weibo single sign-on and then logs in with PictorialsClient using the
 * Weibo credentials. Tapping the login button starts authorization through SsoHandler; the SDK's
 * answer comes back via onActivityResult and lands in WeiboSSOAuthListener. With a valid token the
 * listener first fetches the Weibo profile, then passes its name and image URL together with the
 * token to PictorialsClient.loginWithSSO. A returned User is stored on the application and as JSON
 * in preferences before the activity finishes.
 */
package com.bradalor.pictorials;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bradalor.pictorials.api.ObjectRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.GsonHelper;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_login)
public class LoginActivity extends BaseBackActivity {

    @App PictorialsApplication application;
    @Pref MyPref_ preferenceManager;

    @ViewById(R.id.login_bg) ImageView background;
    @ViewById(R.id.login_btn) ImageButton avatar;
    @ViewById(R.id.loading_layout) View loading;

    @Extra("image_url")
    String imageUrl;

    Bitmap bitmap;

    /**
     * Kept as a field so onActivityResult can forward the authorization result to the same handler
     * that started it; null until the first login tap.
     */
    SsoHandler mSsoHandler;

    UpdateResponse mUpdateInfo;
    @AfterViews
    void init() {
        background.setImageBitmap(application.getBackground());
    }

    @Click(R.id.login_btn)
	public void loginWeibo() {

        // Does nothing once a user is set on the application, so taps after a successful login
        // start no second authorization.
        if (application.getMe() == null) {
            WeiboAuth weiboAuth = new WeiboAuth(this, Constants.WEIBO_APP_KEY, Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE);
            mSsoHandler = new SsoHandler(this, weiboAuth);
            mSsoHandler.authorize(new WeiboSSOAuthListener());

            // The user_login analytics event is recorded when authorization starts, not when it
            // succeeds.
            MobclickAgent.onEvent(this, "user_login");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO reports back through the activity result, so without this forwarding the listener is
        // never called; the null check covers results that arrive before any login tap.
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Also bound to back_btn so the on-screen button acts like the system back key.
     */
    @Override
    @Click(R.id.back_btn)
	public void onBackPressed() {
        super.onBackPressed();
	}

    /**
     * Handles the three outcomes of Weibo authorization: a completed bundle, a cancel, and an SDK
     * exception.
     */
    class WeiboSSOAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a session the SDK reports as valid goes on to the profile fetch; otherwise the
            // else branch shows a login error.
            if (accessToken.isSessionValid()) {
                // 获取用户预览信息
                final String url = String.format("https://api.weibo.com/2/users/show.json?uid=%s&access_token=%s", accessToken.getUid(), accessToken.getToken());

                // The profile request is given a null error listener, so a failed fetch ends the
                // flow with no message and loginWithSSO is never called.
                JsonObjectRequest u = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loading view appears only once the Weibo profile has arrived and
                            // the app login begins.
                            loading.setVisibility(View.VISIBLE);
                            // The expiry time is divided by 1000 before sending, e.g. 86400000
                            // becomes 86400; name and profile_image_url are read from the profile
                            // JSON, and getString throws JSONException if either key is missing.
                            PictorialsClient.loginWithSSO("weibo", accessToken.getUid(), accessToken.getToken(), accessToken.getExpiresTime() / 1000, response.getString("name"), response.getString("profile_image_url"), new Response.Listener<User>() {
                                @Override
                                public void onResponse(User user) {
                                    // A null user still hides the loading view and finishes the
                                    // activity, only without storing anything.
                                    if (user != null) {
                                        application.setMe(user);
                                        // The user is saved as JSON under currentUser through the
                                        // shared Gson instance; apply() writes in the background,
                                        // so finish() does not wait for the disk write.
                                        Gson gson = GsonHelper.getGsonInstance();
                                        String userString = gson.toJson(user);
                                        preferenceManager.edit().currentUser().put(userString).apply();
                                    }
                                    loading.setVisibility(View.GONE);
                                    finish();
                                }
                            }, new ObjectRequest.RequestErrorListener<User>() {
                                @Override
                                public void onRequestError(VolleyError error, boolean cacheDelivered) {
                                    // On failure only the loading view is hidden; the activity
                                    // stays open so login can be tried again.
                                    loading.setVisibility(View.GONE);
                                }
                            }, "login");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
                PictorialsClient.addToRequestQueue(u, "get-weibo-info");
            } else {
                // For an invalid token the bundle may carry an error code, which is appended on a
                // second line of the message only when it is non-empty.
                String code = values.getString("code");
                String message = "Login Error";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Cancelling is ignored: no message and no state change, so the button can simply be
         * tapped again.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "微博 登录出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
