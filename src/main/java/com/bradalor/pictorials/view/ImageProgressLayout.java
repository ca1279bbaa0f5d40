/*
 * Abstract FrameLayout that answers the image loader's ImageAware calls through getImageView(),
 * which subclasses supply together with getProgressBar(). Each member fetches the image view on
 * every call, because subclasses may bind it after construction.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Base of the progressable views: a FrameLayout whose image loader members go to its image view.
 * getWidth() and getHeight() are View's own (final there), which is the image's size since the
 * image fills the frame.
 */
public abstract class ImageProgressLayout extends FrameLayout implements ImageProgress {

	public ImageProgressLayout(Context context) {
		super(context);
	}

	public ImageProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The image loader keys its running loads by this id. Layout ids repeat across pager pages and
	 * list rows, so each view answers its image view's identity instead, as the loader does for a
	 * plain ImageView. findViewById reads the layout id directly and is not affected, but layout
	 * rules that name this view's id (RelativeLayout) would not find it.
	 */
	@Override
	public int getId() {
		// Falls back to the layout id while the image view is still null, which is the case before
		// a subclass binds it.
		return getImageView() == null ? super.getId() : getImageView().hashCode();
	}

	@Override
	public ViewScaleType getScaleType() {
		// Takes the image view's scale type, so the loader sizes the decoded bitmap the way that
		// view will show it.
		return ViewScaleType.fromImageView(getImageView());
	}

	@Override
	public View getWrappedView() {
		return getImageView();
	}

	@Override
	public boolean isCollected() {
		// The view is held strongly, so it is never reported as collected, and the loader never
		// drops a load for that reason.
		return false;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		// Needs a bound image view. Returning true tells the loader that the image was set.
		getImageView().setImageDrawable(drawable);
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		getImageView().setImageBitmap(bitmap);
		return true;
	}
}
