/*
 * Shows one image from the "url" argument full screen and lets the user save it to the album or,
 * outside download-only mode, set it as home or lock screen wallpaper from a context menu. init,
 * run once the views are bound, starts the load and reveals the action button only after a bitmap
 * arrives. The save and wallpaper paths first look for the image in the image loader's disk cache.
 * If it is not there, they write the bitmap on screen into the cache directory under a name
 * generated from the URL. setWallpaperOrDownload runs off the UI thread, so its toasts are posted
 * back through toast.
 */
package com.bradalor.pictorials.fragment;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.album.AlbumManager;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.utils.BitmapUtils;
import com.bradalor.pictorials.utils.FileUtils;
import com.bradalor.pictorials.utils.ImageLoaderUtils;
import com.bradalor.pictorials.view.ProgressablePhotoView;
import com.bradalor.pictorials.wallpaper.LockWallpaper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EFragment(R.layout.layout_single_image)
public class SingleImageFragment extends Fragment{

	@ViewById(R.id.single_image)
	ProgressablePhotoView photoView;

	@ViewById(R.id.single_image_download)
	ImageButton download;

	@ViewById(R.id.single_net_error)
	View netError;

	/**
	 * Stays null when the fragment has no arguments.
	 */
	String imageUrl;
	/**
	 * False by default, which selects the wallpaper menu mode.
	 */
	boolean onlyDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			imageUrl = getArguments().getString("url");
			onlyDownload = getArguments().getBoolean("only_download", false);
		}
		// Must exist before the context menu is built, because onCreateContextMenu asks it whether
		// lock screen wallpaper is supported.
		lockWallpaper = LockWallpaper.create(getActivity());
	}

	@AfterViews
	void init(){
		download.setImageResource(onlyDownload ? R.drawable.selector_download_icon : R.drawable.selector_wallpaper_op_icon);
		// Hidden until onLoadingComplete gets a real bitmap, so no save can start before there is
		// an image to save.
		download.setVisibility(View.GONE);
		if(!onlyDownload){
			// Only the wallpaper mode has a menu; in download-only mode the click saves directly.
			registerForContextMenu(download);
		}
		photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		ImageLoaderUtils.displayPic(imageUrl, photoView, false, true, true, Bitmap.Config.ARGB_8888, null, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				photoView.getProgressBar().setVisibility(View.VISIBLE);
				netError.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				netError.setVisibility(View.VISIBLE);
				photoView.getProgressBar().setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A completed load with a null bitmap is handled the same way as a failure.
				if(loadedImage != null){
					download.setVisibility(View.VISIBLE);
					netError.setVisibility(View.GONE);
				}else{
					netError.setVisibility(View.VISIBLE);
					photoView.getProgressBar().setVisibility(View.GONE);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}, ImageScaleType.EXACTLY);
	}

	@Click(R.id.single_image_download)
	void onDownloadClicked(){
		if(onlyDownload){
			// The cache file is preferred because it holds the downloaded bytes rather than a
			// re-encoded bitmap.
			File file = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
			if(file == null){
				file = new File(StorageUtils.getCacheDirectory(getActivity()), ImageLoaderUtils.getDefaultFileNameGenerator().generate(imageUrl));
				Drawable d = photoView.getImageView().getDrawable();
				// Only a BitmapDrawable can be written out; for any other drawable the file path
				// is still set but nothing is written to it.
				if(d instanceof BitmapDrawable){
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					BitmapUtils.saveBitmap(b, file, false);
				}
			}
			if(file != null){
				try {
					// If the album already has a file with this name, no copy is made, yet success
					// is still shown below.
					if(!AlbumManager.getInstance(getActivity().getApplicationContext()).imageFileExist(file.getName())){
						File dest = AlbumManager.getInstance(getActivity().getApplicationContext()).createImageFile(file.getName());
						FileUtils.copy(file.getAbsolutePath(), dest.getAbsolutePath());
						AlbumManager.getInstance(getActivity().getApplicationContext()).galleryAddPic(dest);
					}
				} catch (IOException e) {
					// Nothing was saved: no success is reported.
					return;
				}
				toast(R.string.save_image_success);
				MobclickAgent.onEvent(getActivity(), "picture_download");
			}
		}else{
			// Opens the menu registered in init, whose items are handled in onContextItemSelected.
			getActivity().openContextMenu(download);
		}
	}

	/**
	 * Item ids shared by onCreateContextMenu and the switch in setWallpaperOrDownload.
	 */
	private static final int SET_WALLPAPER = 1;
	private static final int SET_LOCKSCREEN = 2;
	private static final int DOWNLOAD = 3;
	LockWallpaper lockWallpaper;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, SET_WALLPAPER, Menu.NONE, R.string.wallpaper_set_wallpaper);
		if(lockWallpaper.checkSupport()){
			menu.add(Menu.NONE, SET_LOCKSCREEN, Menu.NONE, R.string.wallpaper_set_lockscreen);
		}
		menu.add(Menu.NONE, DOWNLOAD, Menu.NONE, R.string.wallpaper_download);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item selections are offered to every fragment until one returns true, so only
		// the fragment the user can see acts, and false passes the item on.
		if(getUserVisibleHint()){
			setWallpaperOrDownload(item);
			return true;
		}
		return false;
	}

	/**
	 * Each menu item first copies the image into the album, so setting a wallpaper also saves it
	 * there.
	 */
	@Background
	void setWallpaperOrDownload(MenuItem item){
		File file = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
		if(file == null){
			file = new File(StorageUtils.getCacheDirectory(getActivity()), ImageLoaderUtils.getDefaultFileNameGenerator().generate(imageUrl));
			Drawable d = photoView.getImageView().getDrawable();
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
					FileInputStream in = new FileInputStream(file);
					try {
						wpm.setStream(in);
					} finally {
						in.close();
					}
					// Zero offset steps and a screen-sized desired size ask for a single wallpaper
					// page that is not scrolled.
					wpm.setWallpaperOffsetSteps(0, 0);
					wpm.suggestDesiredDimensions(PictorialsApplication_.getInstance().getScreenWidth(), PictorialsApplication_.getInstance().getScreenHeight());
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

}
