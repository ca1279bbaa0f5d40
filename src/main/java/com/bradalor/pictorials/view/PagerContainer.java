package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.utils.LogUtils;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Layout holding the pager that scrolls up when pulled and notifies the
 * registered {@link OnPullListener}s of the pull ratio.
 */
@EViewGroup(R.layout.main_view)
public class PagerContainer extends FrameLayout {

	static final boolean USE_HW_LAYERS = false;

	private static final String LOG_TAG = PagerContainer.class.getSimpleName();
	public static final int SMOOTH_SCROLL_DURATION_MS = 200;
	public static final int SMOOTH_SCROLL_LONG_DURATION_MS = 325;
	static final int DEMO_SCROLL_INTERVAL = 225;

	/**
	 * Divides finger travel, so a 100px pull scrolls the view 50px.
	 */
	protected static final float FRICTION = 2.0f;

	// ===========================================================
	// Fields
	// ===========================================================

	Set<OnPullListener> listeners = new HashSet<OnPullListener>();

	boolean mDragEnable = true;

	@ViewById(R.id.content_layout)
	PullToRefreshViewPager contentLayout;

	protected int mTouchSlop;
	protected float mLastMotionX, mLastMotionY;
	protected float mInitialMotionX, mInitialMotionY;

	protected boolean mIsBeingDragged = false;
	protected State mState;

	protected int mInitialScrollValue;
	protected boolean mFilterTouchEvents = true;

	protected SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	protected Interpolator mScrollAnimationInterpolator;

