/*
 * Resolves the app's cache locations and saves and reads small text caches. Media files live in
 * the image loader's cache directory, audio recordings in a per-package "bitmap" subdirectory, and
 * text files in a separate cache directory. A lazily created singleton holds the Context and
 * mCachePath. The constructor calls getTextualCacheDir so that mCachePath is set before
 * deleteTextualCache and getTextualCache use it, since neither re-checks the directory.
 */
package com.bradalor.pictorials.utils;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheManager {

	public static final String DEFAULT_BITMAP_SUFFIX = ".jpg";
	public static final String DEFAULT_VIDEO_SUFFIX = ".mp4";
	public static final String DEFAULT_AUDIO_SUFFIX = ".m4a";

	private static final String INDIVIDUAL_DIR_NAME = "bradalor";

	private static final String AUDIO_FILE_PREFIX = "AUDIO_";

	private File mCacheDir;

	private Context mContext;

	private static FileNameGenerator fileNameGenerator = null;

	private String mCachePath;

	private static CacheManager sInstance;

	/**
	 * The first Context passed is kept for the singleton's life, and Contexts passed on later
	 * calls are ignored.
	 */
	public static CacheManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CacheManager(context);
		}
		return sInstance;
	}

	private CacheManager(Context context) {
		this.mContext = context;
		getTextualCacheDir();
	}

	public File getMediaCacheDir() {
		return StorageUtils.getCacheDirectory(mContext);
	}

	/**
	 * One MD5-based name generator is created on first use and shared by every caller.
	 */
	public static FileNameGenerator getDefaultFileNameGenerator() {
		if (fileNameGenerator == null) {
			fileNameGenerator = new Md5FileNameGenerator();
		}
		return fileNameGenerator;
	}

	public boolean isMediaFileExist(String fileName) {
		File f = new File(getMediaCacheDir(), fileName);
		return f.exists();
	}

	public File getMediaFile(String fileName) {
		return new File(getMediaCacheDir(), fileName);
	}

	public File getIndividualCacheDirectory() {
		// With a data directory of "/data", the result is "/data/data/<package>/bitmap/bradalor",
		// created on demand.
		String root = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ "/" + mContext.getPackageName() + "/bitmap/";

		String path = root + INDIVIDUAL_DIR_NAME;

		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * The stamp has one-second resolution (pattern yyyyMMdd_HHmmss), so two calls within the same
	 * second return the same path. Building the name also creates the directory through
	 * getIndividualCacheDirectory.
	 */
	public String createAudioFileName() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return getIndividualCacheDirectory() + File.separator + AUDIO_FILE_PREFIX + timeStamp
				+ DEFAULT_AUDIO_SUFFIX;
	}

	/**
	 * Sets both mCacheDir and mCachePath, and mCachePath ends in a slash so file names append
	 * directly. A failed mkdirs is not reported, so the returned directory may not exist.
	 */
	public File getTextualCacheDir() {
		String root = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ "/" + mContext.getPackageName() + "/cache/";
		mCachePath = root + "youji_cached/";
		try {
			mCacheDir = new File(mCachePath);
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCacheDir;
	}

	public void saveTextualCache(String fileName, String content)
			throws IOException {
		// Re-running the directory setup recreates the directory if it was removed after
		// construction.
		getTextualCacheDir();
		String absPath = mCachePath + fileName;
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(absPath);
			// Written with the platform default charset, which matches the FileReader used when
			// reading back.
			fs.write(content.getBytes());

		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void deleteTextualCache(String fileName) {
		String absPath = mCachePath + fileName;
		File file = new File(absPath);
		file.delete();
	}

	/**
	 * Joins lines without separators, so line breaks in saved content are lost. A missing file or
	 * a read error yields an empty string.
	 */
	public String getTextualCache(String fileName) {
		StringBuffer sb = new StringBuffer();
		String absPath = mCachePath + fileName;
		BufferedReader br = null;
		try {
			File file = new File(absPath);
			if (file.exists()) {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}

		// sb is never null here, so callers always get a non-null string.
		return sb == null ? null : sb.toString();
	}
}
