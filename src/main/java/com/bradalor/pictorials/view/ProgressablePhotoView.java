/*
 * Works like ProgressableImageView, but the image is a PhotoView. getImageView narrows its return
 * type to PhotoView, so callers can use the zoom methods without a cast. Both fields stay null
 * until ProgressablePhotoView_ assigns them.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable photo with a progress bar over it. The views come from layout_progressable_photoview,
 * bound by ProgressablePhotoView_.
 */
public class ProgressablePhotoView extends ImageProgressLayout {

	ProgressBar progressBar;
	PhotoView imageView;

	public ProgressablePhotoView(Context context) {
		super(context);
	}

	public ProgressablePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressablePhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public PhotoView getImageView() {
		return imageView;
	}
}
