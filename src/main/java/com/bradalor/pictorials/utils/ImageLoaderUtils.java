/*
 * Builds DisplayImageOptions from the caller's flags and hands each request to the shared
 * ImageLoader. The shorter displayPic overloads fill in defaults and all end in the nine-argument
 * one. For an ImageProgress target, the caller's listener is wrapped so that the progress bar's
 * visibility follows the load, and a real ProgressBar also receives byte counts. Any other target
 * must be an ImageView.
 */
package com.bradalor.pictorials.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradalor.pictorials.view.ImageProgress;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shortcuts onto the image loader. A target is an ImageView or an ImageProgress view; for the
 * latter the progress bar shows while the image loads. A uri that is a plain file path is read as
 * that file.
 */
public class ImageLoaderUtils {

	/**
	 * The disk cache's names, the same generator CacheManager hands out, so files found outside
	 * the loader match the ones it writes.
	 */
	public static FileNameGenerator getDefaultFileNameGenerator() {
		return CacheManager.getDefaultFileNameGenerator();
	}

	public static void displayPic(String uri, View target, boolean cacheInMemory, boolean cacheOnDisk,
			BitmapDisplayer displayer) {
		// Defaults: no view reset, the loader's own bitmap config and scale type, and no listener.
		displayPic(uri, target, cacheInMemory, cacheOnDisk, false, null, displayer, null, null);
	}

	public static void displayPic(String uri, View target, boolean cacheInMemory, boolean cacheOnDisk,
			Bitmap.Config config, ImageLoadingListener listener) {
		// Uses the loader's own displayer and scale type; only the config and listener are given.
		displayPic(uri, target, cacheInMemory, cacheOnDisk, false, config, null, listener, null);
	}

	public static void displayPic(String uri, View target, boolean cacheInMemory, boolean cacheOnDisk,
			boolean resetViewBeforeLoading, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener) {
		displayPic(uri, target, cacheInMemory, cacheOnDisk, resetViewBeforeLoading, config, displayer, listener, null);
	}

	/**
	 * A null config, displayer or scale type keeps the loader's default.
	 */
	public static void displayPic(String uri, View target, boolean cacheInMemory, boolean cacheOnDisk,
			boolean resetViewBeforeLoading, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener, ImageScaleType scaleType) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).resetViewBeforeLoading(resetViewBeforeLoading);
		if (config != null) {
			builder.bitmapConfig(config);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		if (scaleType != null) {
			builder.imageScaleType(scaleType);
		}
		if (uri != null && uri.startsWith("/")) {
			uri = ImageDownloader.Scheme.FILE.wrap(uri);
		}
		ImageAware imageAware;
		ImageLoadingProgressListener progressListener = null;
		// The ImageProgress view is itself the ImageAware, so its getId and setImage methods
		// decide how the loader tracks and fills it.
		if (target instanceof ImageProgress) {
			final ImageProgress progress = (ImageProgress) target;
			imageAware = progress;
			// Replaces listener with a wrapper that still passes every event to the caller's
			// listener, which may be null.
			listener = new ProgressListener(progress.getProgressBar(), listener);
			// Only a ProgressBar can show counts; any other kind of progress view is just shown
			// and hidden by the wrapper.
			if (progress.getProgressBar() instanceof ProgressBar) {
				final ProgressBar bar = (ProgressBar) progress.getProgressBar();
				progressListener = new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// total is 0 or less while the size is unknown, and the bar is then left
						// as it is. Otherwise, for example, 40 of 200 bytes sets max 200 and
						// progress 40.
						if (total > 0) {
							bar.setMax(total);
							bar.setProgress(current);
						}
					}
				};
			}
		} else {
			// The cast throws ClassCastException for a view that is neither an ImageProgress nor
			// an ImageView.
			imageAware = new ImageViewAware((ImageView) target);
		}
		// Returns at once; the loading and the listener calls come later.
		ImageLoader.getInstance().displayImage(uri, imageAware, builder.build(), listener, progressListener);
	}

	/**
	 * Shows the progress bar while loading and hides it when the load ends, then passes each
	 * event on.
	 */
	private static class ProgressListener implements ImageLoadingListener {
		/**
		 * This can be any view; the wrapper only changes its visibility, never its progress.
		 */
		private final View mProgressBar;
		private final ImageLoadingListener mListener;

		ProgressListener(View progressBar, ImageLoadingListener listener) {
			mProgressBar = progressBar;
			// May be null, so each callback checks it before passing the event on.
			mListener = listener;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The visibility changes first, so the bar is already right when the caller's handler
			// runs.
			mProgressBar.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onLoadingStarted(imageUri, view);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mProgressBar.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingFailed(imageUri, view, failReason);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mProgressBar.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingComplete(imageUri, view, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// A cancelled load hides the bar too, so the spinner does not stay up when the load is
			// dropped.
			mProgressBar.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingCancelled(imageUri, view);
			}
		}
	}
}
