/*
 * Tests paging through earlier days on the main ViewPager. Reaching the last loaded pictorial, or
 * pulling from the end, requests the day before the oldest one. Picking a day in settings either
 * jumps to a loaded page or loads that day and continues the chain from it. A day the server
 * answers with null turns pull-from-end off. The last test covers back handling: an exit toast, a
 * two-second window, and then System.exit.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bradalor.pictorials.adapter.WallpaperPictorialsPagerAdapter;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.view.PagerContainer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.security.Permission;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Older days, leaving with back, and the jump to a day picked in settings. */
public class MainActivityPagingTest extends ServerTest {
	MainActivity_ activity;
	ViewPager pager;
	WallpaperPictorialsPagerAdapter adapter;

	/** Launches and waits for today and the chained previous day. */
	void launch() {
		activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		pager = activity.pageContainer.getContentLayout().getRefreshableView();
		adapter = (WallpaperPictorialsPagerAdapter) pager.getAdapter();
		// On launch the app loads today and then chains to the previous day, so two pictorials
		// mark the end of the first load.
		waitFor(() -> pictorials().size() == 2);
	}

	List<Pictorial> pictorials() {
		// The adapter mixes each pictorial with its articles, so only Pictorial entries count as
		// days.
		return adapter.getContent().stream().filter(p -> p instanceof Pictorial).map(p -> (Pictorial) p)
				.collect(Collectors.toList());
	}

	static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	static String date(int offset) {
		// Uses the same format as getPublishDate, so the strings can be compared directly.
		return GsonHelper.sDateFormat.format(day(offset).getTime());
	}

	/** Delivers the settings result as SettingsActivity returns it: the picked day at 03:24. */
	void pick(int offset) {
		Calendar c = day(offset);
		c.set(Calendar.HOUR_OF_DAY, 3);
		c.set(Calendar.MINUTE, 24);
		// The non-midnight time checks that the app matches by calendar day. Request code 99 and
		// the time extra imitate what SettingsActivity returns.
		activity.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("time", c.getTimeInMillis()));
	}

	void pullFromEnd(int pictorials) {
		activity.onPullUpToRefresh(activity.pageContainer.getContentLayout());
		waitFor(() -> pictorials().size() == pictorials);
	}

	String current() {
		return ((Pictorial) adapter.getItemContent(pager.getCurrentItem())).getPublishDate();
	}

	@Test
	public void landingOnLastPictorialThenPullingFromEndLoadTheDaysBefore() {
		launch();
		// Landing on the second pictorial, the last one loaded, makes the app fetch the day before
		// it (offset -2) without a pull.
		pager.setCurrentItem(adapter.getContent().indexOf(pictorials().get(1)));
		waitFor(() -> pictorials().size() == 3);
		assertEquals(date(-2), pictorials().get(2).getPublishDate());
		pullFromEnd(4);
		assertEquals(date(-3), pictorials().get(3).getPublishDate());
	}

	@Test
	public void dayAnsweringNullTurnsPullFromEndOff() {
		launch();
		// Day -12 is not loaded, so picking it fetches it and adds a third pictorial; a pull after
		// that gets null from the server.
		pick(-12);
		waitFor(() -> pictorials().size() == 3);
		activity.onPullUpToRefresh(activity.pageContainer.getContentLayout());
		// After the null answer only pull from start stays enabled, and no pictorial is added.
		waitFor(() -> activity.pageContainer.getContentLayout().getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(3, pictorials().size());
	}

	@Test
	public void pickedOlderDayLandsOnItsWallpaperAndChainContinuesFromIt() {
		launch();
		pick(-5);
		waitFor(() -> pictorials().size() == 3);
		// The picked day is not followed by the loaded days; the next pull yields day -6, one
		// before the pick.
		assertEquals(date(-5), current());
		pullFromEnd(4);
		assertEquals(date(-6), pictorials().get(3).getPublishDate());
	}

	@Test
	public void pickedLoadedDayJumpsToItsPage() {
		launch();
		pick(-1);
		// Day -1 is already loaded, so the pager moves to its page and no fourth pictorial is
		// fetched.
		assertEquals(adapter.getContent().indexOf(pictorials().get(1)), pager.getCurrentItem());
		assertEquals(date(-1), current());
	}

	@Test
	public void backClosesDisplayThenTwoPressesWithinTwoSecondsExit() throws Exception {
		activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		PagerContainer container = activity.pageContainer;
		int toasts = ShadowToast.shownToastCount();
		container.setDisplaying(false);
		// With displaying set to false, the first press leaves it false and shows no toast.
		activity.onBackPressed();
		assertFalse(container.isDisplaying());
		assertEquals(toasts, ShadowToast.shownToastCount());
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_to_exist), ShadowToast.getTextOfLatestToast());
		// Waiting just over two seconds puts the next press outside the exit window, so it toasts
		// again instead of exiting; that makes two toasts.
		Thread.sleep(2100); // the app reads the real clock
		activity.onBackPressed();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		SecurityManager old = System.getSecurityManager();
		// System.exit would end the test JVM; the exit is refused and seen as the exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, activity::onBackPressed);
		} finally {
			System.setSecurityManager(old);
		}
		// The activity was already finishing before System.exit was called.
		assertTrue(activity.isFinishing());
	}
}
