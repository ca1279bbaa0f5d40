/*
 * Pull-to-refresh grid that can also hold a footer view, placed directly in the pull-to-refresh
 * layout instead of among the grid's adapter items.
 */
package com.bradalor.pictorials.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class PullToRefreshGridViewWithFooter extends PullToRefreshGridView {

	public PullToRefreshGridViewWithFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridViewWithFooter(Context context,PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshGridViewWithFooter(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshGridViewWithFooter(Context context) {
		super(context);
	}
	
	public void addFooterView(View footer){
		// By default the footer takes the full width and its own height.
		this.addFooterView(footer,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void addFooterView(View footer,final LinearLayout.LayoutParams params){
		// Adds the footer as a child of this layout through the library's internal add.
		addViewInternal(footer,params);
	}
	
	public void removeFooterView(View footer){
		
		
	}

}
