/*
 * Frame layout whose layout resource holds an image with a frame animation, which plays as a
 * progress indicator. The generated subclass inflates the layout, binds the image field and then
 * calls init to start the animation.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradalor.pictorials.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.layout_frame_progress)
public class FrameProgressbar extends FrameLayout {
	@ViewById(R.id.frame_progressbar_img)
	ImageView image;

	public FrameProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FrameProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameProgressbar(Context context) {
		super(context);
	}

	@AfterViews
	void init() {
		// Requires the image's drawable to be an AnimationDrawable; any other drawable type makes
		// this cast throw.
		AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
		ad.start();
	}
}
