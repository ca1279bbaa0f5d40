/*
 * Wires SingleImageFragment up across its lifecycle. onCreate registers the fragment with its own
 * view-change notifier, and onCreateView inflates the layout unless the superclass returned a
 * view. onViewCreated then fires the notifier, so onViewChanged binds the views and the download
 * click and calls init(). Binding repeats each time the view is created again, so the fields
 * always point at the current view. setWallpaperOrDownload runs the superclass's work on a
 * BackgroundExecutor thread and returns at once. toast is posted to the main thread so that
 * background work can report through it.
 */
package com.bradalor.pictorials.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.view.ProgressablePhotoView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates layout_single_image, binds the photo, the download button and the error
 * view, runs init(), and moves setWallpaperOrDownload to a worker thread and toast to the main one.
 */
public final class SingleImageFragment_ extends SingleImageFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private View contentView_;
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this fragment's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		// init_ must run while this fragment's own notifier is installed. Otherwise the
		// registration goes to the previous notifier and onViewChanged is never called.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Nothing is found before onCreateView has produced the view.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view supplied by the superclass takes precedence over the default layout.
		this.contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		// The fragment manager adds the view to the container, so it is inflated unattached.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.layout_single_image,
					container, false);
		}
		return contentView_;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Notifying after super.onViewCreated, once contentView_ is set, lets findViewById reach
		// the new views.
		this.onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		photoView = (ProgressablePhotoView) hasViews
				.findViewById(R.id.single_image);
		download = (ImageButton) hasViews
				.findViewById(R.id.single_image_download);
		netError = hasViews.findViewById(R.id.single_net_error);
		// A listener is attached only when the layout has that view.
		View view_single_image_download = hasViews
				.findViewById(R.id.single_image_download);
		if (view_single_image_download != null) {
			view_single_image_download.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onDownloadClicked();
				}
			});
		}
		// init() runs last, so every view field and the click listener are already in place.
		init();
	}

	@Override
	void toast(final int resId) {
		// Always posted to the main looper, so the worker thread can call it.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// This calls the superclass's toast, not this override, so it does not post again.
				SingleImageFragment_.super.toast(resId);
			}
		});
	}

	@Override
	void setWallpaperOrDownload(final MenuItem item) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// This runs off the main thread, so it must not touch views except through
					// toast.
					SingleImageFragment_.super.setWallpaperOrDownload(item);
				} catch (Throwable e) {
					// A failure on the worker thread goes to the default uncaught handler instead
					// of being lost in the executor.
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
