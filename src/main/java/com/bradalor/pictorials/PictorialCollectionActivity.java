/*
 * Shows a list of pictorial collections over the blurred background that the application stores.
 * The list and its empty view stay hidden while loading is visible. When the collections arrive,
 * or when the request fails, an adapter is set, loading is hidden and the list is shown. A network
 * error also shows a toast. The action bar offers up navigation, with a different back icon on
 * devices where ActivityUtils reports a smart bar.
 */
package com.bradalor.pictorials;

import android.app.ActionBar;
import android.app.ListActivity;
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
import com.bradalor.pictorials.model.PictorialCollection;
import com.bradalor.pictorials.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_pictorial_collection)
public class PictorialCollectionActivity extends ListActivity {
	@App
	PictorialsApplication application;

	@ViewById(R.id.pictorial_collection_bg)
	ImageView rootView;

	@ViewById(R.id.loading_layout)
	View loading;

	PictorialCollectionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Uses the blurred screenshot stored when the main screen opened this one; it may be null.
		rootView.setImageBitmap(application.getBackground());
		// Both views stay hidden until the request finishes, so only the loading layout is
		// visible.
		getListView().setVisibility(View.GONE);
		getListView().getEmptyView().setVisibility(View.GONE);
		PictorialsClient.getArticles(new ObjectArrayRequest.ObjectArrayListener<PictorialCollection>() {

		@Override
		public void onResponse(List<PictorialCollection> response) {
			mAdapter = new PictorialCollectionAdapter(PictorialCollectionActivity.this, response);
			getListView().setAdapter(mAdapter);
			loading.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	}, new ObjectArrayRequest.RequestErrorListener<PictorialCollection>() {

		@Override
		public void onRequestError(VolleyError error, boolean cache_delivered) {
			// When cache_delivered is set, the adapter built in an earlier onResponse is kept;
			// otherwise a new adapter gets a null list.
			if (!cache_delivered)
				mAdapter = new PictorialCollectionAdapter(PictorialCollectionActivity.this, null);
			getListView().setAdapter(mAdapter);
			loading.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			if (error instanceof NetworkError)
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}, "get-pictorial-collections");
	}

	/**
	 * The back view and the hardware back key both close the screen through the default behaviour.
	 */
	@Override
	@Click(R.id.back)
	public void onBackPressed() {
		super.onBackPressed();
	}
}
