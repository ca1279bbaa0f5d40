/*
 * Builds one flat page list in which each added Pictorial is followed by its articles. Pictorial
 * pages show a WallpaperFragment_, and article pages show a PictorialDetailFragment_. mMaps
 * records, for each article, the pictorial it came from, so an article page can carry that
 * pictorial's title. Pages are added only through addPictorial. getContent and getMaps return the
 * live list and map.
 */
package com.bradalor.pictorials.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradalor.pictorials.fragment.PictorialDetailFragment_;
import com.bradalor.pictorials.fragment.Refreshable;
import com.bradalor.pictorials.fragment.WallpaperFragment_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Pictorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperPictorialsPagerAdapter extends FragmentStatePagerAdapter {

    List<Parcelable> mContent;
    Map<Article, Pictorial> mMaps;

    public WallpaperPictorialsPagerAdapter(FragmentManager fm) {
        super(fm);
        mContent = new ArrayList<Parcelable>();
        mMaps = new HashMap<Article, Pictorial>();
    }

    /**
     * Example: adding P with articles a1 and a2 gives pages [P, a1, a2]; then adding Q with no
     * articles gives [P, a1, a2, Q]. A null pictorial is ignored.
     */
    public void addPictorial(Pictorial p) {
        if (p != null) {
            mContent.add(p);
            if (p.getArticles() != null) {
                mContent.addAll(p.getArticles());
                for (Article a : p.getArticles()) {
                    // Keyed by Article equality, so an article added again under another pictorial
                    // maps to the later one.
                    mMaps.put(a, p);
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Parcelable item = mContent.get(position);
        Fragment fragment = null;
        Bundle args = new Bundle();
        if (item instanceof Pictorial) {
            fragment = new WallpaperFragment_();
            Pictorial p = (Pictorial) item;
            // The copy carries only title, id, publish date, destination and wallpaper URL, so the
            // articles are not put into the fragment's arguments.
            Pictorial newItem = new Pictorial();
            newItem.setTitle(p.getTitle());
            newItem.setId(p.getId());
            newItem.setPublishDate(p.getPublishDate());
            newItem.setDestination(p.getDestination());
            newItem.setWallpaperUrl(p.getWallpaperUrl());
            args.putParcelable("pictorial", newItem);
        } else if (item instanceof Article) {
            fragment = new PictorialDetailFragment_();
            args.putParcelable("article", item);
            // Every article entered through addPictorial, which put it in mMaps, so this lookup
            // finds its pictorial.
            args.putString("title", mMaps.get(item).getTitle());
        }
        // Items are only Pictorials or Articles, so fragment is set by one of the two branches.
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
        // gone gets POSITION_NONE and is removed.
        Refreshable<?> fragment = (Refreshable<?>) item;
        Object o = fragment.getObject();
        int position = mContent.indexOf(o);
        return position >= 0 ? position : POSITION_NONE;
    }

    public List<Parcelable> getContent() {
        return mContent;
    }

    public Parcelable getItemContent(int position) {
        // Out-of-range positions give null instead of throwing.
        return mContent != null && position >= 0 && position < mContent.size() ? mContent
                .get(position) : null;
    }

    public Map<Article, Pictorial> getMaps() {
        return mMaps;
    }
}
