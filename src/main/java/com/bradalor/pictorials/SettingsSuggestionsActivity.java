/*
 * Feedback form: the user enters text and an optional contact, and a submit button appears only
 * while the text is non-empty. The contact is saved in preferences and pre-filled next time.
 * Submitting sends the text with a fixed suffix through the client. A sending flag blocks repeated
 * submits until the request succeeds, which closes the screen, or fails, which shows a network
 * error.
 */
package com.bradalor.pictorials;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.ActivityUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.act_settings_suggestion)
public class SettingsSuggestionsActivity extends BaseBackActivity {

	@ViewById(R.id.background)
	ImageView background;
	@ViewById(R.id.settings_suggestion_content)
	EditText text;
	@ViewById(R.id.settings_suggestion_email)
	EditText email;
	@ViewById(R.id.navbar_submit)
	ImageButton submit;
	@Pref
	MyPref_ mPref;
	
	/**
	 * Re-checks the text on every change so the submit button appears or disappears as the user
	 * types.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			invalidateSubmitView();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Set before the request starts and cleared in both callbacks, so only one feedback request is
	 * in flight at a time.
	 */
	boolean sending = false;
	
	@AfterViews
	void init() {
		background.setImageBitmap(PictorialsApplication_.getInstance().getBackground());
		email.setText(mPref.suggestionDefaultContact().get());
		text.addTextChangedListener(mTextWatcher);
		
		// Called once here because the watcher only fires on later edits. Without it, a restored
		// or empty field could show the wrong button state.
		invalidateSubmitView();
		text.requestFocus();
		ActivityUtils.showInputMethod(SettingsSuggestionsActivity.this, text);
		
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event covers IME actions sent without a key event; otherwise only key-up
				// is handled, so one press does not submit twice. Returning true consumes every
				// action, including the ones ignored.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						submit();
					}
				}
				return true;
			}
		});
	}
	
	void invalidateSubmitView() {
		submit.setVisibility(TextUtils.isEmpty(text.getText()) ? View.GONE : View.VISIBLE);
	}
	
	@Click(R.id.navbar_submit)
	void submit() {
		if (!sending) {
			// This check covers the keyboard path from the email field, which can call submit
			// while the button is hidden.
			if (TextUtils.isEmpty(text.getText())) {
				Toast.makeText(SettingsSuggestionsActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
			} else {
				//save contact
				mPref.edit().suggestionDefaultContact().put(email.getText().toString()).apply();
				
				sending = true;
				PictorialsClient.feedback(text.getText().toString() + " -来自画报Android版", email.getText().toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(SettingsSuggestionsActivity.this, R.string.settings_suggestion_success, Toast.LENGTH_SHORT).show();
						sending = false;
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SettingsSuggestionsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						sending = false;
					}
				}, "feedback");
			}
		}
	}
	
	@Override
	@Click(R.id.navbar_back)
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
