/*
 * Checks the main screen's first load from the test server. The pager adapter holds today's
 * pictorial at position 0, then its articles, then yesterday's pictorial. Once loaded, the
 * wallpaper page shows today's title and the loading view is gone. With the server stopped the
 * screen toasts network_error, hides loading and leaves the pager empty.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradalor.pictorials.adapter.WallpaperPictorialsPagerAdapter;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.utils.GsonHelper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Formats with GsonHelper.sDateFormat, the format publish dates are compared in.
		return GsonHelper.sDateFormat.format(c.getTime());
	}

	@Test
	public void launchShowsTodaysWallpaperThenItsArticlesThenYesterday() {
		final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final ViewPager pager = activity.pageContainer.getContentLayout().getRefreshableView();
		final WallpaperPictorialsPagerAdapter adapter = (WallpaperPictorialsPagerAdapter) pager.getAdapter();
		waitFor(() -> adapter.getContent().stream().filter(p -> p instanceof Pictorial).count() == 2);
		Pictorial today = (Pictorial) adapter.getItemContent(0);
		assertEquals(day(0), today.getPublishDate());
		int articles = today.getArticles().size();
		// With three articles, for example, positions 1 to 3 must be Article and position 4 must
		// be yesterday's pictorial.
		for (int i = 1; i <= articles; i++) {
			assertTrue(adapter.getItemContent(i) instanceof Article);
		}
		assertEquals(day(-1), ((Pictorial) adapter.getItemContent(articles + 1)).getPublishDate());
		// The title view is inflated only when the wallpaper page is built, which may come after
		// the data arrives.
		waitFor(() -> activity.findViewById(R.id.wallpaper_title) != null);
		assertEquals(today.getTitle(), ((TextView) activity.findViewById(R.id.wallpaper_title)).getText().toString());
		assertEquals(View.GONE, activity.loading.getVisibility());
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndHidesLoading() {
		server.stop();
		final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		waitFor(() -> activity.loading.getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.pageContainer.getContentLayout().getRefreshableView().getAdapter().getCount());
	}
}
