/*
 * Drives the automatic wallpaper change end to end. Each test flips Wi-Fi in the shadowed
 * connectivity service, sends the system's connectivity broadcast and checks whether that started
 * WallpaperService_. When the service is started, the test runs it in Robolectric and checks that
 * it stops itself. The first test covers a Wi-Fi connect with the auto-change setting on: today's
 * image from the test server becomes the system wallpaper and lastWallpaperTime is stamped. A
 * second start on the same day must change nothing. The second test covers Wi-Fi being off, the
 * setting being off, and an alarm that fires after the setting was turned off.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateUtils;

import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.service.WallpaperService_;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiServer;

public class AutoWallpaperTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MyPref_ pref = new MyPref_(app);

	/** Sets the Wi-Fi state and broadcasts the change as the system does; returns the service intent it started. */
	private Intent networkChange(boolean wifi) {
		// The Wi-Fi entry is always reported as available, and its connected flag and detailed
		// state follow the wifi argument, so only the connection state differs between calls.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is only queued until the main looper runs, so idling it lets the receiver
		// react before the started service is read; getNextStartedService returns null when the
		// receiver started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private WallpaperService_ start(Intent intent) {
		// Runs onStartCommand with flags 0 and start id 1 on a freshly created service, as the
		// system would after the receiver's startService.
		return Robolectric.buildService(WallpaperService_.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void wifiSetsTodaysWallpaperOnceADay() throws Exception {
		pref.edit().autoChangeWallpaperEnble().put(true).apply();
		Intent intent = networkChange(true);
		assertEquals(WallpaperService_.class.getName(), intent.getComponent().getClassName());
		WallpaperService_ service = start(intent);
		// The service finishes its work after startCommand returns, so the test waits until it
		// calls stopSelf before reading the preference and the wallpaper.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(DateUtils.isToday(pref.lastWallpaperTime().get()));
		Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(1); // FLAG_SYSTEM
		Bitmap today;
		// Fetches the same image the service should have downloaded, so the expected bitmap comes
		// from the server rather than a fixture.
		try (InputStream in = new URL(server.url() + "/images/wallpaper-" + ApiServer.TODAY_ID + ".png").openStream()) {
			today = BitmapFactory.decodeStream(in);
		}
		// Matching the width and one pixel is enough to tell today's image apart from any default
		// wallpaper without comparing every pixel.
		assertEquals(today.getWidth(), set.getWidth());
		assertEquals(today.getPixel(5, 5), set.getPixel(5, 5));

		// the second start of the day stops at once, without a request
		long first = pref.lastWallpaperTime().get();
		// The same intent started again on the same day must stop the service inside startCommand,
		// and lastWallpaperTime must keep its first value, which shows no second download was
		// made.
		assertTrue(shadowOf(start(intent)).isStoppedBySelf());
		assertEquals(first, pref.lastWallpaperTime().get());
	}

	@Test
	public void nothingHappensWithoutWifiOrWithTheSettingOff() {
		// The setting is still off here, so even a Wi-Fi connect starts no service.
		assertNull(networkChange(true));
		pref.edit().autoChangeWallpaperEnble().put(true).apply();
		// With the setting on, a disconnect must still start nothing; only a connect triggers the
		// change.
		assertNull(networkChange(false));
		// an alarm left over after the setting was turned off
		pref.edit().autoChangeWallpaperEnble().put(false).apply();
		assertTrue(shadowOf(start(new Intent(app, WallpaperService_.class))).isStoppedBySelf());
		// lastWallpaperTime never became positive, so the service stopped before setting any
		// wallpaper.
		assertFalse(pref.lastWallpaperTime().get() > 0);
	}
}
