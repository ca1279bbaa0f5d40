/*
 * Owns the app's single Volley RequestQueue, built with a PictorialsHurlStack. It tags each
 * request it queues so a group can be cancelled later by that tag.
 */
package com.bradalor.pictorials.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestFactory {
	private static final String TAG = RequestFactory.class.getSimpleName();
	private RequestQueue mRequestQueue;
	private Context mContext;

	public RequestFactory(Context context) {
		this.mContext = context;
		mRequestQueue  = Volley.newRequestQueue(mContext, new PictorialsHurlStack());
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> Request<T> addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to this class's name.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		return getRequestQueue().add(req);
	}
	
	public <T> Request<T> addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		return getRequestQueue().add(req);
	}
	
	/**
	 * Cancels every queued or running request whose tag equals the given one.
	 */
	public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
