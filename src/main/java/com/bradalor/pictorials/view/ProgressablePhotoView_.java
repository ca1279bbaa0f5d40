/*
 * Generated subclass of ProgressablePhotoView that inflates the photo layout into itself and binds
 * the progress bar and zoomable photo view fields. Each constructor registers the instance with
 * its own notifier. The first onFinishInflate inflates the layout and fires the notifier to fill
 * both fields. The build factories call onFinishInflate themselves, since views created in code
 * get no such framework callback. The fields stay null until that first inflation.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bradalor.pictorials.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

public final class ProgressablePhotoView_ extends ProgressablePhotoView implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure a repeated onFinishInflate call does not inflate the layout or rebind the fields
	 * a second time.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ProgressablePhotoView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Follows super so the notifier field initializer has run before the listener registers.
		init_();
	}

	public static ProgressablePhotoView build(Context context, AttributeSet attrs, int defStyle) {
		ProgressablePhotoView_ instance = new ProgressablePhotoView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.layout_progressable_photoview, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Registers against this instance's own notifier and then restores the previous one, so
		// nested view construction keeps its own notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public ProgressablePhotoView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static ProgressablePhotoView build(Context context, AttributeSet attrs) {
		ProgressablePhotoView_ instance = new ProgressablePhotoView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public ProgressablePhotoView_(Context context) {
		super(context);
		init_();
	}

	public static ProgressablePhotoView build(Context context) {
		ProgressablePhotoView_ instance = new ProgressablePhotoView_(context);
		instance.onFinishInflate();
		return instance;
	}

	public void onViewChanged(HasViews hasViews) {
		progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressablePhotoView_progress));
		// The photo view is stored in the imageView field, so code that reads that field gets the
		// zoomable PhotoView.
		imageView = ((PhotoView) hasViews.findViewById(R.id.progressablePhotoView_photo));
	}

}
