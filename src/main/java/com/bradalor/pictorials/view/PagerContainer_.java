/*
 * Generated subclass of PagerContainer that inflates the main view layout into itself and binds
 * the content pager field. Each constructor registers the instance as a listener on its own
 * notifier. The first onFinishInflate inflates the layout and notifies that listener. The build
 * factories call onFinishInflate directly, since views created in code get no inflation callback
 * from the framework.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.pictorials.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PagerContainer_ extends PagerContainer implements HasViews, OnViewChangedListener {

	/**
	 * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
	 * later from the framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public PagerContainer_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static PagerContainer build(Context context, AttributeSet attrs, int defStyle) {
		PagerContainer_ instance = new PagerContainer_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.main_view, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// The superclass callback still runs on repeat calls; only inflation and binding are
		// skipped.
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier just for registration and then puts the previous one
		// back, leaving other views' registration untouched.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public PagerContainer_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static PagerContainer build(Context context, AttributeSet attrs) {
		PagerContainer_ instance = new PagerContainer_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public PagerContainer_(Context context) {
		super(context);
		init_();
	}

	public static PagerContainer build(Context context) {
		PagerContainer_ instance = new PagerContainer_(context);
		instance.onFinishInflate();
		return instance;
	}

	public void onViewChanged(HasViews hasViews) {
		// Only binds the pager; PagerContainer has no after-views method to call here.
		contentLayout = ((PullToRefreshViewPager) hasViews.findViewById(R.id.content_layout));
	}

}
