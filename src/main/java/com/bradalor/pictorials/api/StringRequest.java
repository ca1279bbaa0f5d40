/*
 * Posts a fixed map of form fields through Volley's string request and returns the response body
 * to the listener as a string. The map given to the constructor is returned as it is each time
 * Volley asks for the body.
 */
package com.bradalor.pictorials.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

/**
 * A form-encoded POST of params, with the app's headers, whose answer is read as a string.
 * Volley encodes getParams() as UTF-8 x-www-form-urlencoded, like ObjectRequest's body.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
	private Map<String, String> params;

	public StringRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return ObjectRequest.appHeaders();
	}
}
