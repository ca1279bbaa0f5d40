/*
 * Pages through a copied list of articles, one PictorialDetailFragment_ per page, each told to
 * show its back button and hide its overflow. getItemPosition finds a fragment's page from the
 * object it reports through Refreshable, so a fragment whose article is no longer listed gets
 * POSITION_NONE and is dropped.
 */
package com.bradalor.pictorials.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradalor.pictorials.fragment.PictorialDetailFragment_;
import com.bradalor.pictorials.fragment.Refreshable;
import com.bradalor.pictorials.model.Article;

import java.util.ArrayList;
import java.util.List;

public class PictorialDetailPagerAdapter extends FragmentStatePagerAdapter {

    List<Article> mContent;

    public PictorialDetailPagerAdapter(FragmentManager fm, List<Article> articles) {
        super(fm);
        mContent = new ArrayList<Article>();
        // Copied, so later changes to the caller's list do not change the pages.
        mContent.addAll(articles);
    }

    @Override
    public Fragment getItem(int position) {
        Article item = mContent.get(position);
        Bundle args = new Bundle();
        Fragment fragment = new PictorialDetailFragment_();
        // The article is passed as a Parcelable argument under the key "article".
        args.putParcelable("article", item);
        args.putBoolean("show_back", true);
        args.putBoolean("show_overflow", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public int getItemPosition(Object item) {
        // Every page fragment must implement Refreshable for this cast.
        Refreshable<?> fragment = (Refreshable<?>) item;
        Object o = fragment.getObject();
        int position = mContent.indexOf(o);
        return position >= 0 ? position : POSITION_NONE;
    }

    public Parcelable getItemContent(int position) {
        // Out-of-range positions give null instead of throwing.
        return mContent != null && position >= 0 && position < mContent.size() ? mContent
                .get(position) : null;
    }
}
