/*
 * Shows one article as a list of its photos, with a footer of text and links and a navbar holding
 * favorite, share and back. onCreate reads the article from the arguments, and init fills the
 * footer and the adapter; init runs after views bind and again from update. The first scroll
 * starts building a blurred copy of the last photo, which becomes a navbar background that fades
 * in once that photo scrolls under the bar. Favorite state is fetched or toggled through the API
 * client, written onto the article, reported to a host activity listener and redrawn by
 * invalidateFavoritesInfo. Footer rows open a matching screen in another installed package by
 * intent, or a web page otherwise.
 */
package com.bradalor.pictorials.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.LoginActivity_;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.WebActivity_;
import com.bradalor.pictorials.adapter.PictorialDetailAdapter;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.Photo;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.utils.BitmapUtils;
import com.bradalor.pictorials.utils.CacheManager;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.utils.LogUtils;
import com.bradalor.pictorials.utils.PackageUtils;
import com.bradalor.pictorials.utils.PopupWrap;
import com.bradalor.pictorials.utils.ShareManager;
import com.bradalor.pictorials.view.ProgressableImageView;
import com.enrique.stackblur.StackBlurManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment (R.layout.layout_pictorial_info)
public class PictorialInfoFragment extends Fragment implements Refreshable<Article>, View.OnClickListener {

	// Callback for the host activity, set in onAttach only when the activity implements it, and
	// fired after a favorite fetch or toggle changes the article.
	public interface OnFavoriteChangedListener {
		public void onFavoriteChanged(Article article);
	}
    
	// The article shown; set from the arguments in onCreate and replaced by update. init and the
	// click handlers read it directly, so it must be present before they run.
	Article article;
	@ViewById(R.id.pictorial_detail_listview) ListView listView;
	@ViewById(R.id.pictorial_detail_actionbar_bg) ImageView actionbarBg;
	@ViewById(R.id.pictorial_detail_actionbar_bg_temp) ImageView actionbarBgTemp;
	// Views inside the footer; init finds them after inflating the footer rather than binding them
	// by annotation, because the footer is not part of the fragment's layout.
	TextView title;
	TextView desc;
	TextView photoAuthor;
	TextView textAuthor;
	TextView destinationIntroTitle;
	TextView destinationIntro;
	View destinationIntroDivider;
	View destinationIntroAuthor;
	TextView tripText;
	TextView locationText;
	TextView destinationText;
	View trip;
	View tripDivider;
	View location;
	View locationDivider;
	View destination;
	View destinationDivider;
	View footer;
	PictorialDetailAdapter mAdapter;
	// Set while a load for the blur is in flight, so scroll events don't start another; each
	// callback of that load clears it.
	boolean makingBlurActionbar = false;
	// True once applyActionbar has stored both bitmaps. While false, scrolling tries to build
	// them; once true, scrolling only updates the navbar background.
	boolean blurActionbarMade = false;
    // Mirrors whether the navbar background should be showing, so showActionbarBg animates only on
    // a change.
    boolean actionbarBgShown = false;
	// The blurred and sharp copies of the last photo; onDestroyView recycles them, and
	// makeBlurActionbar rebuilds when either is null or recycled.
	Bitmap mActionbarBlur;
	Bitmap mActionbarTemp;
	// Cached action bar height in pixels; 0 means not yet resolved.
	int mActionBarHeight;
	TypedValue mTypedValue = new TypedValue();
	// Title of the pictorial the article belongs to, when the app-wide map knows it; it prefixes
	// the share title.
	String pictorialTitle;
	PopupWrap sharePopup;
	OnFavoriteChangedListener mOnFavoriteChangedListener;

