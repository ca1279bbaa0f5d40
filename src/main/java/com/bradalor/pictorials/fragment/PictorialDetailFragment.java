/*
 * Shows one pictorial article as a scrolling detail screen. onCreate reads the article and display
 * flags from the arguments; init runs once the views are injected and again from update. It fills
 * the text sections, builds the note and photo views after layout, sizes the cover and starts
 * loading the blurred cover. That blurred copy sits over the cover and, as the scroll view moves,
 * slides up and fades in until only an action-bar-high strip is left. Favorite state is kept on
 * the article and refreshed from the server, from a favorite broadcast and from the like button.
 */
package com.bradalor.pictorials.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.Constants;
import com.bradalor.pictorials.LoginActivity_;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.SingleImageActivity_;
import com.bradalor.pictorials.WebActivity_;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.DescriptionNote;
import com.bradalor.pictorials.model.Photo;
import com.bradalor.pictorials.utils.BitmapUtils;
import com.bradalor.pictorials.utils.CacheManager;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.utils.LogUtils;
import com.bradalor.pictorials.utils.PackageUtils;
import com.bradalor.pictorials.utils.PopupWrap;
import com.bradalor.pictorials.utils.ShareManager;
import com.bradalor.pictorials.utils.StringUtils;
import com.bradalor.pictorials.view.DescriptionTextView;
import com.bradalor.pictorials.view.ProgressableImageView;
import com.bradalor.pictorials.view.RatioImageView;
import com.bradalor.pictorials.view.StickyScrollView;
import com.bradalor.pictorials.view.StickyScrollView.OnScrollListener;
import com.enrique.stackblur.StackBlurManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@EFragment(R.layout.layout_pictorial_detail)
public class PictorialDetailFragment extends Fragment implements Refreshable<Article>, OnClickListener {

	@ViewById(R.id.pictorial_detail_trip)
	View trip;
	@ViewById(R.id.pictorial_detail_trip_divider)
	View tripDivider;
	@ViewById(R.id.pictorial_detail_trip_text)
	TextView tripText;
	@ViewById(R.id.pictorial_detail_location)
	View location;
	@ViewById(R.id.pictorial_detail_location_divider)
	View locationDivider;
	@ViewById(R.id.pictorial_detail_location_text)
	TextView locationText;
	@ViewById(R.id.pictorial_detail_destination)
	View destination;
	@ViewById(R.id.pictorial_detail_destination_divider)
	View destinationDivider;
	@ViewById(R.id.pictorial_detail_destination_text)
	TextView destinationText;
	@ViewById(R.id.pictorial_detail_destination_intro)
	TextView destinationIntro;
	@ViewById(R.id.pictorial_detail_destination_intro_author)
	View destinationIntroAuthor;
	@ViewById(R.id.pictorial_detail_destination_intro_container)
	View destinationIntroContainer;
	@ViewById(R.id.pictorial_detail_destination_intro_divider)
	View destinationIntroDivider;
	@ViewById(R.id.pictorial_detail_destination_intro_title)
	TextView destinationIntroTitle;
	@ViewById(R.id.pictorial_detail_title)
	TextView title;
	@ViewById(R.id.pictorial_detail_desc)
	TextView desc;
	@ViewById(R.id.pictorial_detail_picauthor)
	TextView photoAuthor;
	@ViewById(R.id.pictorial_detail_textauthor)
	TextView textAuthor;
	@ViewById(R.id.pictorial_detail_cover)
	ProgressableImageView cover;
	@ViewById(R.id.pictorial_detail_cover_blur)
	ImageView coverBlur;
	@ViewById(R.id.pictorial_detail_pics)
	GridLayout gridLayout;
	@ViewById(R.id.pictorial_notes)
	LinearLayout pictorial_notes_layout;
	@ViewById(R.id.navbar_back)
	View back;
	@ViewById(R.id.navbar_share)
	View share;
	@ViewById(R.id.navbar_like)
	Button favorite;
	@ViewById(R.id.pictorial_detail_scrollview)
	StickyScrollView scrollview;
	@ViewById(R.id.navbar_settings)
	View overflow;

