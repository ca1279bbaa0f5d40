/*
 * Shows one Pictorial as a full-screen wallpaper with its title, place and date, and offers the
 * same save and wallpaper context menu as the single image screen. The host activity must
 * implement OnFragmentListener, which supplies the pull scale and receives attach and detach
 * notices. It may also implement Callback to handle items in the overflow popup. The image URL is
 * always the Pictorial's wallpaper URL plus a screen-sized query postfix, so display and the cache
 * lookup use the same key. Tapping the image cross-fades between the info panel and the download
 * button, and reset returns to the info panel.
 */
package com.bradalor.pictorials.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.pictorials.OnFragmentListener;
import com.bradalor.pictorials.R;
import com.bradalor.pictorials.album.AlbumManager;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Pictorial;
import com.bradalor.pictorials.utils.BitmapUtils;
import com.bradalor.pictorials.utils.FileUtils;
import com.bradalor.pictorials.utils.GsonHelper;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.utils.PopupWrap;
import com.bradalor.pictorials.view.OnPullListener;
import com.bradalor.pictorials.view.ProgressableIndeterminateImageView;
import com.bradalor.pictorials.wallpaper.LockWallpaper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.layout_wallpaper_frag)
public class WallpaperFragment extends Fragment implements Refreshable<Pictorial>, OnPullListener {

	@ViewById(R.id.wallpaper)
	ProgressableIndeterminateImageView wallpaper;

	@ViewById(R.id.wallpaper_title)
	TextView title;

	@ViewById(R.id.wallpaper_info)
	TextView info;

	@ViewById(R.id.content)
	View content;

	@ViewById(R.id.wallpaper_month)
	TextView month;

	@ViewById(R.id.wallpaper_day)
	TextView day;

	@ViewById(R.id.image_download)
	ImageButton download;

	@ViewById(R.id.navbar_settings)
	View overflow;

	OnFragmentListener mOnFragmentListener;

	/**
	 * Null until set from the arguments or by update; updateViews does nothing while it is null.
	 */
	Pictorial mPictorial;
	/**
	 * Built once in onCreate; any code that loads or looks up this image must append it, or the
	 * disk cache lookup will miss.
	 */
	String postfix;

	@AfterViews
	void init(){
		updateViews();
		// Applies the current pull scale at once, so the alpha matches the host before any pull
		// event; this relies on onAttach having found an OnFragmentListener.
		onPull(mOnFragmentListener.getCurrentScale());
		registerForContextMenu(download);
	}

