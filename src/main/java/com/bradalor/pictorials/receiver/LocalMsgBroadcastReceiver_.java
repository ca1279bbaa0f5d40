/*
 * Gives the inherited pref field a fresh MyPref_ built on the receiving context at every
 * broadcast, then runs the parent's onReceive, so pref is always set by the time that handler
 * runs.
 */
package com.bradalor.pictorials.receiver;

import android.content.Context;
import android.content.Intent;

import com.bradalor.pictorials.preferences.MyPref_;

/**
 * Subclass that injects the preferences from the receiving context before each onReceive.
 */
public final class LocalMsgBroadcastReceiver_ extends LocalMsgBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		init_(context);
		super.onReceive(context, intent);
	}

	private void init_(Context context) {
		pref = new MyPref_(context);
	}

}
