/*
 * Sets today's pictorial as the device wallpaper at most once per day. onStartCommand checks the
 * auto-change switch and the last wallpaper time, then asks PictorialsClient for today's
 * pictorial. It builds a crop URL from the wallpaper URL and the screen size, and takes the image
 * from the image loader's disk cache or downloads it into that cache. sendNewWallpaper then
 * streams the cached file into WallpaperManager. The service stops itself on failure callbacks and
 * after that attempt.
 */
package com.bradalor.pictorials.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.api.ObjectRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class WallpaperService extends Service {

	static final String TAG = WallpaperService.class.getSimpleName();

	@Pref
	MyPref_ myPref;

	/**
	 * Set once in onCreate and appended to every wallpaper URL; on a 1080x1920 screen it contains
	 * "!1080x1920r" and "crop/1080x1920", so each screen size has its own cache key.
	 */
	String postfix;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// image processing suffix: crop the wallpaper to the screen size
		postfix = String.format("?imageMogr2/strip/thumbnail/!%dx%dr/gravity/center/crop/%dx%d/quality/80/format/jpg",
				PictorialsApplication_.getInstance().getScreenWidth(),
				PictorialsApplication_.getInstance().getScreenHeight(),
				PictorialsApplication_.getInstance().getScreenWidth(),
				PictorialsApplication_.getInstance().getScreenHeight());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "onStartCommand");
		if (myPref.autoChangeWallpaperEnble().getOr(false)) {
			// lastWallpaperTime is written only after a wallpaper is set, so a failed attempt can
			// be retried on a later start the same day.
			if (!DateUtils.isToday(myPref.lastWallpaperTime().getOr(0))) {
				Calendar calendar = Calendar.getInstance();
				PictorialsClient.getPictorials(calendar.getTime(), new Response.Listener<Pictorial>() {
					@Override
					public void onResponse(Pictorial pictorial) {
						if (pictorial != null) {
							// url is final because the loader callback below looks up the same
							// cache key after the download.
							final String url = pictorial.getWallpaperUrl() + postfix;
							File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
							// A hit means the image was already downloaded for this screen size,
							// so no network request is needed.
							if (file == null) {
								// RGB_565 and in-sample scaling keep the decoded bitmap small;
								// only the file written to the disk cache is used afterwards.
								DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
										.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
										.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
								ImageLoader.getInstance().loadImage(
										url, 
										displayImageOptions,
										new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) { }
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
										stopSelf();
									}
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// The loaded Bitmap is ignored; the file is read back from
										// the disk cache, and if it is missing, sendNewWallpaper
										// just stops the service.
										File f = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
										sendNewWallpaper(f);
									}
									@Override
									public void onLoadingCancelled(String imageUri, View view) { }
								});
							} else {
								sendNewWallpaper(file);
							}
						} else {
							// No pictorial for today: nothing to set.
							stopSelf();
						}
					}
				}, new ObjectRequest.RequestErrorListener<Pictorial>() {
					@Override
					public void onRequestError(VolleyError error, boolean cacheDelivered) {
						stopSelf();
					}
				}, "get-today");
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
		// The request runs asynchronously, so this returns while the service is still working,
		// using Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	void sendNewWallpaper(File file) {
		LogUtils.i(TAG, "sendNewWallpaper");
		if (file != null) {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(PictorialsApplication_.getInstance());
			try {
				int width = PictorialsApplication_.getInstance().getScreenWidth();
				int height = PictorialsApplication_.getInstance().getScreenHeight();
				// Zero offset steps and the screen's own dimensions make the launcher show the
				// already-cropped image without scrolling.
				wallpaperManager.setWallpaperOffsetSteps(0f, 0f);
				wallpaperManager.suggestDesiredDimensions(width, height);
				FileInputStream in = new FileInputStream(file);
				try {
					wallpaperManager.setStream(in);
				} finally {
					in.close();
				}
				// Written only after setStream succeeds; any exception skips it, so the day is not
				// marked done.
				myPref.edit().lastWallpaperTime().put(Calendar.getInstance().getTimeInMillis()).apply();
			} catch (Exception e) { }
		}
		// Runs whether or not the file existed or setting the wallpaper failed, ending this start.
		stopSelf();
	}
}
