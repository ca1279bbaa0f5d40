/*
 * Picks a lock-screen wallpaper setter for the current device and caches it in a static field. The
 * base class is the fallback: it reports no support and returns false from every set.
 */
package com.bradalor.pictorials.wallpaper;

import android.content.Context;

import java.lang.reflect.Method;

public class LockWallpaper {
	/**
	 * Order matters, because the first class whose static create(Context) returns a LockWallpaper
	 * wins. Each vendor create returns null when its device check fails.
	 */
	private static final Class<?>[] Cls = { LockWallpaperSmartisan.class, LockWallpaperMeizu.class, LockWallpaperMiui.class, LockWallpaperSamsung.class };
	private static LockWallpaper lockWallpaper = null;

	protected Context mContext = null;

	protected LockWallpaper(Context context) {
		mContext = context;
	}

	public static LockWallpaper create(Context context) {
		// The cache is reused only for the identical Context instance; any other context reruns
		// detection and replaces it.
		if (lockWallpaper != null && context == lockWallpaper.mContext)
			return lockWallpaper;

		for (int i = 0; i < Cls.length; ++i) {
			@SuppressWarnings("rawtypes")
			Class cls = Cls[i];
			try {
				// Any exception while finding or invoking create is ignored, and the loop moves to
				// the next class.
				Method method = cls.getMethod("create", Context.class);
				Object wallpaper = method.invoke(null, context);
				if (wallpaper != null && wallpaper instanceof LockWallpaper) {
					lockWallpaper = (LockWallpaper) wallpaper;
					return lockWallpaper;
				}
			} catch (Exception e) {
			}
		}

		lockWallpaper = new LockWallpaper(context);
		return lockWallpaper;
	}

	public boolean setLockWallpaper(String path) {
		return false;
	}

	public boolean checkSupport() {
		return false;
	}
}
