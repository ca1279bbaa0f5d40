package com.bradalor.pictorials.view;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader target that also exposes the progress bar and the image view.
 */
public interface ImageProgress extends ImageAware{
	public View getProgressBar();
	public ImageView getImageView();
}
