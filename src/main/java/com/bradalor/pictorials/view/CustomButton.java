/*
 * Button that switches to the condensed light sans-serif typeface at construction, whether it is
 * built in code or inflated with XML attributes.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
	public CustomButton(Context context) {
		super(context);
		initTypeface();
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	void initTypeface() {
		try {
			// Any exception here is swallowed, so the button keeps its default typeface.
			setTypeface(Typeface.create("sans-serif-condensed-light",
					Typeface.NORMAL));
		} catch (Exception e) {

		}
	}
}
