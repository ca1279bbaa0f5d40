/*
 * Declares the keys of a single app-wide preference file: the current user, which guides have been
 * shown, push and auto-wallpaper switches, timestamps, and a JSON list of scheduled notifications.
 */
package com.bradalor.pictorials.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface MyPref {
	String suggestionDefaultContact();
	
	String currentUser();
	
	boolean newIslandNotified();
	
	boolean guideShowed();
	
	boolean pictorialTapGuideShowed();
	
	boolean pushEnable();
	
	boolean autoChangeWallpaperEnble();

	long lastWallpaperTime();
	
	String notifications();
	
	long lastLaunchedTime();
}
