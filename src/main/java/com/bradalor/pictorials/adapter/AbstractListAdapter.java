/*
 * Base for list adapters over a mutable list. The count and items come straight from the list, an
 * item's id equals its position, and subclasses supply getView using the shared inflater.
 */
package com.bradalor.pictorials.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter base holding the content list, the context and an inflater. A null list starts
 * empty, so addAll can fill it later.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mContent;

    public AbstractListAdapter(Context context, List<T> content) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A list that is passed in is kept by reference. Later changes the caller makes to it show
        // up here once notifyDataSetChanged runs.
        mContent = content == null ? new ArrayList<T>() : content;
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public T getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the content list and refreshes the views.
     */
    public void addAll(Collection<T> items) {
        mContent.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The list itself, not a copy.
     */
    public List<T> getContents() {
        return mContent;
    }
}
