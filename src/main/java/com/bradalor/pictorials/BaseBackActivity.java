/*
 * Gives subclasses a back-style action bar, where tapping the home icon closes the screen, and
 * reports every resume and pause of the screen to the MobclickAgent analytics.
 */
package com.bradalor.pictorials;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.bradalor.pictorials.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the screens that lead back to where they were opened from. It does what the list
 * screens do for themselves: the action bar's home goes back, and analytics see each resume and
 * pause.
 */
public class BaseBackActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens without a title bar have no action bar.
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			if (ActivityUtils.hasSmartBar()) {
				ActivityUtils.setBackIcon(ab, getResources().getDrawable(R.drawable.back_meizu));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs each onResume matched by an onPause for the same activity, and these
		// two overrides always call both in that pairing.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish() closes this screen instead of opening a parent screen, so home returns to
			// whichever screen opened it; returning true marks the item as handled.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
