/*
 * Text view that switches to the condensed light sans-serif typeface at construction, whether it
 * is built in code or inflated with XML attributes.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		initTypeface();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	void initTypeface() {
		try {
			// Any exception here is swallowed, so the text view keeps its default typeface.
			setTypeface(Typeface.create("sans-serif-condensed-light",
					Typeface.NORMAL));
		} catch (Exception e) {

		}
	}
}
