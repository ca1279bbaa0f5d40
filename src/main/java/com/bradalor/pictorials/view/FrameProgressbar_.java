/*
 * Generated subclass of FrameProgressbar that inflates the progress layout into itself and binds
 * the image field. Each constructor registers the instance with its own notifier. On its first
 * run, onFinishInflate inflates the layout and fires that notifier, which binds the image and
 * starts the animation. The build factories call onFinishInflate by hand, because views created in
 * code never get that framework callback.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradalor.pictorials.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FrameProgressbar_ extends FrameProgressbar implements HasViews, OnViewChangedListener {

	/**
	 * Stops a second onFinishInflate call from inflating the layout again and re-running init.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public FrameProgressbar_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs after super returns, so the notifier field above is already set when the listener
		// registers.
		init_();
	}

	public static FrameProgressbar build(Context context, AttributeSet attrs, int defStyle) {
		FrameProgressbar_ instance = new FrameProgressbar_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.layout_frame_progress, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Installs this instance's notifier only while the listener registers, then restores the
		// previous one so other views being built keep theirs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public FrameProgressbar_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static FrameProgressbar build(Context context, AttributeSet attrs) {
		FrameProgressbar_ instance = new FrameProgressbar_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public FrameProgressbar_(Context context) {
		super(context);
		init_();
	}

	public static FrameProgressbar build(Context context) {
		FrameProgressbar_ instance = new FrameProgressbar_(context);
		instance.onFinishInflate();
		return instance;
	}

	public void onViewChanged(HasViews hasViews) {
		image = ((ImageView) hasViews.findViewById(R.id.frame_progressbar_img));
		init();
	}

}
