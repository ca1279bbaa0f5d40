/*
 * Builds each photo row as a progress image view, reusing a recycled one when the list hands it
 * back. It sizes the row to the list's width and the photo's aspect ratio, then starts loading the
 * photo at the screen width. The height is worked out again for every row, so a recycled view
 * always gets the size of its new photo.
 */
package com.bradalor.pictorials.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Photo;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.view.ProgressableImageView;
import com.bradalor.pictorials.view.ProgressableImageView_;

import java.util.List;

/**
 * One row per photo of an article. Each row spans the list's width and is as tall as the photo's
 * aspect ratio makes it.
 */
public class PictorialDetailAdapter extends BaseAdapter {
    Context mContext;
    ListView mListView;
    List<Photo> mContent;

    public PictorialDetailAdapter(Context context, ListView listView, List<Photo> content) {
        mContext = context;
        mListView = listView;
        mContent = content;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getItem is only asked for positions below this count.
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public Photo getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a ProgressableImageView is reused. Any other recycled view is dropped and a new one
        // is built.
        ProgressableImageView row = convertView instanceof ProgressableImageView
                ? (ProgressableImageView) convertView : ProgressableImageView_.build(mContext);
        Photo p = getItem(position);
        // Before the list is laid out its width is 0, so the screen width stands in. A zero size
        // from the server counts as 1, as in the detail fragment's notes.
        int width = mListView.getWidth() > 0 ? mListView.getWidth()
                : PictorialsApplication_.getInstance().getScreenWidth();
        int imageWidth = p.getImageWidth() == 0 ? 1 : p.getImageWidth();
        int imageHeight = p.getImageHeight() == 0 ? 1 : p.getImageHeight();
        // For example, a 1600x1200 photo in a 1080-pixel list gets a row 1200/1600*1080 = 810
        // pixels tall. The float division keeps 0.75 instead of truncating it to 0.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ((float) imageHeight / imageWidth * width)));
        // The same screen-width URL the fragment blurs for its action bar. Not kept in memory:
        // the fragment recycles the rows' bitmaps when its view goes.
        String url = p.getImageUrl() + String.format("?imageView2/3/w/%d/q/80/format/jpg",
                PictorialsApplication_.getInstance().getScreenWidth());
        ImageLoaderUtils.displayPic(url, row, false, true, Bitmap.Config.RGB_565, null);
        return row;
    }
}
