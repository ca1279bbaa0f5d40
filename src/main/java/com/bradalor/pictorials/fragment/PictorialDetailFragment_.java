/*
 * Extends PictorialDetailFragment to bind its views and clicks once the layout exists and to run
 * some of its methods on other threads. onCreate registers the fragment with its own view-change
 * notifier. onCreateView keeps the parent's view or inflates layout_pictorial_detail.
 * onViewCreated then fires the notifier, whose onViewChanged callback looks up the view fields,
 * attaches the navbar click handlers and finally calls init(). makeBlurActionbar and setBlurBitmap
 * are posted to the main thread, blurActionbar runs on a background executor, and builder()
 * creates instances that carry an empty argument Bundle.
 */
package com.bradalor.pictorials.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.view.ProgressableImageView;
import com.bradalor.pictorials.view.StickyScrollView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PictorialDetailFragment_ extends PictorialDetailFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Holds the root view returned from onCreateView; findViewById searches only within it.
	 */
	private View contentView_;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier makes this fragment's notifier current so that init_ registers the
		// listener on it; the previous notifier is restored afterwards so other components keep
		// theirs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView has stored a view, so earlier lookups find nothing.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		// The layout is inflated only when the parent class supplied no view; attachToRoot is
		// false because the fragment manager adds the view to the container itself.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.layout_pictorial_detail,
					container, false);
		}
		return contentView_;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs onViewChanged after the parent's onViewCreated, so the view fields are assigned
		// only from this point on.
		this.onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ {
		/**
		 * Stays empty because the builder sets no arguments; build passes this Bundle to the new
		 * fragment.
		 */
		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		public PictorialDetailFragment build() {
			PictorialDetailFragment_ fragment_ = new PictorialDetailFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each lookup yields null when the id is missing from the layout, and the casts rely on
		// the view types that the layout declares.
		destinationIntroDivider = hasViews
				.findViewById(R.id.pictorial_detail_destination_intro_divider);
		share = hasViews.findViewById(R.id.navbar_share);
		textAuthor = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_textauthor);
		locationText = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_location_text);
		favorite = (Button) hasViews.findViewById(R.id.navbar_like);
		destinationIntroContainer = hasViews
				.findViewById(R.id.pictorial_detail_destination_intro_container);
		location = hasViews.findViewById(R.id.pictorial_detail_location);
		title = (TextView) hasViews.findViewById(R.id.pictorial_detail_title);
		pictorial_notes_layout = (LinearLayout) hasViews
				.findViewById(R.id.pictorial_notes);
		destinationIntroAuthor = hasViews
				.findViewById(R.id.pictorial_detail_destination_intro_author);
		back = hasViews.findViewById(R.id.navbar_back);
		overflow = hasViews.findViewById(R.id.navbar_settings);
		destinationDivider = hasViews
				.findViewById(R.id.pictorial_detail_destination_divider);
		scrollview = (StickyScrollView) hasViews
				.findViewById(R.id.pictorial_detail_scrollview);
		tripText = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_trip_text);
		trip = hasViews.findViewById(R.id.pictorial_detail_trip);
		popupDim = hasViews.findViewById(R.id.popup_dim);
		destinationIntroTitle = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_destination_intro_title);
		desc = (TextView) hasViews.findViewById(R.id.pictorial_detail_desc);
		destination = hasViews.findViewById(R.id.pictorial_detail_destination);
		photoAuthor = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_picauthor);
		coverBlur = (ImageView) hasViews
				.findViewById(R.id.pictorial_detail_cover_blur);
		tripDivider = hasViews.findViewById(R.id.pictorial_detail_trip_divider);
		destinationIntro = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_destination_intro);
		cover = (ProgressableImageView) hasViews
				.findViewById(R.id.pictorial_detail_cover);
		gridLayout = (GridLayout) hasViews
				.findViewById(R.id.pictorial_detail_pics);
		destinationText = (TextView) hasViews
				.findViewById(R.id.pictorial_detail_destination_text);
		locationDivider = hasViews
				.findViewById(R.id.pictorial_detail_location_divider);
		View view_navbar_share = hasViews.findViewById(R.id.navbar_share);
		// A listener is attached only when the view exists, so a layout without this button skips
		// it.
		if (view_navbar_share != null) {
			view_navbar_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onShareClicked();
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
		View view_navbar_like = hasViews.findViewById(R.id.navbar_like);
		if (view_navbar_like != null) {
			view_navbar_like.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onFavoriteClicked();
				}
			});
		}
		View view_navbar_settings = hasViews.findViewById(R.id.navbar_settings);
		if (view_navbar_settings != null) {
			view_navbar_settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onOverflowClicked();
				}
			});
		}
		// Called last, after every field above has been assigned, so init() can use them.
		init();
	}

	@Override
	public void makeBlurActionbar() {
		// Posting makes this call return at once; the parent method runs later on the main thread.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				PictorialDetailFragment_.super.makeBlurActionbar();
			}
		});
	}

	@Override
	public void setBlurBitmap(final Bitmap bitmap) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// The bitmap is captured as a final variable and handed to the parent method on
				// the main thread.
				PictorialDetailFragment_.super.setBlurBitmap(bitmap);
			}
		});
	}

	@Override
	public void blurActionbar(final Bitmap bitmap, final String filename) {
		// Runs the parent's blurActionbar off the calling thread, with no delay.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					PictorialDetailFragment_.super.blurActionbar(bitmap,
							filename);
				} catch (Throwable e) {
					// Any Throwable from the background run is passed to the process's default
					// uncaught-exception handler, together with the executor thread.
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});

	}

}
