/*
 * Prepares SingleImageActivity through AndroidAnnotations. Three launch extras, urls,
 * current_position and only_download, are read into fields before super.onCreate; then
 * act_single_image is set, and onViewChanged binds the pager and calls init(). The IntentBuilder_
 * setters write the same keys the injection reads, so
 * intent(ctx).urls(list).currentPosition(2).onlyDownload(false) yields urls=list,
 * currentPosition=2 and onlyDownload=false. A later setIntent reads the keys again.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the "urls", "current_position" and "only_download" extras, sets
 * act_single_image, binds the pager and runs init().
 */
public final class SingleImageActivity_ extends SingleImageActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one. The
		// layout is set after super.onCreate, which sets up the window first.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_single_image);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	private void injectExtras_() {
		// Each absent extra leaves its field as it was.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("urls")) {
				// If the key is present but holds a null list, urls is set to null.
				urls = extras_.getStringArrayList("urls");
			}
			if (extras_.containsKey("current_position")) {
				currentPosition = extras_.getInt("current_position");
			}
			if (extras_.containsKey("only_download")) {
				// getBoolean gives false when the value stored under the key is not a boolean.
				onlyDownload = extras_.getBoolean("only_download");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Each key is re-read on its own, so a new intent carrying only current_position moves the
		// page but keeps the old urls and onlyDownload.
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
			super(context, SingleImageActivity_.class);
		}

		public IntentBuilder_ urls(ArrayList<String> urls) {
			// Stored with stringArrayListExtra so that injectExtras_ can read it back with
			// getStringArrayList under the same urls key.
			return super.stringArrayListExtra("urls", urls);
		}

		public IntentBuilder_ currentPosition(int currentPosition) {
			return super.extra("current_position", currentPosition);
		}

		public IntentBuilder_ onlyDownload(boolean onlyDownload) {
			return super.extra("only_download", onlyDownload);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The view at single_image_viewpager must be a ViewPager or the cast throws
		// ClassCastException.
		viewpager = (ViewPager) hasViews.findViewById(R.id.single_image_viewpager);
		// init() runs last, so the pager is already bound.
		init();
	}

}
