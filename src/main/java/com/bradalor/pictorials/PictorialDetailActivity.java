/*
 * Shows the article list held by the application as a swipeable pager of detail fragments, opening
 * at the page given in the "current_position" extra. Fragments report favorite changes back here,
 * and those changes are copied into the list and then broadcast to other screens. On close, the
 * activity returns the article on the current page as its result.
 */
package com.bradalor.pictorials;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Window;

import com.bradalor.pictorials.adapter.PictorialDetailPagerAdapter;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.fragment.PictorialDetailFragment;
import com.bradalor.pictorials.model.Article;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_pictorial_detail)
public class PictorialDetailActivity extends BaseBackActivity implements PictorialDetailFragment.OnFavoriteChangedListener {

	@Extra("current_position")
	int currentPosition;
	@ViewById(R.id.pictorial_viewpager)
	ViewPager viewpager;
	int mActionBarHeight;
	TypedValue mTypedValue = new TypedValue();
	PictorialDetailPagerAdapter mAdapter;
	List<Article> articles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void init() {
		articles = PictorialsApplication_.getInstance().getArticles();
		mAdapter = new PictorialDetailPagerAdapter(getSupportFragmentManager(), articles);
		// Keeps one page on each side of the visible one alive, so adjacent detail fragments are
		// ready when the user swipes.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(currentPosition);

		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				MobclickAgent.onEvent(PictorialDetailActivity.this, "swipe_pictorial_detail");
			}
		});
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Uses the page the user ended on, so the caller gets the last viewed article rather than
		// the one it opened with.
		intent.putExtra("article", mAdapter.getItemContent(viewpager.getCurrentItem()));
		setResult(RESULT_OK, intent);
		super.finish();
	};
	
	public int getActionBarHeight() {
		// Zero means the height has not been resolved yet. The first call reads the theme's action
		// bar size and caches it in pixels; for example, 56dp at a density of 2 gives 112.
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
		return mActionBarHeight;
	}
	
	@Override
	public void onFavoriteChanged(Article a) {
		for (Article article : articles) {
			// Matching uses equals. Each matching entry takes the favorite count, the update flag
			// and the current user's favorite state from the changed article.
			if (article.equals(a)) {
				article.setFavoritesCount(a.getFavoritesCount());
				article.setNeedUpdateFavoriteInfo(a.isNeedUpdateFavoriteInfo());
				article.setCurrentUserFavorite(a.isCurrentUserFavorite());
			}
		}
		
		//broadcast
		Intent intent = new Intent(Constants.BROADCAST_FAVORITE);
		intent.putExtra("article", a);
		sendBroadcast(intent);
	}
	
}
