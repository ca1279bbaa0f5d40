// Stand-in for Umeng update (com.umeng.update; a service, not served): every check answers the
// listener "no update" (status 1), so no dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		forceUpdate(context);
	}

	public static void forceUpdate(Context context) {
		Log.i(TAG, "update check: no update");
		if (sListener != null)
			sListener.onUpdateReturned(1, null);
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		Log.i(TAG, "no update to show");
	}
}
