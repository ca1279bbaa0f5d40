/*
 * Prepares SettingsActivity through AndroidAnnotations and moves its slow work off the main
 * thread. Before super.onCreate it injects a MyPref_ wrapper, the application singleton and the
 * image_url extra. Setting act_settings then fires onViewChanged, which binds the profile, cache,
 * toggle, logout, version and recommendation views, connects each clickable row to its handler,
 * and calls init() last. getCacheSize and clearCache run the superclass body as BackgroundExecutor
 * tasks, while fillCacheSizeInViews posts the superclass body to the main looper, so any thread
 * may call it.
 */
package com.bradalor.pictorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.preferences.MyPref_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the preferences, the application and the "image_url" extra, sets
 * act_settings, binds its views and clicks, runs init(), and moves getCacheSize/clearCache to a
 * worker thread and fillCacheSizeInViews back to the main thread.
 */
public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Bound to the main looper when the activity object is built, so posted work runs on the UI
	 * thread whichever thread calls fillCacheSizeInViews.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in so that init_ registers with this activity's own one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_settings);
	}

	private void init_(Bundle savedInstanceState) {
		// Injection comes before super.onCreate, so the preferences, the application and imageUrl
		// are usable inside the superclass's onCreate.
		preferenceManager = new MyPref_(this);
		application = PictorialsApplication_.getInstance();
		injectExtras_();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	private void injectExtras_() {
		// An absent extra leaves the field as it was.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey("image_url")) {
			// If the key is present but holds a non-string value, getString yields null and that
			// null overwrites imageUrl.
			imageUrl = extras_.getString("image_url");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A later intent re-reads image_url; if the new intent lacks the key, the earlier URL
		// stays.
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, SettingsActivity_.class);
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		background = (ImageView) hasViews.findViewById(R.id.settings_bg);
		// A view whose type differs from its cast throws ClassCastException here; a missing id
		// leaves its field null.
		avatar = (ImageButton) hasViews.findViewById(R.id.settings_user_avatar);
		name = (TextView) hasViews.findViewById(R.id.settings_user_name);
		cacheSize = (TextView) hasViews.findViewById(R.id.settings_cache_size);
		logoutContainer = hasViews.findViewById(R.id.settings_logout_container);
		push = (ImageButton) hasViews.findViewById(R.id.settings_push_toggle);
		wallpaper = (ImageButton) hasViews.findViewById(R.id.settings_wallpaper_toggle);
		// logout and the clickable settings_logout below are the same view, so the field and the
		// click handler refer to one button.
		logout = hasViews.findViewById(R.id.settings_logout);
		newVersion = hasViews.findViewById(R.id.settings_version_new);
		recommend = hasViews.findViewById(R.id.settings_recommand);
		recommendDivider = hasViews.findViewById(R.id.settings_recommand_divider);
		recommendText = (TextView) hasViews.findViewById(R.id.settings_recommand_text);
		loading = hasViews.findViewById(R.id.loading_layout);
		// A listener is attached only when the layout has that view.
		View view_settings_login_weibo = hasViews.findViewById(R.id.settings_login_weibo);
		if (view_settings_login_weibo != null) {
			view_settings_login_weibo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					loginWeibo();
				}
			});
		}
		// This click calls the overridden clearCache, so it returns at once and the clearing runs
		// on a background thread.
		View view_settings_clear_cache_size = hasViews.findViewById(R.id.settings_clear_cache_size);
		if (view_settings_clear_cache_size != null) {
			view_settings_clear_cache_size.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					clearCache();
				}
			});
		}
		View view_settings_version = hasViews.findViewById(R.id.settings_version);
		if (view_settings_version != null) {
			view_settings_version.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onVersionClicked();
				}
			});
		}
		View view_settings_logout = hasViews.findViewById(R.id.settings_logout);
		if (view_settings_logout != null) {
			view_settings_logout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onLogoutClicked();
				}
			});
		}
		// The click target is settings_recommand_container, not the recommend view bound above.
		View view_settings_recommand_container = hasViews.findViewById(R.id.settings_recommand_container);
		if (view_settings_recommand_container != null) {
			view_settings_recommand_container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onRecommendClicked();
				}
			});
		}
		View view_settings_suggestion_container = hasViews.findViewById(R.id.settings_suggestion_container);
		if (view_settings_suggestion_container != null) {
			view_settings_suggestion_container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onSuggestionClicked();
				}
			});
			// The long press is consumed, so it is not followed by a click.
			view_settings_suggestion_container.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					onSuggestionLongClicked();
					return true;
				}
			});
		}
		// The push row takes the click, while the push field holds the separate
		// settings_push_toggle button.
		View view_settings_push = hasViews.findViewById(R.id.settings_push);
		if (view_settings_push != null) {
			view_settings_push.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onPushClick();
				}
			});
		}
		View view_settings_wallpaper = hasViews.findViewById(R.id.settings_wallpaper);
		if (view_settings_wallpaper != null) {
			view_settings_wallpaper.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onWallpaperClick();
				}
			});
		}
		View view_navbar_back = hasViews.findViewById(R.id.navbar_back);
		if (view_navbar_back != null) {
			view_navbar_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		// init() runs last, so every view field and listener above is already in place.
		init();
	}

	@Override
	void fillCacheSizeInViews(final float size) {
		// Always posted, even from the main thread, so the label is set on the main looper.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// SettingsActivity_.super calls the superclass body directly; calling this class's
				// override here would only post again, with no end.
				SettingsActivity_.super.fillCacheSizeInViews(size);
			}
		});
	}

	@Override
	void getCacheSize() {
		// The method returns once the task is queued, before the superclass's work has run or
		// finished.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// This calls the superclass body and not this override, which would only queue
					// another task.
					SettingsActivity_.super.getCacheSize();
				} catch (Throwable e) {
					// A failure on the worker thread goes to the default uncaught handler instead
					// of being lost in the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void clearCache() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// As with getCacheSize, this body runs on a worker thread, so any view changes
					// it needs have to be posted to the main looper, as fillCacheSizeInViews does.
					SettingsActivity_.super.clearCache();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
