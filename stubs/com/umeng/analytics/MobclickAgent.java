// Stand-in for Umeng analytics (com.umeng.analytics; a service, not served): events are only
// logged; online parameters are the system properties umeng.<key> (empty when unset).
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "event " + eventId + " " + map);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.i(TAG, "event " + eventId + " " + map + " value " + value);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** The online parameters are read when asked for, so there is nothing to fetch. */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return System.getProperty("umeng." + key, "");
	}
}
