/*
 * Wires FavoritesActivity to its layout and dependencies through AndroidAnnotations. onCreate
 * swaps in this activity's OnViewChangedNotifier, and init_ injects the application singleton and
 * registers the activity as a listener. setContentView then inflates the layout and fires
 * onViewChanged, which binds the view fields, attaches the back click and calls init() last, so
 * the superclass sees a complete screen. Results from the pictorial detail screen go to onResult;
 * other request codes stop at the superclass.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.bradalor.pictorials.app.PictorialsApplication_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application, sets act_pictorial_favorite, binds its views and the back
 * button, runs init() and hands the detail screen's result to onResult.
 */
public final class FavoritesActivity_ extends FavoritesActivity implements HasViews, OnViewChangedListener {

	/**
	 * Owned by this activity; only listeners registered while it was swapped in during onCreate
	 * hear from it, so onViewChanged runs for this activity alone.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restoring the previous notifier keeps this activity's notifier from collecting
		// registrations made later by other classes.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_pictorial_favorite);
	}

	private void init_(Bundle savedInstanceState) {
		application = PictorialsApplication_.getInstance();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// ListActivity picks up android:list and android:empty during this call, so getListView()
		// works by the time init() runs.
		super.setContentView(layoutResID);
		// Every setContentView overload notifies, so setting content a second time rebinds the
		// fields and runs init() again.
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
			super(context, FavoritesActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id leaves the field null; a view of another type at that id throws
		// ClassCastException here.
		rootView = (ImageView) hasViews.findViewById(R.id.pictorial_collection_bg);
		loading = hasViews.findViewById(R.id.loading_layout);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen's request code reaches onResult; resultCode and data are passed
		// on unchanged, and data can be null when that screen sets no result.
		if (requestCode == Constants.REQUEST_CODE_PICTORIAL_DETAIL) {
			onResult(resultCode, data);
		}
	}

}
