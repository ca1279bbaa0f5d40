package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.receiver.LocalMsgBroadcastReceiver_;
import com.bradalor.pictorials.service.WallpaperService_;
import com.bradalor.pictorials.utils.GsonHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * Drives SettingsActivity_ against the server, one row per test: login and logout, cache size and
 * clearing, the push and wallpaper toggles with their alarms, the recommend row, and the version,
 * suggestion and date-picker actions. Each test launches a fresh activity through its full
 * lifecycle and acts by clicking views. It uses waitFor wherever the result comes from a server
 * call or background task. Alarms are read from the application's shadow AlarmManager, which sees
 * every alarm the activity set.
 */
public class SettingsTest extends ServerTest {

	private static SettingsActivity_ launch() {
		return Robolectric.buildActivity(SettingsActivity_.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void loginRowShowsTheUserAndLogoutBringsBackThePrompt() {
		// Picks which of the server's users the login returns; ServerTest clears the property
		// afterwards.
		System.setProperty("weibo.uid", ApiServer.WEIBO_USERS[1][0]);
		final SettingsActivity_ a = launch();
		assertEquals(a.getString(R.string.settings_click_to_login), text(a, R.id.settings_user_name));
		assertEquals(View.GONE, a.logoutContainer.getVisibility());
		a.findViewById(R.id.settings_login_weibo).performClick();
		// A bitmap in the avatar marks the end of the login round trip, after which the name and
		// logout row are checked.
		waitFor(() -> a.avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(ApiServer.WEIBO_USERS[1][1], text(a, R.id.settings_user_name));
		assertEquals(View.VISIBLE, a.logoutContainer.getVisibility());
		assertEquals(View.GONE, a.loading.getVisibility());
		// The stored user is text containing the name. Logout must then remove the preference key
		// entirely, not just empty it.
		assertTrue(new MyPref_(a).currentUser().get().contains(ApiServer.WEIBO_USERS[1][1]));
		a.logout.performClick();
		assertNull(PictorialsApplication_.getInstance().getMe());
		assertFalse(new MyPref_(a).currentUser().exists());
		assertEquals(a.getString(R.string.settings_click_to_login), text(a, R.id.settings_user_name));
		assertEquals(View.GONE, a.logoutContainer.getVisibility());
	}

	@Test
	public void cacheSizeInMegabytesAndClearing() throws Exception {
		File d = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
		// 3.496 MB in two files; the sum also counts the entries of the loader's and Volley's cache directories
		for (String n : new String[] {"a", "b"}) {
			try (RandomAccessFile r = new RandomAccessFile(new File(d, n), "rw")) {
				// 1790 KiB per file gives 3580 KiB in all, which is 3580 / 1024 = 3.496 MB. The
				// row must read the resource formatted with 3.5.
				r.setLength(1790 * 1024);
			}
		}
		final SettingsActivity_ a = launch();
		waitFor(() -> text(a, R.id.settings_cache_size).equals(a.getString(R.string.settings_cache_size, 3.5f)));
		a.findViewById(R.id.settings_clear_cache_size).performClick();
		waitFor(() -> text(a, R.id.settings_cache_size).equals(a.getString(R.string.settings_cache_size, 0f)));
		// Only plain files are counted, so directories may remain in the cache directory.
		assertEquals(0, d.listFiles(File::isFile).length);
	}

	@Test
	public void pushToggleSetsAndCancelsTomorrowsReminder() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 9);
		// Formatting and then parsing with sLongFormat drops any precision the stored string
		// lacks, so c holds exactly the time the app will parse from the preference.
		String at = GsonHelper.sLongFormat.format(c.getTime());
		c.setTime(GsonHelper.sLongFormat.parse(at));
		// Stored before launch so the activity finds one pending notification.
		new MyPref_(RuntimeEnvironment.getApplication()).edit().notifications()
				.put("[{\"article\":\"a\",\"pictorial\":\"p\",\"notify_at\":\"" + at + "\"}]").apply();
		SettingsActivity_ a = launch();
		assertTrue(a.push.isSelected());
		a.findViewById(R.id.settings_push).performClick();
		assertFalse(a.push.isSelected());
		assertFalse(a.preferenceManager.pushEnable().get());
		// getNextScheduledAlarm removes what it returns; here nothing is scheduled after push is
		// switched off.
		assertNull(alarms().getNextScheduledAlarm());
		a.findViewById(R.id.settings_push).performClick();
		assertTrue(a.push.isSelected());
		assertTrue(a.preferenceManager.pushEnable().get());
		// peek leaves the alarm in place, so the empty check after the third click proves the
		// activity cancelled it.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The reminder fires at the notification's notify_at and targets
		// LocalMsgBroadcastReceiver_.
		assertEquals(c.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(LocalMsgBroadcastReceiver_.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		a.findViewById(R.id.settings_push).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void wallpaperToggleSetsAndCancelsTheDailyAlarm() throws Exception {
		SettingsActivity_ a = launch();
		assertFalse(a.wallpaper.isSelected());
		a.findViewById(R.id.settings_wallpaper).performClick();
		assertTrue(a.wallpaper.isSelected());
		assertTrue(a.preferenceManager.autoChangeWallpaperEnble().get());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The alarm repeats every day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The hour and minute of the formatted trigger must read 00:30, in local time.
		assertEquals("00:30", GsonHelper.sLongFormat.format(alarm.getTriggerAtMs()).substring(11, 16));
		assertEquals(WallpaperService_.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The first trigger is the next 00:30, and each daily send starts the service
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		for (int i = 0; i < 2; i++) {
			// Sent twice: each send must start the service again, so the first send does not use
			// up the PendingIntent.
			alarm.operation.send();
			assertEquals(WallpaperService_.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		}
		a.findViewById(R.id.settings_wallpaper).performClick();
		assertFalse(a.wallpaper.isSelected());
		assertFalse(a.preferenceManager.autoChangeWallpaperEnble().get());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void recommendRowOnlyWithIdAndTextAndOpensThatPictorialsFirstArticle() {
		System.setProperty("umeng.settings_ad_text", "Go north");
		// The row needs both the ad id and the ad text properties; text alone keeps it gone.
		assertEquals(View.GONE, launch().recommend.getVisibility());
		System.clearProperty("umeng.settings_ad_text");
		System.setProperty("umeng.settings_ad_id", "103");
		SettingsActivity_ h = launch();
		// With only the id, the row and its divider both stay gone.
		assertEquals(View.GONE, h.recommend.getVisibility());
		assertEquals(View.GONE, h.recommendDivider.getVisibility());
		System.setProperty("umeng.settings_ad_text", "Go north");
		try {
			final SettingsActivity_ a = launch();
			assertEquals(View.VISIBLE, a.recommend.getVisibility());
			assertEquals(View.VISIBLE, a.recommendDivider.getVisibility());
			assertEquals("Go north", text(a, R.id.settings_recommand_text));
			// An extra article in the application's list shows that loading the pictorial replaces
			// the list rather than adding to it.
			a.application.getArticles().add(new Article());
			a.findViewById(R.id.settings_recommand_container).performClick();
			// The row is disabled while the pictorial loads and enabled again once it has, which
			// is what the wait below relies on.
			assertFalse(a.recommend.isEnabled());
			waitFor(() -> a.recommend.isEnabled());
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(PictorialDetailActivity_.class.getName(), i.getComponent().getClassName());
			assertEquals(0, i.getIntExtra("current_position", -1));
			assertEquals(1, a.application.getArticles().size());
			// After loading, the list holds only the pictorial's first article, and the detail
			// screen opens at position 0.
			assertEquals(1031, a.application.getArticles().get(0).getId());
		} finally {
			// System properties are global to the JVM, so they are cleared even when an assertion
			// fails.
			System.clearProperty("umeng.settings_ad_id");
			System.clearProperty("umeng.settings_ad_text");
		}
	}

	@Test
	public void versionIsNewestSuggestionOpensFeedbackLongPressReturnsPickedDay() {
		SettingsActivity_ a = launch();
		a.findViewById(R.id.settings_version).performClick();
		// The server reports no newer version, so a toast appears and the new-version badge stays
		// gone.
		assertEquals(a.getString(R.string.settings_version_already_newest), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.newVersion.getVisibility());
		View suggestion = a.findViewById(R.id.settings_suggestion_container);
		suggestion.performClick();
		assertEquals(SettingsSuggestionsActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A long press shows a toast and opens a date picker; the day chosen there becomes the
		// activity's result.
		suggestion.performLongClick();
		assertEquals(a.getString(R.string.found_new_island), ShadowToast.getTextOfLatestToast());
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A leap day, so a wrong month or day offset would land on another date.
		d.updateDate(2024, Calendar.FEBRUARY, 29);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted work before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Calendar c = Calendar.getInstance();
		// The result carries the picked day as epoch milliseconds in "time", read back through the
		// local calendar.
		c.setTimeInMillis(shadowOf(a).getResultIntent().getLongExtra("time", 0));
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertTrue(a.isFinishing());
	}
}
