/*
 * Shows a pager of daily pictorials and wallpapers with pull-to-refresh, starting with today's
 * pictorial and adding one earlier day at a time. At start, today's pictorial comes from a cached
 * response or from a network request. When the user pulls up or reaches the last pictorial page,
 * getPreviousDayContent loads an earlier day. mLastTime, mTempTime and mRefreshing track which day
 * is loaded next and keep requests from overlapping. Menu actions blur a screenshot of the current
 * page into the application's background before opening another screen. Results from the settings
 * and detail screens move the pager to a chosen day or article.
 */
package com.bradalor.pictorials;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.adapter.WallpaperPictorialsPagerAdapter;
import com.bradalor.pictorials.api.ObjectRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.fragment.PictorialDetailFragment;
import com.bradalor.pictorials.fragment.PictorialFragment;
import com.bradalor.pictorials.fragment.WallpaperFragment;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.DateUtils;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.LogUtils;
import com.bradalor.pictorials.view.OnPullListener;
import com.bradalor.pictorials.view.PagerContainer;
import com.enrique.stackblur.StackBlurManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.act_main)
public class MainActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ViewPager>, OnFragmentListener,
                   OnPullListener, PictorialFragment.OnPictorialClickListener, PictorialDetailFragment.Callback,
                   WallpaperFragment.Callback {
    private static final String TAG = MainActivity.class.getSimpleName();

    @ViewById(R.id.main_view)
    PagerContainer pageContainer;

    @ViewById(R.id.splash)
    ImageView splash;

    @ViewById(R.id.splash_channel)
    ImageView splashChannel;

    @ViewById(R.id.guide)
    ImageView guide;

    @App
    PictorialsApplication application;

    @Pref
    MyPref_ pref;

    @ViewById(R.id.loading_layout)
    View loading;

    /**
     * Pages in the order they were added: today's pictorial first, then each earlier day after it.
     */
    WallpaperPictorialsPagerAdapter mAdapter;
    /**
     * Oldest day that has been loaded. It starts at today and moves back one day after each
     * successful previous-day load.
     */
    Calendar mLastTime;
    /**
     * Day of the latest previous-day request. Callbacks compare their own day against it to drop
     * answers that have been superseded.
     */
    Calendar mTempTime;
    /**
     * True while a previous-day request is pending, so a second request cannot skip or repeat a
     * day.
     */
    boolean mRefreshing;
    /**
     * Latest pull scale received through onPull; fragments read it through getCurrentScale.
     */
    float mCurrentScale = 0f;
    boolean guideShowed = false;
    /**
     * Cleared by the first postHideSplash call, so the fade runs only once.
     */
    boolean splashShowing = true;

    private static final int REQUEST_CODE_SETTINGS = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the content view is set, because a window feature cannot be requested after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Both start at now, so the first previous-day request asks for yesterday.
        mTempTime = Calendar.getInstance();
        mLastTime = Calendar.getInstance();
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes whatever the container is showing, so it comes back in its
        // plain state.
        pageContainer.setState(PagerContainer.State.NONE);
    }

    @AfterViews
    protected void init() {
        application.scheduleNotifications();
        pref.edit().lastLaunchedTime().put(System.currentTimeMillis()).apply();
        // The guide stays visible until a non-pictorial page is first selected in onPageSelected.
        guideShowed = pref.guideShowed().getOr(false);
        guide.setVisibility(guideShowed ? View.GONE : View.VISIBLE);

        pageContainer.getContentLayout().getRefreshableView().setOnPageChangeListener(this);
        // With BOTH, pull-up loads earlier days, while pull-down only shows a short refresh (see
        // onPullDownToRefresh).
        pageContainer.getContentLayout().setMode(PullToRefreshBase.Mode.BOTH);
        pageContainer.getContentLayout().setScrollingWhileRefreshingEnabled(true);
        pageContainer.getContentLayout().setOnRefreshListener(this);

        // Keeps up to two pages on each side of the current one alive, so those fragments stay
        // attached.
        pageContainer.getContentLayout().getRefreshableView().setOffscreenPageLimit(2);
        mAdapter = new WallpaperPictorialsPagerAdapter(getSupportFragmentManager());
        pageContainer.getContentLayout().getRefreshableView().setAdapter(mAdapter);
        // The activity registers itself as a pull listener so it can record the scale for
        // fragments.
        pageContainer.addOnPullListener(this);

        Date now = new Date();

        // Today's request. On success it adds today and then chains the load of the previous day.
        ObjectRequest<Pictorial> request = PictorialsClient.getPictorialRequest(now, new Response.Listener<Pictorial>() {

            @Override
            public void onResponse(Pictorial response) {
                if (response != null) {
                    mAdapter.addPictorial(response);
                    mAdapter.notifyDataSetChanged();
                    application.addArticles(response.getArticles());
                    getPreviousDayContent(false);
                }
                postHideSplash(10L);
                loading.setVisibility(View.GONE);
            }
        }, new ObjectRequest.RequestErrorListener<Pictorial>() {

            @Override
            public void onRequestError(VolleyError error, boolean cache_delivered) {
                // The previous day is still requested when today's request fails, so earlier
                // content can load.
                getPreviousDayContent(false);
                if (error instanceof NetworkError)
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                postHideSplash(10L);
                loading.setVisibility(View.GONE);
            }
        });

        boolean cacheUsed = false;

        // A cached GET answer for today is shown at once, and the network request is not sent. If
        // parsing yields null, cacheUsed stays false and the request goes out as usual.
        if (request != null && request.getMethod() == Request.Method.GET
                && PictorialsClient.getCache().get(request.getCacheKey()) != null) {
            Cache.Entry cache = PictorialsClient.getCache().get(request.getCacheKey());
            try {
                LogUtils.i(TAG, "onErrorResponse, try to use cache");
                // UTF-8 is always supported in Java, so the catch below is not expected to run.
                String data = new String(cache.data, "UTF-8");
                Pictorial p = GsonHelper.jsonToType(data, request.getEntityClass());
                if (p != null) {
                    mAdapter.addPictorial(p);
                    mAdapter.notifyDataSetChanged();
                    application.addArticles(p.getArticles());
                    getPreviousDayContent(false);
                    cacheUsed = true;
                }
                postHideSplash(2000L);
                loading.setVisibility(View.GONE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!cacheUsed) {
            PictorialsClient.addToRequestQueue(request, now.toString());
        }
        // postHideSplash acts only on its first call, so any later call, here or in a callback,
        // leaves the delay that was set first.
        postHideSplash(2000L);
    }

    /**
     * Fades out the splash and channel images after delay ms. Every call after the first does
     * nothing, because splashShowing is already false.
     */
    void postHideSplash(long delay) {
        // Hide splash
        if (splashShowing) {
            splashShowing = false;
            splash.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Animation ani = AnimationUtils
                            .loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            splash.setVisibility(View.GONE);
                            // Drops the bitmap reference once the splash is hidden, so its memory
                            // can be reclaimed.
                            splash.setImageBitmap(null);
                        }
                    });

                    Animation ani2 = AnimationUtils
                            .loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                    ani2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            splashChannel.setVisibility(View.GONE);
                        }
                    });
                    splash.startAnimation(ani);
                    splashChannel.startAnimation(ani2);
                }
            }, delay);
        }
    }

    /**
     * Requests the day before mLastTime and appends it when it arrives. scrollTo moves the pager
     * to the new page. Example: with mLastTime on day 10, mTempTime becomes day 9; a non-null
     * answer is added, and mLastTime becomes day 9.
     */
    private void getPreviousDayContent(final boolean scrollTo) {
        if (!mRefreshing) {
            mTempTime.setTimeInMillis(mLastTime.getTimeInMillis());
            mTempTime.add(Calendar.DATE, -1);
            final Date date = mTempTime.getTime();
            // Set before sending, so pulls or page changes during the request do not start another
            // one.
            mRefreshing = true;
            PictorialsClient.getPictorials(date, new Response.Listener<Pictorial>() {

                @Override
                public void onResponse(Pictorial response) {
                    // A jump to a picked day has started another request since: this answer is
                    // left out, so it cannot move mLastTime past the jump.
                    if (date.getTime() != mTempTime.getTimeInMillis())
                        return;
                    if (response != null) {
                        // The count before adding is used as the index of the new page when
                        // scrolling to it.
                        int currentPosition = mAdapter.getCount();
                        mAdapter.addPictorial(response);
                        mAdapter.notifyDataSetChanged();
                        application.addArticles(response.getArticles());
                        if (scrollTo)
                            pageContainer.getContentLayout().getRefreshableView()
                                    .setCurrentItem(currentPosition);
                        // Only a non-null answer moves the oldest day back; an error leaves
                        // mLastTime unchanged, so the same day is requested again next time.
                        mLastTime.setTimeInMillis(mTempTime.getTimeInMillis());
                    } else {
                        // A null answer is taken as having no earlier content, so pull-up is
                        // turned off and only pull-down remains.
                        pageContainer.getContentLayout().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    pageContainer.getContentLayout().onRefreshComplete();
                    mRefreshing = false;
                }
            }, new ObjectRequest.RequestErrorListener<Pictorial>() {

                @Override
                public void onRequestError(VolleyError error, boolean cache_delivered) {
                    // A superseded request leaves mRefreshing alone; onResult has already cleared
                    // it for the newer request.
                    if (date.getTime() != mTempTime.getTimeInMillis())
                        return;
                    pageContainer.getContentLayout().onRefreshComplete();
                    mRefreshing = false;
                }
            }, date.toString());
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
        LogUtils.i(TAG, "onPullUpToRefresh");
        getPreviousDayContent(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
        LogUtils.i(TAG, "onPullDownToRefresh");
        // Pull-down loads nothing; the refresh indicator is simply closed after 2 seconds.
        pageContainer.getContentLayout().postDelayed(new Runnable() {

            @Override
            public void run() {
                pageContainer.getContentLayout().onRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling settles on a wallpaper page, reset every wallpaper fragment
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            Parcelable item = mAdapter.getItemContent(pageContainer.getContentLayout()
                    .getRefreshableView().getCurrentItem());
            if (!(item instanceof Pictorial)) {
                List<Fragment> pages = getSupportFragmentManager().getFragments();
                for (int i = 0; i < pages.size(); i++) {
                    Fragment f = pages.get(i);
                    if (f instanceof WallpaperFragment) {
                        ((WallpaperFragment) f).reset();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * When a pictorial page is selected and no pictorial lies to its right, the previous day is
     * loaded ahead of time. Example: with pages P, W, W and P selected at index 0, indexes 2 and 1
     * hold no pictorial, so loading starts.
     */
    @Override
    public void onPageSelected(int position) {
        Parcelable item = mAdapter.getItemContent(position);
        if (item instanceof Pictorial) {
            boolean isLastPictorial = true;
            for (int i = mAdapter.getCount() - 1; i > position; i--) {
                Parcelable tmp = mAdapter.getItemContent(i);
                if (tmp instanceof Pictorial) {
                    isLastPictorial = false;
                    break;
                }
            }
            if (isLastPictorial)
                getPreviousDayContent(false);
        } else {
            // The first time a non-pictorial page is selected, the guide is hidden and the pref is
            // saved, so the guide does not show again.
            if (!guideShowed) {
                pref.edit().guideShowed().put(true).apply();
                guideShowed = true;
                guide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the view into a bitmap of its size. RGB_565 has no alpha and uses 2 bytes per pixel.
     */
    private static Bitmap getScreenshot(View v) {
        long start = System.currentTimeMillis();
        LogUtils.i(TAG, "start: " + start);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        long end = System.currentTimeMillis() - start;
        LogUtils.i(TAG, "end: " + end);
        return b;
    }

    public void settingsClicked() {
        blurBackground(new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.intent(MainActivity.this).startForResult(REQUEST_CODE_SETTINGS);
            }
        });
    }

    public void wallpapersClicked() {
        blurBackground(new Runnable() {

            @Override
            public void run() {
                WallpaperCollectionActivity_.intent(MainActivity.this).start();
            }
        });
        MobclickAgent.onEvent(this, "click_wallpaper_collection");
    }

    public void pictorialsClicked() {
        blurBackground(new Runnable() {

            @Override
            public void run() {
                PictorialCollectionActivity_.intent(MainActivity.this).start();
            }
        });
        MobclickAgent.onEvent(this, "click_pictorial_collection");
    }

    public void favoritesClicked() {
        blurBackground(new Runnable() {

            @Override
            public void run() {
                if (application.getMe() == null)
                    LoginActivity_.intent(MainActivity.this).start();
                else
                    FavoritesActivity_.intent(MainActivity.this).start();
            }
        });
        MobclickAgent.onEvent(this, "click_favorites");
    }

    /**
     * Reuses the application's blurred background when it was made from the current page.
     * Otherwise it screenshots the page, blurs it with radius 100 on a worker thread, stores
     * bitmap and position, then runs r on the UI thread. If blurring throws, r still runs, with
     * the background as it was; if it returns null, r never runs.
     */
    public void blurBackground(final Runnable r) {
        final int currentPosition = pageContainer.getContentLayout().getRefreshableView()
                .getCurrentItem();
        // The stored blur is reused only when it was made from this same page index.
        if (currentPosition == application.getBackgroundPosition()
                && application.getBackground() != null) {
            runOnUiThread(r);
        } else {
            final Bitmap b = getScreenshot(pageContainer.getContentLayout());
            // Blurring with radius 100 runs on a worker thread so the UI thread stays free; r is
            // then posted back to the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        StackBlurManager m = new StackBlurManager(b);
                        Bitmap newImg = m.processNatively(100);
                        LogUtils.i(TAG, "blur end: " + (System.currentTimeMillis() - start));
                        application.setBackgroundPosition(currentPosition);
                        application.setBackground(newImg);
                        if (newImg != null)
                            runOnUiThread(r);
                    } catch (OutOfMemoryError e) {
                        // After the blur runs out of memory, the call asks for a collection; r
                        // still runs with the old background.
                        System.gc();
                        runOnUiThread(r);
                    } catch (Exception e) {
                        runOnUiThread(r);
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        try {
            if (fragment instanceof OnPullListener)
                pageContainer.addOnPullListener((OnPullListener) fragment);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        if (fragment instanceof OnPullListener)
            pageContainer.removeOnPullListener((OnPullListener) fragment);
    }

    @Override
    public float getCurrentScale() {
        return mCurrentScale;
    }

    @Override
    public void onPull(float scale) {
        mCurrentScale = scale;
    }

    /**
     * Starts at -1, so the first back press is never within 2000 ms of a previous one.
     */
    long lastPressTime = -1L;

    @Override
    public void onBackPressed() {
        // Back first closes what the container is showing. Otherwise two presses within 2000 ms
        // end the app. Example: presses at 5000 and 6500 ms differ by 1500, which is under 2000,
        // so finish and System.exit run.
        if (pageContainer.isDisplaying()) {
            pageContainer.setState(PagerContainer.State.NONE);
        } else {
            long current = System.currentTimeMillis();
            if (current - lastPressTime < 2000) {
                finish();
                System.exit(0);
            } else {
                lastPressTime = current;
                Toast.makeText(this, R.string.press_to_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A blurred background is made first only when none is stored yet; otherwise the detail opens
     * at once. The tap-guide flag is saved either way.
     */
    @Override
    public void onPictorialClicked(final Article a) {
        if (application.getBackground() == null)
            blurBackground(new Runnable() {

                @Override
                public void run() {
                    goToPictorial(a);
                }
            });
        else
            goToPictorial(a);
        pref.edit().pictorialTapGuideShowed().put(true).apply();
    }

    /**
     * Rebuilds the application's article list from the pager's Article pages in pager order, so
     * the detail screen can page through them. It then opens the detail screen at a's index, which
     * is -1 if a is not in the list.
     */
    void goToPictorial(Article a) {
        application.clearArticles();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Parcelable item = mAdapter.getItemContent(i);
            if (item instanceof Article) {
                Article article = (Article) item;
                application.getArticles().add(article);
                application.getArticle2Pictorials().putAll(mAdapter.getMaps());
            }
        }
        PictorialDetailActivity_.intent(this)
                .currentPosition(application.getArticles().indexOf(a))
                .startForResult(Constants.REQUEST_CODE_PICTORIAL_DETAIL);
        MobclickAgent.onEvent(this, "click_pictorial_detail");
    }

    @OnActivityResult(Constants.REQUEST_CODE_PICTORIAL_DETAIL)
    void onPictorialResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mAdapter.notifyDataSetChanged();
            if (data != null && data.hasExtra("article")) {
                Article a = data.getParcelableExtra("article");
                int position = mAdapter.getContent().indexOf(a);
                pageContainer.getContentLayout().getRefreshableView().setCurrentItem(position, false);
            }
        }
    }

    @OnActivityResult(REQUEST_CODE_SETTINGS)
    void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives 0.
            long a = data.getLongExtra("time", 0L);

            Calendar target = Calendar.getInstance();
            target.setTimeInMillis(a);
            Date d = target.getTime();

            Date lastDate = mLastTime.getTime();
            // Target older than the oldest loaded day: mLastTime becomes the day after the target,
            // so getPreviousDayContent loads the target itself and scrolls there. A previous-day
            // request still in flight is superseded: its answer is left out.
            if (!DateUtils.sameDay(lastDate, d) && d.before(lastDate)) {
                // Moves mTempTime back one day, so a previous-day request still in flight no
                // longer matches and its callbacks return early.
                mTempTime.add(Calendar.DATE, -1);
                mLastTime.setTimeInMillis(target.getTimeInMillis());
                mLastTime.add(Calendar.DATE, 1);
                // Cleared so that getPreviousDayContent does not skip the target request because
                // an older request is still pending.
                mRefreshing = false;
                getPreviousDayContent(true);
            } else
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    Parcelable item = mAdapter.getItemContent(i);
                    if (item instanceof Pictorial) {
                        Pictorial p = (Pictorial) item;
                        try {
                            Date tmp = GsonHelper.sDateFormat.parse(p.getPublishDate());
                            if (DateUtils.sameDay(d, tmp)) {
                                pageContainer.getContentLayout().getRefreshableView()
                                        .setCurrentItem(i, false);
                                return;
                            } else if (i == 0 && d.after(tmp)) {
                                PictorialsClient.getPictorials(d,
                                        new Response.Listener<Pictorial>() {

                                            @Override
                                            public void onResponse(Pictorial response) {
                                                if (response != null) {
                                                    int currentPosition = mAdapter.getCount();
                                                    mAdapter.addPictorial(response);
                                                    mAdapter.notifyDataSetChanged();
                                                    application.addArticles(response.getArticles());
                                                    pageContainer.getContentLayout()
                                                            .getRefreshableView()
                                                            .setCurrentItem(currentPosition);
                                                }
                                                // mRefreshing guards previous-day requests
                                                // only; this one neither set nor clears it.
                                                pageContainer.getContentLayout()
                                                        .onRefreshComplete();
                                            }
                                        }, new ObjectRequest.RequestErrorListener<Pictorial>() {

                                            @Override
                                            public void onRequestError(VolleyError error,
                                                                       boolean cache_delivered) {
                                                pageContainer.getContentLayout().onRefreshComplete();
                                            }
                                        }, d.toString());
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        }
    }

    /**
     * The four overflow callbacks forward to the click handlers above.
     */
    @Override
    public void onOverflowWallpaperClicked() {
        wallpapersClicked();
    }

    @Override
    public void onOverflowPictorialsClicked() {
        pictorialsClicked();
    }

    @Override
    public void onOverflowFavoritesClicked() {
        favoritesClicked();
    }

    @Override
    public void onOverflowSettingsClicked() {
        settingsClicked();
    }
}
