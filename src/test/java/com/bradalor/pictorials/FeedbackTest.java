/*
 * Exercises the feedback screen, SettingsSuggestionsActivity_, against the test server. A
 * successful send posts the text with a fixed app suffix plus the contact, toasts success,
 * finishes the screen and keeps the contact for the next visit. A failed send clears the sending
 * flag, toasts network_error and leaves the screen open.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ServerTest {

	private static SettingsSuggestionsActivity_ launch() {
		return Robolectric.buildActivity(SettingsSuggestionsActivity_.class).setup().get();
	}

	@Test
	public void sendingPostsTextWithSuffixAndContactThenPrefillsTheContact() {
		final SettingsSuggestionsActivity_ a = launch();
		// The submit button stays hidden until the text field has content.
		assertEquals(View.GONE, a.submit.getVisibility());
		// Pressing Done in the contact field with no text only toasts please_enter_content.
		a.email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(a.getString(R.string.please_enter_content), ShadowToast.getTextOfLatestToast());
		a.text.setText("Lovely photos");
		assertEquals(View.VISIBLE, a.submit.getVisibility());
		a.email.setText("mei@example.com");
		a.submit.performClick();
		// The second click lands while the first send is still running; the single entry the
		// server records shows that it is ignored.
		a.submit.performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(1, server.feedbacks.size());
		assertEquals("Lovely photos -来自画报Android版", server.feedbacks.get(0).text);
		assertEquals("mei@example.com", server.feedbacks.get(0).contact);
		assertEquals(a.getString(R.string.settings_suggestion_success), ShadowToast.getTextOfLatestToast());
		// A fresh launch shows the contact from the last successful send, so it is stored beyond
		// the finished activity.
		assertEquals("mei@example.com", launch().email.getText().toString());
	}

	@Test
	public void networkErrorToastsAndStaysOpenForAnotherTry() {
		server.stop();
		final SettingsSuggestionsActivity_ a = launch();
		a.text.setText("Hello");
		a.submit.performClick();
		// The flag is set as soon as submit is clicked, before the request fails, so the test can
		// wait for it to clear.
		assertTrue(a.sending);
		waitFor(() -> !a.sending);
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
