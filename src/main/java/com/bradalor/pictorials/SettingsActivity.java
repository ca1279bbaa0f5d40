/*
 * Settings screen that shows the login state, cache size, an app update notice, an optional
 * recommended pictorial, and the push and wallpaper toggles. Weibo SSO login runs in two chained
 * requests: the Weibo profile is fetched first, then the app's own SSO login. The resulting user
 * is kept both in the application and as JSON in preferences. Cache size is computed on a
 * background thread and shown through a UI-thread method. Picking a recommended pictorial replaces
 * the application's article list before opening the detail activity.
 */
package com.bradalor.pictorials;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bradalor.pictorials.api.ObjectRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.AvatarRoundDisplayer;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_settings)
public class SettingsActivity extends BaseBackActivity {
	
	@ViewById(R.id.settings_bg)
	ImageView background;
	@ViewById(R.id.settings_user_avatar)
	ImageButton avatar;
	@ViewById(R.id.settings_user_name)
	TextView name;
	@ViewById(R.id.settings_cache_size)
	TextView cacheSize;
	@ViewById(R.id.settings_logout_container)
	View logoutContainer;
	@ViewById(R.id.settings_push_toggle)
	ImageButton push;
	@ViewById(R.id.settings_wallpaper_toggle)
	ImageButton wallpaper;
	@ViewById(R.id.settings_logout)
	View logout;
	@ViewById(R.id.settings_version_new)
	View newVersion;
	@ViewById(R.id.settings_recommand)
	View recommend;
	@ViewById(R.id.settings_recommand_divider)
	View recommendDivider;
	@ViewById(R.id.settings_recommand_text)
	TextView recommendText;
	@ViewById(R.id.loading_layout)
	View loading;
	/**
	 * Holds the login handler once a login starts, so onActivityResult can pass the SSO result
	 * back to it.
	 */
	Bitmap bitmap;
	@App
	PictorialsApplication application;
	@Pref
	MyPref_ preferenceManager;
	@Extra("image_url")
	String imageUrl;
	SsoHandler mSsoHandler;
	/**
	 * Set only when the update check reports a new version; onVersionClicked shows the dialog if
	 * it is set and a "newest" toast otherwise.
	 */
	UpdateResponse mUpdateInfo;
	
	String adId; //推荐热岛id
	String adText; //推荐热岛文案
	