	public PagerContainer(Context context) {
		this(context, null);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	public static enum State {

		/**
		 * The initial state
		 */
		NONE(0x0),

		/**
		 * The state that occurs when a pull gesture has started, and the usre is
		 * moving the view along with the touch.
		 */
		PULL_TO_DISPLAY(0x1),

		/**
		 * The state that occurs when the user has pulled past the threshold, and on
		 * the next release, we will return to the DISPLAYING state
		 */
		RELEASE_TO_DISPLAY(0x2),

		/**
		 * The state that occurs when user completes a Pull gesture
		 */
		DISPLAYING(0x8),

		MANUAL_DISPLAYING(0x9),

		/**
		 * The state that occurs after a state has been set, and the Scrolling
		 * Animation is underway that will return the scrolling view back to the
		 * "default" or "none" position.
		 */
		OVERSCROLLING(0x10);

		/**
		 * Maps an int to a specific state.
		 * 
		 * @param stateInt
		 *          - int to map a State to
		 * @return State that stateInt maps to
		 */
		static State mapIntToValue(final int stateInt) {
			// Linear scan. An int that matches no state yields NONE rather than throwing.
			for (State value : State.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			// If not, return default
			return NONE;
		}

		protected int mIntValue;

		// The modes int value
		State(int intValue) {
			mIntValue = intValue;
		}

		/**
		 * @return The state converted to a numeric int
		 */
		int getIntValue() {
			return mIntValue;
		}
	}

	/**
	 * Moves scrollY from mScrollFromY to mScrollToY over mDuration, reposting itself each
	 * animation frame until the target is reached or stop() is called.
	 */
	final class SmoothScrollRunnable implements Runnable {
		protected final Interpolator mInterpolator;
		protected final int mScrollToY;
		protected final int mScrollFromY;
		protected final long mDuration;
		protected OnSmoothScrollFinishedListener mListener;

		protected boolean mContinueRunning = true;
		protected long mStartTime = -1;
		protected int mCurrentY = -1;

		/**
		 * duration must be above zero, because run() divides by it in long arithmetic, which
		 * throws on zero.
		 */
		public SmoothScrollRunnable(int fromY, int toY, long duration,
				OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			// The interpolator is captured here. smoothScrollTo creates it before building the
			// runnable, so it is set at that point.
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			/**
			 * Only set mStartTime if this is the first time we're starting, else
			 * actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				// The first frame only records the start time and does not move the view.
				mStartTime = System.currentTimeMillis();
			} else {
				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and small
				 * rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))
						/ mDuration;
				// Example: 250ms into a 200ms run gives 1250, which is clamped to 1000 so the last
				// frame lands on the target.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// Example: from 0 to 120 with interpolation 0.5 gives deltaY -60, so mCurrentY is
				// 60.
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				// mCurrentY is not clamped, so the loop ends when it equals mScrollToY even if
				// setHeaderScroll clamps the real scroll. The interpolator must return 1 at 1, or
				// the runnable reposts forever.
				setHeaderScroll(mCurrentY);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				// For smooth scrolling to work, this has to be posted async
				ViewCompat.postOnAnimation(PagerContainer.this, this);
			} else {
				// stop() removes queued posts, so a stopped animation does not reach this listener
				// call through a later frame.
				if (mListener != null) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		/**
		 * Clears the flag and drops queued frames so an old animation cannot overwrite a newer
		 * one.
		 */
		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

	/**
	 * Scrolls according to the current pull distance and updates the state.
	 */
	protected void pullEvent() {
		// Only upward travel counts. Moving from y=300 to y=200 gives 100/2 = 50, and moving down
		// gives 0.
		int newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		int itemDimension = getFooterSize();

		setHeaderScroll(mInitialScrollValue + newScrollValue);

		// PULL_TO_DISPLAY is entered while the pull is within the footer size. RELEASE_TO_DISPLAY
		// is entered only from PULL_TO_DISPLAY once the pull passes it. With a footer size of 0
		// neither state is reached.
		if (newScrollValue != 0) {
			if (mState != State.PULL_TO_DISPLAY && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_DISPLAY);
			} else if (mState == State.PULL_TO_DISPLAY && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_DISPLAY);
			}
		}
	}

	protected void onDisplaying(boolean doScroll) {

		if (doScroll) {
			// The listener does nothing. It only satisfies the smoothScrollTo overload.
			OnSmoothScrollFinishedListener onSmoothScrollFinishedListener = new OnSmoothScrollFinishedListener() {
				@Override
				public void onSmoothScrollFinished() {
				}
			};

			smoothScrollTo(getFooterSize(), onSmoothScrollFinishedListener);
		} 
	}

	/**
	 * Called when the state is set to PULL_TO_DISPLAY
	 */
	protected void onPullToDisplay() {
	}

	protected void onReleaseToDisplay() {
	}

	// ===========================================================
	// Methods
	// ===========================================================

	int getFooterSize() {
		return 0;
	}

	public final void setDisplaying() {
		setDisplaying(true);
	}

	public final void setDisplaying(boolean doScroll) {
		// Already DISPLAYING or MANUAL_DISPLAYING: nothing happens, so repeated calls do not
		// restart the scroll.
		if (!isDisplaying()) {
			setState(State.MANUAL_DISPLAYING, doScroll);
		}
	}

	public final boolean isDisplaying() {
		return mState == State.DISPLAYING || mState == State.MANUAL_DISPLAYING;
	}

	/**
	 * Called when the state is set to NONE
	 */
	protected void onReset() {
		mIsBeingDragged = false;
		// Clears the drag flag before the view animates back to 0.
		smoothScrollTo(0);
	}

	/**
	 * @return The default smooth scroll duration
	 */
	protected int getPullToDisplayScrollDuration() {
		return SMOOTH_SCROLL_DURATION_MS;
	}

	protected int getPullToDisplayScrollDurationLonger() {
		return SMOOTH_SCROLL_LONG_DURATION_MS;
	}

	/**
	 * Smooth Scroll to position using the default duration of
	 * {@value #SMOOTH_SCROLL_DURATION_MS} ms.
	 * 
	 * @param scrollValue
	 *          - Position to scroll to
	 */
	protected final void smoothScrollTo(int scrollValue) {
		smoothScrollTo(scrollValue, getPullToDisplayScrollDuration());
	}

	/**
	 * Smooth Scroll to position using the default duration of
	 * {@value #SMOOTH_SCROLL_DURATION_MS} ms.
	 * 
	 * @param scrollValue
	 *          - Position to scroll to
	 * @param listener
	 *          - Listener for scroll
	 */
	protected final void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(scrollValue, getPullToDisplayScrollDuration(), 0, listener);
	}

	/**
	 * Smooth Scroll to position using the longer default duration of
	 * {@value #SMOOTH_SCROLL_LONG_DURATION_MS} ms.
	 * 
	 * @param scrollValue
	 *          - Position to scroll to
	 */
	protected final void smoothScrollToLonger(int scrollValue) {
		smoothScrollTo(scrollValue, getPullToDisplayScrollDurationLonger());
	}

	/**
	 * Smooth Scroll to position using the given duration
	 * 
	 * @param scrollValue
	 *          - Position to scroll to
	 * @param duration
	 *          - Duration of animation in milliseconds
	 */
	protected final void smoothScrollTo(int scrollValue, long duration) {
		smoothScrollTo(scrollValue, duration, 0, null);
	}

	/**
	 * Smooth Scroll to position using the given duration
	 * 
	 * @param newScrollValue
	 *          - Position to scroll to
	 * @param duration
	 *          - Duration of animation in milliseconds
	 * @param listener
	 *          - Listener to be called when animation is finished
	 */
	protected final void smoothScrollTo(int newScrollValue, long duration,
			long delayMillis, OnSmoothScrollFinishedListener listener) {
		// Stops the current animation first, so only one runnable writes the scroll at a time.
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		final int oldScrollValue = getScrollY();

		// Already at the target: nothing is posted and the listener is never called.
		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				// Default interpolator is a Decelerate Interpolator
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue,
					newScrollValue, duration, listener);

			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	/**
	 * Scrolls to y in 200ms, waits 225ms, then returns to 0 in 200ms.
	 */
	protected final void smoothScrollToAndBack(int y) {
		smoothScrollTo(y, SMOOTH_SCROLL_DURATION_MS, 0, new OnSmoothScrollFinishedListener() {

			@Override
			public void onSmoothScrollFinished() {
				smoothScrollTo(0, SMOOTH_SCROLL_DURATION_MS, DEMO_SCROLL_INTERVAL, null);
			}
		});
	}

	/**
	 * Changes the State of the View and calls the matching callback.
	 * 
	 * @param state
	 *          - New State for View.
	 */
	public final void setState(State state, final boolean... params) {
		mState = state;

		Log.d(LOG_TAG, "State: " + mState.name());

		switch (mState) {
		case NONE:
			onReset();
			break;
		case PULL_TO_DISPLAY:
			onPullToDisplay();
			break;
		case RELEASE_TO_DISPLAY:
			onReleaseToDisplay();
			break;
		case DISPLAYING:
		case MANUAL_DISPLAYING:
			// Both display states read params[0], so setState must get at least one flag for them
			// or it throws ArrayIndexOutOfBoundsException.
			onDisplaying(params[0]);
			break;
		}

	}

	protected final void setHeaderScroll(int value) {
		LogUtils.d(LOG_TAG, "setHeaderScroll: " + value);

		// Clamp value to with pull scroll range
		final int maximumPullScroll = getMaximumPullScroll();
		// Clamped to plus or minus getMaximumPullScroll(). With the base value of 0, the view
		// always stays at 0.
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		scrollTo(0, value);
		// Float division: with a footer size of 0 the ratio is NaN at 0 and Infinity otherwise.
		float ratio = Math.abs(value) / (float) getFooterSize();
		// The set is being iterated, so a listener that adds or removes listeners inside onPull
		// throws ConcurrentModificationException.
		for(OnPullListener l: listeners) {
			l.onPull(ratio);
		}
	}

	/**
	 * @return the maximum value we should be able to pull to
	 */
	protected int getMaximumPullScroll() {
		return 0;
	}

	public PullToRefreshViewPager getContentLayout() {
		return contentLayout;
	}

	public void addOnPullListener(OnPullListener listener) {
		// Stored in a HashSet: adding the same listener twice registers it once, and notification
		// order is unspecified.
		listeners.add(listener);
	}

	public void removeOnPullListener(OnPullListener listener) {
		listeners.remove(listener);
	}

	interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}
}
