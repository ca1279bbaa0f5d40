/*
 * Creates its image view and an indeterminate progress bar in code in every constructor.
 * ImageProgressLayout therefore has both views from the moment this view exists, and no later
 * binding is needed.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image filling the frame with a centred spinning progress bar over it. Both are built here,
 * so the view needs no layout of its own.
 */
public class ProgressableIndeterminateImageView extends ImageProgressLayout {

	ProgressBar progressBar;
	ImageView imageView;

	public ProgressableIndeterminateImageView(Context context) {
		super(context);
		init();
	}

	public ProgressableIndeterminateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressableIndeterminateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Added first, so it sits beneath the progress bar, which the FrameLayout draws after it.
		imageView = new ImageView(getContext());
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getContext());
		// An indeterminate bar keeps spinning; the counts that ImageLoaderUtils passes to any
		// ProgressBar do not change what it shows.
		progressBar.setIndeterminate(true);
		// Gravity.CENTER puts the spinner in the middle of the image.
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
