/*
 * Prepares PictorialCollectionActivity through AndroidAnnotations. The application singleton is
 * injected before super.onCreate, and then act_pictorial_collection is set. The resulting
 * onViewChanged call binds the background image and the loading view, hooks the back view to
 * onBackPressed, and then calls init(). Unlike the favorites screen it handles no activity
 * results, and its builder takes no extras, so it starts from a bare intent.
 */
package com.bradalor.pictorials;

import android.content.Context;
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
 * Subclass that injects the application, sets act_pictorial_collection, binds its views and the
 * back button, then runs init().
 */
public final class PictorialCollectionActivity_ extends PictorialCollectionActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Listeners on this notifier are called once per setContentView, so setting content again
	 * repeats the binding and init().
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_pictorial_collection);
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
			super(context, PictorialCollectionActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// rootView is cast to ImageView; if pictorial_collection_bg is missing from the layout,
		// the field stays null.
		rootView = (ImageView) hasViews.findViewById(R.id.pictorial_collection_bg);
		loading = hasViews.findViewById(R.id.loading_layout);
		// This screen's back view has the id back, not back_btn as on the favorites screen,
		// although both screens share the background id.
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
