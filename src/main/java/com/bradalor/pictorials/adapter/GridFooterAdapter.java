/*
 * Base adapter for grids that can end with one full-width footer cell. When the footer is enabled
 * and numColumns is positive, getCount pads the content with transparent placeholder cells to
 * complete the last row, then adds one footer cell. getItemViewType classifies a position by
 * comparing that padded count with the raw content count. getView builds only footer and
 * placeholder views and returns null for normal items, so subclasses draw those.
 */
package com.bradalor.pictorials.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bradalor.pictorials.R;

import java.util.List;

public abstract class GridFooterAdapter<T> extends AbstractListAdapter<T> {

    /**
     * Must match the grid's column count, or the placeholders will not complete the last row.
     */
    private int numColumns = 1;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_PLACEHOLDER = 2;
    /**
     * Inflated once and handed back for every footer position.
     */
    private View footerView;
    private boolean footerViewEnable = false;
    private View.OnClickListener footerClickListener;

    public GridFooterAdapter(Context context, List<T> content, int numColumns) {
        super(context, content);
        this.numColumns = numColumns;
    }

    public boolean isFooterViewEnable() {
        return footerViewEnable;
    }

    public void setFooterViewEnable(boolean enable) {
        this.footerViewEnable = enable;
    }

    public void setOnFooterViewClickListener(View.OnClickListener l) {
        this.footerClickListener = l;
    }

    /**
     * Footer width is the full display width. Because of the cast in getView, mContext must be an
     * Activity whenever the footer is shown.
     */
    private int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        return width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int viewType = this.getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                if (footerView == null) {
                    footerView = LayoutInflater.from(mContext).inflate(
                            R.layout.pull_to_refresh_footer, null);
                    AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
                            getDisplayWidth((Activity) mContext),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(pl);
                    // Forwards to whatever listener is current, so setOnFooterViewClickListener
                    // works before or after inflation.
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (footerClickListener != null) {
                                footerClickListener.onClick(view);
                            }
                        }
                    });
                }
                // Each bind makes the footer visible again, undoing an earlier
                // setFooterViewVisibility(View.GONE).
                setFooterViewVisibility(View.VISIBLE);
                v = footerView;
                break;
            case VIEW_TYPE_PLACEHOLDER:
                if (convertView == null) {
                    convertView = new View(mContext);
                    convertView.setBackgroundColor(mContext.getResources()
                            .getColor(android.R.color.transparent));
                }
                v = convertView;
                break;
            // Normal items yield null; subclasses check for null and draw the item themselves.
            default:
                break;
        }
        return v;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (this.footerViewEnable && this.numColumns > 0) {
            // Example: 5 items in 2 columns leave a remainder of 1, so 1 placeholder is added plus
            // the footer, giving 7. With 4 items no placeholder is needed and the count is 5. With
            // no items the count is 1, the footer alone.
            int placeholders = count % this.numColumns != 0 ? this.numColumns
                    - (count % this.numColumns) : 0;
            count += placeholders + 1;
        }
        return count;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterViewVisibility(int visibility) {
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int contentCount = super.getCount();
        int rows = getCount();
        // With the footer off the two counts are equal and every position is normal. For 5 items
        // in 2 columns, rows is 7: position 6 is the footer, 5 a placeholder, and 0 to 4 normal.
        if (rows > contentCount) {
            if (position == rows - 1) {
                return VIEW_TYPE_FOOTER;
            } else if (position > contentCount - 1) {
                return VIEW_TYPE_PLACEHOLDER;
            }
        }
        return VIEW_TYPE_NORMAL;
    }
}
