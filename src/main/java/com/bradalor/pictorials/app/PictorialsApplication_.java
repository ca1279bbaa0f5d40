/*
 * Sets the static instance first and the preferences second, both before the superclass's
 * onCreate. Code run from that onCreate can therefore already call getInstance() and read
 * preferencesManager.
 */
package com.bradalor.pictorials.app;

import com.bradalor.pictorials.preferences.MyPref_;

/**
 * Subclass that keeps the running application for getInstance() and injects the preferences
 * before PictorialsApplication.onCreate reads them.
 */
public final class PictorialsApplication_ extends PictorialsApplication {

	private static PictorialsApplication INSTANCE_;

	public static PictorialsApplication getInstance() {
		// null until the application's onCreate has run.
		return INSTANCE_;
	}

	@Override
	public void onCreate() {
		INSTANCE_ = this;
		init_();
		super.onCreate();
	}

	private void init_() {
		preferencesManager = new MyPref_(this);
	}

}
