/*
 * Tests Weibo sign-in through LoginActivity_ and the Settings screen against the test server. The
 * weibo.uid system property chooses the account the login yields. A success must store the
 * server's token and user in the application and in MyPref_. A failure toasts the error code and
 * leaves the user unset.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.bradalor.pictorials.app.PictorialsApplication;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.GsonHelper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

	@Test
	public void weiboLoginKeepsTheServersUserAcrossARestart() throws Exception {
		System.setProperty("weibo.uid", "2001002");
		LoginActivity_ a = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		a.findViewById(R.id.login_btn).performClick();
		waitFor(a::isFinishing);
		PictorialsApplication app = PictorialsApplication_.getInstance();
		assertEquals("Mei on the Road", app.getMe().getName());
		// The stored token must be the one the server issues for that uid, not a value made up by
		// the client.
		assertEquals(server.signIn("2001002"), app.getMe().getToken());
		// A new application on the same context reads the user back from the preferences.
		PictorialsApplication_ restarted = new PictorialsApplication_();
		// attachBaseContext is protected in ContextWrapper, so reflection is needed to give the
		// new application the running app's base context and so its preferences.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app.getBaseContext());
		restarted.onCreate();
		// Token, name and large image URL are all compared, so every saved field must survive the
		// round trip.
		assertEquals(app.getMe().getToken(), restarted.getMe().getToken());
		assertEquals("Mei on the Road", restarted.getMe().getName());
		assertEquals(app.getMe().getImageLargeUrl(), restarted.getMe().getImageLargeUrl());
	}

	@Test
	public void settingsRowSignsInAndShowsTheName() {
		System.setProperty("weibo.uid", "2001001");
		SettingsActivity_ s = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		s.findViewById(R.id.settings_login_weibo).performClick();
		waitFor(() -> "林间旅人".equals(s.name.getText().toString()));
		assertEquals(View.VISIBLE, s.logoutContainer.getVisibility());
		// The user is persisted in MyPref_ as JSON, which the test parses back to check that the
		// token was saved too.
		User stored = GsonHelper.getGsonInstance().fromJson(new MyPref_(s).currentUser().get(), User.class);
		assertEquals(server.signIn("2001001"), stored.getToken());
	}

	@Test
	public void invalidSessionShowsLoginErrorWithTheCode() {
		LoginActivity_ a = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		a.findViewById(R.id.login_btn).performClick();
		// The session here carries no account, so the server's error code no_account appears in
		// the toast and the login screen stays open.
		assertEquals("Login Error\nObtained the code: no_account", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		SettingsActivity_ s = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		s.findViewById(R.id.settings_login_weibo).performClick();
		// One toast per screen: the Settings row shows the same error message once, and no user is
		// set afterwards.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Login Error\nObtained the code: no_account", ShadowToast.getTextOfLatestToast());
		assertNull(PictorialsApplication_.getInstance().getMe());
	}
}
