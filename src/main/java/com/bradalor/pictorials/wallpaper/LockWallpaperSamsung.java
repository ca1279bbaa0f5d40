/*
 * On Samsung devices, hands the image to the system through an ACTION_ATTACH_DATA chooser so the
 * user picks how to apply it. A true result means the chooser was started, not that the wallpaper
 * changed.
 */
package com.bradalor.pictorials.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class LockWallpaperSamsung extends LockWallpaper {

	public LockWallpaperSamsung(Context context) {
		super(context);
	}

	public static LockWallpaperSamsung create(Context context) {
		try {
			if (isSamsung()) {
				return new LockWallpaperSamsung(context);
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * NEW_TASK is required because mContext need not be an Activity; setLockWallpaper adds it to
	 * the chooser as well, since that is the intent started.
	 */
	public static Intent createSetAsIntent(Uri data, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(data, mimeType);
		// The MIME type goes both into the intent's type and into an extra named "mimeType".
		intent.putExtra("mimeType", mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public boolean setLockWallpaper(String path) {
		try {
			// The type is always image/jpeg, whatever the file actually contains.
			Intent intent = createSetAsIntent(Uri.fromFile(new File(path)), "image/jpeg");
			mContext.startActivity(Intent.createChooser(intent, "设置锁屏壁纸")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean checkSupport() {
		return isSamsung();
	}

	public static boolean isSamsung() {
		try {
			// Only the brand is compared, ignoring case; the model is not checked.
			if ("samsung".equalsIgnoreCase(Build.BRAND)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
