/*
 * Shows one Article as a full-screen cover with its title, photo count, summary, a like button and
 * a share popup, plus a blurred copy of the cover that is worked out off the UI thread the first
 * time and read from the disk cache after that. The fragment arguments supply the article and a
 * title, and the host activity is told of attach and detach, supplies the pull scale that fades
 * the navbar and description, and receives cover clicks. Favourite state is kept on mArticle and
 * can change through four routes: a server fetch, the like click, the detail-screen result and a
 * favourite broadcast, and each of them redraws the button through fillFavoriteInfoIntoViews. The
 * broadcast receiver lives from onCreate to onDestroy, while the preference listener and the
 * bitmaps belong to the view and are released in onDestroyView.
 */
package com.bradalor.pictorials.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.Constants;
import com.bradalor.pictorials.LoginActivity_;
import com.bradalor.pictorials.MainActivity;
import com.bradalor.pictorials.OnFragmentListener;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.api.PictorialsClient;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.preferences.MyPref_;
import com.bradalor.pictorials.utils.BitmapUtils;
import com.bradalor.pictorials.utils.CacheManager;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.utils.PopupWrap;
import com.bradalor.pictorials.utils.ShareManager;
import com.bradalor.pictorials.view.OnPullListener;
import com.bradalor.pictorials.view.ProgressableIndeterminateImageView;
import com.enrique.stackblur.StackBlurManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.layout_pictorial_frag)
public class PictorialFragment extends Fragment implements Refreshable<Article>,OnPullListener,SharedPreferences.OnSharedPreferenceChangeListener{
	
	@ViewById(R.id.pictorial)
	ProgressableIndeterminateImageView imageView;
	
	@ViewById(R.id.pictorial_destination)
	TextView destination;
	
	@ViewById(R.id.pictorial_photo_count)
	TextView photoCount;
	
	@ViewById(R.id.pictorial_desc)
	TextView desc;
	
	@ViewById(R.id.pictorial_share)
	ImageButton share;
	
	@ViewById(R.id.pictorial_like)
	Button like;
	
	@ViewById(R.id.pictorial_blured)
	ImageView blurredView;

	@ViewById(R.id.navbar)
	View navbar;

	@ViewById(R.id.pictorial_des_layout)
	View descLayout;
	
	@ViewById(R.id.content)
	View content;
	
	@ViewById(R.id.pictorial_tap_guide)
	View guide;
	
	PopupWrap sharePopup;
	
	/**
	 * Current article, read by every callback, including the share listener at click time, so a
	 * later update() is picked up everywhere.
	 */
	Article mArticle;
	/**
	 * Title from the arguments, used only as the prefix of the share text.
	 */
	String mTitle;
	
	OnFragmentListener mOnFragmentListener;
	OnPictorialClickListener mOnPictorialClickListener;
	
	CacheManager mCacheManager;
	
	/**
	 * Written by the blur thread and read on the UI thread and in onDestroyView.
	 */
	Bitmap mBlurredBitmap;
	
