package com.bradalor.pictorials.view;

/**
 * Receives the pull ratio, which is never negative because the scroll is taken as an absolute
 * value.
 */
public interface OnPullListener {
	
	/**
	 * 拉动时回调
	 * @param ratio 拉动距离与底部高度之比
	 */
	public void onPull(float ratio);
}
