/*
 * Sets the inherited myPref field before the parent's onCreate runs, so it is ready from the
 * service's first callback. intent(context) returns a builder whose intent names this subclass, so
 * every service started through it gets that injection.
 */
package com.bradalor.pictorials.service;

import android.content.Context;

import com.bradalor.pictorials.preferences.MyPref_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that injects the preferences before WallpaperService.onCreate, and builds the intent
 * that starts it.
 */
public final class WallpaperService_ extends WallpaperService {

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	private void init_() {
		myPref = new MyPref_(this);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, WallpaperService_.class);
		}
	}

}
