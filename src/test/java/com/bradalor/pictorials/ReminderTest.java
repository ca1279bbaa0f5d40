/*
 * Tests the daily reminder. Starting the app arms an AlarmManager alarm from the stored
 * notification items. The LocalMsgBroadcastReceiver_ then posts notification 99 for today's
 * pictorial, but only if the app was not opened today and push is enabled, and it arms the next
 * alarm. The offline test works from the items kept in MyPref_: only the last item due tomorrow is
 * scheduled, and an unparseable date is skipped.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradalor.pictorials.adapter.WallpaperPictorialsPagerAdapter;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.receiver.LocalMsgBroadcastReceiver_;
import com.bradalor.pictorials.utils.GsonHelper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class ReminderTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MyPref_ pref = new MyPref_(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** The time of day offset d at the given hour. */
	private static long at(int d, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, d);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Minutes, seconds and milliseconds are zeroed, so the value can equal an alarm trigger
		// time exactly.
		return c.getTimeInMillis();
	}

	private static String items(Object... dates) {
		StringBuilder s = new StringBuilder("[");
		for (Object d : dates) {
			// Long values are formatted as the app stores dates, while strings go in unchanged so
			// a bad date can be injected.
			String at = d instanceof Long ? GsonHelper.sLongFormat.format(d) : (String) d;
			// The comma is added only once the builder holds more than the opening bracket, so
			// items(x, y) gives [{...},{...}].
			s.append(s.length() > 1 ? "," : "").append("{\"article\":\"A\",\"pictorial\":\"P\",\"notify_at\":\"" + at + "\"}");
		}
		return s.append("]").toString();
	}

	private void receive() {
		new LocalMsgBroadcastReceiver_().onReceive(app, new Intent(app, LocalMsgBroadcastReceiver_.class));
	}

	@Test
	public void startUpArmsTomorrowsReminderWhichPostsTodaysItemAndReArms() throws Exception {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		// getNextScheduledAlarm removes the alarm, so the null peek afterwards proves only one
		// alarm was armed, for tomorrow at 9:00.
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(at(1, 9), alarm.triggerAtTime);
		assertNull(alarms.peekNextScheduledAlarm());
		WallpaperPictorialsPagerAdapter adapter = (WallpaperPictorialsPagerAdapter) activity.pageContainer.getContentLayout()
				.getRefreshableView().getAdapter();
		waitFor(() -> adapter.getCount() > 0);
		Pictorial today = (Pictorial) adapter.getItemContent(0);

		// the app was last opened yesterday; the alarm fires as the system delivers it
		pref.edit().lastLaunchedTime().put(at(-1, 12)).apply();
		// Sending the alarm's PendingIntent and idling the main looper delivers it to the receiver
		// as the system would.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notes.getNotification(99);
		// The notification shows the first article's title as its title and the pictorial's title
		// as its text, and tapping it opens MainActivity_.
		assertEquals(today.getArticles().get(0).getTitle(), shadowOf(n).getContentTitle().toString());
		assertEquals(today.getTitle(), shadowOf(n).getContentText().toString());
		assertEquals(MainActivity_.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// After posting, the receiver arms the next reminder, again for tomorrow at 9:00.
		assertEquals(at(1, 9), alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void receiverDoesNothingWhenOpenedTodayOrPushIsOff() {
		pref.edit().notifications().put(items(at(0, 9), at(1, 9))).apply();
		pref.edit().lastLaunchedTime().put(System.currentTimeMillis()).apply();
		// Opened just now, so the receiver must skip. The next call makes lastLaunchedTime
		// yesterday but turns push off, so it must skip too.
		receive();
		pref.edit().lastLaunchedTime().put(at(-1, 12)).pushEnable().put(false).apply();
		receive();
		assertEquals(0, notes.size());
		// A skipping receiver also arms no alarm.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void offlineStartSchedulesOnlyTheLastItemDueTomorrowAndSkipsABadDate() {
		server.stop();
		pref.edit().notifications().put(items(at(1, 8), at(1, 10), at(2, 9), at(0, 9))).apply();
		PictorialsApplication_.getInstance().scheduleNotifications();
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		// Of the items due tomorrow at 8 and 10, after tomorrow and today, only the last one due
		// tomorrow is armed, and nothing else is left scheduled.
		assertEquals(at(1, 10), alarms.getNextScheduledAlarm().triggerAtTime);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The string "tomorrow" cannot be parsed as a date, so startAlarm passes over it and arms
		// the next item, tomorrow at 9:00.
		pref.edit().notifications().put(items("tomorrow", at(1, 9))).apply();
		PictorialsApplication_.getInstance().startAlarm();
		assertEquals(at(1, 9), alarms.getNextScheduledAlarm().triggerAtTime);
	}
}