	@Pref
	MyPref_ pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null) {
			// A missing arguments bundle leaves mArticle null, and every view method then does
			// nothing.
			this.mArticle = getArguments().getParcelable("article");
			this.mTitle = getArguments().getString("title");
		}
		this.mCacheManager = CacheManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_FAVORITE);
		// Registered here and unregistered in onDestroy, so favourite changes made elsewhere are
		// applied even while the view is torn down.
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	@AfterViews
	void init(){
		updateViews();
		// Sets the initial alpha from the host's current scale, so the host activity must
		// implement OnFragmentListener or this call fails.
		onPull(mOnFragmentListener.getCurrentScale());
		// The tap guide stays visible until the preference is true.
		this.guide.setVisibility(pref.pictorialTapGuideShowed().getOr(false)?View.GONE:View.VISIBLE);
		// Registered with the views and removed in onDestroyView, because the callback touches the
		// guide view.
		pref.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	void updateViews(){
		if (mArticle!=null) {
			destination.setText(mArticle.getTitle());
			photoCount.setText(mArticle.getPhotos().size()+"P");
			desc.setText(mArticle.getSummary());
			// The screen width goes into the query suffix, for example a width of 1080 gives
			// "?imageView2/3/w/1080/q/80/format/jpg".
			String postfix = String.format("?imageView2/3/w/%d/q/80/format/jpg", PictorialsApplication_.getInstance().getScreenWidth());
			// This URL is never fetched: it only serves as the cache key from which the blurred
			// file name is made.
			final String blurredUrl = mArticle.getImageUrl()+postfix+"_blured";
			ImageLoaderUtils.displayPic(mArticle.getImageUrl()+postfix, imageView, false, true,true,Bitmap.Config.ARGB_8888, null, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri, final View view,final Bitmap bitmap) {
					if (bitmap!=null) {
						final String blurredFileName = CacheManager.getDefaultFileNameGenerator().generate(blurredUrl);
						// On a cache miss the blur is computed and saved; on a hit the saved file
						// is loaded straight into the blurred view.
						if (!mCacheManager.isMediaFileExist(blurredFileName)) {
							// blur off the UI thread and cache the result
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										// Blurring a full-screen bitmap is slow, which is why this
										// runs on its own thread.
										mBlurredBitmap = new StackBlurManager(bitmap).processNatively(200);
										if (mBlurredBitmap!=null) {
											String filePath = mCacheManager.getMediaFile(blurredFileName).getAbsolutePath();
											BitmapUtils.saveBitmap(mBlurredBitmap, filePath,false);
											getActivity().runOnUiThread(new Runnable(){

												@Override
												public void run() {
													// The view may have gone meanwhile, recycling
													// the bitmap with it.
													if (mBlurredBitmap.isRecycled() || getActivity() == null)
														return;
													blurredView.setImageBitmap(mBlurredBitmap);
													blurredView.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in));
												}
												
											});
										}
									} catch (OutOfMemoryError e) {
										// On out-of-memory the blur is dropped and the cover is
										// shown without it.
										System.gc();
									}catch (Exception e) {
										
									}
								}
							});
							thread.start();
						}else {
							String filePath = mCacheManager.getMediaFile(blurredFileName).getAbsolutePath();
							ImageLoaderUtils.displayPic(filePath, blurredView, false,true, Bitmap.Config.ARGB_8888, null);
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// Favourite info is refreshed each time the views are rebound.
			updateFavoriteInfo();
		}
	}
	
	void updateFavoriteInfo(){
		if (mArticle!=null) {
			// The flag is cleared only after a response is parsed, so a JSON error keeps it set
			// and the next rebind fetches again.
			if (mArticle.isNeedUpdateFavoriteInfo()) {
				PictorialsClient.getArticleFavorite(String.valueOf(mArticle.getId()), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response!=null) {
							try {
								int favoritesCount = response.getInt("favorites_count");
								boolean currentUserFavorite = response.getBoolean("current_user_favorite");
								mArticle.setCurrentUserFavorite(currentUserFavorite);
								mArticle.setFavoritesCount(favoritesCount);
								mArticle.setNeedUpdateFavoriteInfo(false);
							} catch (JSONException e) {}
							fillFavoriteInfoIntoViews();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request error the button still shows whatever count and state the
						// article already holds.
						fillFavoriteInfoIntoViews();
					}
				}, "get-favorite-info");
			}else {
				fillFavoriteInfoIntoViews();
			}
		}
	}
	
	void fillFavoriteInfoIntoViews(){
		if (mArticle!=null) {
			// A count of zero or less shows an empty label rather than "0".
			if (mArticle.getFavoritesCount()>0) {
				like.setText(String.valueOf(Math.max(0, mArticle.getFavoritesCount())));
			}else {
				like.setText("");
			}
			like.setSelected(mArticle.isCurrentUserFavorite());
		}
	}
	
	@Override
	public void update(Article object) {
		this.mArticle = object;
		updateViews();
	}

	@Override
	public Article getObject() {
		return mArticle;
	}
	
	@Click(R.id.pictorial)
	void onPictorialCoverClicked(){
		if (mOnPictorialClickListener!=null) {
			mOnPictorialClickListener.onPictorialClicked(mArticle);
		}
	}
	
	@OnActivityResult(Constants.REQUEST_CODE_PICTORIAL_DETAIL)
	void onResult(int resultCode , Intent data){
		// This copies the favorite state that the detail screen sends back.
		if (data!=null) {
			Article article = data.getParcelableExtra("article");
			// Takes the count, the state and the needs-update flag from the article that the
			// detail screen returns, then redraws the button.
			mArticle.setCurrentUserFavorite(article.isCurrentUserFavorite());
			mArticle.setFavoritesCount(article.getFavoritesCount());
			mArticle.setNeedUpdateFavoriteInfo(article.isNeedUpdateFavoriteInfo());
			fillFavoriteInfoIntoViews();
		}
	}
	
	@Click(R.id.pictorial_like)
	void onFavoriteClicked(){
		// A user who is not logged in gets the login screen, opened after the host blurs its
		// background, so the host must be a MainActivity.
		if (PictorialsApplication_.getInstance().getMe()==null) {
			((MainActivity)getActivity()).blurBackground(new Runnable() {
				
				@Override
				public void run() {
					LoginActivity_.intent(PictorialFragment.this.getActivity()).start();
				}
			});
		}else if (mArticle!=null) {
			PictorialsClient.favorite(String.valueOf(mArticle.getId()), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response!=null) {
						try {
							PictorialFragment.this.mArticle.setCurrentUserFavorite(response.getBoolean("result"));
							// The server sends the new state and the count is adjusted locally,
							// for example 5 becomes 6 when the result is true and 4 when it is
							// false.
							PictorialFragment.this.mArticle.setFavoritesCount(PictorialFragment.this.mArticle.getFavoritesCount()+(PictorialFragment.this.mArticle.isCurrentUserFavorite()?1:-1));
							PictorialFragment.this.fillFavoriteInfoIntoViews();
						} catch (JSONException e) {}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Only network errors show a toast; any other error leaves the button
					// unchanged.
					if (error instanceof NetworkError) {
						Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}, "favorite");
		}
	}
	
	@Click(R.id.pictorial_share)
	void onShareClicked(){
		// The popup and its listener are built once and reused on later clicks.
		if (this.sharePopup==null) {
			this.sharePopup = new PopupWrap(getActivity(),R.layout.layout_share_popup,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Share text and link are built from the current article at click time.
					String shareContent = PictorialFragment.this.getString(R.string.share_content,PictorialFragment.this.mTitle+" - "+PictorialFragment.this.mArticle.getTitle());
					String shareLink = "http://pictorials.example/pictorial_articles/"+PictorialFragment.this.mArticle.getId();
					switch (v.getId()) {
					case R.id.share_wechat:
						ShareManager.shareToWechat(getActivity(), shareContent,"",shareLink,mArticle.getImageUrl()+String.format("?imageView2/3/w/%d/q/80/format/jpg", PictorialsApplication_.getInstance().getScreenWidth()),false);
						sharePopup.dismissSettingWindow();
						MobclickAgent.onEvent(getActivity(), "share_to_wechat");
						break;
					case R.id.share_wechat_timeline:
						// Same share as the chat case except the last argument is true, with its
						// own analytics event.
						ShareManager.shareToWechat(getActivity(), shareContent,"",shareLink,mArticle.getImageUrl()+String.format("?imageView2/3/w/%d/q/80/format/jpg", PictorialsApplication_.getInstance().getScreenWidth()),true);
						sharePopup.dismissSettingWindow();
						MobclickAgent.onEvent(getActivity(), "share_to_wechat_circle");
						break;
					}
					
				}
			};
			this.sharePopup.bindOnClickListener(R.id.share_wechat, listener);
			this.sharePopup.bindOnClickListener(R.id.share_wechat_timeline, listener);
		}
		this.sharePopup.show(share, Gravity.BOTTOM|Gravity.RIGHT, 53);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is optional for either listener; without OnPictorialClickListener,
		// cover clicks are ignored.
		if (activity instanceof OnFragmentListener) {
			mOnFragmentListener = (OnFragmentListener) activity;
			mOnFragmentListener.onFragmentAttached(this);
		}
		if (activity instanceof OnPictorialClickListener) {
			mOnPictorialClickListener = (OnPictorialClickListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mOnFragmentListener!=null) {
			// Pairs with onFragmentAttached in onAttach.
			mOnFragmentListener.onFragmentDetached(this);
		}
	}

	@Override
	public void onPull(float percentage) {
		// For example a percentage of 0 gives an alpha of 0.996 and 1 gives 0.166, so pulling
		// further fades the overlays.
		float value = (1.2f-percentage)*0.83f;
		navbar.setAlpha(value);
		descLayout.setAlpha(value);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pref.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Both bitmaps are recycled here, which is why the blur thread's UI callback checks
		// isRecycled before showing its bitmap.
		BitmapUtils.recycleBitmap(mBlurredBitmap);
		BitmapUtils.recycleBitmap(imageView.getImageView().getDrawable());
		imageView.getImageView().setImageBitmap(null);
		blurredView.setImageBitmap(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	public interface OnPictorialClickListener{
		void onPictorialClicked(Article article);
	}
	
	/**
	 * Copies favourite info only when the broadcast carries an article equal to the one shown, so
	 * other fragments' articles are left alone.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null && intent.hasExtra("article")) {
				Article article = intent.getParcelableExtra("article");
				if (mArticle!=null && mArticle.equals(article)) {
					mArticle.setFavoritesCount(article.getFavoritesCount());
					mArticle.setNeedUpdateFavoriteInfo(article.isNeedUpdateFavoriteInfo());
					mArticle.setCurrentUserFavorite(article.isCurrentUserFavorite());
					fillFavoriteInfoIntoViews();
				}
			}
		}
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		// Other preference keys are ignored; the key is matched without regard to case.
		if (key.equalsIgnoreCase(pref.pictorialTapGuideShowed().key())) {
			this.guide.setVisibility(pref.pictorialTapGuideShowed().getOr(false)?View.GONE:View.VISIBLE);
		}
	}
}
