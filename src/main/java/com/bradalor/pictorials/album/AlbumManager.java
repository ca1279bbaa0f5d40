/*
 * Saves bitmaps as JPEG files in an album directory on external storage, then asks the media
 * scanner to index them so they show up in the gallery. getAlbumDir finds and creates the
 * directory, and the createImageFile variants name a file inside it. addPicToAlbum writes the
 * image, recycles the bitmap and then broadcasts the scan. One shared instance keeps the Context
 * it was first created with.
 */
package com.bradalor.pictorials.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bradalor.pictorials.R;
import com.bradalor.pictorials.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlbumManager {
    /**
     * Created on the first getInstance call; the Context passed then is used for strings,
     * analytics and broadcasts from then on.
     */
    private static AlbumManager sInstance;
    private Context mContext;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    private AlbumManager(Context context) {
        this.mContext = context;
        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static AlbumManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlbumManager(context);
        }
        return sInstance;
    }

    public String getAlbumName() {
        return mContext.getString(R.string.album_name);
    }

    /**
     * Returns null in three cases: external storage is not mounted read/write, the factory gives
     * no directory, or the directory can neither be created nor found. The first and last cases
     * also send a "create_album_failed" analytics event with the reason.
     */
    public File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                // mkdirs returns false both on failure and when the directory already exists, so
                // the exists check tells an existing album apart from one that could not be made.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        LogUtils.d("AlbumManager", "failed to create directory");
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("msg", "failed to create directory");
                        MobclickAgent.onEvent(mContext, "create_album_failed", info);
                        return null;
                    }
                }
            }

        } else {
            LogUtils.v("AlbumManager", "External storage is not mounted READ/WRITE.");
            Map<String, String> info = new HashMap<String, String>();
            info.put("msg", "External storage is not mounted READ/WRITE.");
            MobclickAgent.onEvent(mContext, "create_album_failed", info);
        }

        return storageDir;
    }

    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        // Without an album directory nothing is saved, rather than a file elsewhere.
        if (albumF == null)
            throw new IOException("no album directory");
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Only builds the path; nothing is created on disk and an existing file of that name is
     * reused, e.g. "cover" gives <album>/cover.jpg.
     */
    public File createImageFile(String fileName) throws IOException {
        File albumF = getAlbumDir();
        if (albumF == null)
            throw new IOException("no album directory");
        return new File(albumF, fileName + JPEG_FILE_SUFFIX);
    }

    public boolean imageFileExist(String fileName) throws IOException {
        File f = new File(getAlbumDir(), fileName + JPEG_FILE_SUFFIX);
        return f.exists();
    }

    public void galleryAddPic(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * An IOException while creating the file becomes a false result, so callers only see success
     * or failure.
     */
    public boolean addPicToAlbum(Bitmap bmp) {
        boolean result = false;
        try {
            result = addPicToAlbum(bmp, createImageFile());
        } catch (IOException e) {
        }
        return result;
    }

    public boolean addPicToAlbum(Bitmap bmp, File file) {
        boolean result = false;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // Written as JPEG at quality 85. The bitmap is recycled right after, so the caller
            // must not draw or reuse it once this returns true.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
            }
            galleryAddPic(file);
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                // The stream is closed on both paths; an error while closing is ignored.
                if (null != fOut) {
                    fOut.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
