/*
 * Wraps a PopupWindow around an inflated layout or a supplied view and places it either centered
 * or as a drop-down offset from an anchor view. Every constructor ends in initSettingWindow, which
 * measures the content once and stores mWidth and mHeight for the show methods' offset arithmetic.
 * With the shade option the window fills its parent over a dimmed background; otherwise it takes
 * the given size over a transparent one. The show methods do nothing while the popup is already
 * showing.
 */
package com.bradalor.pictorials.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bradalor.pictorials.R;

public class PopupWrap {
	int mWidth;
	int mHeight;
	Activity mActivity;
	boolean mShowShade = false;
	boolean mAtCenter = false;
	PopupWindow mPopupWindow;
	View mPopupView;

	public PopupWrap(Activity activity, int settingLayoutId, boolean showShade,
			boolean atCenter, int width, int height) {
		mActivity = activity;
		mShowShade = showShade;
		mAtCenter = atCenter;
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout root's own layout parameters are dropped.
		mPopupView = inflater.inflate(settingLayoutId, null);
		initSettingWindow(width, height);
	}

	public PopupWrap(Activity activity, View popupView, boolean showShade,
			boolean atCenter, int width, int height) {
		mActivity = activity;
		mPopupView = popupView;
		mShowShade = showShade;
		mAtCenter = atCenter;
		initSettingWindow(width, height);
	}

	public PopupWrap(Activity activity, int settingLayoutId) {
		this(activity, settingLayoutId, false, false,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public PopupWrap(Activity activity, View popupView) {
		this(activity, popupView, false, false,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public PopupWrap(Activity activity, int settingLayoutId, int width,
			int height) {
		this(activity, settingLayoutId, false, false, width, height);
	}

	public PopupWrap(Activity activity, View popupView, int width, int height) {
		this(activity, popupView, false, false, width, height);
	}

	private void initSettingWindow(int width, int height) {

		// Zero specs are UNSPECIFIED, so the measured size is the content's natural size.
		mPopupView.measure(0, 0);

		// WRAP_CONTENT is replaced by the measured size for the offset math, while MATCH_PARENT or
		// explicit pixels pass through unchanged. The window itself still receives the raw width
		// and height.
		mWidth = (width == ViewGroup.LayoutParams.WRAP_CONTENT) ? mPopupView
				.getMeasuredWidth() : width;
		mHeight = (height == ViewGroup.LayoutParams.WRAP_CONTENT) ? mPopupView
				.getMeasuredHeight() : height;
		if (mShowShade) {
			mPopupWindow = new PopupWindow(mPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.dim_bg));
		} else {
			mPopupWindow = new PopupWindow(mPopupView, width, height, true);
			mPopupWindow.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.transparent));
		}
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * With aboveView, the popup's right edge sits 10 px left of the anchor's right edge and its
	 * bottom 10 px above the anchor's top. For a 100x40 anchor and a 200x80 popup, x = 100-200-10
	 * = -110 and y = -40-80-10 = -130. A non-positive size, such as MATCH_PARENT, leaves that axis
	 * at 10.
	 */
	public void show(View view, boolean aboveView) {
		if (!mPopupWindow.isShowing()) {
			if (!mAtCenter) {
				int xOffset = 10;
				int yOffset = 10;
				if (aboveView) {
					if(mWidth > 0){
						xOffset = view.getMeasuredWidth() - mWidth - 10;
					}
					if(mHeight > 0){
						yOffset = -view.getMeasuredHeight() - mHeight - 10;
					}
				}
				mPopupWindow.showAsDropDown(view, xOffset, yOffset);
			} else {
				mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}
	}
	
	/**
	 * viewEdge picks the anchor point and popupEdge picks which popup edge lines up with it, using
	 * Gravity bit tests. Later tests override earlier ones when both sides are set. For a 100x40
	 * anchor, a 200x80 popup, viewEdge RIGHT|TOP and popupEdge RIGHT|BOTTOM: x = 110-200-30 = -120
	 * and y = -50-80-20 = -150.
	 */
	public void show(View view, int viewEdge, int popupEdge) {
		if (!mPopupWindow.isShowing()) {
			if (!mAtCenter) {
				int xOffset = 10;
				int yOffset = 10;
				if ((viewEdge & Gravity.LEFT) == Gravity.LEFT) {
					xOffset = 10;
				}
				if ((viewEdge & Gravity.RIGHT) == Gravity.RIGHT) {
					xOffset = view.getMeasuredWidth() + 10;
				}
				if ((viewEdge & Gravity.TOP) == Gravity.TOP) {
					yOffset = -view.getMeasuredHeight() - 10;
				}
				
				if ((popupEdge & Gravity.LEFT) == Gravity.LEFT && (viewEdge & Gravity.LEFT) != Gravity.LEFT) {
					xOffset += 20;
				}
				if ((popupEdge & Gravity.RIGHT) == Gravity.RIGHT) {
					xOffset -= mWidth;
					if ((viewEdge & Gravity.RIGHT) == Gravity.RIGHT) {
						xOffset -= 30;
					} else {
						xOffset -= 20;
					}
				}
				if ((popupEdge & Gravity.TOP) == Gravity.TOP && (viewEdge & Gravity.TOP) != Gravity.TOP) {
					yOffset += 20;
				}
				if ((popupEdge & Gravity.BOTTOM) == Gravity.BOTTOM) {
					yOffset -= mHeight;
					if ((viewEdge & Gravity.BOTTOM) != Gravity.BOTTOM) {
						yOffset -= 20;
					}
				}
				
				mPopupWindow.showAsDropDown(view, xOffset, yOffset);
			} else {
				mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Uses the same offsets as show(view, true).
	 */
	public void showAbove(View view) {
		if (!mPopupWindow.isShowing()) {
			if (!mAtCenter) {
				int xOffset = 10;
				int yOffset = 10;
				if (mWidth > 0) {
					xOffset = view.getMeasuredWidth() - mWidth - 10;
				}
				if (mHeight > 0) {
					yOffset = -view.getMeasuredHeight() - mHeight - 10;
				}

				mPopupWindow.showAsDropDown(view, xOffset, yOffset);
			} else {
				mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}
	}

	public void bindOnClickListener(int resId, OnClickListener onClickListener) {
		View v = mPopupView.findViewById(resId);
		if (v != null) {
			v.setOnClickListener(onClickListener);
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void bindOnDismissListener(
			PopupWindow.OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

	public void dismissSettingWindow() {
		mPopupWindow.dismiss();
	}

	/**
	 * The id must exist in the popup view. INVISIBLE keeps the view's space in the layout.
	 */
	public void hideView(int resId) {
		mPopupView.findViewById(resId).setVisibility(View.INVISIBLE);
	}

	public void showView(int resId) {
		mPopupView.findViewById(resId).setVisibility(View.VISIBLE);
	}

	public View getPopupView() {
		return mPopupView;
	}
}
