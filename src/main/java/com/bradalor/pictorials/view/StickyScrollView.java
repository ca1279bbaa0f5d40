/*
 * ScrollView that passes each change of scroll offset to one optional listener once the framework
 * has handled it. Setting a listener replaces the previous one, and null stops the calls.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener, which moves the blurred cover along.
 */
public class StickyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(int x, int y);
	}

	private OnScrollListener mListener;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's own scroll handling is finished before the listener
		// moves other views.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Only the new offsets are passed on; the old ones are dropped.
			mListener.onScrollChanged(l, t);
		}
	}
}
