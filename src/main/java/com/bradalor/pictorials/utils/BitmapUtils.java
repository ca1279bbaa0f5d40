/*
 * Bitmap helpers: saving as JPEG, recycling, cropping to a centred square and compressing to
 * bytes. The recycle flags let a caller hand over a bitmap it will not use again.
 */
package com.bradalor.pictorials.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		saveBitmap(bitmap, new File(path), recycle);
	}

	/**
	 * Writes the bitmap as a JPEG. Failures are logged only. With recycle the bitmap is recycled
	 * afterwards, so callers that still show it pass false.
	 */
	public static void saveBitmap(Bitmap bitmap, File file, boolean recycle) {
		// A recycled bitmap cannot be compressed, so nothing is written and nothing is recycled.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is not checked; if the folder still cannot be made, the
				// FileOutputStream below throws, and that exception is only logged.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// Encodes at quality 90; compress's boolean result is not read.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Runs after the finally block, so the bitmap is recycled even when writing failed.
		if (recycle) {
			recycleBitmap(bitmap);
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable; any other drawable, or null, is left alone.
	 */
	public static void recycleBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			recycleBitmap(((BitmapDrawable) drawable).getBitmap());
		}
	}

	/**
	 * The centred square of the bitmap, as large as its shorter side. A square bitmap comes back
	 * itself; otherwise the source is recycled when recycleSource is set.
	 */
	public static Bitmap cropSquare(Bitmap source, boolean recycleSource) {
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		if (w == h) {
			return source;
		}
		int size = Math.min(w, h);
		// The offsets put the square in the middle: 300x200 gives size 200 at (50, 0).
		Bitmap square = Bitmap.createBitmap(source, (w - size) / 2, (h - size) / 2, size, size);
		// The identity check keeps the returned bitmap alive should createBitmap hand back the
		// source itself.
		if (recycleSource && square != source) {
			source.recycle();
		}
		return square;
	}

	public static byte[] compressToByteArrayByQuality(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unlike saveBitmap, this does not check for null, and the caller picks the quality; the
		// array holds the whole encoded JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
