/*
 * Sets the lock wallpaper on MIUI devices by binding to a theme service and sending it the image
 * path in a raw binder transaction. The service action and interface token start as one pair.
 * miuiV5lockCheck switches them to another pair when IThemeService can be loaded. setLockWallpaper
 * binds, waits for onServiceConnected to store the binder, transacts, then unbinds and clears the
 * binder.
 */
package com.bradalor.pictorials.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

public class LockWallpaperMiui extends LockWallpaper implements ServiceConnection {
	public static final String BRAND = "xiaomi";

	/**
	 * Not final, because miuiV5lockCheck overwrites this and InterfaceToken together.
	 */
	private String BIND_SERVICE_NAME = "miui.app.resourcebrowser.service.IThemeManagerService";
	private String InterfaceToken = "miui.app.resourcebrowser.service.IThemeManagerService";
	/**
	 * Set by onServiceConnected and cleared on disconnect and after each set call;
	 * setLockWallpaper polls it.
	 */
	private IBinder binder = null;
	Class<?> itheme;

	protected LockWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
		super(context);

		try {
			// A failed check is only logged, and the default action and token stay in use.
			miuiV5lockCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static LockWallpaperMiui create(Context context) {
		try {
			if (isMiUI()) {
				return new LockWallpaperMiui(context);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public boolean miuiV5lockCheck() {
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		if (classLoader != null) {
			try {
				// If the class is absent, ClassNotFoundException leaves both strings unchanged and
				// the method returns false.
				itheme = classLoader.loadClass("miui.content.res.IThemeService");
				if (itheme != null) {
					BIND_SERVICE_NAME = "com.miui.service.THEME";
					InterfaceToken = "miui.content.res.IThemeService";
					return true;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binder = service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}

	@Override
	public boolean setLockWallpaper(String path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Intent intent = new Intent(BIND_SERVICE_NAME);
				// bindService only reports whether binding started; the binder arrives later
				// through onServiceConnected.
				boolean result = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
				if (result) {
					// Sleeps in 50 ms steps, and the loop ends only once onServiceConnected has
					// set binder.
					while (binder == null) {
						Thread.sleep(50);
					}

					if (binder != null) {
						result = saveLockWallpaper(path);
						mContext.unbindService(this);
						binder = null;
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Sends transaction code 1 carrying the interface token and then the path. A reply int of 0
	 * counts as success. Errors are swallowed and exceptions logged, and both parcels are recycled
	 * in finally.
	 */
	private boolean saveLockWallpaper(String path) {
		Parcel p1 = Parcel.obtain();
		Parcel p2 = Parcel.obtain();
		int result = -1;

		try {
			p1.writeInterfaceToken(InterfaceToken);
			p1.writeString(path);
			binder.transact(1, p1, p2, 0);
			result = p2.readInt();
			return result == 0;
		} catch (Error e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			p2.recycle();
			p1.recycle();
		}
		return false;
	}

	@Override
	public boolean checkSupport() {
		if (isMiUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {

				// When the newer service class loads, support is assumed without binding.
				// Otherwise a trial bind decides, and a successful bind is undone at once.
				if (!miuiV5lockCheck()) {
					Intent intent = new Intent(BIND_SERVICE_NAME);
					boolean result = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
					if (!result) {
						return false;
					} else
						mContext.unbindService(this);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public static boolean isMiUI() {
		boolean result = false;
		// Matches Build.ID "miui" or brand "xiaomi" ignoring case, and otherwise either word
		// inside the lowercased model.
		if ("miui".equalsIgnoreCase(Build.ID) || BRAND.equalsIgnoreCase(Build.BRAND))
			result = true;

		if (!result && Build.MODEL != null) {
			String lowerModel = Build.MODEL.toLowerCase();
			if (lowerModel.contains(BRAND) || lowerModel.contains("miui"))
				result = true;
		}

		return result;
	}
}
