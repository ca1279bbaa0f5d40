/*
 * Fills each cell of the horizontal article list from an inflated layout_pictorial_list_item. It
 * caches the cover and title views in a ViewHolder tag, so recycled cells skip the lookups. The
 * cover loads through ImageLoaderUtils every time a cell is bound, so a reused cell switches to
 * its new article's image.
 */
package com.bradalor.pictorials.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.utils.ImageLoaderUtils;

import java.util.List;

/**
 * One cell per article in a collection's horizontal list: the article's cover with its title
 * below.
 */
public class PictorialListAdapter extends AbstractListAdapter<Article> {

    public PictorialListAdapter(Context context, List<Article> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell always carries the holder set below, because every cell made here gets
        // one.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_pictorial_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.pictorial_list_item_cover);
            holder.title = (TextView) convertView.findViewById(R.id.pictorial_list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article a = getItem(position);
        holder.title.setText(a.getTitle());
        // A thumbnail within 400x400, the size the article's photo grid asks for.
        ImageLoaderUtils.displayPic(a.getImageUrl() + "?imageView2/2/w/400/h/400/format/jpg",
                holder.cover, true, true, null);
        return convertView;
    }

    /**
     * Holds the two views of one cell and is stored as that cell's tag.
     */
    static class ViewHolder {
        ImageView cover;
        TextView title;
    }
}
