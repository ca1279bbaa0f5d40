/*
 * Handles a local alarm broadcast by posting today's scheduled notifications, but only when the
 * app was not launched today and push is enabled. The notification list is read as JSON from the
 * shared preferences and parsed with Gson. Each item whose notifyAt date falls on today becomes a
 * notification that opens the main activity. After that pass, whether or not any notification was
 * posted, the application's alarm is started again.
 */
package com.bradalor.pictorials.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bradalor.pictorials.MainActivity_;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.NotificationItem;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class LocalMsgBroadcastReceiver extends BroadcastReceiver {

	@Pref
	MyPref_ pref;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing value reads as 0, which is never today, so an app that has never been launched
		// still passes the check below.
		long lastLaunched = pref.lastLaunchedTime().getOr(0L);

		if (!DateUtils.isToday(lastLaunched)) {
			Calendar calendar = Calendar.getInstance();
			long current = calendar.getTimeInMillis();
			if (current > lastLaunched) {
				// Push defaults to on, so an unset preference still sends notifications; when push
				// is off, the alarm is not restarted here either.
				if (pref.pushEnable().getOr(true)) {
					String json = pref.notifications().get();
					if (!TextUtils.isEmpty(json)) {
						// A bad date skips only its own item; another exception ends the loop.
						try {
							java.lang.reflect.Type listType = new TypeToken<List<NotificationItem>>() {
							}.getType();
							List<NotificationItem> items = GsonHelper.getGsonInstance().fromJson(json, listType);
							if (items != null && items.size() > 0) {
								for (int i = 0; i < items.size(); i++) {
									NotificationItem item = items.get(i);
									Date date;
									try {
										date = GsonHelper.sLongFormat.parse(item.getNotifyAt());
									} catch (Exception e) {
										continue;
									}
									if (date != null && DateUtils.isToday(date.getTime())) {
										// Every notification uses request code 1, so later
										// PendingIntents replace the extras and flags of earlier
										// ones.
										PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity_.class),
												PendingIntent.FLAG_UPDATE_CURRENT);
										Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.app_icon).setContentIntent(pendingIntent).setAutoCancel(true)
												.setContentTitle(item.getArticle()).setContentText(item.getPictorial()).build();
										NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
										// The fixed id 99 means two items due today do not stack:
										// the later item in the list replaces the earlier one on
										// screen.
										notificationManager.notify(99, notification);
									}
								}
							} 
						} catch (Exception e) {
						}
					} 
					// The alarm is started again only on this branch, after a non-empty, empty, or
					// unparsable list alike.
					PictorialsApplication_.getInstance().startAlarm();
				} 
			} 
		} 
	}
}
