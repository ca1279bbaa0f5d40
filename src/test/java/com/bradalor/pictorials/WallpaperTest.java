/*
 * Drives MainActivity_'s wallpaper pages, SingleImageActivity_ and WallpaperCollectionActivity_
 * against the server's pictorials and images. Storage is mounted before each test so that saves
 * land in the album, whose files album() lists. page() and shown() find the fragment view a test
 * acts on, while openMenu and pick work the menu dialog. unmounted repeats an action with storage
 * unavailable and background work run inline, to check that it leaves no toast. Loads are awaited
 * with waitFor, and frame() advances the main looper by 100 ms where scroll callbacks must run.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bradalor.pictorials.adapter.WallpaperPictorialsPagerAdapter;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.fragment.WallpaperFragment;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.wallpaper.LockWallpaper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper page, the image viewer and the wallpaper collection with its paging. */
public class WallpaperTest extends ServerTest {

	@Before
	public void mountStorage() {
		// JUnit runs this after ServerTest's setup, so every test starts with storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File[] album() {
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getString(R.string.album_name)).listFiles();
		// listFiles returns null while the directory does not exist, which is reported as an empty
		// album.
		return files == null ? new File[0] : files;
	}

	private static View page(FragmentActivity a, Predicate<Fragment> p) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The fragment list can hold null entries, and a fragment without a view has no page
			// built yet. null is returned when no page matches.
			if (f != null && f.getView() != null && p.test(f)) {
				return f.getView();
			}
		}
		return null;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Presses the button and returns the titles of the context menu it opened. */
	private static List<String> openMenu(View button) {
		button.performClick();
		// Reads the items of the most recent alert dialog, which is the one the click just opened.
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItem(i).toString());
		}
		return titles;
	}

	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Runs the action with storage unmounted and background work done at once; returns the toast it left, if any. */
	private static String unmounted(Runnable action) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Reset first, so a null result means this action posted no toast, not that none was ever
		// shown.
		ShadowToast.reset();
		// Running background tasks inline makes the action finish its save attempt before
		// returning.
		BackgroundExecutor.setExecutor(Runnable::run);
		try {
			action.run();
		} finally {
			// Restored in finally so that a failing action still leaves later tests with the
			// default executor and mounted storage.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		// Delivers any toast the background work posted to the main thread before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static MainActivity_ main() {
		final MainActivity_ a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The splash must be gone and a wallpaper page built before a test can act on the pages.
		waitFor(() -> a.findViewById(R.id.wallpaper_title) != null && a.splash.getVisibility() == View.GONE);
		return a;
	}

	private static Predicate<Fragment> wallpaperOf(Pictorial p) {
		// Matches wallpaper fragments by pictorial id rather than position, since the pager keeps
		// several pages alive.
		return f -> f instanceof WallpaperFragment && ((WallpaperFragment) f).getObject().getId() == p.getId();
	}

	@Test
	public void wallpaperPagesShowTitleTodayOrWeekdayWithDestinationDayAndMonth() {
		final MainActivity_ a = main();
		ViewPager pager = a.pageContainer.getContentLayout().getRefreshableView();
		WallpaperPictorialsPagerAdapter adapter = (WallpaperPictorialsPagerAdapter) pager.getAdapter();
		// Position 0 holds today's pictorial; its info line uses the today string with the
		// destination.
		Pictorial today = (Pictorial) adapter.getItemContent(0);
		View page = page(a, wallpaperOf(today));
		assertEquals(today.getTitle(), text(page, R.id.wallpaper_title));
		assertEquals(a.getString(R.string.wallpaper_today, today.getDestination()), text(page, R.id.wallpaper_info));
		// Today's pictorial is followed by its articles, so this position holds the next
		// pictorial, whose info the checks below expect with yesterday's date.
		int position = today.getArticles().size() + 1;
		final Pictorial p = (Pictorial) adapter.getItemContent(position);
		pager.setCurrentItem(position);
		waitFor(() -> page(a, wallpaperOf(p)) != null);
		page = page(a, wallpaperOf(p));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		// Indexed by DAY_OF_WEEK - 1, because Calendar numbers Sunday as 1.
		int[] days = {R.string.wallpaper_sun, R.string.wallpaper_mon, R.string.wallpaper_tue, R.string.wallpaper_wen,
				R.string.wallpaper_thu, R.string.wallpaper_fri, R.string.wallpaper_sat};
		assertEquals(a.getString(days[c.get(Calendar.DAY_OF_WEEK) - 1], p.getDestination()), text(page, R.id.wallpaper_info));
		// The day of month in two digits, and the month as its full English name in capitals.
		assertEquals(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), text(page, R.id.wallpaper_day));
		assertEquals(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US).toUpperCase(Locale.US), text(page, R.id.wallpaper_month));
	}

	@Test
	public void wallpaperPageTapShowsTheButtonWhoseMenuSetsTheWallpaperAndSavesIntoTheAlbum() {
		MainActivity_ a = main();
		final View download = a.findViewById(R.id.image_download), content = a.findViewById(R.id.content);
		// A tap on the wallpaper hides the text content and shows the download button.
		a.findViewById(R.id.wallpaper).performClick();
		waitFor(() -> download.getVisibility() == View.VISIBLE && content.getVisibility() == View.GONE);
		// No LockWallpaper supports the Robolectric device: no lock screen item.
		assertEquals(Arrays.asList(a.getString(R.string.wallpaper_set_wallpaper), a.getString(R.string.wallpaper_download)),
				openMenu(download));
		// Setting the wallpaper also saves the image into the album.
		pick(0);
		waitFor(() -> a.getString(R.string.wallpaper_set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, album().length);
		// Flag 1 is WallpaperManager.FLAG_SYSTEM; the bitmap set there must have the saved file's
		// size.
		Bitmap set = shadowOf(WallpaperManager.getInstance(a)).getBitmap(1), saved = BitmapFactory.decodeFile(album()[0].getPath());
		assertEquals(saved.getWidth(), set.getWidth());
		assertEquals(saved.getHeight(), set.getHeight());
		// A download that saves nothing reports no success
		openMenu(download);
		assertNull(unmounted(() -> pick(1)));
	}

	/**
	 * Builds image URLs on the server and opens the viewer at the last one. onlyDownload chooses a
	 * plain save button over the wallpaper menu.
	 */
	private SingleImageActivity_ viewer(boolean onlyDownload, String... names) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String name : names) {
			urls.add(server.url() + "/images/" + name + ".png");
		}
		Intent intent = SingleImageActivity_.intent(RuntimeEnvironment.getApplication()).urls(urls)
				.currentPosition(names.length - 1).onlyDownload(onlyDownload).get();
		return Robolectric.buildActivity(SingleImageActivity_.class, intent).setup().get();
	}

	/** The page the user sees, once its image has loaded and the button shows. */
	private static View shown(final SingleImageActivity_ a, final String name) {
		// The user-visible hint picks the page on screen, and the url argument must end with the
		// image name.
		Predicate<Fragment> p = f -> f.getUserVisibleHint() && f.getArguments().getString("url").endsWith("/" + name + ".png");
		waitFor(() -> page(a, p) != null && page(a, p).findViewById(R.id.single_image_download).getVisibility() == View.VISIBLE);
		return page(a, p);
	}

	@Test
	public void viewerInDownloadModeSavesTheImageOnceAndATapCloses() {
		SingleImageActivity_ a = viewer(true, "photo-1001-1", "photo-1001-2");
		View page = shown(a, "photo-1001-2");
		page.findViewById(R.id.single_image_download).performClick();
		waitFor(() -> a.getString(R.string.save_image_success).equals(ShadowToast.getTextOfLatestToast()));
		File saved = album()[0];
		// A zero timestamp marks the file, so rewriting it would change this value.
		saved.setLastModified(0);
		ShadowToast.reset();
		page.findViewById(R.id.single_image_download).performClick();
		waitFor(() -> a.getString(R.string.save_image_success).equals(ShadowToast.getTextOfLatestToast()));
		// The second save reports success without adding a file or rewriting the existing one.
		assertEquals(1, album().length);
		assertEquals(0, saved.lastModified());
		// Nor does one that saves nothing
		assertNull(unmounted(page.findViewById(R.id.single_image_download)::performClick));
		View photo = page.findViewById(R.id.progressablePhotoView_photo);
		long t = SystemClock.uptimeMillis();
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		// A short press at the photo's centre, down then up 50 ms later, counts as a tap and
		// closes the viewer.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void viewerInWallpaperModeOpensTheMenuWithTheLockScreenWhereSupported() {
		// A brand for which a LockWallpaper exists, which adds the lock screen item to the menu.
		ShadowBuild.setBrand("samsung");
		SingleImageActivity_ a = viewer(false, "wallpaper-101");
		View button = shown(a, "wallpaper-101").findViewById(R.id.single_image_download);
		List<String> menu = openMenu(button);
		assertEquals(Arrays.asList(a.getString(R.string.wallpaper_set_wallpaper), a.getString(R.string.wallpaper_set_lockscreen),
				a.getString(R.string.wallpaper_download)), menu);
		pick(1);
		waitFor(() -> a.getString(R.string.wallpaper_set_lockscreen_success).equals(ShadowToast.getTextOfLatestToast()));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser wraps an attach-data intent for the saved image; the name of its data path
		// plus .jpg gives the album file's name.
		assertEquals(new File(attach.getData().getPath()).getName() + ".jpg", album()[0].getName());
		// The menu's download that saves nothing reports no success
		openMenu(button);
		assertNull(unmounted(() -> pick(2)));
		// From the application's context the chooser starts too, in a new task
		assertTrue(LockWallpaper.create(a.getApplication()).setLockWallpaper(album()[0].getPath()));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
	}

	private static WallpaperCollectionActivity_ collection(final int count) {
		final WallpaperCollectionActivity_ a = Robolectric.buildActivity(WallpaperCollectionActivity_.class).setup().get();
		// Done when the loading view is hidden and the adapter holds the expected count.
		waitFor(() -> a.loading.getVisibility() == View.GONE && a.mAdapter.getCount() == count);
		return a;
	}

	@Test
	public void collectionShowsTenWallpapersAndATapOpensTheViewerOnScreenSizedUrls() {
		WallpaperCollectionActivity_ a = collection(10);
		assertEquals(10, a.gridView.getCount());
		// Opens item 3, which starts the viewer at position 3 with all ten urls.
		a.gridView.performItemClick(a.gridView.getChildAt(3), 3, 3);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleImageActivity_.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getIntExtra("current_position", -1));
		ArrayList<String> urls = viewer.getStringArrayListExtra("urls");
		int w = PictorialsApplication_.getInstance().getScreenWidth(), h = PictorialsApplication_.getInstance().getScreenHeight();
		assertEquals(10, urls.size());
		// Each url adds a query that thumbnails and centre-crops the image to the screen's width
		// and height, at quality 85, as jpg.
		assertEquals(server.url() + "/images/wallpaper-103.png?imageMogr2/strip/thumbnail/!" + w + "x" + h + "r/gravity/center/crop/"
				+ w + "x" + h + "/quality/85/format/jpg", urls.get(3));
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** 13 wallpapers on the server: one full page and a short last one. */
	@Test
	public void collectionEndLoadsTheShortLastPageOnceAndNoMore() throws Exception {
		final WallpaperCollectionActivity_ a = collection(10);
		synchronized (server) { // the stand-in answers no request meanwhile, so the ends come at once
			for (int i = 0; i < 3; i++) {
				// Alternates 9 and 8 so each call moves the selection, reaching the end of the
				// first page three times while the next-page request is held.
				a.gridView.setSelection(9 - i % 2);
				frame();
			}
		}
		// A second request for the same page would push the count to 16; the final assert would
		// catch that.
		waitFor(() -> a.mAdapter.getCount() >= 13);
		// The last page held only 3 of 10 items, so reaching item 12 must start no further
		// request.
		a.gridView.setSelection(12);
		frame();
		Thread.sleep(500); // a further request would be answered by now
		frame();
		assertEquals(13, a.mAdapter.getCount());
	}

	@Test
	public void collectionNetworkErrorShowsTheToastAndTheEmptyView() {
		// Stopped before launch, so the first load fails.
		server.stop();
		WallpaperCollectionActivity_ a = collection(0);
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.empty.getVisibility());
	}
}
