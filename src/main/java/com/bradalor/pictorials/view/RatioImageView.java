/*
 * Replaces ImageView's measuring with a fixed ratio while resizing is on. Each setter asks for a
 * new layout, so a change takes effect on the next measure.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width / ratio (width to height). The
 * default ratio is the 400x600 box the wallpaper grid's thumbnails are asked in. With resizing
 * off it measures like a plain ImageView.
 */
public class RatioImageView extends ImageView {

	private boolean resizeEnable = true;
	/**
	 * 400 / 600 is about 0.667, so a view 300 px wide is 450 px tall.
	 */
	private float whRatio = 400f / 600f;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setResizeEnable(boolean enable) {
		resizeEnable = enable;
		requestLayout();
	}

	public void setWHRatio(float ratio) {
		whRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a positive ratio is used; zero or less measures like a plain ImageView.
		if (resizeEnable && whRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored, and the width is the spec's size whatever its mode; the
			// cast truncates, so 301 px wide gives 451 px, not 451.5.
			setMeasuredDimension(width, (int) (width / whRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
