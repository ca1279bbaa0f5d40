/*
 * Shows the favorite pictorial collections fetched by PictorialsClient.getFavorites in a list
 * drawn over the application's background bitmap. After views are injected, init hides the list,
 * starts the request, flags every returned article as a favorite and then swaps the loading view
 * for the list. When a result for REQUEST_CODE_PICTORIAL_DETAIL arrives with RESULT_OK, onResult
 * reads the application's article list and drops articles no longer marked favorite, so the list
 * follows changes made on the detail screen.
 */
package com.bradalor.pictorials;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.adapter.PictorialCollectionAdapter;
import com.bradalor.pictorials.api.ObjectArrayRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.PictorialCollection;
import com.bradalor.pictorials.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_pictorial_favorite) 
public class FavoritesActivity extends ListActivity {

    @App PictorialsApplication application;

    @ViewById(R.id.pictorial_collection_bg) ImageView rootView;
    @ViewById(R.id.loading_layout) View loading;

    /**
     * Created only when the favorites request finishes, whether it succeeds or fails; null until
     * then.
     */
    PictorialCollectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar may be absent, hence the null check; on devices with a smart bar the back
        // arrow is replaced by the back_meizu drawable.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            if (ActivityUtils.hasSmartBar()) {
                ActivityUtils.setBackIcon(ab, getResources().getDrawable(R.drawable.back_meizu));
            }
        }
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

    @AfterViews
    void init() {
        // Runs after view injection, so rootView and loading are already bound here.
        rootView.setImageBitmap(application.getBackground());

        // The list and its empty view stay hidden until the request completes, leaving only the
        // loading view; getEmptyView() is dereferenced directly, so the layout must supply an
        // empty view.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);

        PictorialsClient.getFavorites(new ObjectArrayRequest.ObjectArrayListener<PictorialCollection>(){
            @Override
            public void onResponse(List<PictorialCollection> response) {
                // Every article in a favorites response is flagged as a favorite locally so rows
                // show that state and onResult can later spot articles whose flag was cleared; a
                // collection with a null article list is skipped.
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        PictorialCollection pc = response.get(i);
                        if (pc.getArticles() != null) {
                            for(Article article : pc.getArticles()) {
                                article.setCurrentUserFavorite(true);
                            }
                        }
                    }
                }
                // A null response is passed to the adapter unchanged, the same as the error path
                // does.
                mAdapter = new PictorialCollectionAdapter(FavoritesActivity.this, response);
                getListView().setAdapter(mAdapter);
                loading.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);
            }
        }, new ObjectArrayRequest.RequestErrorListener<PictorialCollection>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {

                // On any error the list is shown with a null data set instead of staying on the
                // loading view; only a NetworkError also produces a toast.
                mAdapter = new PictorialCollectionAdapter(FavoritesActivity.this, null);
                getListView().setAdapter(mAdapter);
                loading.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);

                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, "get-pictorial-collections");
    }

    /**
     * Also bound to the layout's back_btn, so that button behaves exactly like the system back
     * key.
     */
    @Override
    @Click(R.id.back_btn)
	public void onBackPressed() {
        super.onBackPressed();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnActivityResult(Constants.REQUEST_CODE_PICTORIAL_DETAIL)
    void onResult(int resultCode, Intent data) {
        // Walks the application's shared article list, not the adapter's own data, removing each
        // article whose favorite flag is now false; a single notifyDataSetChanged after the loop
        // refreshes the list once.
        if (resultCode == RESULT_OK) {
            List<Article> articles = application.getArticles();
            for (Article article : articles) {
                if (!article.isCurrentUserFavorite()) {
                    mAdapter.removeArticle(article);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
