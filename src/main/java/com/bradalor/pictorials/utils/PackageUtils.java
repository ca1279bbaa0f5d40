/*
 * Looks the package up with no flags. Only NameNotFoundException means the package is absent; any
 * other exception passes to the caller.
 */
package com.bradalor.pictorials.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
	/**
	 * Whether an app with this package name is installed.
	 */
	public static boolean isPackageAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
