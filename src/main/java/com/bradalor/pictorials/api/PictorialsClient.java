/*
 * Static entry points for the app's web API. Each method builds a URL under BASE_URL, wraps it in
 * the matching request type, queues it through the injected RequestFactory and returns the queued
 * request. Reads pass no body and so go out as GET; favorite, feedback and loginWithSSO send
 * parameters. The tag groups requests so they can be cancelled together through RequestFactory.
 * injectRequestFactory must run before any other method here.
 */
package com.bradalor.pictorials.api;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bradalor.pictorials.model.NotificationItem;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.model.PictorialCollection;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictorialsClient {
	private static final String BASE_URL = "https://pictorials.example/api/";
	private static final String TAG = PictorialsClient.class.getSimpleName();
	/**
	 * Paths are formed with String.format, so "pictorials" yields pictorials.json and PICTORIALS
	 * with "articles" yields pictorials/articles.json.
	 */
	private static final String ROOT_PATH = "%s.json";
	private static final String PICTORIALS = "pictorials/%s.json";
	/**
	 * Set by injectRequestFactory; every queueing and cache call in this class dereferences it.
	 */
	static RequestFactory sRequestFactory;

	public static void injectRequestFactory(RequestFactory requestFactory) {
		sRequestFactory = requestFactory;
	}

	/**
	 * 画报集合
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONArray> getPictorialCollection(int page, ObjectArrayRequest.ObjectArrayListener<Pictorial> listener,
                  ObjectArrayRequest.RequestErrorListener<Pictorial> errorListener, String tag) {
		// The page placeholder stays in the URL and is filled by the second format, so page 2
		// gives pictorials.json?page=2&per_page=10.
		String url = getFullUrl(String.format(ROOT_PATH, "pictorials") + "?page=%s&per_page=10");
		return sRequestFactory.addToRequestQueue(new ObjectArrayRequest<Pictorial>(String.format(url, page), null, listener,
				errorListener, Pictorial.class), tag);
	}
	
	/**
	 * 画报
	 * @param pictorialDate
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<Pictorial> getPictorials(Date pictorialDate,
			Response.Listener<Pictorial> listener,
			ObjectRequest.RequestErrorListener<Pictorial> errorListener, String tag) {
		// The date becomes the path segment through the shared GsonHelper date format.
		return getPictorials(GsonHelper.sDateFormat.format(pictorialDate), listener, errorListener, tag);
	}

	/**
	 * 画报
	 * @param pictorialDate
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<Pictorial> getPictorials(String pictorialDate,
			Response.Listener<Pictorial> listener,
			ObjectRequest.RequestErrorListener<Pictorial> errorListener, String tag) {
		ObjectRequest<Pictorial> request = new ObjectRequest<Pictorial>(
				getFullUrl(String.format(PICTORIALS, pictorialDate)), null,
				listener, errorListener, Pictorial.class);
		return sRequestFactory.addToRequestQueue(request, tag);
	}

	/**
	 * Builds the same request as getPictorials but does not queue it, so the caller must add it.
	 */
	public static ObjectRequest<Pictorial> getPictorialRequest(String pictorialDate,
			Response.Listener<Pictorial> listener,
			ObjectRequest.RequestErrorListener<Pictorial> errorListener) {
		return new ObjectRequest<Pictorial>(
				getFullUrl(String.format(PICTORIALS, pictorialDate)), null,
				listener, errorListener, Pictorial.class);
	}

	public static ObjectRequest<Pictorial> getPictorialRequest(Date pictorialDate,
			Response.Listener<Pictorial> listener,
			ObjectRequest.RequestErrorListener<Pictorial> errorListener) {
		return getPictorialRequest(GsonHelper.sDateFormat.format(pictorialDate), listener, errorListener);
	}

	/**
	 * 画报集合
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONArray> getArticles(ObjectArrayRequest.ObjectArrayListener<PictorialCollection> listener,
			ObjectArrayRequest.RequestErrorListener<PictorialCollection> errorListener, String tag) {
		return sRequestFactory.addToRequestQueue(new ObjectArrayRequest<PictorialCollection>(
				getFullUrl(String.format(PICTORIALS, "articles")), null, listener,
				errorListener, PictorialCollection.class), tag);
	}

	/**
	 * 收藏
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONArray> getFavorites(ObjectArrayRequest.ObjectArrayListener<PictorialCollection> listener,
			ObjectArrayRequest.RequestErrorListener<PictorialCollection> errorListener, String tag) {
		return sRequestFactory.addToRequestQueue(new ObjectArrayRequest<PictorialCollection>(
				getFullUrl(String.format(PICTORIALS, "favorites")), null, listener,
				errorListener, PictorialCollection.class), tag);
	}

	/**
	 * 通知
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONArray> getNotifications(ObjectArrayRequest.ObjectArrayListener<NotificationItem> listener,
			ObjectArrayRequest.RequestErrorListener<NotificationItem> errorListener, String tag) {
		return sRequestFactory.addToRequestQueue(new ObjectArrayRequest<NotificationItem>(
				getFullUrl(String.format(PICTORIALS, "notifications")), null, listener,
				errorListener, NotificationItem.class), tag);
	}

	/**
	 * 收藏
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONObject> favorite(String articleId, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String tag) {
		// A JSONException from put is ignored, so the request is sent with whatever fields were
		// set.
		JSONObject params = new JSONObject();
		try {
			params.put("favorable_id", articleId);
			params.put("favorable_type", "PictorialArticle");
		} catch (JSONException e) {
		}
		return sRequestFactory.addToRequestQueue(new JSONRequest(
				getFullUrl(String.format(ROOT_PATH, "favorites")), params, listener,
				errorListener), tag);
	}

	/**
	 * 查询收藏
	 *
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static Request<JSONObject> getArticleFavorite(String articleId, Response.Listener<JSONObject> listener,
														 Response.ErrorListener errorListener, String tag) {
		Request<JSONObject> request = new JSONRequest(getFullUrl(String.format(PICTORIALS, "favorites/" + articleId)), null, listener, errorListener);
		// Caching is off, so each check reaches the network instead of reusing a stored answer.
		request.setShouldCache(false);
		return sRequestFactory.addToRequestQueue(request, tag);
	}

	public static Request<String> feedback(String text, String contact, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("text", text);
		params.put("contact", contact);
		return sRequestFactory
				.addToRequestQueue(new StringRequest(
						getFullUrl(String.format(ROOT_PATH, "feedbacks")), params,
						listener, errorListener), tag);
	}

	private static String getFullUrl(String path) {
		return BASE_URL + path;
	}

	/**
	 * Exposes the queue's cache, the same store the error listeners read on failure.
	 */
	public static Cache getCache() {
		return sRequestFactory.getRequestQueue().getCache();
	}

	/**
	 * Works like RequestFactory.addToRequestQueue, but the default tag is this class's name.
	 * Cancelling by one default tag therefore leaves the other's requests alone.
	 */
	public static <T> Request<T> addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		return sRequestFactory.getRequestQueue().add(req);
	}

	public static Request<User> loginWithSSO(String provider_name,
			String provider_uid, String credential_token, Long expires_at,
			String name, String image, Response.Listener<User> listener, ObjectRequest.RequestErrorListener<User> errorListener, String tag) {
		String url =getFullUrl(String.format(ROOT_PATH, "tokens"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("provider_name", provider_name);
		params.put("provider_uid", provider_uid);
		params.put("credential_token", credential_token);
		// expires_at must not be null, because toString is called on it.
		params.put("expires_at", expires_at.toString());
		params.put("name", name);
		params.put("image", image);
		// provider_secret is the MD5 of provider name, uid and token, joined with "-" together
		// with a fixed suffix.
		params.put(
				"provider_secret",
				StringUtils.md5(provider_name + "-" + provider_uid
						+ "-" + credential_token + "-" + "PROVIDER_SECRET_SALT"));
		// POST is set explicitly; the params go out as a form body through ObjectRequest.getBody.
		return sRequestFactory.addToRequestQueue(new ObjectRequest<User>(Request.Method.POST, url, params, listener, errorListener, User.class), tag);
	}
}
