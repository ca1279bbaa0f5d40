/*
 * On devices whose Build.HOST equals "smartisan" ignoring case, copies the image into the app's
 * files directory. It then stores that copy's file URI in the system setting
 * lockscreen_background.
 */
package com.bradalor.pictorials.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bradalor.pictorials.utils.FileUtils;

import java.io.File;

/**
 * 锤子OS
 */
public class LockWallpaperSmartisan extends LockWallpaper {
	public static final String LOCKSCREEN_BACKGROUND = "lockscreen_background";

	public LockWallpaperSmartisan(Context context) {
		super(context);

	}

	public static LockWallpaperSmartisan create(Context context) {
		try {
			if (isSmartisanOS()) {
				return new LockWallpaperSmartisan(context);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}

		return null;
	}

	@Override
	public boolean setLockWallpaper(String path) {
		try {
			// Uses a fixed file name, so each call overwrites the previous copy.
			File lockFile = new File(mContext.getFilesDir(), "lockwallpaper");
			FileUtils.copy(path, lockFile.getAbsolutePath());
			// Passing false for ownerOnly grants read permission to everyone, not just the owning
			// app.
			lockFile.setReadable(true, false);
			// Returns whether the setting was stored. Exceptions are swallowed silently, while
			// Errors are logged.
			return Settings.System.putString(mContext.getContentResolver(), LOCKSCREEN_BACKGROUND, Uri.fromFile(lockFile).toString());
		} catch (Exception e) {
		} catch (Error e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isSmartisanOS() {
		return "smartisan".equalsIgnoreCase(Build.HOST);
	}

	@Override
	public boolean checkSupport() {
		return isSmartisanOS();
	}
}
