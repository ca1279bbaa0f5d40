/*
 * Pages through image URLs, one SingleImageFragment_ per page, passing each page's URL and the
 * only-download flag as arguments. The URLs are copied into the adapter's own list when it is
 * built, and getItemPosition finds a fragment's page again from the object it reports through
 * Refreshable.
 */
package com.bradalor.pictorials.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradalor.pictorials.fragment.Refreshable;
import com.bradalor.pictorials.fragment.SingleImageFragment_;

import java.util.ArrayList;
import java.util.Collection;

public class ImageAdapter extends FragmentStatePagerAdapter {

    ArrayList<String> mContent;
    boolean mOnlyDownload;

    public ImageAdapter(FragmentManager fm, Collection<String> urls, boolean onlyDownload) {
        super(fm);
        mContent = new ArrayList<String>();
        // Copied, so later changes to the caller's collection do not change the pages.
        mContent.addAll(urls);
        mOnlyDownload = onlyDownload;
    }

    @Override
    public Fragment getItem(int position) {
        String item = mContent.get(position);
        Fragment fragment = new SingleImageFragment_();
        Bundle args = new Bundle();
        args.putString("url", item);
        args.putBoolean("only_download", mOnlyDownload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public int getItemPosition(Object item) {
        // Every page fragment must implement Refreshable for this cast. A fragment whose object is
        // no longer listed gets POSITION_NONE, and the pager removes it.
        Refreshable<?> fragment = (Refreshable<?>) item;
        Object o = fragment.getObject();
        int position = mContent.indexOf(o);
        return position >= 0 ? position : POSITION_NONE;
    }

    public String getItemContent(int position) {
        // Out-of-range positions give null instead of throwing.
        return mContent != null && position >= 0 && position < mContent.size() ? mContent
                .get(position) : null;
    }
}
