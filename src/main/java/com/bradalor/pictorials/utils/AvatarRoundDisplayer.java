/*
 * Implements the image loader's BitmapDisplayer. A shader draws the loaded bitmap as a filled
 * circle onto a new square bitmap, and that result replaces whatever the target showed.
 */
package com.bradalor.pictorials.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows an avatar as a circle of the given size in pixels, the picture centre-cropped into it.
 */
public class AvatarRoundDisplayer implements BitmapDisplayer {
	private final Context mContext;
	private final int mSize;

	public AvatarRoundDisplayer(Context context, int sizePx) {
		mContext = context;
		mSize = sizePx;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap round = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
		// CLAMP repeats edge pixels outside the bitmap; after the scaling below, the picture
		// covers the whole square anyway.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the shorter side to mSize so that the picture covers the circle. For example, a
		// 200x100 bitmap at size 50 gives scale 0.5, which makes it 100x50.
		float scale = (float) mSize / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled picture: for 100x50 in a 50 square, the x offset is (50 - 100) / 2 =
		// -25, which crops 25 px from each side.
		matrix.postTranslate((mSize - bitmap.getWidth() * scale) / 2, (mSize - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(round).drawCircle(mSize / 2f, mSize / 2f, mSize / 2f, paint);
		// A new bitmap is made for each display; the loaded bitmap is neither changed nor recycled
		// here.
		imageAware.setImageDrawable(new BitmapDrawable(mContext.getResources(), round));
	}
}
