/*
 * Draws the wallpaper cells of the grid. The parent's getView handles footer and placeholder
 * positions; any position it returns null for is a normal item and is drawn here with a cover
 * image and the publish date split into day and month. Views are reused through a ViewHolder tag,
 * and the cover's own tag holds the URL last loaded into it.
 */
package com.bradalor.pictorials.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.view.RatioImageView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WallpaperGridAdapter extends GridFooterAdapter<Pictorial> {

    public WallpaperGridAdapter(Context context, List<Pictorial> content, int numColumns) {
        super(context, content, numColumns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Null from the parent means a normal content position.
        if (v == null) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.layout_wallpaper_grid_item, null);
                holder = new ViewHolder();
                holder.cover = (RatioImageView) convertView
                        .findViewById(R.id.wallpaper_item_cover);
                holder.day = (TextView) convertView.findViewById(R.id.wallpaper_item_day);
                holder.month = (TextView) convertView.findViewById(R.id.wallpaper_item_month);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pictorial p = getItem(position);
            // A fixed thumbnail size, unlike the screen-sized URLs used for the full-screen pager.
            String url = p.getWallpaperUrl() + "?imageView2/2/w/400/h/600/format/jpg";
            // A recycled cell that already shows this URL is not reloaded. A fresh cover has no
            // tag, so its first bind always loads.
            if (!url.equals(holder.cover.getTag())) {
                // The loaded image fades in over 150 ms.
                ImageLoaderUtils.displayPic(url, holder.cover, true, true,
                        new FadeInBitmapDisplayer(150, true, true, false));
                holder.cover.setTag(url);
            }
            // If the date cannot be parsed, the error is printed and the day and month views keep
            // whatever text they already had.
            try {
                Date date = GsonHelper.sDateFormat.parse(p.getPublishDate());
                holder.day.setText(GsonHelper.sDayFormat.format(date));
                // Uppercased with Locale.US so the result does not depend on the device locale.
                holder.month.setText(GsonHelper.sMonthFormat.format(date).toUpperCase(Locale.US));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            v = convertView;
        }
        return v;
    }

    static class ViewHolder {
        RatioImageView cover;
        TextView day;
        TextView month;
    }
}
