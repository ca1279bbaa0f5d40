/*
 * Prepares WallpaperCollectionActivity through AndroidAnnotations. The application singleton is
 * injected before super.onCreate, and then act_wallpaper_collection is set. The resulting
 * onViewChanged binds the grid, the background, the loading view and the empty view, hooks the
 * back view to onBackPressed, then calls init(). Its builder takes no extras, and the screen
 * handles no activity results.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradalor.pictorials.app.PictorialsApplication_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application, sets act_wallpaper_collection, binds the grid, its empty
 * view and the back button, then runs init().
 */
public final class WallpaperCollectionActivity_ extends WallpaperCollectionActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Owned by this activity; onViewChanged runs each time any setContentView overload is called,
	 * so setting content twice rebinds the views and calls init() again.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_wallpaper_collection);
	}

	private void init_(Bundle savedInstanceState) {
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, WallpaperCollectionActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// gridView must be a GridView and background an ImageView at their ids, or the casts throw
		// ClassCastException.
		gridView = (GridView) hasViews.findViewById(R.id.wallpaper_grid);
		background = (ImageView) hasViews.findViewById(R.id.wallpaper_collection_bg);
		loading = hasViews.findViewById(R.id.loading_layout);
		// empty is looked up by the platform id android.R.id.empty rather than an app id, and this
		// method only stores it without attaching it to the grid.
		empty = hasViews.findViewById(android.R.id.empty);
		View view_back = hasViews.findViewById(R.id.back);
		if (view_back != null) {
			view_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		// init() runs last, so every view field and listener above is already in place.
		init();
	}

}
