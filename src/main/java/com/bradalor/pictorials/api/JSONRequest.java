/*
 * Sends a JSON object request through Volley and hands the parsed JSON object to the listener.
 * Every request carries the shared headers from ObjectRequest.appHeaders().
 */
package com.bradalor.pictorials.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object request with the app's headers. Without a body it is a GET, with one a POST, as
 * ObjectArrayRequest chooses.
 */
public class JSONRequest extends JsonObjectRequest {

	public JSONRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return ObjectRequest.appHeaders();
	}
}
