/*
 * Sets the lock wallpaper on Meizu devices by calling WallpaperManager's setStreamToLockWallpaper
 * through reflection, passing a stream opened on the image file.
 */
package com.bradalor.pictorials.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class LockWallpaperMeizu extends LockWallpaper {
	private WallpaperManager manager = null;
	private Method method = null;

	protected LockWallpaperMeizu(Context context) throws SecurityException, NoSuchMethodException {
		super(context);
		manager = WallpaperManager.getInstance(context);
		// Throws NoSuchMethodException when the platform lacks that method; create catches it and
		// returns null, so the factory tries the next vendor.
		method = WallpaperManager.class.getMethod("setStreamToLockWallpaper", new Class[] { InputStream.class });
	}

	public static LockWallpaperMeizu create(Context context) {
		try {
			if (isMeizu()) {
				return new LockWallpaperMeizu(context);
			}
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public boolean setLockWallpaper(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// The stream is closed in finally even when invoke throws, and true is returned
				// only if invoke completes.
				method.invoke(manager, in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the base class returns false.
		return super.setLockWallpaper(path);
	}

	@Override
	public boolean checkSupport() {
		return isMeizu();
	}

	public static boolean isMeizu() {
		try {
			// Matches the brand case-insensitively, or "meizu" anywhere in the lowercased model.
			if ("Meizu".equalsIgnoreCase(Build.BRAND) || (Build.MODEL != null && Build.MODEL.toLowerCase().indexOf("meizu") >= 0)) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
}
