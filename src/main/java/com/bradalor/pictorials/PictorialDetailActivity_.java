/*
 * Prepares PictorialDetailActivity through AndroidAnnotations. The current_position extra is read
 * into currentPosition before super.onCreate, then act_pictorial_detail is set, and onViewChanged
 * binds the pager and calls init(). Callers build the launch intent with
 * intent(context).currentPosition(n), which stores the index under the same key the injection
 * reads, so both sides must keep that key in step.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the "current_position" extra, sets act_pictorial_detail, binds the pager
 * and runs init().
 */
public final class PictorialDetailActivity_ extends PictorialDetailActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one. The
		// layout is set after super.onCreate, which asks for the window feature first.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_pictorial_detail);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	private void injectExtras_() {
		// An absent extra leaves the field as it was (0, the first page).
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey("current_position")) {
			// If the value under this key is not an int, getInt returns 0, which is the same as
			// the first page.
			currentPosition = extras_.getInt("current_position");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A later intent re-reads the position; an intent without the key keeps the current value,
		// so a page of 3 stays 3.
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

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, PictorialDetailActivity_.class);
		}

		public IntentBuilder_ currentPosition(int currentPosition) {
			// Chains on the builder: intent(ctx).currentPosition(4) puts 4 under current_position
			// and returns the same builder, ready for start().
			return super.extra("current_position", currentPosition);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The view at this id must be a ViewPager or the cast throws; if the id is absent,
		// viewpager is null when init() runs.
		viewpager = (ViewPager) hasViews.findViewById(R.id.pictorial_viewpager);
		// init() runs last, so the pager is already bound.
		init();
	}

}
