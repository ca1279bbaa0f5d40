// Stand-in for StackBlur (com.enrique.stackblur, not served by the registries): a plain Java blur
// (three box-blur passes each way, close to a Gaussian); there is no native code here.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

	private final Bitmap mImage;

	public StackBlurManager(Bitmap image) {
		mImage = image;
	}

	/**
	 * Returns a new, blurred copy of the image; the image itself is left as it is. Null without an
	 * image.
	 */
	public Bitmap processNatively(int radius) {
		if (mImage == null)
			return null;
		int w = mImage.getWidth(), h = mImage.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		mImage.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			blurRows(pixels, tmp, w, h, r);
			blurRows(tmp, pixels, h, w, r);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each pixel of each row of src (w x h) with the r pixels on either side (edges
	 * repeated) and writes the result transposed into dst (h x w), so that a second call blurs the
	 * columns and turns the image back.
	 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
