/*
 * Static readers that build strings from PackageManager and Build. They are plain getters and
 * cache nothing between calls.
 */
package com.bradalor.pictorials.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The parts of the User-Agent the API requests send: app version, device model, Android version.
 */
public class PhoneAnalyser {
	public static String readAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is installed, so this empty string is only a fallback.
			return "";
		}
	}

	public static String readDeviceVersion() {
		// Manufacturer and model are joined with a single space, exactly as the platform reports
		// them.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String readAndroidVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
