/*
 * Static helpers for screens. Two of them reach device-specific methods by reflection and quietly
 * do nothing where those methods are missing; the third opens the soft keyboard after a short
 * delay.
 */
package com.bradalor.pictorials.utils;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
	/**
	 * Whether the device has Meizu's smart bar, which its firmware reports through a static
	 * Build.hasSmartBar(). Other devices have no such method.
	 */
	public static boolean hasSmartBar() {
		try {
			// invoke takes null because the method is static. A missing method, a failed call or a
			// null result (its unboxing throws inside the try) all end in the catch and give
			// false.
			return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets the smart bar's back button through the firmware's ActionBar.setBackButtonDrawable;
	 * does nothing where that method is absent.
	 */
	public static void setBackIcon(ActionBar actionBar, Drawable backIcon) {
		try {
			// getMethod searches the action bar's runtime class, so the call happens only where
			// that class or one of its parents declares the method publicly.
			actionBar.getClass().getMethod("setBackButtonDrawable", Drawable.class).invoke(actionBar, backIcon);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the soft keyboard for the view once its window can take input.
	 */
	public static void showInputMethod(Context context, final View view) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The request runs 200 ms later on the view's thread, giving the view time to gain focus;
		// imm and view are final so the Runnable can capture them.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}
}