	@AfterViews
	void init() {
		background.setImageBitmap(application.getBackground());
		
		getCacheSize();
		fillUserInfoIntoViews();
		
		
		// Auto popup is off, so nothing appears when the check finishes; the dialog only opens
		// when the user taps the version row.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0: // has update
                    newVersion.setVisibility(View.VISIBLE);
                    mUpdateInfo = updateInfo;
                    break;
                default:
                	break;
                }
            }
        });
		UmengUpdateAgent.forceUpdate(this);
		
		// Both values come from remote config. The recommend row is shown only when both are
		// non-empty, and adId is later used to fetch the recommended pictorial.
		adText = MobclickAgent.getConfigParams(this, "settings_ad_text"); 
		adId = MobclickAgent.getConfigParams(this, "settings_ad_id"); 
		
		if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(adText)) {
			//hide recommend settings
			recommendDivider.setVisibility(View.GONE);
			recommend.setVisibility(View.GONE);
		} else {
			recommendDivider.setVisibility(View.VISIBLE);
			recommend.setVisibility(View.VISIBLE);
			recommendText.setText(adText);
		}
		
		//push status
		push.setSelected(preferenceManager.pushEnable().getOr(true));
		wallpaper.setSelected(preferenceManager.autoChangeWallpaperEnble().getOr(false));
	}
	
	/**
	 * A null user means logged out: the logout row is hidden and a login prompt is shown.
	 * Otherwise the name and a rounded large avatar are shown. Both login and logout call this to
	 * refresh the views.
	 */
	void fillUserInfoIntoViews() {
		if (application.getMe() == null) {
			logoutContainer.setVisibility(View.GONE);
			name.setText(R.string.settings_click_to_login);
			avatar.setImageResource(R.drawable.selector_login);
		} else {
			logoutContainer.setVisibility(View.VISIBLE);
			name.setText(application.getMe().getName());
			ImageLoaderUtils.displayPic(application.getMe().getImageLargeUrl(), avatar, false, true, true, Bitmap.Config.RGB_565, new AvatarRoundDisplayer(this, getResources().getDimensionPixelSize(R.dimen.default_avatar_size)), null);
		}
	}
	
	@Click(R.id.settings_login_weibo)
	public void loginWeibo() {
		// Does nothing while a user is logged in, so tapping the login row then starts no new
		// authorization.
		if (application.getMe() == null) {
			WeiboAuth weiboAuth = new WeiboAuth(this, Constants.WEIBO_APP_KEY, "http://pictorials.example", Constants.WEIBO_SCOPE);	
			mSsoHandler = new SsoHandler(this, weiboAuth);
			mSsoHandler.authorize(new WeiboSSOAuthListener());
			MobclickAgent.onEvent(SettingsActivity.this, "user_login");
		}
	}
	
	class WeiboSSOAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// An invalid session falls to the else branch, which shows the returned "code" value
			// in a toast when one is present.
			final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				// The Weibo profile supplies the name and avatar URL that the app login needs.
				// This request has no error listener.
				String url = String.format("https://api.weibo.com/2/users/show.json?uid=%s&access_token=%s", accessToken.getUid(), accessToken.getToken());
				PictorialsClient.addToRequestQueue(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject r) {
						try {
							loading.setVisibility(View.VISIBLE);
							// Expiry time is divided by 1000 to turn milliseconds into seconds;
							// for example, 86400000 becomes 86400.
							PictorialsClient.loginWithSSO("weibo", accessToken.getUid(), accessToken.getToken(), accessToken.getExpiresTime() / 1000, r.getString("name"), r.getString("profile_image_url"), new Response.Listener<User>() {
								@Override
								public void onResponse(User response) {
									// The loading view is hidden in every case, but a null user
									// leaves the stored login and the views unchanged.
									if (response != null) {
										//save info
										application.setMe(response);
										String json = GsonHelper.getGsonInstance().toJson(response);
										// The user is stored as Gson JSON under currentUser so the
										// login survives restarts; onLogoutClicked removes the
										// same key.
										preferenceManager.edit().currentUser().put(json).apply();
										
										fillUserInfoIntoViews();
									}
									loading.setVisibility(View.GONE);
								}
							}, new ObjectRequest.RequestErrorListener<User>() {
								@Override
								public void onRequestError(VolleyError error, boolean isCache) {
									loading.setVisibility(View.GONE);
								}
							}, "login");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null), "get-weibo-info");
			} else {
				String code = values.getString("code");
				String message = "Login Error";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(SettingsActivity.this.getApplicationContext(),
						message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SettingsActivity.this.getApplicationContext(), "微博 登录出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if(mSsoHandler != null) {
			// The SSO flow can only finish when the activity result is passed to the handler that
			// started it.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs off the UI thread because it reads file lengths, then hands the total to the UI-thread
	 * setter.
	 */
	@Background
	void getCacheSize() {
		long size = 0l;
		File cache = StorageUtils.getCacheDirectory(this);
		// Only entries directly inside the cache directory are summed. A missing or unreadable
		// directory gives a size of 0.
		if (cache.isDirectory()) {
			File[] files = cache.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					size += files[i].length();
				}
			}
		}
		
		// Converts bytes to megabytes as a float; for example, 3145728 bytes becomes 3.0.
		fillCacheSizeInViews(size * 1.0f / (1024 * 1024));
	}
	
	@UiThread
	void fillCacheSizeInViews(float size) {
		cacheSize.setText(getString(R.string.settings_cache_size, size));
	}
	
	@Background
	@Click(R.id.settings_clear_cache_size)
	void clearCache() {
		// Deletes each entry directly in the cache directory and then shows 0 without measuring
		// again.
		File cache = StorageUtils.getCacheDirectory(this);
		if (cache.isDirectory()) {
			File[] files = cache.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
		
		fillCacheSizeInViews(0.0f);
	}
	
	@Click(R.id.settings_version)
	void onVersionClicked() {
		if (mUpdateInfo != null) {
			UmengUpdateAgent.showUpdateDialog(getApplicationContext(), mUpdateInfo);
		} else {
			Toast.makeText(this, R.string.settings_version_already_newest, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Click(R.id.settings_logout)
	void onLogoutClicked() {
		application.setMe(null);
		preferenceManager.edit().currentUser().remove().apply();
		fillUserInfoIntoViews();
	}
	
	@Click(R.id.settings_recommand_container)
	void onRecommendClicked() {
		// The row stays disabled until the request succeeds or fails, so repeated taps cannot
		// start duplicate requests.
		recommend.setEnabled(false);
		PictorialsClient.getPictorials(adId, new Response.Listener<Pictorial>() {
			@Override
			public void onResponse(Pictorial response) {
				if (response != null) {
					// Only the first article of the pictorial is used. The application's article
					// list is cleared so that it holds just this one, which the detail activity
					// then opens at position 0.
					Article a = response.getArticles().get(0);
					application.clearArticles();
					application.getArticles().add(a);
					application.getArticle2Pictorials().clear();
					PictorialDetailActivity_.intent(SettingsActivity.this).currentPosition(0).start();
				}
				recommend.setEnabled(true);
			}
		}, new ObjectRequest.RequestErrorListener<Pictorial>() {
			@Override
			public void onRequestError(VolleyError error, boolean isCache) {
				recommend.setEnabled(true);
			}
		}, "get-recommand");
		MobclickAgent.onEvent(this, "click_recommand");
	}
	
	@Click(R.id.settings_suggestion_container)
	void onSuggestionClicked() {
		SettingsSuggestionsActivity_.intent(this).start();
	}
	
	@LongClick(R.id.settings_suggestion_container)
	void onSuggestionLongClicked() {
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Keeps the picked date but sets the time to hour 3, minute 24. The result is
				// returned in milliseconds as the "time" extra, and this screen closes.
				c.set(year, monthOfYear, dayOfMonth, 3, 24);
				Intent intent = new Intent();
				intent.putExtra("time", c.getTimeInMillis());
				setResult(RESULT_OK, intent);
				finish();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		// The toast appears only once; the flag is saved right after, so later long clicks skip
		// it.
		if (!preferenceManager.newIslandNotified().getOr(false)) {
			Toast.makeText(this, R.string.found_new_island, Toast.LENGTH_SHORT).show();
			preferenceManager.edit().newIslandNotified().put(true).apply();
		}
	}
	
	@Click(R.id.settings_push)
	void onPushClick() {
		// Flips the stored value, mirrors it on the button, and starts or cancels the
		// application's alarm to match.
		boolean pushEnable = preferenceManager.pushEnable().getOr(true);
		boolean value = !pushEnable;
		preferenceManager.edit().pushEnable().put(value).apply();
		push.setSelected(value);
		if (value) {
			application.startAlarm();
		} else {
			application.cancelAlarm();
		}
	}
	
	@Click(R.id.settings_wallpaper)
	void onWallpaperClick() {
		// Same pattern as push, but the alarm calls take this activity as an argument.
		boolean wallpaperEnable = preferenceManager.autoChangeWallpaperEnble().getOr(false);
		boolean value = !wallpaperEnable;
		preferenceManager.edit().autoChangeWallpaperEnble().put(value).apply();
		wallpaper.setSelected(value);
		if (value) {
			application.startWallpaperAlarm(this);
		} else {
			application.cancelWallpaperAlarm(this);
		}
		
	}
	
	/**
	 * Overridden only so the navbar back button can be bound to the same behavior as the system
	 * back key.
	 */
	@Override
	@Click(R.id.navbar_back)
	public void onBackPressed() {
		super.onBackPressed();
	}
}
