/*
 * Shows a two-column grid of wallpapers loaded page by page and opens a full-screen pager when one
 * is tapped. init wires the views, the adapter (footer disabled) and the listeners, then asks for
 * the first page. getWallpapers lets only one request run at a time through mRefreshing, appends
 * each result, and advances mNextPage only when a page of at least ten arrives. The scroll
 * listener calls getWallpapers again at the end of the grid. Both the success and error callbacks
 * hide the loading layout and clear mRefreshing, so the next request can start.
 */
package com.bradalor.pictorials;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.adapter.WallpaperGridAdapter;
import com.bradalor.pictorials.api.ObjectArrayRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Pictorial;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the subclass that inflates this layout and injects the annotated
 * views and the application before init runs.
 */
@EActivity(R.layout.act_wallpaper_collection)
public class WallpaperCollectionActivity extends BaseBackActivity {

    @ViewById(R.id.wallpaper_grid)
    GridView gridView;

    @ViewById(R.id.wallpaper_collection_bg)
    ImageView background;

    @App
    PictorialsApplication application;

    @ViewById(R.id.loading_layout)
    View loading;

    @ViewById(android.R.id.empty)
    View empty;

    WallpaperGridAdapter mAdapter;
    /**
     * Page number the next request asks for. It advances only after a full page, so (mNextPage -
     * 1) * 10 is the item count when every page was full: after two full pages it is 3 and the
     * adapter holds 20.
     */
    int mNextPage = 1;
    /**
     * True while a request is in flight; getWallpapers does nothing while it is set.
     */
    boolean mRefreshing = false;

    @AfterViews
    void init() {
        background.setImageBitmap(application.getBackground());
        // Starts with no content and two columns. With the footer off, getCount is just the item
        // count, so grid positions equal content indices.
        mAdapter = new WallpaperGridAdapter(this, null, 2);
        mAdapter.setFooterViewEnable(false);
        gridView.setAdapter(mAdapter);
        gridView.setEmptyView(empty);
        // Grid and empty view stay hidden until the first response or error, so only the loading
        // layout shows at first.
        gridView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position >= 0 && position < mAdapter.getCount()) {
                    ArrayList<String> urls = new ArrayList<String>();
                    List<Pictorial> contents = mAdapter.getContents();
                    // Filled with the screen width and height, so every full-screen URL carries
                    // the same size parameters.
                    String postfix = String
                            .format("?imageMogr2/strip/thumbnail/!%dx%dr/gravity/center/crop/%dx%d/quality/85/format/jpg",
                                    PictorialsApplication_.getInstance()
                                            .getScreenWidth(),
                                    PictorialsApplication_.getInstance()
                                            .getScreenHeight(),
                                    PictorialsApplication_.getInstance()
                                            .getScreenWidth(),
                                    PictorialsApplication_.getInstance()
                                            .getScreenHeight());
                    // Every loaded wallpaper is passed, so the pager can swipe through the whole
                    // list and uses position as its starting page.
                    for (int i = 0; i < contents.size(); i++) {
                        Pictorial item = contents.get(i);
                        urls.add(item.getWallpaperUrl() + postfix);
                    }
                    SingleImageActivity_.intent(WallpaperCollectionActivity.this)
                            .urls(urls).currentPosition(position).start();
                    // Must follow start() to replace that activity's opening animation with a
                    // fade.
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The end of the grid asks for the next page, but only while every loaded page
                // was full, so a last short page is not requested again.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mAdapter.getCount() == (mNextPage - 1) * 10) {
                    // With one full page loaded, mNextPage is 2 and the count is 10, so the end of
                    // the grid asks for page 2. If that page returns 7, mNextPage stays 2 and 17
                    // no longer equals 10, so no further request is made.
                    getWallpapers();
                }
            }
        });
        getWallpapers();
    }

    public void getWallpapers() {
        if (!mRefreshing) {
            mRefreshing = true;
            // Volley delivers both callbacks on the main thread, so they can touch the views
            // directly.
            PictorialsClient.getPictorialCollection(mNextPage,
                    new ObjectArrayRequest.ObjectArrayListener<Pictorial>() {

                        @Override
                        public void onResponse(List<Pictorial> response) {
                            // A null response changes no views but still clears mRefreshing below.
                            if (response != null) {
                                mAdapter.addAll(response);
                                // A short page leaves mNextPage unchanged, which is what stops the
                                // scroll listener from asking again.
                                if (response.size() >= 10) {
                                    mNextPage++;
                                }
                                mAdapter.notifyDataSetChanged();
                                gridView.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                            mRefreshing = false;
                        }
                    }, new ObjectArrayRequest.RequestErrorListener<Pictorial>() {

                        @Override
                        public void onRequestError(VolleyError e,
                                                   boolean isRefreshCache) {
                            // Showing the grid on error lets its empty view appear if nothing has
                            // loaded yet.
                            gridView.setVisibility(View.VISIBLE);
                            // Only a data change makes the AdapterView update its empty view.
                            mAdapter.notifyDataSetChanged();
                            loading.setVisibility(View.GONE);
                            // Only network failures show a toast; other errors just end the
                            // loading state.
                            if (e instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.network_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                            mRefreshing = false;
                        }
                    }, "get-wallpapers");
        }
    }

    /**
     * The on-screen back button is bound to the same path as the system back key.
     */
    @Override
    @Click(R.id.back)
    public void onBackPressed() {
        super.onBackPressed();
    }

}
