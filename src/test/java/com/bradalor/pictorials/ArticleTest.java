/*
 * Robolectric tests of the article page against the test API server inherited from ServerTest.
 * They open today's articles on the main screen or the detail screen and wait until the pages are
 * bound. They then click views and check the text shown, the intents started, the WeChat share
 * request, the like state on the server and on screen, and the result the detail screen returns.
 * Loads finish asynchronously, so each check waits with waitFor.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.fragment.PictorialDetailFragment;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.DescriptionNote;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.utils.GsonHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class ArticleTest extends ServerTest {

	/**
	 * Set by mainArticlePage; the tests read the intents started from it.
	 */
	MainActivity_ main;

	/** Launches the main screen and swipes to page 1, today's first article; returns its page. */
	PictorialDetailFragment mainArticlePage() {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final ViewPager pager = main.pageContainer.getContentLayout().getRefreshableView();
		// More than one page must exist before page 1 can be selected.
		waitFor(() -> pager.getAdapter().getCount() > 1);
		pager.setCurrentItem(1);
		// The adapter's item 1 is that article, and page() then waits for its fragment to be laid
		// out.
		return page(main, (Article) main.mAdapter.getItemContent(1));
	}

	/** The article page of the activity showing this article, once its views are bound. */
	static PictorialDetailFragment page(FragmentActivity activity, Article article) {
		// A one-element array lets the lambda store the result, since the locals it captures must
		// be effectively final.
		final PictorialDetailFragment[] found = new PictorialDetailFragment[1];
		waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// A fragment counts only when it shows this exact article and its view has been
				// laid out (width above 0), so a page still being built is passed over.
				if (f instanceof PictorialDetailFragment && ((PictorialDetailFragment) f).getObject().equals(article)
						&& f.getView() != null && f.getView().getWidth() > 0) {
					// No break, so when several fragments match, the last one in the manager's
					// list wins.
					found[0] = (PictorialDetailFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String text(Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	static void click(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
	}

	/** Clicks an item of the popup that the page's button opened. */
	static void popup(Fragment page, int button, int item) {
		click(page, button);
		// The item is looked up in the application's latest popup window, so the click above must
		// have opened that popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Today's articles from the server into the application's list, as the main screen adds them. */
	static List<Article> todaysArticles() {
		List<Article> articles = PictorialsApplication_.getInstance().getArticles();
		// Cleared first, so the wait below ends only once this request's articles have arrived.
		articles.clear();
		PictorialsClient.getPictorials(new Date(), p -> PictorialsApplication_.getInstance().addArticles(p.getArticles()), null, "t");
		waitFor(() -> !articles.isEmpty());
		return articles;
	}

	@Test
	public void articlePageShowsTheArticleAndOpensPhotosRowsAndMenu() {
		PictorialDetailFragment page = mainArticlePage();
		Article a = page.getObject();
		ViewGroup grid = (ViewGroup) page.getView().findViewById(R.id.pictorial_detail_pics);
		ViewGroup notes = (ViewGroup) page.getView().findViewById(R.id.pictorial_notes);
		// Waits for one grid child per photo and for at least one rendered note before reading any
		// text.
		waitFor(() -> grid.getChildCount() == a.getPhotos().size() && notes.getChildCount() > 0);
		assertEquals(a.getTitle(), text(page, R.id.pictorial_detail_title));
		assertEquals(a.getDescription(), text(page, R.id.pictorial_detail_desc));
		assertEquals(page.getString(R.string.pictorial_photo_author, a.getPhotoAuthor()), text(page, R.id.pictorial_detail_picauthor));
		assertEquals(page.getString(R.string.pictorial_text_author, a.getTextAuthor()), text(page, R.id.pictorial_detail_textauthor));
		// texts and shown compare the note descriptions in order. images counts the notes that
		// have an image url and loses one for each ImageView child, so 3 image notes shown as 3
		// ImageViews end at 0.
		List<String> texts = new ArrayList<String>(), shown = new ArrayList<String>();
		int images = 0;
		for (DescriptionNote n : a.getDescriptionNotes()) {
			images += n.getImageUrl() == null ? 0 : 1;
			if (n.getDescription() != null) {
				texts.add(n.getDescription());
			}
		}
		for (int i = 0; i < notes.getChildCount(); i++) {
			View v = notes.getChildAt(i);
			images -= v instanceof ImageView ? 1 : 0;
			if (v instanceof TextView) {
				shown.add(((TextView) v).getText().toString());
			}
		}
		assertEquals(texts, shown);
		assertEquals(0, images);

		// The second photo, at index 1, must open the viewer so that urls at current_position is
		// that photo's url.
		grid.getChildAt(1).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleImageActivity_.class.getName(), viewer.getComponent().getClassName());
		assertEquals(a.getPhotos().get(1).getImageUrl(), viewer.getStringArrayListExtra("urls").get(viewer.getIntExtra("current_position", -1)));
		// The last note's image, the second among the notes, opens at its own url
		notes.getChildAt(notes.getChildCount() - 1).performClick();
		viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(a.getDescriptionNotes().get(a.getDescriptionNotes().size() - 1).getImageUrl(),
				viewer.getStringArrayListExtra("urls").get(viewer.getIntExtra("current_position", -1)));

		// today's first article comes from a trip and a destination, not from an attraction
		assertEquals(View.GONE, page.getView().findViewById(R.id.pictorial_detail_location).getVisibility());
		// The trip row opens a web page whose url ends with the trip's id.
		click(page, R.id.pictorial_detail_trip);
		assertEquals("http://travelbook.example/trips/" + a.getTrip().getId(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		// With this package installed, the destination row must start the OPEN_DESTINATION action
		// carrying the destination id.
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.bradalor.android";
		shadowOf(main.getPackageManager()).installPackage(companion);
		click(page, R.id.pictorial_detail_destination);
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals("com.bradalor.android.OPEN_DESTINATION", app.getAction());
		assertEquals(a.getDestination().getId(), app.getLongExtra("destination_id", 0));

		// items and screens pair up by index; the favorites item leads to the login screen because
		// no one is signed in.
		int[] items = {R.id.nav_overflow_pictorials, R.id.nav_overflow_wallpapers, R.id.nav_overflow_favorites, R.id.nav_overflow_settings};
		Class<?>[] screens = {PictorialCollectionActivity_.class, WallpaperCollectionActivity_.class, LoginActivity_.class, SettingsActivity_.class};
		for (int i = 0; i < items.length; i++) {
			popup(page, R.id.navbar_settings, items[i]); // signed out: favorites asks for the login
			// getNextStartedActivity also takes the intent off the queue, so each round checks
			// only the screen its own click started.
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// update() binds today's second article in place of the first, with the attraction row it has
		final Article second = (Article) main.mAdapter.getItemContent(2);
		page.update(second);
		// Waits until the grid holds the second article's photos before checking which rows are
		// visible.
		waitFor(() -> grid.getChildCount() == second.getPhotos().size());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pictorial_detail_location).getVisibility());
		assertEquals(View.GONE, page.getView().findViewById(R.id.pictorial_detail_trip).getVisibility());
	}

	@Test
	public void shareSendsTitleUrlAndThumbnailToWechat() throws Exception {
		PictorialDetailFragment page = mainArticlePage();
		Article a = page.getObject();
		// The pictorial that holds this article, whose title begins the share title.
		Pictorial p = main.mAdapter.getMaps().get(a);
		int[] items = {R.id.share_wechat, R.id.share_wechat_timeline};
		int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
		for (int i = 0; i < items.length; i++) {
			// Remembers the previous request, so the wait ends only when a different request
			// object arrives.
			SendMessageToWX.Req last = WXAPIFactory.getLastReq();
			popup(page, R.id.navbar_share, items[i]);
			waitFor(() -> WXAPIFactory.getLastReq() != last);
			SendMessageToWX.Req req = WXAPIFactory.getLastReq();
			assertEquals(scenes[i], req.scene);
			// The title is the share_content string filled with the pictorial title, " - " and the
			// article title.
			assertEquals(page.getString(R.string.share_content, p.getTitle() + " - " + a.getTitle()), req.message.title);
			assertEquals("http://travelbook.example/pictorial_articles/" + a.getId(), req.message.mediaObject.webpageUrl);
			// a 150 x 150 JPEG of the article image (a solid colour from the server)
			BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(req.message.thumbData));
			assertEquals(150, thumb.getWidth());
			assertEquals(150, thumb.getHeight());
			// expected is the server image's top-left pixel and actual is the thumbnail's centre,
			// since the image is one solid colour.
			int expected = ImageIO.read(new URL(a.getImageUrl())).getRGB(0, 0), actual = thumb.getRGB(75, 75);
			// Shifts 0, 8 and 16 pick blue, green and red. Each channel may differ by 8 for JPEG
			// loss, so 200 against 195 passes.
			for (int shift = 0; shift < 24; shift += 8) {
				assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 8);
			}
		}
	}

	static PictorialDetailActivity_ detail(int position) {
		// Starts the detail screen at the given index of the application's article list.
		return Robolectric.buildActivity(PictorialDetailActivity_.class,
				PictorialDetailActivity_.intent(RuntimeEnvironment.getApplication()).currentPosition(position).get()).setup().get();
	}

	/** Signs the first Weibo account in on the server and keeps the user as the login does; returns its uid. */
	String signIn() {
		// The uid is the first field of the first WEIBO_USERS row; the server issues its token.
		String uid = ApiServer.WEIBO_USERS[0][0];
		// JSON holding only the token, so the kept user's name and image url stay null.
		User me = GsonHelper.getGsonInstance().fromJson("{\"token\": \"" + server.signIn(uid) + "\"}", User.class);
		PictorialsApplication_.getInstance().setMe(me);
		return uid;
	}

	/** Whether the page's like button shows this count and state. */
	static boolean likes(Fragment page, int count, boolean selected) {
		View like = page.getView().findViewById(R.id.navbar_like);
		// The selected state and the number text must both match.
		return like.isSelected() == selected && ((TextView) like).getText().toString().equals(String.valueOf(count));
	}

	@Test
	public void likeTogglesOnTheServerAndUpdatesTheOtherPagesOfTheArticle() {
		String uid = signIn();
		PictorialDetailFragment mainPage = mainArticlePage();
		Article a = mainPage.getObject();
		// Read from the server before liking, so the page should show count + 1 after the first
		// click and count again after the second.
		int count = server.favoritesCount(a.getId());
		// The detail screen opens at the article's index in the application's list, which the main
		// screen filled.
		PictorialDetailFragment page = page(detail(PictorialsApplication_.getInstance().getArticles().indexOf(a)), a);
		waitFor(() -> likes(page, count, false));
		click(page, R.id.navbar_like);
		// The main screen's page must update as well, which shows that a like reaches every page
		// of the same article.
		waitFor(() -> server.isFavorite(uid, a.getId()) && likes(page, count + 1, true) && likes(mainPage, count + 1, true));
		click(page, R.id.navbar_like);
		waitFor(() -> !server.isFavorite(uid, a.getId()) && likes(page, count, false) && likes(mainPage, count, false));
	}

	@Test
	public void likeSignedOutOpensLoginAndOfflineToastsNetworkError() {
		Article a = todaysArticles().get(0);
		PictorialDetailActivity_ detail = detail(0);
		PictorialDetailFragment page = page(detail, a);
		// While signed out, the like opens the login screen instead of calling the server.
		click(page, R.id.navbar_like);
		assertEquals(LoginActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		signIn();
		// With the server stopped, the next like fails; the page must show the network error toast
		// and keep the old count, unselected.
		server.stop();
		click(page, R.id.navbar_like);
		waitFor(() -> page.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(likes(page, a.getFavoritesCount(), false));
	}

	@Test
	public void detailScreenSwipesThroughTheListAndReturnsTheArticleOnScreen() {
		List<Article> articles = todaysArticles();
		PictorialDetailActivity_ detail = detail(1);
		PictorialDetailFragment second = page(detail, articles.get(1));
		assertEquals(articles.get(1).getTitle(), text(second, R.id.pictorial_detail_title));
		// The detail screen hides the menu button that the main screen's page shows.
		assertEquals(View.GONE, second.getView().findViewById(R.id.navbar_settings).getVisibility());
		detail.viewpager.setCurrentItem(0);
		PictorialDetailFragment first = page(detail, articles.get(0));
		assertEquals(articles.get(0).getTitle(), text(first, R.id.pictorial_detail_title));
		// Back finishes the screen and returns the article now on screen, the first one after the
		// swipe, as the article extra.
		click(first, R.id.navbar_back);
		assertTrue(detail.isFinishing());
		assertEquals(articles.get(0).getId(), ((Article) shadowOf(detail).getResultIntent().getParcelableExtra("article")).getId());
	}
}
