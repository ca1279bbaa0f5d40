// Stand-in for PullToRefresh's extra-viewpager module (not served; the PullToRefresh library
// itself is): a horizontal pull-to-refresh around a ViewPager, pulling at its first and last page.
package com.handmark.pulltorefresh.extras.viewpager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	/** The pager's own id: FragmentStatePagerAdapter adds its pages to the view with this id. Below aapt's ranges. */
	private static final int VIEWPAGER_ID = 0x00fe0001;

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		ViewPager pager = new ViewPager(context, attrs);
		pager.setId(VIEWPAGER_ID);
		return pager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || getRefreshableView().getCurrentItem() >= adapter.getCount() - 1;
	}

	/**
	 * Opens the library's package-private setState to subclasses, e.g. setState(State.RESET) ends a
	 * refresh.
	 */
	public void setState(State state, boolean... params) {
		try {
			Method m = PullToRefreshBase.class.getDeclaredMethod("setState", State.class, boolean[].class);
			m.setAccessible(true);
			m.invoke(this, state, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
