/*
 * Pull-to-refresh LoadingLayout whose header image turns in step with the pull, spins without
 * stopping while refreshing, and goes back to upright on reset. The library drives it through the
 * Impl callbacks; the states it does not react to are left empty.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Header shown while pulling the pager from its start towards the next day. The image turns with
 * the pull and spins while the day loads.
 */
public class NextDayLoadingLayout extends LoadingLayout {

	/**
	 * Built once in the constructor and reused for every refresh.
	 */
	private final Animation mSpin;

	public NextDayLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// One full turn about the image's centre, since 0.5 is taken relative to the image's own
		// size.
		mSpin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Linear speed makes the repeated turns join without slowing; one turn lasts 1000 ms, and
		// it repeats until resetImpl clears it.
		mSpin.setInterpolator(new LinearInterpolator());
		mSpin.setDuration(1000);
		mSpin.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected int getDefaultDrawableResId() {
		// The library's rotate drawable, used when the layout's attributes name none.
		return R.drawable.default_ptr_rotate;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Half a turn once the pull reaches the header's full size.
		mHeaderImage.setRotation(scaleOfLayout * 180f);
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.startAnimation(mSpin);
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		// Clearing the animation stops the spin, and resetting the rotation undoes the pull's
		// angle, so the next pull starts upright.
		mHeaderImage.clearAnimation();
		mHeaderImage.setRotation(0);
	}
}
