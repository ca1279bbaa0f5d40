/*
 * Prepares MainActivity through AndroidAnnotations. A MyPref_ wrapper and the application
 * singleton are injected before super.onCreate. Setting act_main then triggers onViewChanged,
 * which binds the pager container, the splash, the channel splash, the guide and the loading views
 * before calling init(). onActivityResult splits returns by request code: the detail screen's
 * result goes to onPictorialResult and the other handled code goes to onResult.
 */
package com.bradalor.pictorials;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.view.PagerContainer;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences and the application, sets act_main, binds its views, runs
 * init() and hands activity results to their handlers. The manifest names this class.
 */
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration in init_ must reach this activity's own notifier, so it is swapped in for
		// the call and the previous one is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// notifyViewChanged in setContentView uses the instance field directly, so restoring the
		// global notifier first does not stop this activity from hearing its own layout change.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout comes after super.onCreate, whose requestWindowFeature must precede it.
		setContentView(R.layout.act_main);
	}

	private void init_(Bundle savedInstanceState) {
		pref = new MyPref_(this);
		application = PictorialsApplication_.getInstance();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each cast must match the view type at that id in act_main or it throws
		// ClassCastException; an id missing from the layout leaves its field null.
		pageContainer = (PagerContainer) hasViews.findViewById(R.id.main_view);
		splash = (ImageView) hasViews.findViewById(R.id.splash);
		splashChannel = (ImageView) hasViews.findViewById(R.id.splash_channel);
		guide = (ImageView) hasViews.findViewById(R.id.guide);
		loading = hasViews.findViewById(R.id.loading_layout);
		// init() runs last, so every view field above is already in place.
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code matched by neither case gets no handling beyond the superclass call
		// above.
		switch (requestCode) {
			case Constants.REQUEST_CODE_PICTORIAL_DETAIL:
				onPictorialResult(resultCode, data);
				break;
			// MainActivity.REQUEST_CODE_SETTINGS, which is private there.
			case 99:
				onResult(resultCode, data);
				break;
		}
	}

}
