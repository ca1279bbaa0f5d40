/*
 * Lists PictorialCollections vertically. Each row shows the destination name, an article-count
 * summary and a horizontal list of the collection's articles drawn by PictorialListAdapter.
 * Tapping an article loads that collection's articles into the application-wide list and opens
 * PictorialDetailActivity for a result. removeArticle deletes an article from every collection and
 * drops collections left empty. The content list is held by reference, so removals also change the
 * caller's list.
 */
package com.bradalor.pictorials.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.pictorials.Constants;
import com.bradalor.pictorials.PictorialDetailActivity_;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.PictorialCollection;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Locale;

public class PictorialCollectionAdapter extends BaseAdapter {
    Context mContext;
    List<PictorialCollection> mContent;
    /**
     * Fetched once and reused for every row.
     */
    LayoutInflater mInflater;

    public PictorialCollectionAdapter(Context context, List<PictorialCollection> content) {
        mContext = context;
        mContent = content;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public PictorialCollection getItem(int position) {
        return mContent == null ? null : mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its child views looked up once and stored as its tag; a recycled row
        // reuses them.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.layout_pictorial_collection_item, null);
            holder = new ViewHolder();
            holder.destination = (TextView) convertView
                    .findViewById(R.id.pictorial_collection_item_destination);
            holder.summary = (TextView) convertView
                    .findViewById(R.id.pictorial_collection_item_summary);
            holder.hlist = (HListView) convertView
                    .findViewById(R.id.pictorial_collection_item_hlist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PictorialCollection pc = getItem(position);
        // The English name is uppercased with Locale.US so the result does not depend on the
        // device locale. A null English name leaves only the first name and a trailing space.
        holder.destination.setText(pc.getDestination().getNameZhCn() + " "
                + (pc.getDestination().getNameEn() == null ? "" : pc
                .getDestination().getNameEn().toUpperCase(Locale.US)));
        // The summary string is formatted with the number of articles in this collection.
        holder.summary.setText(mContext.getString(
                R.string.pictorial_collection_summary, pc.getArticles().size()));
        // A new adapter and click listener are bound on every getView, so a recycled row always
        // shows the current collection.
        PictorialListAdapter adapter = new PictorialListAdapter(mContext,
                pc.getArticles());
        holder.hlist.setAdapter(adapter);
        holder.hlist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> list,
                            View itemView, int articlePosition, long id) {
                        // The shared article list must hold this collection's articles before the
                        // detail activity starts. The activity gets only articlePosition, which indexes
                        // into that list.
                        PictorialsApplication_.getInstance().clearArticles();
                        PictorialsApplication_.getInstance().addArticles(pc.getArticles());
                        // The application's article-to-pictorial map is emptied as well before the
                        // detail screen opens.
                        PictorialsApplication_.getInstance().getArticle2Pictorials().clear();
                        PictorialDetailActivity_.intent(mContext)
                                .currentPosition(articlePosition).startForResult(Constants.REQUEST_CODE_PICTORIAL_DETAIL);
                        // Records the tap as an analytics event after the activity is started.
                        MobclickAgent.onEvent(mContext,
                                "click_pictorial_detail");
                    }
                });
        return convertView;
    }

    /**
     * Does not notify observers; the list redraws only after the caller calls
     * notifyDataSetChanged. Example: removing x from [A:[x], B:[y, x]] empties A, which is dropped
     * with i stepped back so B is checked next. Then x is found at index 1 of B, leaving B:[y].
     */
    public void removeArticle(Article a) {
        for (int i = 0; i < getCount(); i++) {
            PictorialCollection pc = getItem(i);
            for (int j = 0; j < pc.getArticles().size(); j++) {
                Article item = pc.getArticles().get(j);
                if (item.equals(a)) {
                    // remove(a) drops the first element equal to a, which is the one at j because
                    // no earlier element matched.
                    pc.getArticles().remove(a);
                    // The next article now stands at j, and the next collection at i.
                    j--;
                    if (pc.getArticles().size() <= 0) {
                        mContent.remove(pc);
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds one row's three child views; stored as the row's tag.
     */
    class ViewHolder {
        TextView summary;
        TextView destination;
        HListView hlist;
    }
}
