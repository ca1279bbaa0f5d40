/*
 * Pins down rules several screens rely on, each test building the object directly under
 * Robolectric and checking what it reports. Parcelable models go through roundTrip, which writes
 * them to a Parcel and reads them back through the type's CREATOR. The popup test puts Shown in
 * place of PopupWrap's private window through record, so every offset PopupWrap computes is
 * captured instead of opening a window. The grid, date and album tests call public methods and
 * check counts, view types, files and null results, including the empty, null and unmounted cases.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;

import com.bradalor.pictorials.adapter.WallpaperGridAdapter;
import com.bradalor.pictorials.album.AlbumManager;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.model.PictorialCollection;
import com.bradalor.pictorials.utils.DateUtils;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.PopupWrap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Rules the jobs rest on: grid footer padding, parcels, popup offsets, same-day check, album files. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Input for Gson, written with single quotes. It covers every scalar field, one description
	 * note, two photos (the second with no size), a trip and a destination. It has no attraction,
	 * so a null must survive the parcel.
	 */
	static final String ARTICLE = "{'id':7,'image_url':'i','summary':'s','description':'d','title':'t',"
			+ "'photo_author':'pa','text_author':'ta','destination_intro_title':'dt','destination_intro':'di',"
			+ "'description_notes':[{'image_url':'n','image_width':3,'image_height':4,'description':'nd'}],"
			+ "'photos':[{'image_url':'a','image_width':1,'image_height':2},{'image_url':'b'}],"
			+ "'trip':{'id':2,'name':'tr'},'destination':{'id':3,'name':'ds'},'favorites_count':9,'current_user_favorite':true}";

	/**
	 * Writes the object, rewinds, and reads a new one through the creator. Without
	 * setDataPosition(0) the read would start after the written data. A mismatch between the write
	 * order and the creator's read order shows up as wrong values in the asserts.
	 */
	static <T extends Parcelable> T roundTrip(T in, Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		return creator.createFromParcel(p);
	}

	@Test
	public void gridFooterPadsTheLastRowSoTheFooterStartsANewRow() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Four null pictorials in three columns leave one item in the last row, so two padding
		// cells are needed before the footer can begin a new row.
		WallpaperGridAdapter g = new WallpaperGridAdapter(act, new ArrayList<>(Collections.nCopies(4, (Pictorial) null)), 3);
		assertEquals(4, g.getCount());
		g.setFooterViewEnable(true);
		// 4 items + 2 padding cells + 1 footer = 7.
		assertEquals(7, g.getCount());
		int[] types = new int[7];
		for (int i = 0; i < 7; i++) {
			types[i] = g.getItemViewType(i);
			assertTrue(types[i] < g.getViewTypeCount());
		}
		// Type 0 is an item, 2 a padding cell and 1 the footer; each type must stay below
		// getViewTypeCount, as the list's view recycling requires.
		assertArrayEquals(new int[] {0, 0, 0, 0, 2, 2, 1}, types);
		assertNotNull(g.getView(5, null, null));
		View footer = g.getView(6, null, null);
		// The footer view is kept and handed back on every call rather than built anew, and it
		// spans the full display width.
		assertSame(footer, g.getView(6, null, null));
		assertEquals(act.getWindowManager().getDefaultDisplay().getWidth(), footer.getLayoutParams().width);
		final boolean[] clicked = {false};
		g.setOnFooterViewClickListener(v -> clicked[0] = true);
		footer.performClick();
		assertTrue(clicked[0]);
		// Six items fill two rows exactly, so no padding is needed and the footer sits at position
		// 6, keeping the count at 7.
		g.addAll(Arrays.asList((Pictorial) null, null));
		assertEquals(7, g.getCount());
		assertEquals(0, g.getItemViewType(5));
		assertEquals(1, g.getItemViewType(6));
		// A null list counts as empty: only the footer remains, at position 0.
		WallpaperGridAdapter empty = new WallpaperGridAdapter(act, null, 2);
		empty.setFooterViewEnable(true);
		assertEquals(1, empty.getCount());
		assertEquals(1, empty.getItemViewType(0));
	}

	@Test
	public void articleParcelKeepsFieldsNestedListsAndBothFlags() {
		Article a = GsonHelper.jsonToType(ARTICLE, Article.class);
		// A bare Article reads back true, so setting false here proves the flag is written rather
		// than defaulted.
		a.setNeedUpdateFavoriteInfo(false);
		Article b = roundTrip(a, Article.CREATOR);
		assertEquals(Arrays.asList(7L, "i", "s", "d", "t", "pa", "ta", "dt", "di", 9, true, false),
				Arrays.asList(b.getId(), b.getImageUrl(), b.getSummary(), b.getDescription(), b.getTitle(),
						b.getPhotoAuthor(), b.getTextAuthor(), b.getDestinationIntroTitle(), b.getDestinationIntro(),
						b.getFavoritesCount(), b.isCurrentUserFavorite(), b.isNeedUpdateFavoriteInfo()));
		assertEquals("nd", b.getDescriptionNotes().get(0).getDescription());
		assertEquals(4, b.getDescriptionNotes().get(0).getImageHeight());
		assertEquals(2, b.getPhotos().size());
		assertEquals(2, b.getPhotos().get(0).getImageHeight());
		assertEquals("b", b.getPhotos().get(1).getImageUrl());
		assertEquals("tr", b.getTrip().getName());
		assertEquals(3, b.getDestination().getId());
		assertNull(b.getAttraction());
		// A default Article must come back with empty lists rather than null ones, with the update
		// flag true and the favourite flag false.
		Article bare = roundTrip(new Article(), Article.CREATOR);
		assertTrue(bare.getPhotos().isEmpty() && bare.getDescriptionNotes().isEmpty());
		assertTrue(bare.isNeedUpdateFavoriteInfo());
		assertFalse(bare.isCurrentUserFavorite());
	}

	@Test
	public void collectionParcelKeepsNamesAndWholeArticles() {
		// The second article has only an id, so the parcel must carry a mostly empty article next
		// to a full one.
		PictorialCollection c = GsonHelper.jsonToType("{'destination':{'name_en':'Tibet','name_zh_cn':'西藏'},"
				+ "'articles':[" + ARTICLE + ",{'id':8}]}", PictorialCollection.class);
		PictorialCollection d = roundTrip(c, PictorialCollection.CREATOR);
		assertEquals("Tibet", d.getDestination().getNameEn());
		assertEquals("西藏", d.getDestination().getNameZhCn());
		assertEquals(2, d.getArticles().size());
		assertEquals("b", d.getArticles().get(0).getPhotos().get(1).getImageUrl());
		assertEquals(8, d.getArticles().get(1).getId());
		// Without a destination or articles, the parcel yields a null destination and an empty
		// list.
		PictorialCollection bare = roundTrip(new PictorialCollection(), PictorialCollection.CREATOR);
		assertNull(bare.getDestination());
		assertTrue(bare.getArticles().isEmpty());
	}

	/** Records the offsets PopupWrap asks for instead of opening a window. */
	static class Shown extends PopupWindow {
		final List<Integer> at = new ArrayList<>();

		Shown(Context c) {
			super(c);
		}

		@Override
		public void showAsDropDown(View anchor, int x, int y) {
			at.addAll(Arrays.asList(x, y));
		}

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			at.add(gravity);
		}
	}

	/**
	 * Sets the private mPopupWindow by reflection, which throws if the field is absent. It must
	 * run before any show so that none reaches a real window.
	 */
	static Shown record(PopupWrap w, Context c) throws Exception {
		Field f = PopupWrap.class.getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		Shown s = new Shown(c);
		f.set(w, s);
		return s;
	}

	@Test
	public void popupOffsetsFollowTheAnchorAndPopupEdges() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(act);
		// The anchor is 100 by 40 px, and the popup below is 200 by 80.
		anchor.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		PopupWrap w = new PopupWrap(act, new View(act), 200, 80);
		Shown s = record(w, act);
		w.show(anchor, Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.RIGHT);
		w.show(anchor, Gravity.TOP | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT);
		w.show(anchor, Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT);
		w.show(anchor, Gravity.BOTTOM | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT);
		w.show(anchor, true);
		w.show(anchor, false);
		w.showAbove(anchor); // once, above the anchor
		// The offsets in call order: the four gravity pairings give (-120,30), (10,-150),
		// (130,-70) and (-210,30). show(anchor, true) and showAbove both give (-110,-130), and
		// show(anchor, false) gives (10,10).
		assertEquals(Arrays.asList(-120, 30, 10, -150, 130, -70, -210, 30, -110, -130, 10, 10, -110, -130), s.at);
		// A width of -1 (match parent) changes only the x of the above placement, from -110 to 10.
		PopupWrap wide = new PopupWrap(act, new View(act), -1, 80);
		s = record(wide, act);
		wide.show(anchor, true);
		assertEquals(Arrays.asList(10, -130), s.at);
		// With this constructor every show goes through showAtLocation with CENTER, whatever
		// gravities are passed.
		PopupWrap centred = new PopupWrap(act, new View(act), false, true, 200, 80);
		s = record(centred, act);
		centred.show(anchor, true);
		centred.show(anchor, Gravity.RIGHT, Gravity.RIGHT);
		assertEquals(Arrays.asList(Gravity.CENTER, Gravity.CENTER), s.at);
	}

	@Test
	public void sameDayComparesTheLocalCalendarDate() {
		Calendar c = Calendar.getInstance();
		c.set(2023, Calendar.DECEMBER, 31, 23, 59, 59);
		java.util.Date late = c.getTime();
		c.set(2023, Calendar.DECEMBER, 31, 0, 0, 0);
		// Compares the last second of a day with that day's midnight, the next midnight, the same
		// moment a year earlier and the same moment a month earlier. Only the first counts as the
		// same day, so year, month and day must all match.
		assertTrue(DateUtils.sameDay(late, c.getTime()));
		c.set(2024, Calendar.JANUARY, 1, 0, 0, 0);
		assertFalse(DateUtils.sameDay(late, c.getTime()));
		c.set(2022, Calendar.DECEMBER, 31, 23, 59, 59);
		assertFalse(DateUtils.sameDay(late, c.getTime()));
		c.set(2023, Calendar.JANUARY, 31, 23, 59, 59);
		assertFalse(DateUtils.sameDay(late, c.getTime()));
		// A null second date gives false rather than throwing.
		assertFalse(DateUtils.sameDay(late, null));
	}

	@Test
	public void albumFilesGoToPicturesAlbumNameOnlyWhenStorageIsMounted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AlbumManager hands out a shared instance; the unmounted check at the end shows it reads
		// the storage state on each call.
		AlbumManager m = AlbumManager.getInstance(app);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getString(R.string.album_name));
		// The file is named after the key plus .jpg inside Pictures/album_name. The call creates
		// the directory but not the file.
		File f = m.createImageFile("w100");
		assertEquals(new File(album, "w100.jpg"), f);
		assertTrue(album.isDirectory());
		// imageFileExist looks at the disk, so it turns true only once the file exists.
		assertFalse(m.imageFileExist("w100"));
		assertTrue(f.createNewFile());
		assertTrue(m.imageFileExist("w100"));
		// Both are deleted so the unmounted check below sees no leftover directory.
		assertTrue(f.delete() && album.delete());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the album directory is neither returned nor created again.
		assertNull(m.getAlbumDir());
		assertFalse(album.exists());
	}
}
