/*
 * Volley request whose response body is a JSON array; the success listener turns it into a typed
 * list through Gson. The constructor hands the request to both listeners, so the success listener
 * can read entityClass and the error listener can read the cached entry. On a network error, the
 * error listener first replays any cached array through the normal success path. It then reports
 * the error with a flag saying whether cached data was delivered.
 */
package com.bradalor.pictorials.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectArrayRequest<T> extends JsonRequest<JSONArray> {
	private static final String TAG = "BradaLorHttpHandler";
	/**
	 * Element type used when ObjectArrayListener converts each array entry.
	 */
	Class<T> entityClass;

	public ObjectArrayRequest(int method, String url, JSONObject jsonRequest, ObjectArrayListener<T> listener,
			RequestErrorListener<T> errorListener, Class<T> clz) {
		// A null JSON body means no body is sent; the short constructor also picks GET in that
		// case and POST otherwise.
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
		if(listener != null){
			listener.setRequest(this);
		}
		if(errorListener != null){
			errorListener.setRequest(this);
		}
		entityClass = clz;
	}

	public ObjectArrayRequest(String url, JSONObject jsonRequest,
			ObjectArrayListener<T> listener, RequestErrorListener<T> errorListener, Class<T> clz) {
		this((jsonRequest == null) ? Method.GET : Method.POST, url,
				jsonRequest, listener, errorListener, clz);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result = null;
		try {
			// The charset comes from the response headers. A bad charset or malformed array
			// becomes a ParseError, which Volley hands to the error listener.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			LogUtils.w(TAG, "parseNetworkResponse JSONException");
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return ObjectRequest.appHeaders();
	}

	public static abstract class RequestErrorListener<T> implements Response.ErrorListener {
		ObjectArrayRequest<T> mRequest;
		public void setRequest(ObjectArrayRequest<T> request){
			mRequest = request;
		}
		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean cacheDelivered = false;
			if (mRequest != null) {
				// Unlike ObjectRequest, the cache is tried whatever the request method.
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						LogUtils.i(TAG, "onErrorResponse, try to use cache");
						String data = new String(cache.data, "UTF-8");
						// The success listener gets the cached array before onRequestError runs,
						// so a screen can show stale data and still learn of the error.
						mRequest.deliverResponse(new JSONArray(data));
						cacheDelivered = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}

			onRequestError(error, cacheDelivered);
		}

		public abstract void onRequestError(VolleyError error, boolean cacheDelivered);
	}

	public static abstract class ObjectArrayListener<T> implements Response.Listener<JSONArray> {
		ObjectArrayRequest<T> mRequest;
		public void setRequest(ObjectArrayRequest<T> request){
			mRequest = request;
		}
		@Override
		public void onResponse(JSONArray response) {
			// mRequest must already be set, which the request's constructor does; a listener keeps
			// only the last request it was given.
			onResponse(GsonHelper.jsonArrayToTypeList(response, mRequest.entityClass));
		}

		public abstract void onResponse(List<T> items);
	}
}
