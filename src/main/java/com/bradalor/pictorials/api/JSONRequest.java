package com.bradalor.pictorials.api;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.utils.PhoneAnalyser;

import java.util.HashMap;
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
		return appHeaders();
	}

	/**
	 * The headers ObjectRequest sends: the signed-in user's token as Basic Authorization, and the
	 * User-Agent. StringRequest sends them too.
	 */
	static Map<String, String> appHeaders() {
		HashMap<String, String> params = new HashMap<String, String>();
		User me = PictorialsApplication_.getInstance().getMe();
		if (me != null) {
			params.put("Authorization", "Basic " + new String(Base64.encode(me.getToken().getBytes(), Base64.NO_WRAP)));
		}
		params.put("User-Agent", PhoneAnalyser.readAppVersion(PictorialsApplication_.getInstance().getApplicationContext()) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";Pictorials;1.0");
		return params;
	}
}
