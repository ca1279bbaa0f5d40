/*
 * Generated subclass of ProgressableImageView that inflates its layout into itself and binds the
 * progress bar and image view fields. Each constructor registers the instance with its own
 * notifier. The first onFinishInflate inflates the layout and fires that notifier, which fills
 * both fields. The build factories call onFinishInflate themselves, because a view constructed in
 * code never receives that callback from the framework. The fields stay null until that first
 * inflation.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradalor.pictorials.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressableImageView_ extends ProgressableImageView implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure the layout is inflated and bound only once per instance, even if onFinishInflate
	 * is called again.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ProgressableImageView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Called after super so the notifier field, set in this class's initializer, exists before
		// registration.
		init_();
	}

	public static ProgressableImageView build(Context context, AttributeSet attrs, int defStyle) {
		ProgressableImageView_ instance = new ProgressableImageView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.layout_progressable_imageview, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Briefly makes this instance's notifier the current one to register the listener, then
		// restores the previous notifier for any enclosing view still being built.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public ProgressableImageView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static ProgressableImageView build(Context context, AttributeSet attrs) {
		ProgressableImageView_ instance = new ProgressableImageView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public ProgressableImageView_(Context context) {
		super(context);
		init_();
	}

	public static ProgressableImageView build(Context context) {
		ProgressableImageView_ instance = new ProgressableImageView_(context);
		instance.onFinishInflate();
		return instance;
	}

	public void onViewChanged(HasViews hasViews) {
		// Both lookups depend on these ids existing in the inflated layout; a missing id leaves
		// that field null.
		progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressableImageView_progress));
		imageView = ((ImageView) hasViews.findViewById(R.id.progressableImageView_image));
	}

}