	private static final int SET_WALLPAPER = 1;
	private static final int SET_LOCKSCREEN = 2;
	private static final int DOWNLOAD = 3;
	LockWallpaper lockWallpaper;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, SET_WALLPAPER, Menu.NONE, R.string.wallpaper_set_wallpaper);
		if(lockWallpaper.checkSupport()){
			menu.add(Menu.NONE, SET_LOCKSCREEN, Menu.NONE, R.string.wallpaper_set_lockscreen);
		}
		menu.add(Menu.NONE, DOWNLOAD, Menu.NONE, R.string.wallpaper_download);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(getUserVisibleHint()){
			setWallpaperOrDownload(item);
			return true;
		}
		return false;
	}

	@Background
	void setWallpaperOrDownload(MenuItem item){
		// Same URL plus postfix key as in updateViews, so an image that was already shown is found
		// in the cache.
		File file = DiskCacheUtils.findInCache(mPictorial.getWallpaperUrl() + postfix, ImageLoader.getInstance().getDiskCache());
		if(file == null){
			file = new File(StorageUtils.getCacheDirectory(getActivity()), ImageLoaderUtils.getDefaultFileNameGenerator().generate(mPictorial.getWallpaperUrl() + postfix));
			Drawable d = wallpaper.getImageView().getDrawable();
			if(d instanceof BitmapDrawable){
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				BitmapUtils.saveBitmap(b, file, false);
			}
		}

		if(file != null){
			try {
				if(!AlbumManager.getInstance(getActivity().getApplicationContext()).imageFileExist(file.getName())){
					File dest = AlbumManager.getInstance(getActivity().getApplicationContext()).createImageFile(file.getName());
					FileUtils.copy(file.getAbsolutePath(), dest.getAbsolutePath());
					AlbumManager.getInstance(getActivity().getApplicationContext()).galleryAddPic(dest);
				}
			} catch (IOException e) {
				// Nothing was saved: the download item reports no success. The other items
				// still use the file.
				if (item.getItemId() == DOWNLOAD)
					return;
			}

			switch (item.getItemId()) {
			case SET_WALLPAPER:
				WallpaperManager wpm = WallpaperManager.getInstance(getActivity());
				try {

					// Offset steps and desired dimensions are set before the stream is handed
					// over.
					int width = PictorialsApplication_.getInstance().getScreenWidth();
					int height = PictorialsApplication_.getInstance().getScreenHeight();
					wpm.setWallpaperOffsetSteps(0, 0);
					wpm.suggestDesiredDimensions(width, height);
					FileInputStream in = new FileInputStream(file);
					try {
						wpm.setStream(in);
					} finally {
						in.close();
					}
					toast(R.string.wallpaper_set_wallpaper_success);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SET_LOCKSCREEN:
				lockWallpaper.setLockWallpaper(file.getAbsolutePath());
				toast(R.string.wallpaper_set_lockscreen_success);
				break;
			case DOWNLOAD:
				toast(R.string.save_image_success);
				MobclickAgent.onEvent(getActivity(), "wallpaper_download");
				break;
			}
		}
	}

	@UiThread
	void toast(int resId){
		Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds mPictorial to the views; a publish date that fails to parse leaves the image and title
	 * updated but info, day and month showing their previous text.
	 */
	void updateViews(){
		try{
			if(mPictorial != null){
				wallpaper.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoaderUtils.displayPic(mPictorial.getWallpaperUrl() + postfix, wallpaper, false, true, Bitmap.Config.ARGB_8888, null);
				title.setText(mPictorial.getTitle());
				Date d = GsonHelper.sDateFormat.parse(mPictorial.getPublishDate());
				if(DateUtils.isToday(d.getTime())){
					// A null destination is replaced with a single space before formatting.
					info.setText(getActivity().getString(R.string.wallpaper_today, mPictorial.getDestination() == null ? " " : mPictorial.getDestination()));
				}else{
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					// DAY_OF_WEEK is always one of the seven cases, so this initial value is
					// always overwritten.
					int weekdayFormat = R.string.wallpaper_mon;
					switch (dayOfWeek) {
					case Calendar.MONDAY:
						weekdayFormat = R.string.wallpaper_mon;
						break;
					case Calendar.TUESDAY:
						weekdayFormat = R.string.wallpaper_tue;
						break;
					case Calendar.WEDNESDAY:
						weekdayFormat = R.string.wallpaper_wen;
						break;
					case Calendar.THURSDAY:
						weekdayFormat = R.string.wallpaper_thu;
						break;
					case Calendar.FRIDAY:
						weekdayFormat = R.string.wallpaper_fri;
						break;
					case Calendar.SATURDAY:
						weekdayFormat = R.string.wallpaper_sat;
						break;
					case Calendar.SUNDAY:
						weekdayFormat = R.string.wallpaper_sun;
						break;
					}
					info.setText(getString(weekdayFormat, mPictorial.getDestination()));
				}
				day.setText(GsonHelper.sDayFormat.format(d));
				// Locale.US makes the upper-casing independent of the device language.
				month.setText(GsonHelper.sMonthFormat.format(d).toUpperCase(Locale.US));
			}
		}catch(ParseException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnFragmentListener){
			mOnFragmentListener = (OnFragmentListener) activity;
			// Lets the host track the fragments that are attached to it.
			mOnFragmentListener.onFragmentAttached(this);
		}
		if(activity instanceof Callback){
			mCallback = (Callback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(mOnFragmentListener != null){
			mOnFragmentListener.onFragmentDetached(this);
		}
		mCallback = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a 1080 by 1920 screen this gives
		// "?imageMogr2/strip/thumbnail/!1080x1920r/gravity/center/crop/1080x1920/quality/80/format/jpg".
		postfix = String.format("?imageMogr2/strip/thumbnail/!%dx%dr/gravity/center/crop/%dx%d/quality/80/format/jpg",
				PictorialsApplication_.getInstance().getScreenWidth(),
				PictorialsApplication_.getInstance().getScreenHeight(),
				PictorialsApplication_.getInstance().getScreenWidth(),
				PictorialsApplication_.getInstance().getScreenHeight());
		Bundle args = getArguments();
		if(args != null){
			mPictorial = args.getParcelable("pictorial");
		}
		// Created here because onCreateContextMenu needs it to decide whether to offer the lock
		// screen item.
		lockWallpaper = LockWallpaper.create(getActivity());
	}

	@Override
	public void update(Pictorial object) {
		mPictorial = object;
		updateViews();
	}

	@Override
	public Pictorial getObject() {
		return mPictorial;
	}

	@Override
	public void onPull(float scale) {
		// Lower scales make the overlay more opaque: scale 1.0 gives 0.83 times 0.2, about 0.17,
		// and scale 0.2 gives 0.83.
		float alpha  = 0.83f*(1.2f-scale);
		content.setAlpha(alpha);
		download.setAlpha(alpha);
	}

	/**
	 * Flipped when the animations start, not when they end, so a quick second tap reverses them
	 * based on the intended state.
	 */
	boolean downloadShowing = false;
	@Click(R.id.wallpaper)
	void onWallpaperClicked(){
		if(downloadShowing){
			Animation hide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			hide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is made GONE only after the fade-out ends, so it does not vanish
					// before the fade is seen.
					download.setVisibility(View.GONE);
				}
			});
			show.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The view is made VISIBLE when the fade-in starts, or the animation would run
					// on an invisible view.
					content.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			download.startAnimation(hide);
			content.startAnimation(show);
			downloadShowing = false;
		}else{
			Animation hide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			hide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					content.setVisibility(View.GONE);
				}
			});
			show.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					download.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			content.startAnimation(hide);
			download.startAnimation(show);
			downloadShowing = true;
		}
	}

	/**
	 * Clears any running fades and sets both visibilities directly, so the state matches
	 * downloadShowing being false whatever point an animation had reached.
	 */
	public void reset(){
		content.clearAnimation();
		download.clearAnimation();
		content.setVisibility(View.VISIBLE);
		download.setVisibility(View.GONE);
		downloadShowing = false;
	}

	@Click(R.id.image_download)
	void onDownloadClicked(){
		getActivity().openContextMenu(download);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap is recycled and removed from the view, so the view cannot draw a recycled
		// bitmap afterwards.
		BitmapUtils.recycleBitmap(wallpaper.getImageView().getDrawable());
		wallpaper.getImageView().setImageBitmap(null);
	}

	/**
	 * Created on the first click and reused afterwards, so the listeners are bound only once.
	 */
	PopupWrap settingsPopup;
	@Click(R.id.navbar_settings)
	void onOverflowClicked(){
		if(settingsPopup == null){
			settingsPopup = new PopupWrap(getActivity(), R.layout.layout_settings_popup, getResources().getDimensionPixelSize(R.dimen.nav_popip_width), ViewGroup.LayoutParams.WRAP_CONTENT);
			View.OnClickListener l = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.nav_overflow_pictorials:
						// With no Callback the popup is still dismissed; the click simply has no
						// other effect.
						if(mCallback != null){
							mCallback.onOverflowPictorialsClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_wallpapers:
						if(mCallback != null){
							mCallback.onOverflowWallpaperClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_favorites:
						if(mCallback != null){
							mCallback.onOverflowFavoritesClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					case R.id.nav_overflow_settings:
						if(mCallback != null){
							mCallback.onOverflowSettingsClicked();
						}
						settingsPopup.dismissSettingWindow();
						break;
					}
				}
			};
			settingsPopup.bindOnClickListener(R.id.nav_overflow_favorites, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_pictorials, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_wallpapers, l);
			settingsPopup.bindOnClickListener(R.id.nav_overflow_settings,l);
		}
		settingsPopup.show(overflow, Gravity.BOTTOM|Gravity.RIGHT, 53);
	}

	/**
	 * The host activity implements this to receive the overflow popup choices.
	 */
	public static interface Callback{
		void onOverflowPictorialsClicked();
		void onOverflowWallpaperClicked();
		void onOverflowFavoritesClicked();
		void onOverflowSettingsClicked();
	}

	/**
	 * Set in onAttach only when the activity implements Callback, and cleared in onDetach.
	 */
	Callback mCallback;

}
