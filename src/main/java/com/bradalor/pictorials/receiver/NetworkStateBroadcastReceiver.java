/*
 * Starts WallpaperService when a connectivity broadcast arrives while auto-change wallpaper is on
 * and Wi-Fi is connected. The service itself checks whether today's wallpaper has already been
 * set.
 */
package com.bradalor.pictorials.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.service.WallpaperService_;
import com.bradalor.pictorials.utils.LogUtils;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	static final String TAG = NetworkStateBroadcastReceiver.class.getSimpleName();
	
	@Pref
	MyPref_ myPref;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i(TAG, "onReceive: " + intent.getAction());
		// Auto-change defaults to off, so nothing happens until the user has turned it on.
		if (myPref.autoChangeWallpaperEnble().getOr(false)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network is checked, so a connection over mobile data alone never
			// starts the download.
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isConnected()) {
				WallpaperService_.intent(context).start();
			}
		}
	}
}
