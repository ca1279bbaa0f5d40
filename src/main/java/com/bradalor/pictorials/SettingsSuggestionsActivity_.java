/*
 * Prepares SettingsSuggestionsActivity through AndroidAnnotations. The MyPref_ wrapper mPref is
 * created before super.onCreate, and then act_settings_suggestion is set. The resulting
 * onViewChanged binds the background, the text and email fields and the submit button, routes
 * submit clicks to submit() and back clicks to onBackPressed, then calls init(). The screen takes
 * no extras, so its builder only names the class.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bradalor.pictorials.preferences.MyPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences, sets act_settings_suggestion, binds the fields, the
 * submit and back buttons, and runs init().
 */
public final class SettingsSuggestionsActivity_ extends SettingsSuggestionsActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_settings_suggestion);
	}

	private void init_(Bundle savedInstanceState) {
		// mPref exists before super.onCreate, so the superclass's onCreate can already read stored
		// values through it.
		mPref = new MyPref_(this);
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, SettingsSuggestionsActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		background = (ImageView) hasViews.findViewById(R.id.background);
		// Both views must be EditText at these ids or the cast throws; a missing id leaves its
		// field null.
		text = (EditText) hasViews.findViewById(R.id.settings_suggestion_content);
		email = (EditText) hasViews.findViewById(R.id.settings_suggestion_email);
		// submit and the clickable navbar_submit below are the same view, so the field and the
		// click handler act on one button.
		submit = (ImageButton) hasViews.findViewById(R.id.navbar_submit);
		// A listener is attached only when the layout has that view.
		View view_navbar_submit = hasViews.findViewById(R.id.navbar_submit);
		if (view_navbar_submit != null) {
			view_navbar_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					submit();
				}
			});
		}
		View view_navbar_back = hasViews.findViewById(R.id.navbar_back);
		if (view_navbar_back != null) {
			view_navbar_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		// init() runs last, so every view field and listener above is already in place.
		init();
	}

}
