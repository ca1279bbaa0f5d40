// Stand-in for Umeng update's listener (com.umeng.update; a service, not served).
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus 0: an update (in updateInfo); 1: no update. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
