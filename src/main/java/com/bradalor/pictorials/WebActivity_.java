/*
 * Wires WebActivity up at runtime. onCreate reads the "url" extra into the field and registers
 * this activity with its own view-change notifier. setContentView(act_web) then fires that
 * notifier, and onViewChanged looks up the web view, hooks the back button and calls init() to
 * load the page. Every setContentView overload notifies, so setting a layout again rebinds and
 * reloads. setIntent re-reads the extra but does not reload the page itself. IntentBuilder_ stores
 * the url under the same "url" key that injectExtras_ reads.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the "url" extra, sets act_web, binds the web view and the back button,
 * and runs init().
 */
public final class WebActivity_ extends WebActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This runs after the previous notifier is restored. The notification goes straight
		// through onViewChangedNotifier_, so it still reaches this activity.
		setContentView(R.layout.act_web);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	private void injectExtras_() {
		// An absent extra leaves the field as it was.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey("url")) {
			url = extras_.getString("url");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Only the url field changes here. The page already shown stays until init() runs again.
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

	public static IntentBuilder_ intent(Fragment supportFragment) {
		// Started from the fragment's activity; no caller asks for a result here.
		return new IntentBuilder_(supportFragment.getActivity());
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, WebActivity_.class);
		}

		public IntentBuilder_ url(String url) {
			return super.extra("url", url);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A layout without web_view sets the field to null before init() uses it.
		webView = (WebView) hasViews.findViewById(R.id.web_view);
		// A listener is attached only when the layout has that view.
		View view_navbar_back = hasViews.findViewById(R.id.navbar_back);
		if (view_navbar_back != null) {
			view_navbar_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		// init() runs last, so the web view and the back button are already in place.
		init();
	}

}
