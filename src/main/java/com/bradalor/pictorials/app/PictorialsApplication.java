/*
 * Holds process-wide state for the app and sets up services at launch. onCreate gets the
 * AlarmManager, initialises CustomExceptionHandler, the request factory and the image loader,
 * restores the signed-in user from preferences and, if enabled, arms the daily wallpaper alarm.
 * Screens share the article and pictorial lists through this object, which hands out the live
 * collections. Notification alarms flow from scheduleNotifications, which fetches a JSON list and
 * stores it in preferences, through startAlarm(), which picks the items due tomorrow, to
 * startAlarm(Context, long), which arms a broadcast. The cancel methods rebuild PendingIntents
 * that match the ones the alarms were set with.
 */
package com.bradalor.pictorials.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.android.volley.VolleyError;
import com.bradalor.pictorials.api.ObjectArrayRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.api.RequestFactory;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.NotificationItem;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.receiver.LocalMsgBroadcastReceiver_;
import com.bradalor.pictorials.service.WallpaperService_;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class PictorialsApplication extends Application {
	@Pref
	MyPref_ preferencesManager;

	/**
	 * Null until onCreate restores a stored user or setMe is called.
	 */
	User me;
	Bitmap background;
	/**
	 * -1 means no background position has been set yet.
	 */
	int backgroundPosition = -1;
	DisplayMetrics screenMetrics;

	List<Article> articles = new ArrayList<Article>();
	List<Pictorial> pictorials = new ArrayList<Pictorial>();
	Map<Article, Pictorial> article2Pictorials = new HashMap<Article, Pictorial>();

	AlarmManager alarmManager;

	/**
	 * A cancel matches an alarm only if its PendingIntent is built with the same request code and
	 * target class, so these codes pair each alarm with its cancel method.
	 */
	int alarmRequestCode = 88;
	
	int wallpaperRequestCode = 99;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before startWallpaperAlarm below, since every alarm method uses this field.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		CustomExceptionHandler.getInstance().init(getApplicationContext());
		PictorialsClient.injectRequestFactory(new RequestFactory(
				getApplicationContext()));

		initImageLoader(getApplicationContext());

		String userString = preferencesManager.currentUser().get();
		// When no user is stored, me stays null.
		if (userString != null) {
			me = GsonHelper.getGsonInstance().fromJson(userString, User.class);
		}
		screenMetrics = getResources().getDisplayMetrics();
		
		// Defaults to off when the preference was never written.
		if (preferencesManager.autoChangeWallpaperEnble().getOr(false)) {
			startWallpaperAlarm(this);
		}

	}

	public User getMe() {
		return me;
	}

	public void setMe(User me) {
		this.me = me;
	}

	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public int getBackgroundPosition() {
		return backgroundPosition;
	}

	public void setBackgroundPosition(int backgroundPosition) {
		this.backgroundPosition = backgroundPosition;
	}

	public DisplayMetrics getScreenMetrics() {
		return screenMetrics;
	}

	public int getScreenWidth() {
		// Falls back to 800x1280 while screenMetrics is unset, which is the case before onCreate
		// has run.
		return screenMetrics == null ? 800 : screenMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return screenMetrics == null ? 1280 : screenMetrics.heightPixels;
	}

	public void clearArticles() {
		articles.clear();
	}

	/**
	 * Returns the live list, so a caller's changes are seen by every other user of this object.
	 */
	public List<Article> getArticles() {
		return articles;
	}

	public void removeArticles(Collection<Article> toRemove) {
		articles.removeAll(toRemove);
	}

	public void addArticles(Collection<Article> toAdd) {
		articles.addAll(toAdd);
	}

	public List<Pictorial> getPictorials() {
		return pictorials;
	}

	public void addPictorial(Pictorial p) {
		// Keeps at most one entry equal to p.
		if (!pictorials.contains(p)) {
			pictorials.add(p);
		}
	}

	public void removePictorial(Pictorial p) {
		// List.remove drops only the first equal entry, so the loop repeats until none is left.
		while (pictorials.contains(p)) {
			pictorials.remove(p);
		}
	}

	public Map<Article, Pictorial> getArticle2Pictorials() {
		return article2Pictorials;
	}

	public void startAlarm() {
		String s = preferencesManager.notifications().get();
		if (!TextUtils.isEmpty(s)) {
			try {
				List<NotificationItem> notifications = GsonHelper
						.getGsonInstance().fromJson(s,
								new TypeToken<List<NotificationItem>>() {
								}.getType());
				if (notifications != null && notifications.size() > 0) {
					for (int i = 0; i < notifications.size(); i++) {
						NotificationItem item = notifications.get(i);
						// An item whose date is missing or fails to parse is skipped; the later
						// items are still looked at.
						Date d;
						try {
							d = GsonHelper.sLongFormat.parse(item
									.getNotifyAt());
						} catch (Exception e) {
							continue;
						}
						if (d != null) {
							// only schedule notifications due tomorrow
							Calendar c = Calendar.getInstance();
							c.setTime(d);
							// Shifting back one day turns "due tomorrow" into "today". An item due
							// tomorrow at 09:00 becomes today at 09:00, passes isToday and gets an
							// alarm at tomorrow 09:00. An item due today becomes yesterday and is
							// skipped.
							c.add(Calendar.DAY_OF_MONTH, -1);
							if (DateUtils.isToday(c.getTimeInMillis())) {
								// Every call reuses the same request code and intent, so each
								// alarm set here replaces the previous one and only the last
								// matching item's alarm is kept.
								startAlarm(this, d.getTime());
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public void startAlarm(Context context, long time) {
		Intent i = new Intent(context, LocalMsgBroadcastReceiver_.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, alarmRequestCode, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device at the given wall-clock time in milliseconds.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
		LogUtils.i("Task", "add task at " + time);
	}

	public void cancelAlarm() {
		Intent intent = new Intent(this, LocalMsgBroadcastReceiver_.class);
		// Built with the same receiver class and request code as startAlarm, so cancel finds that
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this,
				alarmRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}
	
	public void startWallpaperAlarm(Context context) {
		Intent i = new Intent(context, WallpaperService_.class);
		// Not one-shot: the repeating alarm sends this PendingIntent again every day.
		PendingIntent pi = PendingIntent.getService(context, wallpaperRequestCode, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar c = Calendar.getInstance();
		// Only the hour and minute are reset, so the first trigger is the next 00:30 with the
		// current seconds: today's when it is still ahead, else tomorrow's. Then it repeats daily.
		c.set(Calendar.HOUR_OF_DAY,  0);
		c.set(Calendar.MINUTE,  30);
		// Using <= means a time exactly equal to now also moves to the next day.
		if (c.getTimeInMillis() <= System.currentTimeMillis())
			c.add(Calendar.DATE, 1);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}

	public void cancelWallpaperAlarm(Context context) {
		Intent intent = new Intent(context, WallpaperService_.class);
		// Matches the PendingIntent from startWallpaperAlarm, so cancelling stops the repeating
		// alarm.
		PendingIntent sender = PendingIntent.getService(context,
				wallpaperRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}

	public void initImageLoader(Context context) {
		// Three loader threads take tasks in FIFO order. The weak memory cache lets bitmaps be
		// reclaimed under memory pressure, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.diskCacheFileNameGenerator(
						ImageLoaderUtils.getDefaultFileNameGenerator())
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void scheduleNotifications() {
		PictorialsClient.getNotifications(
				new ObjectArrayRequest.ObjectArrayListener<NotificationItem>() {
					@Override
					public void onResponse(List<NotificationItem> response) {
						if (response != null) {
							// The fetched list replaces the stored one only when a response
							// arrives; startAlarm then reads it back from preferences.
							String s = GsonHelper.getGsonInstance().toJson(
									response);
							preferencesManager.edit().notifications().put(s)
									.apply();
						}
						// Push notifications default to on when the preference was never set.
						if (preferencesManager.pushEnable().getOr(true)) {
							startAlarm();
						}
					}
				}, new ObjectArrayRequest.RequestErrorListener<NotificationItem>() {

					@Override
					public void onRequestError(VolleyError error,
							boolean cacheDelivered) {
						// On failure the alarms are still built, from whatever list an earlier
						// fetch stored.
						if (preferencesManager.pushEnable().getOr(true)) {
							startAlarm();
						}
					}
				}, "get-notification");
	}
}
