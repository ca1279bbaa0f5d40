/*
 * Extends the library's pull-to-refresh view pager in three ways. It swaps in a custom header for
 * pulls from the start edge. It passes pull progress on to child views that listen for it. It
 * consumes touch-downs while a refresh is running.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshViewPager extends com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager implements OnPullListener{

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public PullToRefreshViewPager(Context context) {
		super(context);
	}
	
	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		// Only the start-edge header is replaced, and any other mode gets the library's default
		// loading layout.
		if (mode == Mode.PULL_FROM_START)
			return new NextDayLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
		else
			return super.createLoadingLayout(context, mode, attrs);
	}

	@Override
	public void onPull(float p) {
		// Only direct children are visited, so a listener nested deeper in the hierarchy receives
		// nothing. Children that do not implement OnPullListener are skipped.
		for(int i = 0;i < getChildCount();i++){
			View v = getChildAt(i);
			if(v instanceof OnPullListener)
				((OnPullListener)v).onPull(p);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch-down during a refresh is consumed so it never reaches the pager, and the state
		// is reset 100 ms later. (PullToRefreshBase keeps onInterceptTouchEvent final.)
		if (event.getAction() == MotionEvent.ACTION_DOWN && isRefreshing()) {
			postDelayed(new Runnable() {
				public void run() {
					PullToRefreshViewPager.this.setState(State.RESET);
				}
			}, 100L);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
