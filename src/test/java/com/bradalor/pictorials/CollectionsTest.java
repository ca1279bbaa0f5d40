/*
 * Tests the screens built on PictorialCollection rows against the test API server. Each ListView
 * row holds a horizontal list of article cells. Tapping a cell starts PictorialDetailActivity_ for
 * a result, and the intent it asks for is replayed into a real detail activity. The favorites test
 * first signs a Weibo user in on the server and stars two articles through PictorialsClient. It
 * then unstars one of them on the detail screen and feeds the detail result back to
 * FavoritesActivity_. It also checks PictorialCollectionAdapter.removeArticle directly on
 * hand-built JSON collections.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.pictorials.adapter.PictorialCollectionAdapter;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.PictorialCollection;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.utils.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import stubserver.ApiServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class CollectionsTest extends ServerTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The article cells of the list's row: the HListView holds them side by side. */
	private static ViewGroup cells(ListView list, int row) {
		// The horizontal list's first child is the container that holds the cells, so a cell index
		// maps straight to an article index in the row.
		ViewGroup h = (ViewGroup) list.getChildAt(row).findViewById(R.id.pictorial_collection_item_hlist);
		return (ViewGroup) h.getChildAt(0);
	}

	/** Taps a cell and returns the detail screen it asked for. */
	private static IntentForResult tap(Activity a, View cell) {
		cell.performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void rowsPerDestinationAndTapOpensDetailOnThatCollection() {
		PictorialCollectionActivity_ a = Robolectric.buildActivity(PictorialCollectionActivity_.class).setup().get();
		ListView list = a.getListView();
		// Rows appear only after the collections load asynchronously, so the test waits for the
		// first child before reading the adapter.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// Today's place: articles 1001-1002, 1051-1053, 1101-1102.
		assertEquals("京都 KYOTO", text(row, R.id.pictorial_collection_item_destination));
		assertEquals("共 7 篇画报", text(row, R.id.pictorial_collection_item_summary));
		assertEquals(7, cells(list, 0).getChildCount());
		// Cell 2 is the third article in the ordering 1001, 1002, 1051, so its title is the 1051
		// article's.
		assertEquals("京都 · 晨光", text(cells(list, 0).getChildAt(2), R.id.pictorial_list_item_title));
		IntentForResult r = tap(a, cells(list, 0).getChildAt(2));
		PictorialDetailActivity_ d = Robolectric.buildActivity(PictorialDetailActivity_.class, r.intent).setup().get();
		// The detail screen opens on the tapped index (2) and pages over the whole collection (7
		// articles), so position 2 holds article 1051.
		assertEquals(2, d.viewpager.getCurrentItem());
		assertEquals(7, d.mAdapter.getCount());
		assertEquals(1051, ((Article) d.mAdapter.getItemContent(2)).getId());
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndEmptyView() {
		// With the server stopped the request fails, and the screen must hide its loading view,
		// toast network_error and show the list's empty view.
		server.stop();
		PictorialCollectionActivity_ a = Robolectric.buildActivity(PictorialCollectionActivity_.class).setup().get();
		waitFor(() -> a.loading.getVisibility() == View.GONE);
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, a.getListView().getEmptyView().getVisibility());
	}

	@Test
	public void favoritesDropArticlesUnfavoritedInTheDetailScreen() {
		String uid = ApiServer.WEIBO_USERS[0][0];
		PictorialsApplication app = PictorialsApplication_.getInstance();
		// Only the token is filled in, so the client sends requests as the user the server signed
		// in for that uid.
		app.setMe(GsonHelper.getGsonInstance().fromJson("{\"token\":\"" + server.signIn(uid) + "\"}", User.class));
		PictorialsClient.favorite("1001", o -> { }, null, "t");
		PictorialsClient.favorite("1011", o -> { }, null, "t");
		// The favorite calls return asynchronously, so the test waits until the server itself has
		// both marked before opening the favorites screen.
		waitFor(() -> server.isFavorite(uid, 1001) && server.isFavorite(uid, 1011));

		FavoritesActivity_ f = Robolectric.buildActivity(FavoritesActivity_.class).setup().get();
		ListView list = f.getListView();
		// The two starred articles come from different collections, so each row holds exactly one
		// article, and that article is flagged as a favorite of the current user.
		waitFor(() -> list.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			assertEquals(1, f.mAdapter.getItem(i).getArticles().size());
			assertTrue(f.mAdapter.getItem(i).getArticles().get(0).isCurrentUserFavorite());
		}
		IntentForResult r = tap(f, cells(list, 0).getChildAt(0));
		PictorialDetailActivity_ d = Robolectric.buildActivity(PictorialDetailActivity_.class, r.intent).setup().get();
		View like = d.findViewById(R.id.navbar_like);
		// The like button turns selected only after the detail screen learns the article's
		// favorite state, so the test waits for that before clicking it off.
		waitFor(like::isSelected);
		like.performClick();
		waitFor(() -> !like.isSelected());
		assertFalse(server.isFavorite(uid, 1001));
		d.finish();
		// Replays the detail screen's result into the favorites activity as the system does on
		// return, using the same request intent, so the unstarred article can be removed.
		shadowOf(f).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		// Removing 1001 empties its collection, which is dropped, leaving the one row that holds
		// 1011.
		assertEquals(1, f.mAdapter.getCount());
		assertEquals(1011, f.mAdapter.getItem(0).getArticles().get(0).getId());

		// The article leaves both neighbouring collections, and every place in one
		List<PictorialCollection> two = GsonHelper.getGsonInstance().fromJson(
				"[{\"articles\":[{\"id\":1}]},{\"articles\":[{\"id\":1},{\"id\":1},{\"id\":2}]}]",
				new TypeToken<List<PictorialCollection>>() { }.getType());
		PictorialCollectionAdapter adapter = new PictorialCollectionAdapter(f, two);
		// The removed article is a separate parsed object from the three others with id 1, yet all
		// of them go: the first collection becomes empty and is dropped, and the second keeps only
		// id 2.
		adapter.removeArticle(two.get(0).getArticles().get(0));
		assertEquals(1, adapter.getCount());
		assertEquals(1, adapter.getItem(0).getArticles().size());
		assertEquals(2, adapter.getItem(0).getArticles().get(0).getId());
	}
}