	@ViewById(R.id.navbar_like) Button favorite;
	@ViewById(R.id.navbar_share) View share;
	@ViewById(R.id.popup_dim) View popupDim;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the article stays null. The lookup checks both the key and the value,
		// so a mapped null leaves pictorialTitle null, which the share code treats as empty.
		if (getArguments() != null) {
			article = getArguments().getParcelable("article");
			Map<Article, Pictorial> map = PictorialsApplication_.getInstance().getArticle2Pictorials();
			if(map.containsKey(article)){
				if(map.get(article) != null){
					pictorialTitle = map.get(article).getTitle(); 
				}
			}
		}
	}

	@AfterViews
	void init(){
		// The footer is inflated without a parent and attached to the list later by addFooterView.
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pictorial_detail_footer, null);
		title = (TextView) footer.findViewById(R.id.pictorial_detail_title);
		desc = (TextView) footer.findViewById(R.id.pictorial_detail_desc);
		photoAuthor = (TextView) footer.findViewById(R.id.pictorial_detail_picauthor);
		textAuthor = (TextView) footer.findViewById(R.id.pictorial_detail_textauthor);
		destinationIntroTitle = (TextView) footer.findViewById(R.id.pictorial_detail_destination_intro_title);
		destinationIntro = (TextView) footer.findViewById(R.id.pictorial_detail_destination_intro);
		destinationIntroDivider = footer.findViewById(R.id.pictorial_detail_destination_intro_divider);
		destinationIntroAuthor= footer.findViewById(R.id.pictorial_detail_destination_intro_author);
		tripText = (TextView) footer.findViewById(R.id.pictorial_detail_trip_text);
		trip = footer.findViewById(R.id.pictorial_detail_trip);
		tripDivider = footer.findViewById(R.id.pictorial_detail_trip_divider);
		locationText = (TextView) footer.findViewById(R.id.pictorial_detail_location_text);
		location = footer.findViewById(R.id.pictorial_detail_location);
		locationDivider = footer.findViewById(R.id.pictorial_detail_location_divider);
		destinationText = (TextView) footer.findViewById(R.id.pictorial_detail_destination_text);
		destination = footer.findViewById(R.id.pictorial_detail_destination);
		destinationDivider = footer.findViewById(R.id.pictorial_detail_destination_divider);
		
		trip.setOnClickListener(this);
		location.setOnClickListener(this);
		destination.setOnClickListener(this);

		title.setText(article.getTitle());
		desc.setText(article.getDescription());
		// Each optional section follows one rule: with data it is filled in. Without data the
		// section goes GONE together with its divider or author line, so no empty row or stray
		// divider shows.
		if(!TextUtils.isEmpty(article.getDestinationIntroTitle())){
			destinationIntroTitle.setText(article.getDestinationIntroTitle());
		}else{
			destinationIntroTitle.setVisibility(View.GONE);
			destinationIntroDivider.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(article.getDestinationIntro())){
			destinationIntro.setText(article.getDestinationIntro());
		}else{
			destinationIntroAuthor.setVisibility(View.GONE);
			destinationIntro.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(article.getPhotoAuthor())){
			photoAuthor.setText(getString(R.string.pictorial_photo_author, article.getPhotoAuthor()));
		}else{
			photoAuthor.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(article.getTextAuthor())){
			textAuthor.setText(getString(R.string.pictorial_text_author, article.getTextAuthor()));
		}else{
			textAuthor.setVisibility(View.GONE);
		}
		if(article.getTrip() != null){
			tripText.setText(getString(R.string.pictorial_from_trip, article.getTrip().getName()));
		}else{
			trip.setVisibility(View.GONE);
			tripDivider.setVisibility(View.GONE);
		}
		if(article.getAttraction() != null){
			locationText.setText(getString(R.string.pictorial_from_attaction, article.getAttraction().getName()));
		}else{
			location.setVisibility(View.GONE);
			locationDivider.setVisibility(View.GONE);
		}
		if(article.getDestination() != null){
			destinationText.setText(getString(R.string.pictorial_from_destination, article.getDestination().getName()));
		}else{
			destination.setVisibility(View.GONE);
			destinationDivider.setVisibility(View.GONE);
		}
		
		// The footer is added before setAdapter and sits after the last photo, so its list
		// position equals mAdapter.getCount(), which updateActionbarState relies on.
		listView.addFooterView(footer);
		mAdapter = new PictorialDetailAdapter(getActivity(), listView, article.getPhotos());
		listView.setAdapter(mAdapter);
		// Shows the cached favorite count, or fetches it first when the article is flagged as
		// stale.
		updateFavoriteInfo();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The blur is built lazily on the first scroll event rather than in init; once it
				// exists, every scroll rechecks whether the navbar background should show.
				if (blurActionbarMade) {
					updateActionbarState(firstVisibleItem);
				} else {
					if (!makingBlurActionbar) {
						makeBlurActionbar();
					}
				}
			}
		});
		// Both backgrounds start hidden with the flag false, so the first showActionbarBg(true)
		// counts as a change and fades in.
		actionbarBg.setVisibility(View.GONE);
		actionbarBgTemp.setVisibility(View.GONE);
        actionbarBgShown = false;
	}

	@Override
	public void update(Article object) {
		// Re-binds the whole view to the new article by running init again, which adds a new
		// footer: the old one goes first. The old article's blur is let go, so the navbar's is
		// made again from the new article's photos.
		article = object;
		listView.removeFooterView(footer);
		blurActionbarMade = false;
		mActionbarBlur = null;
		init();
	}


	@Override
	public Article getObject() {
		return article;
	}
	
	@UiThread
	void makeBlurActionbar() {
		// Rebuilds only when either bitmap is missing or recycled, as happens after update or
		// onDestroyView.
		if (mActionbarBlur == null || mActionbarTemp == null || mActionbarBlur.isRecycled() || mActionbarTemp.isRecycled()) {
			makingBlurActionbar = true;
			// The source is the last photo in the adapter, requested at screen width through a
			// fixed query suffix. The blurred copy is cached under a file name generated from that
			// URL plus a suffix, so each photo and width gets its own cached blur.
			String url = mAdapter.getItem(mAdapter.getCount() - 1).getImageUrl() + String.format("?imageView2/3/w/%d/q/80/format/jpg",
					PictorialsApplication_.getInstance().getScreenMetrics().widthPixels);
			String blurredUrl = url + "_blurred";
			final String blurredFileName = CacheManager.getDefaultFileNameGenerator().generate(blurredUrl);
			final CacheManager cm = CacheManager.getInstance(getActivity());
			// The sharp image loads straight into the temp view, which lies beneath the fading
			// blurred view.
			ImageLoader.getInstance().displayImage(url, actionbarBgTemp, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					makingBlurActionbar = false;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
					// The activity check drops results that arrive after the fragment has left its
					// activity, since the cache lookup needs it.
					if (bitmap != null && getActivity() != null) {
						try {
							// A blurred file already on disk is loaded instead of blurring again;
							// otherwise the blur runs on a worker thread and saves the file.
							if (!cm.isMediaFileExist(blurredFileName)) {
								blurActionbar(bitmap, blurredFileName);
							} else {
								String path = cm.getMediaFile(blurredFileName).getAbsolutePath();
								ImageLoaderUtils.displayPic(path, actionbarBg, false, true, true, Bitmap.Config.ARGB_8888, null, new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
										applyActionbar(bitmap, loadedBitmap);
										updateActionbarState(listView.getFirstVisiblePosition());
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										
									}
								});
							}
						} catch (OutOfMemoryError e) {
							// An out-of-memory error only requests garbage collection; the flag is
							// still cleared below, so a later scroll can try again.
							System.gc();
						} catch (Exception e) {

						}
					}

					// Cleared as soon as the blur is handed off, not when the blur finishes.
					makingBlurActionbar = false;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					makingBlurActionbar = false;
				}
			});
		}
	}

	@Background
	void blurActionbar(Bitmap bitmap, String blurredFileName){
		try {
			StackBlurManager blurManager = new StackBlurManager(bitmap);
			// Blurs with radius 100 through the library's native path.
			Bitmap newImg = blurManager.processNatively(100);
			applyActionbar(bitmap, newImg);
			updateActionbarState(listView.getFirstVisiblePosition());
			if (newImg != null) {
				// Saved under the name makeBlurActionbar checks, so the next build for the same
				// URL loads it from disk.
				String path = CacheManager.getInstance(getActivity()).getMediaFile(blurredFileName).getAbsolutePath();
				BitmapUtils.saveBitmap(newImg, path, false);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			LogUtils.i("Detail", "--------------OOM--------------");
		}
	}

	@UiThread
	void updateActionbarState(int firstVisibleItem) {
		if ((firstVisibleItem == (mAdapter.getCount() - 1)) && getActivity() != null) {
			View child = listView.getChildAt(0);
			if (child != null) {
				//数值越大越接近显示图片
				if ((getActionBarHeight() - child.getTop()) >= child.getHeight()) {
					showActionbarBg(true);
				} else {
					showActionbarBg(false);
				}
			} else {
				showActionbarBg(false);
			}
			
		} else if (firstVisibleItem > (mAdapter.getCount() - 1)) {
			showActionbarBg(true);
		} else {
			showActionbarBg(false);
		}
	}

	@UiThread
	void applyActionbar(Bitmap bitmap, Bitmap blurredBitmap) {
		if (getActivity() != null) {
			blurActionbarMade = true;
			mActionbarTemp = bitmap;
			mActionbarBlur = blurredBitmap;
			actionbarBgTemp.setImageBitmap(bitmap);
			actionbarBg.setImageBitmap(blurredBitmap);
			Photo p = mAdapter.getItem(mAdapter.getCount() - 1);
			int width = listView.getWidth();
			int height = (int) (((float) p.getImageHeight()) / p.getImageWidth() * width);
			actionbarBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
			actionbarBgTemp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
			actionbarBg.setTranslationY(getActionBarHeight() - height);
			actionbarBgTemp.setTranslationY(getActionBarHeight() - height);
		}
	}
	
	// The blurred view fades with an animation while the sharp view under it switches at once.
	// clearAnimation stops any fade still running. The start callback makes the view visible so a
	// fade-in from GONE can be seen, and the end callback sets the final visibility, so a fade-out
	// leaves it GONE.
	void showActionbarBg(final boolean show) {
        if (show != actionbarBgShown) {
            actionbarBgShown = show;
            Animation ani = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), show ? R.anim.navbar_fade_in : R.anim.navbar_fade_out);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    actionbarBg.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    actionbarBg.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            actionbarBg.clearAnimation();
            actionbarBg.startAnimation(ani);
            actionbarBgTemp.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
	
	// Fetches the count and the user's flag only when the article is marked stale; on success they
	// are stored on the article and the flag is cleared, so later calls skip the request. Errors,
	// parsed responses and cached articles all end in invalidateFavoritesInfo; a null response
	// redraws nothing.
	void updateFavoriteInfo(){
		if(article != null){
			if(article.isNeedUpdateFavoriteInfo()){
			PictorialsClient.getArticleFavorite(String.valueOf(article.getId()), new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							try {
								int favoritesCount = response.getInt("favorites_count");
								boolean currentUserFavorite = response.getBoolean("current_user_favorite");
								article.setCurrentUserFavorite(currentUserFavorite);
								article.setFavoritesCount(favoritesCount);
								article.setNeedUpdateFavoriteInfo(false);
								if(mOnFavoriteChangedListener != null){
									mOnFavoriteChangedListener.onFavoriteChanged(article);
								}
							} catch (JSONException e) {
							}
							invalidateFavoritesInfo();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						invalidateFavoritesInfo();
					}
				}, "get-favorite-info");
			}else{
				invalidateFavoritesInfo();
			}
		}
	}

	// Negative counts display as 0; for example, -1 renders "0".
	void invalidateFavoritesInfo() {
		favorite.setSelected(article.isCurrentUserFavorite());
		favorite.setText(String.valueOf(Math.max(0, article.getFavoritesCount())));
	}
	
	@Click(R.id.navbar_like)
	void onFavoriteClicked() {
		// Without a signed-in user it opens login instead of calling the server.
		if(PictorialsApplication_.getInstance().getMe() == null){
			LoginActivity_.intent(this).start();
		}else{
			PictorialsClient.favorite(String.valueOf(article.getId()), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						try {
							// The server's result is taken as the new favorite state, and the
							// count moves by one locally rather than being refetched: true adds 1,
							// false subtracts 1.
							article.setCurrentUserFavorite(response.getBoolean("result"));
							article.setFavoritesCount(article.getFavoritesCount() + (article.isCurrentUserFavorite() ? 1 : -1));
							if(mOnFavoriteChangedListener != null){
								mOnFavoriteChangedListener.onFavoriteChanged(article);
							}
						} catch (JSONException e) {
						}
						invalidateFavoritesInfo();
					}
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Only network errors raise a toast; other errors leave the button as it was.
					if(error instanceof NetworkError){
						Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}, "favorite");
		}
	}

	@Click(R.id.navbar_share)
	void onShareClicked() {
		// The popup is built once and reused; one listener serves both share buttons, told apart
		// by view id.
		if (sharePopup == null) {
			sharePopup = new PopupWrap(getActivity(), R.layout.layout_share_popup, 
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareTitle;
					// With a known pictorial title the share title reads "pictorial title -
					// article title"; otherwise it is just the article title.
					if(TextUtils.isEmpty(pictorialTitle)){
						shareTitle = article.getTitle();
					}else{
						shareTitle = new StringBuilder(pictorialTitle).append(" - ").append(article.getTitle()).toString();
					}
					String content = getString(R.string.share_content,shareTitle);
					String url = new StringBuilder("http://travelnotes.example/pictorial_articles/").append(article.getId()).toString();
					switch (v.getId()) {
					case R.id.share_wechat:
						// The last argument separates the two buttons: false for share_wechat,
						// true for share_wechat_timeline.
						ShareManager.shareToWechat(getActivity(), content, "", url,
								article.getImageUrl(), false);
						sharePopup.dismissSettingWindow();

						break;
					case R.id.share_wechat_timeline:
						ShareManager.shareToWechat(getActivity(), content, "", url,
								article.getImageUrl(), true);
						sharePopup.dismissSettingWindow();
						
						break;
					}

				}
			};
			// The dim overlay shown with the popup is hidden whenever the popup is dismissed.
			sharePopup.bindOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupDim.setVisibility(View.GONE);
				}
			});
			sharePopup.bindOnClickListener(R.id.share_wechat, l);
			sharePopup.bindOnClickListener(R.id.share_wechat_timeline, l);
		}
		sharePopup.show(share, Gravity.BOTTOM|Gravity.RIGHT, 53);
		popupDim.setVisibility(View.VISIBLE);
	}
	
	@Click(R.id.navbar_back)
	public void onBackPressed() {
		getActivity().onBackPressed();
	}

	// Estimates the list's scroll offset, assuming every row is as tall as the first visible one.
	// For position 2, rows of 600 px and top -150: 2 * 600 + 150 = 1350. With no child it returns
	// 0.
	public int getScrollY() {
		int scroll = 0;
		//ScrollY == pictureIndex * pictureHeight - top
		View child = listView.getChildAt(0);
		if (child != null) {
			int pictureIndex = listView.getFirstVisiblePosition();
			int pictureHeight = child.getHeight();
			int top = child.getTop();
			scroll = pictureIndex * pictureHeight - top;
		}
		return scroll;
	}

	public int getActionBarHeight() {
		// Resolves the theme's actionBarSize once and caches it; without an activity it returns 0
		// and leaves the cache unset, so a later call retries.
		if (mActionBarHeight == 0 && getActivity() != null) {
			// Calculate ActionBar height
			getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
			mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
			return mActionBarHeight;
		} else {
			return mActionBarHeight;
		}
	}

	// The result is at least min and at most max. For example, clamp(5, 0, 3) returns 3.
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pictorial_detail_trip:
				if(article.getTrip() != null){
					if(PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")){
						try {
							Intent intent = new Intent();
							intent.setAction("com.bradalor.android.OPEN_TRIP");
							intent.putExtra("trip_id", article.getTrip().getId());
							intent.putExtra("from_server", true);
							intent.putExtra("trip_name", article.getTrip().getName());
							startActivity(intent);
						} catch (Exception e) {
							WebActivity_.intent(this).url("http://travelnotes.example/trips/" + article.getTrip().getId()).start();
						}
						
					}else{
						WebActivity_.intent(this).url("http://travelnotes.example/trips/" + article.getTrip().getId()).start();
					}
				}
				MobclickAgent.onEvent(getActivity(), "click_trip");
				break;
			case R.id.pictorial_detail_location:
				if(article.getAttraction() != null){
					if(PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")){
						try {
							Intent intent = new Intent();
							intent.setAction("com.bradalor.android.OPEN_ATTRACTION");
							intent.putExtra("id", article.getAttraction().getId());
							intent.putExtra("name", article.getAttraction().getName());
							intent.putExtra("type", "attractions");
							startActivity(intent);
						} catch (Exception e) {
							WebActivity_.intent(this).url("http://travelnotes.example/attractions/" + article.getAttraction().getId()).start();
						}
						
					}else{
						WebActivity_.intent(this).url("http://travelnotes.example/attractions/" + article.getAttraction().getId()).start();
					}
				}
				MobclickAgent.onEvent(getActivity(), "click_poi");
				break;
			case R.id.pictorial_detail_destination:
				if(article.getDestination() != null){
					if(PackageUtils.isPackageAvailable(getActivity(), "com.bradalor.android")){
						try {
							Intent intent = new Intent();
							intent.setAction("com.bradalor.android.OPEN_DESTINATION");
							intent.putExtra("destination_id", article.getDestination().getId());
							intent.putExtra("destination_name", article.getDestination().getName());
							startActivity(intent);
						} catch (Exception e) {
							WebActivity_.intent(this).url("http://travelnotes.example/destinations/" + article.getDestination().getId()).start();
						}
					}else{
						WebActivity_.intent(this).url("http://travelnotes.example/destinations/" + article.getDestination().getId()).start();
					}
				}
				MobclickAgent.onEvent(getActivity(), "click_destination");
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		footer = null;
		for(int i = 0;i < listView.getChildCount(); i++){
			View child = listView.getChildAt(i);
			if(child instanceof ProgressableImageView){
				ProgressableImageView view = (ProgressableImageView)child;
				Drawable d = view.getImageView().getDrawable();
				BitmapUtils.recycleBitmap(d);
				view.getImageView().setImageBitmap(null);
			}
		}
		// Recycling here, and clearing the flag, lets the next view's scroll call makeBlurActionbar,
		// which sees recycled bitmaps and rebuilds.
		BitmapUtils.recycleBitmap(mActionbarBlur);
		BitmapUtils.recycleBitmap(mActionbarTemp);
		blurActionbarMade = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs how far the reader got as a percentage of all rows, footer included. With 10
		// photos, 1 footer and last visible position 5: 5 * 100 / 11 = 45.45, cast to 45.
		int last = (int)(listView.getLastVisiblePosition() * 100/ (float)(listView.getFooterViewsCount() + mAdapter.getCount()));
		MobclickAgent.onEventValue(getActivity(), "exit_pictorial_detail_postion", null, last);	
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnFavoriteChangedListener){
			mOnFavoriteChangedListener = (OnFavoriteChangedListener) activity;
		}
	}

}
