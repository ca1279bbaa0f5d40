/*
 * Wires LoginActivity up through AndroidAnnotations. Before super.onCreate it injects the
 * application singleton, a new MyPref_ preference wrapper and the image_url extra, then registers
 * for view notification. Setting act_login triggers onViewChanged, which binds the background,
 * avatar and loading views, routes the login button to loginWeibo and the back button to
 * onBackPressed, and calls init() last. The static intent builders start the screen from a context
 * or from a support fragment.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.preferences.MyPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application, the preferences and the "image_url" extra, sets
 * act_login, binds its views, the login and back buttons, and runs init().
 */
public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		// The injected fields are set before super.onCreate, so code in the superclass's onCreate
		// can already read them.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_login);
	}

	private void init_(Bundle savedInstanceState) {
		application = PictorialsApplication_.getInstance();
		// A new MyPref_ is made for each activity instance and bound to this context.
		preferenceManager = new MyPref_(this);
		injectExtras_();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	private void injectExtras_() {
		// An absent extra leaves the field as it was.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey("image_url")) {
			// If the key is present but holds a null or non-string value, getString yields null
			// and that null overwrites the field.
			imageUrl = extras_.getString("image_url");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reading here keeps imageUrl in step with any later intent passed to setIntent; if
		// that intent lacks image_url, the old value stays.
		injectExtras_();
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

	public static IntentBuilder_ intent(Fragment supportFragment) {
		// Started from the fragment's activity; no caller asks for a result here.
		return new IntentBuilder_(supportFragment.getActivity());
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, LoginActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		background = (ImageView) hasViews.findViewById(R.id.login_bg);
		// avatar and the click target found below are the same login_btn view, so the avatar image
		// is also the login button.
		avatar = (ImageButton) hasViews.findViewById(R.id.login_btn);
		loading = hasViews.findViewById(R.id.loading_layout);
		// A listener is attached only when the layout has that view.
		View view_login_btn = hasViews.findViewById(R.id.login_btn);
		if (view_login_btn != null) {
			view_login_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					loginWeibo();
				}
			});
		}
		View view_back_btn = hasViews.findViewById(R.id.back_btn);
		if (view_back_btn != null) {
			view_back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		// init() runs last, so every view field and listener above is already in place.
		init();
	}

}
