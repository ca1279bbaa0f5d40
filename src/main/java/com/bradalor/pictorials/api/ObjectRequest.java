/*
 * Volley request that sends its parameters as a URL-encoded form and parses the response into one
 * object of entityClass with Gson. Every app request gets the same headers from appHeaders, which
 * ObjectArrayRequest reuses. The error listener is handed the request at construction. When a GET
 * fails, it can replay the cached body through the success listener before reporting the error.
 */
package com.bradalor.pictorials.api;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.LogUtils;
import com.bradalor.pictorials.utils.PhoneAnalyser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ObjectRequest<T> extends JsonRequest<T> {
	private static final String TAG = "BradaLorHttpHandler";
	Class<T> entityClass;
    /**
     * Form fields sent as the body; null means no body.
     */
    Map<String, String> params;

	public ObjectRequest(int method, String url, Map<String, String> jsonRequest, Response.Listener<T> listener,
			RequestErrorListener<T> errorListener, Class<T> clz) {
		// The base class receives the map's toString as a string body, but getBody is overridden
		// to send the encoded form instead.
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
		if(errorListener != null){
			errorListener.setRequest(this);
		}
        params = jsonRequest;
		entityClass = clz;
	}

	public ObjectRequest(String url, Map<String, String> jsonRequest,
			Response.Listener<T> listener, RequestErrorListener<T> errorListener, Class<T> clz) {
		// A null map gives GET and a non-null one POST, even if the map is empty.
		this((jsonRequest == null) ? Method.GET : Method.POST, url,
				jsonRequest, listener, errorListener, clz);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		try {
			// The body is decoded with the charset from the headers, then converted by Gson. A bad
			// charset or a Gson syntax error becomes a ParseError routed to the error listener.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(
					GsonHelper.jsonToType(jsonString, entityClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			LogUtils.w(TAG, "parseNetworkResponse JsonSyntaxException");
			result = Response.error(new ParseError(je));
		}
		return result;
	}

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() {
        try {
            Map<String, String> params = getParams();
            // Null or empty params produce no body at all.
            if (params != null && params.size() > 0) {
                return encodeParameters(params, getParamsEncoding());
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return null;
    }

    protected byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Every pair is followed by '&' and spaces encode as '+', so a map of a=1 and b=x y
            // becomes a=1&b=x+y& in the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // The encoding name comes from getParamsEncoding, which always returns UTF-8 here.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    public String getBodyContentType() {
        // Must agree with encodeParameters, which writes form pairs in the same charset.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return appHeaders();
	}

	/**
	 * The app's headers, which every request of the app sends: the signed-in user's token as Basic
	 * Authorization, and the User-Agent.
	 */
	static Map<String, String> appHeaders() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Authorization is added only while a user is signed in. The token's bytes are
		// Base64-encoded with NO_WRAP so the header value stays on one line.
		if(PictorialsApplication_.getInstance().getMe() != null){
			String auth = "Basic " + new String(Base64.encode(PictorialsApplication_.getInstance().getMe().getToken().getBytes(), Base64.NO_WRAP));
			params.put("Authorization", auth);
		}
		// User-Agent is the app version, device and Android version, then Pictorials;1.0, all
		// joined by semicolons.
		params.put("User-Agent", PhoneAnalyser.readAppVersion(PictorialsApplication_.getInstance().getApplicationContext()) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";Pictorials;1.0");
		return params;
	}

	public Class<T> getEntityClass(){
		return entityClass;
	}
	
	public static abstract class RequestErrorListener<T> implements
			Response.ErrorListener {
		ObjectRequest<T> mRequest;
		public void setRequest(ObjectRequest<T> request){
			mRequest = request;
		}
		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean cacheDelivered = false;
			// Only GET requests fall back to the cache, so a failed POST never shows a stored
			// result as if it had succeeded.
			if (mRequest != null && mRequest.getMethod() == Method.GET) {
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						LogUtils.i(TAG, "onErrorResponse, try to use cache");
						String data = new String(cache.data, "UTF-8");
						// The cached body is decoded as UTF-8 and converted like a fresh response;
						// the success listener runs before onRequestError.
						mRequest.deliverResponse(GsonHelper.jsonToType(data,
								mRequest.entityClass));
						cacheDelivered = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			onRequestError(error, cacheDelivered);
		}

		public abstract void onRequestError(VolleyError error,
				boolean cacheDelivered);
	}
}
