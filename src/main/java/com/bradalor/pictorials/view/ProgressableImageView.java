/*
 * Supplies the two views that ImageProgressLayout works through. The package-private fields stay
 * null after construction until ProgressableImageView_ assigns them, and until then getId falls
 * back to the layout id.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image with a progress bar over it. The views come from layout_progressable_imageview, bound
 * by ProgressableImageView_.
 */
public class ProgressableImageView extends ImageProgressLayout {

	ProgressBar progressBar;
	ImageView imageView;

	public ProgressableImageView(Context context) {
		super(context);
	}

	public ProgressableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public ImageView getImageView() {
		return imageView;
	}
}
