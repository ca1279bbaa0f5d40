/*
 * Supplies one lazily built Gson that maps only fields marked @Expose, writes complex map keys as
 * arrays of entries and uses yyyy-MM-dd for dates. Also holds shared US-locale date formatters.
 */
package com.bradalor.pictorials.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonHelper {

	private static Gson gson;

	public final static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);
	public final static SimpleDateFormat sDayFormat = new SimpleDateFormat("dd",
			Locale.US);
	public final static SimpleDateFormat sMonthFormat = new SimpleDateFormat("MMMM",
			Locale.US);
	public final static SimpleDateFormat sLongFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	public static Gson getGsonInstance() {
		if (gson == null) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.enableComplexMapKeySerialization()
					.setDateFormat("yyyy-MM-dd").create();
		}
		return gson;
	}

	public static <T> T jsonToType(String response, Class<T> clz)
			throws JsonSyntaxException {
		return getGsonInstance().fromJson(response, clz);
	}

	/**
	 * Converts each element through its JSON text. Elements that are not objects are logged and
	 * skipped, so the list can be shorter than the array. A null array gives an empty list, while
	 * a JsonSyntaxException from any element aborts the whole call.
	 */
	public static <T> List<T> jsonArrayToTypeList(JSONArray response,
			Class<T> clz) throws JsonSyntaxException {
		List<T> items = new ArrayList<T>();
		if (response != null) {
			for (int i = 0; i < response.length(); i++) {
				try {
					T t = jsonToType(response.getJSONObject(i).toString(), clz);
					items.add(t);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}
}