	/**
	 * Read from the "article" argument in onCreate and replaced by update; init and every click
	 * handler dereference it, so it must be present before the views are bound.
	 */
	Article article;
	/**
	 * Optional series title; when non-empty it is put in front of the article title in shared
	 * text.
	 */
	String pictorialTitle;
	/**
	 * Widest size a note image is laid out at, in pixels: the screen width minus 30dp, so 990 on a
	 * 1080-pixel screen at density 3.
	 */
	int imageMaxWidth;
	/**
	 * Defaults here match the defaults used when the arguments are read, so a fragment with no
	 * arguments behaves the same way.
	 */
	boolean showBack = false;
	boolean showOverflow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// applyDimension converts 30dp to pixels for the current density before it is subtracted;
		// at density 3 that is 90 pixels.
		imageMaxWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm));
		if (getArguments() != null) {
			showBack = getArguments().getBoolean("show_back", false);
			showOverflow = getArguments().getBoolean("show_overflow", true);
			// Parcelable extra read under the same "article" key that the favorite broadcast uses.
			article = getArguments().getParcelable("article");
			pictorialTitle = getArguments().getString("title");
		}
	}

	@SuppressWarnings("unused")
	@UiThread
	void makeBlurActionbar() {
		if (mActionbarBlur == null || mActionbarTemp == null || mActionbarBlur.isRecycled() || mActionbarTemp.isRecycled()) {
			makingBlurActionbar = true;

			// Processing suffix carrying the screen width in pixels, so the cached original and
			// the blurred file are keyed per width.
			final String postfix = String.format("?imageView2/3/w/%d/q/80/format/jpg", PictorialsApplication_.getInstance().getScreenWidth());
			String url = article.getImageUrl() + postfix;
			// The "_blurred" tail gives the blurred image its own cache file name, separate from
			// the cover it is made from.
			String blurredUrl = url + "_blurred";
			final String blurredFileName = CacheManager.getDefaultFileNameGenerator().generate(blurredUrl);
			final CacheManager cm = CacheManager.getInstance(getActivity());
			ImageLoaderUtils.displayPic(url, cover, true, true, true, Bitmap.Config.ARGB_8888, null, new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					makingBlurActionbar = false;
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// getActivity() is null once the fragment is detached, and the cache lookups
					// and the background blur depend on a live activity.
					if (bitmap != null && getActivity() != null) {
						try {
							// Blurring is costly, so a cached blurred file is reused when one
							// exists, and only a first visit pays for the blur.
							if (!cm.isMediaFileExist(blurredFileName)) {
								blurActionbar(bitmap, blurredFileName);
							} else {
								String path = cm.getMediaFile(blurredFileName).getAbsolutePath();
								ImageLoaderUtils.displayPic(path, coverBlur, false, true, true, Bitmap.Config.ARGB_8888, null, null);
							}
						} catch (OutOfMemoryError e) {
							// An OutOfMemoryError while blurring or decoding leaves the overlay
							// empty but keeps the cover shown; the flag is still cleared below.
							System.gc();
						} catch (Exception e) {
						}
					}
					makingBlurActionbar = false;
				}

				public void onLoadingCancelled(String imageUri, View view) {
					makingBlurActionbar = false;
				}
			});
		}

	}

	@Background
	void blurActionbar(Bitmap bitmap, String blurredFileName) {
		try {
			Bitmap newImg = new StackBlurManager(bitmap).processNatively(100);
			// Set before saving, so the overlay appears without waiting for the disk write.
			setBlurBitmap(newImg);
			if (newImg != null) {
				String path = CacheManager.getInstance(getActivity()).getMediaFile(blurredFileName).getAbsolutePath();
				BitmapUtils.saveBitmap(newImg, path, false);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			LogUtils.i("Detail", "--------------OOM--------------");
		}
	}

	@UiThread
	void setBlurBitmap(Bitmap bitmap) {
		coverBlur.setImageBitmap(bitmap);
	}

	/**
	 * Checked by makeBlurActionbar to decide whether a new blur is needed, and recycled in
	 * onDestroyView.
	 */
	Bitmap mActionbarBlur, mActionbarTemp;
	boolean makingBlurActionbar = false;
	boolean blurActionbarMade = false;
	/**
	 * Scratch value reused by getActionBarHeight when it resolves the theme attribute.
	 */
	TypedValue mTypedValue = new TypedValue();
	/**
	 * For example, clamp(x, 0.0f, 1.0f) keeps x within 0..1 and returns max(min(x, 1), 0).
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	@AfterViews
	void init() {

		trip.setOnClickListener(this);
		location.setOnClickListener(this);
		destination.setOnClickListener(this);

		title.setText(article.getTitle());
		desc.setText(article.getDescription());
		// With no intro text the whole intro block is hidden. With intro text but no title, only
		// the title and its divider are hidden.
		if (!TextUtils.isEmpty(article.getDestinationIntro())) {
			if (!TextUtils.isEmpty(article.getDestinationIntroTitle())) {
				destinationIntroTitle.setText(article.getDestinationIntroTitle());
			} else {
				destinationIntroTitle.setVisibility(View.GONE);
				destinationIntroDivider.setVisibility(View.GONE);
			}
			destinationIntro.setText(article.getDestinationIntro());
		} else {
			destinationIntroAuthor.setVisibility(View.GONE);
			destinationIntro.setVisibility(View.GONE);
			destinationIntroContainer.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(article.getPhotoAuthor()))
			photoAuthor.setText(getString(R.string.pictorial_photo_author, article.getPhotoAuthor()));
		else
			photoAuthor.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(article.getTextAuthor()))
			textAuthor.setText(getString(R.string.pictorial_text_author, article.getTextAuthor()));
		else
			textAuthor.setVisibility(View.GONE);
		if (article.getTrip() != null) {
			tripText.setText(getString(R.string.pictorial_from_trip, article.getTrip().getName()));
		} else {
			trip.setVisibility(View.GONE);
			tripDivider.setVisibility(View.GONE);
		}
		if (article.getAttraction() != null) {
			locationText.setText(getString(R.string.pictorial_from_attaction, article.getAttraction().getName()));
		} else {
			location.setVisibility(View.GONE);
			locationDivider.setVisibility(View.GONE);
		}
		if (article.getDestination() != null) {
			destinationText.setText(getString(R.string.pictorial_from_destination, article.getDestination().getName()));
		} else {
			destination.setVisibility(View.GONE);
			destinationDivider.setVisibility(View.GONE);
		}

		if (article.getDescriptionNotes() != null) {
			// Posted to the notes layout so the views are added after the current layout pass. For
			// each note it adds an image, then its text, then a divider unless it is the last
			// note.
			pictorial_notes_layout.post(new Runnable() {

				@Override
				public void run() {
					List<DescriptionNote> listNotes = article.getDescriptionNotes();
					int totalCount = listNotes.size();
					for (int i = 0; i < totalCount; i++) {
						boolean isLastOne = i == totalCount - 1;
						DescriptionNote item = listNotes.get(i);
						final ArrayList<String> urls = new ArrayList<String>();
						if (!StringUtils.isEmpty(item.getImageUrl())) {
							RatioImageView imageView = new RatioImageView(getActivity());
							imageView.setBackgroundResource(R.drawable.loading_background_dark);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setResizeEnable(false);
							// A zero size from the server becomes 1, so the division in the scale
							// rate below never divides by zero.
							int imageWidth = item.getImageWidth() == 0 ? 1 : item.getImageWidth();
							int imageHeight = item.getImageHeight() == 0 ? 1 : item.getImageHeight();
							LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							int p = 100;
							// fit the image to the available width
							float scaleRate = (float) (imageWidth - imageMaxWidth) / imageWidth;
							// Both cases end near imageMaxWidth. With a 2000x1500 image and a
							// maximum of 990, scaleRate is 0.505, giving 990x742 and p = 100 - 50
							// = 50. With a 500-wide image, scaleRate is -0.98 and the image is
							// scaled up to 990 wide while p stays 100.
							layoutParams.width = (int) (imageWidth * (1 - scaleRate));
							layoutParams.height = (int) (imageHeight * (1 - scaleRate));
							if (scaleRate > 0) {
								p = 100 - (int) (Math.abs(scaleRate) * 100);
							}
							layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding));
							pictorial_notes_layout.addView(imageView, layoutParams);
							// p is put into the thumbnail suffix, so a large image is requested at
							// a reduced percentage and narrow images at 100.
							ImageLoaderUtils.displayPic(item.getImageUrl() + String.format("?imageMogr2/thumbnail/!%dp/format/jpg", p), imageView, true, true, null);
							urls.add(item.getImageUrl());
							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// urls holds this note's image alone.
									SingleImageActivity_.intent(PictorialDetailFragment.this).urls(urls).currentPosition(0).onlyDownload(true).start();
									getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								}
							});
						}
						if (!StringUtils.isEmpty(item.getDescription())) {
							LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.default_small_padding), 0,
									getResources().getDimensionPixelSize(R.dimen.default_small_padding),
									getResources().getDimensionPixelSize(R.dimen.default_padding));
							DescriptionTextView descriptionView = new DescriptionTextView(getActivity());
							descriptionView.setLayoutParams(layoutParams);
							descriptionView.setText(item.getDescription());
							pictorial_notes_layout.addView(descriptionView, layoutParams);
						}
						// A note with neither image nor text adds no views at all, and so no
						// divider either.
						if ((!StringUtils.isEmpty(item.getDescription()) || !StringUtils.isEmpty(item.getImageUrl())) && !isLastOne) {
							LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_divider_size_small));
							layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding));
							View lineView = new View(getActivity());
							lineView.setBackgroundColor(getResources().getColor(R.color.divider_dark));
							pictorial_notes_layout.addView(lineView, layoutParams);
						}
					}
				}
			});
		}

		if (article.getPhotos() != null) {
			// Posted because the cell size comes from the grid's measured width, which is 0 before
			// layout.
			gridLayout.post(new Runnable() {

				@Override
				public void run() {
					int gridSize = gridLayout.getWidth() / 2;
					List<Photo> ps = article.getPhotos();
					gridLayout.setColumnCount(2);
					// Two columns, with rows rounded up: 5 photos need (5 + 1) / 2 = 3 rows.
					gridLayout.setRowCount((ps.size() + 1) / 2);
					// One list of all the original URLs is shared by every cell, and the tapped
					// cell's index selects the starting image in the viewer.
					final ArrayList<String> urls = new ArrayList<String>();
					int row = 0;
					for (int i = 0; i < ps.size(); i++) {
						RatioImageView item = new RatioImageView(getActivity());
						item.setBackgroundResource(R.drawable.loading_background_dark);
						item.setScaleType(ImageView.ScaleType.CENTER_CROP);
						item.setWHRatio(1.0f);
						GridLayout.LayoutParams lp;
						// Even indexes fill column 0 and odd indexes fill column 1, and the row
						// advances only after the right cell. With 5 photos the cells are (0,0),
						// (0,1), (1,0), (1,1), (2,0).
						if (i % 2 == 0) {
							lp = new GridLayout.LayoutParams(GridLayout.spec(row, 1), GridLayout.spec(0, 1));
							lp.topMargin = 5;
							lp.rightMargin = 5;
							lp.bottomMargin = 5;
						} else {
							lp = new GridLayout.LayoutParams(GridLayout.spec(row, 1), GridLayout.spec(1, 1));
							lp.topMargin = 5;
							lp.leftMargin = 5;
							lp.bottomMargin = 5;
							row++;
						}
						lp.height = gridSize;
						lp.width = gridSize;
						gridLayout.addView(item, lp);
						Photo p = ps.get(i);
						// The grid requests a processed version no larger than 400 on each side.
						// The full URL is what goes into the list for the viewer.
						ImageLoaderUtils.displayPic(p.getImageUrl() + "?imageView2/2/w/400/h/400/format/jpg", item, true, true, null);
						urls.add(p.getImageUrl());
						final int position = i;
						item.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SingleImageActivity_.intent(PictorialDetailFragment.this).urls(urls).currentPosition(position).onlyDownload(true).start();
								getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
						});
					}
				}
			});
		}

		overflow.setVisibility(showOverflow ? View.VISIBLE : View.GONE);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		updateFavoriteInfo();

		// Posted so the cover's width is known. The cover is made taller than wide: a 1080-wide
		// cover gets 1080 / 0.8 = 1350 pixels. The blurred overlay gets the same height. The
		// lowest translation is -1350 plus the action bar height, so a 168-pixel bar gives -1182.
		cover.post(new Runnable() {

			@Override
			public void run() {

				int coverHeight = (int) (cover.getWidth() / 0.8);
				cover.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight));

				int actionBarHeight = coverHeight - getActionBarHeight();
				coverBlur.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight));
				mMinHeaderTranslation = -coverHeight + getActionBarHeight();
			}

		});

		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		// Moves the overlay up with the scroll, but never above mMinHeaderTranslation, and fades
		// it in along the same path. With the -1182 limit, scrolling 591 gives a ratio of 0.5,
		// which the accelerate-decelerate curve maps to an alpha of 0.5. At 1182 or more the
		// overlay is fully opaque and stays pinned.
		scrollview.setOnScrollChangedListener(new OnScrollListener() {

			@Override
			public void onScrollChanged(int x, int y) {
				int translationY = Math.max(-y, mMinHeaderTranslation);
				LogUtils.i("translationy", "" + translationY);
				coverBlur.setTranslationY(translationY);
				float headerTransitionY = clamp(coverBlur.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
				// Clamping the interpolated value keeps the alpha within 0..1 whatever the curve
				// returns.
				float headerOpacity = 1 - clamp(1 - mSmoothInterpolator.getInterpolation(headerTransitionY), 0.0f, 1.0f);
				LogUtils.i("alpha", headerOpacity + "");
				coverBlur.setAlpha(headerOpacity);
			}
		});
		makeBlurActionbar();

	}

	/**
	 * Resolves the theme's action bar size once and caches it in pixels; 0 means not yet resolved,
	 * so it returns 0 while no activity is attached.
	 */
	public int getActionBarHeight() {
		if (mActionBarHeight == 0 && getActivity() != null) {
			getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
			mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
		}

		return mActionBarHeight;
	};

	/**
	 * Lazily filled by getActionBarHeight.
	 */
	int mActionBarHeight;
	/**
	 * Negative limit on the overlay's translation, set once the cover has been sized after layout.
	 */
	int mMinHeaderTranslation;
	AccelerateDecelerateInterpolator mSmoothInterpolator;

	/**
	 * Replaces the article and reruns the whole view binding, including the blur load and the
	 * favorite refresh. The old article's notes and photos are removed and the sections it hid
	 * are shown again first, so init binds the new one onto the layout's own state.
	 */
	public void update(Article object) {
		article = object;
		pictorial_notes_layout.removeAllViews();
		gridLayout.removeAllViews();
		for (View v : new View[] { destinationIntroTitle, destinationIntroDivider, destinationIntroAuthor, destinationIntro,
				destinationIntroContainer, photoAuthor, textAuthor, trip, tripDivider, location, locationDivider, destination,
				destinationDivider })
			v.setVisibility(View.VISIBLE);
		init();
	}

	public Article getObject() {
		return article;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pictorial_detail_trip:
			if (article.getTrip() != null) {
				if (PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")) {
					try {
						Intent intent = new Intent();
						intent.setAction("com.bradalor.android.OPEN_TRIP");
						intent.putExtra("trip_id", article.getTrip().getId());
						intent.putExtra("from_server", true);
						intent.putExtra("trip_name", article.getTrip().getName());
						startActivity(intent);
					} catch (Exception e) {
						WebActivity_.intent(this).url("http://travelbook.example/trips/" + article.getTrip().getId()).start();
					}
				} else {
					WebActivity_.intent(this).url("http://travelbook.example/trips/" + article.getTrip().getId()).start();
				}
			}
			MobclickAgent.onEvent(getActivity(), "click_trip");
			break;
		case R.id.pictorial_detail_location:
			if (article.getAttraction() != null) {
				if (PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")) {
					try {
						Intent intent = new Intent();
						intent.setAction("com.bradalor.android.OPEN_ATTRACTION");
						intent.putExtra("id", article.getAttraction().getId());
						intent.putExtra("name", article.getAttraction().getName());
						intent.putExtra("type", "attractions");
						startActivity(intent);
					} catch (Exception e) {
						WebActivity_.intent(this).url("http://travelbook.example/attractions/" + article.getAttraction().getId()).start();
					}
				} else {
					WebActivity_.intent(this).url("http://travelbook.example/attractions/" + article.getAttraction().getId()).start();
				}
			}
			MobclickAgent.onEvent(getActivity(), "click_poi");
			break;
		case R.id.pictorial_detail_destination:
			if (article.getDestination() != null) {
				if (PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")) {
					try {
						Intent intent = new Intent();
						intent.setAction("com.bradalor.android.OPEN_DESTINATION");
						intent.putExtra("destination_id", article.getDestination().getId());
						intent.putExtra("destination_name", article.getDestination().getName());
						startActivity(intent);
					} catch (Exception e) {
						WebActivity_.intent(this).url("http://travelbook.example/destinations/" + article.getDestination().getId()).start();
					}
				} else {
					WebActivity_.intent(this).url("http://travelbook.example/destinations/" + article.getDestination().getId()).start();
				}
			}
			MobclickAgent.onEvent(getActivity(), "click_destination");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
		BitmapUtils.recycleBitmap(mActionbarBlur);
		BitmapUtils.recycleBitmap(mActionbarTemp);
	}

	/**
	 * Keeps this article's favorite state in step with changes made elsewhere. Only the count, the
	 * refresh flag and the user's favorite flag are copied, and only when Article.equals matches
	 * the broadcast article; then the button is redrawn.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.hasExtra("article")) {
				Article article = intent.getParcelableExtra("article");
				if (PictorialDetailFragment.this.article.equals(article)) {
					PictorialDetailFragment.this.article.setFavoritesCount(article.getFavoritesCount());
					PictorialDetailFragment.this.article.setNeedUpdateFavoriteInfo(article.isNeedUpdateFavoriteInfo());
					PictorialDetailFragment.this.article.setCurrentUserFavorite(article.isCurrentUserFavorite());
					invalidateFavoritesInfo();
				}
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_FAVORITE);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Fetches the favorite count and the user's state only when the article is flagged as needing
	 * it. On success it stores both, clears the flag and tells the host. A parse error or a
	 * request error still redraws the button from the values already stored.
	 */
	void updateFavoriteInfo() {
		if (article != null) {
			if (article.isNeedUpdateFavoriteInfo()) {
				PictorialsClient.getArticleFavorite(String.valueOf(article.getId()), new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							try {
								int favoritesCount = response.getInt("favorites_count");
								boolean isCurrentUserFavorite = response.getBoolean("current_user_favorite");

								article.setCurrentUserFavorite(isCurrentUserFavorite);
								article.setFavoritesCount(favoritesCount);
								article.setNeedUpdateFavoriteInfo(false);
								if (mOnFavoriteChangedListener != null)
									mOnFavoriteChangedListener.onFavoriteChanged(article);
							} catch (JSONException e) {

							}
							invalidateFavoritesInfo();

						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						invalidateFavoritesInfo();
					}
				}, "get-favorite-info");
			} else {
				invalidateFavoritesInfo();
			}
		}
	}

	/**
	 * The count is floored at 0 for display, so a stored -1 shows as "0"; the selected state
	 * mirrors the user's favorite flag.
	 */
	void invalidateFavoritesInfo() {
		favorite.setSelected(article.isCurrentUserFavorite());
		favorite.setText(String.valueOf(Math.max(0, article.getFavoritesCount())));
	}

	@Click(R.id.navbar_like)
	void onFavoriteClicked() {
		if (PictorialsApplication_.getInstance().getMe() == null) {
			LoginActivity_.intent(this).start();
		} else {
			PictorialsClient.favorite(String.valueOf(article.getId()), new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						try {
							article.setCurrentUserFavorite(response.getBoolean("result"));
							article.setFavoritesCount(article.getFavoritesCount() + (article.isCurrentUserFavorite() ? 1 : -1));
							if (mOnFavoriteChangedListener != null)
								mOnFavoriteChangedListener.onFavoriteChanged(article);
						} catch (JSONException e) {

						}
						invalidateFavoritesInfo();
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof NetworkError) {
						Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}, "favorite");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Analytics event for leaving the detail screen, sent with a value of 0.
		MobclickAgent.onEventValue(getActivity(), "exit_pictorial_detail_postion", null, 0);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so that no callback reaches an activity after detach; every caller checks for
		// null.
		mCallback = null;
		mOnFavoriteChangedListener = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFavoriteChangedListener) {
			mOnFavoriteChangedListener = (OnFavoriteChangedListener) activity;
		}
		if (activity instanceof Callback) {
			mCallback = (Callback) activity;
		}
	}

	/**
	 * Told whenever this fragment changes an article's favorite state, whether from the server
	 * refresh or the like button.
	 */
	public static interface OnFavoriteChangedListener {
		public void onFavoriteChanged(Article article);
	}

	/**
	 * Built on the first share tap and reused afterwards, so the listeners are bound once.
	 */
	PopupWrap sharePopup;
	@Click(R.id.navbar_share)
	void onShareClicked() {
		if (sharePopup == null) {
			sharePopup = new PopupWrap(getActivity(), R.layout.layout_share_popup, getResources().getDimensionPixelSize(R.dimen.nav_popip_width), LayoutParams.WRAP_CONTENT);
			OnClickListener l = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a series title the shared title becomes "series - article"; otherwise
					// it is the article title alone.
					String shareTitle;
					if (TextUtils.isEmpty(pictorialTitle))
						shareTitle = article.getTitle();
					else
						shareTitle = pictorialTitle + " - " + article.getTitle();

					String content = getString(R.string.share_content, shareTitle);
					String url = "http://travelbook.example/pictorial_articles/" + article.getId();
					switch (v.getId()) {
					case R.id.share_wechat:
						// The two share targets differ only in the last flag, which is true for
						// the timeline option; each choice closes the popup.
						ShareManager.shareToWechat(getActivity(), content, "", url, article.getImageUrl(), false);
						sharePopup.dismissSettingWindow();
						break;
					case R.id.share_wechat_timeline:
						ShareManager.shareToWechat(getActivity(), content, "", url, article.getImageUrl(), true);
						sharePopup.dismissSettingWindow();
						break;
					default:
						break;
					}
				}
			};
			// The dim overlay is shown when a popup opens and hidden by this dismiss listener, so
			// the two stay in step however the popup closes.
			sharePopup.bindOnDismissListener(new OnDismissListener() {

				public void onDismiss() {
					popupDim.setVisibility(View.GONE);
				}
			});
			sharePopup.bindOnClickListener(R.id.share_wechat, l);
			sharePopup.bindOnClickListener(R.id.share_wechat_timeline, l);
		}
		sharePopup.show(share, Gravity.BOTTOM | Gravity.RIGHT, 53);
		popupDim.setVisibility(View.VISIBLE);
	}
	/**
	 * Implemented by the host to handle the four overflow menu entries; onAttach picks it up.
	 */
	public interface Callback {
		public void onOverflowPictorialsClicked();

		public void onOverflowFavoritesClicked();

		public void onOverflowWallpaperClicked();

		public void onOverflowSettingsClicked();

	}
	/**
	 * Created lazily like sharePopup; each entry forwards to mCallback when one is attached and
	 * then closes the popup.
	 */
	PopupWrap settingsPopup;
	@Click(R.id.navbar_settings)
	void onOverflowClicked() {
		if (settingsPopup == null) {
			settingsPopup = new PopupWrap(getActivity(), R.layout.layout_settings_popup, getResources().getDimensionPixelSize(R.dimen.nav_popip_width), LayoutParams.WRAP_CONTENT);
			OnClickListener l = new OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.nav_overflow_pictorials:
						if (mCallback != null) {
							mCallback.onOverflowPictorialsClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_wallpapers:
						if (mCallback != null) {
							mCallback.onOverflowWallpaperClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_favorites:
						if (mCallback != null) {
							mCallback.onOverflowFavoritesClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_settings:
						if (mCallback != null) {
							mCallback.onOverflowSettingsClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					default:
						break;
					}
				}
			};
			settingsPopup.bindOnDismissListener(new OnDismissListener() {

				public void onDismiss() {
					popupDim.setVisibility(View.GONE);
				}
			});
			settingsPopup.bindOnClickListener(R.id.nav_overflow_favorites, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_pictorials, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_wallpapers, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_settings, l);
		}
		settingsPopup.show(overflow, Gravity.BOTTOM | Gravity.RIGHT, 53);
		popupDim.setVisibility(View.VISIBLE);
	
	
};
/**
 * Dimming view shown while the share or overflow popup is open.
 */
@ViewById(R.id.popup_dim)
View popupDim;
	OnFavoriteChangedListener mOnFavoriteChangedListener;
	Callback mCallback;
	@Click(R.id.navbar_back)
	public void onBackPressed() {
		if (showBack) {
			getActivity().onBackPressed();
		}
	}
}
