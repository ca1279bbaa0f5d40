/*
 * Text view for description text: both constructors apply the dark font color, turn web URLs into
 * tappable links, set 17sp text and add extra line spacing.
 */
package com.bradalor.pictorials.view;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bradalor.pictorials.R;

public class DescriptionTextView extends TextView {
	public DescriptionTextView(Context context) {
		super(context);
		initTypeface();
	}

	public DescriptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	void initTypeface() {
		setTextColor(getResources().getColor(R.color.font_dark));
		setAutoLinkMask(Linkify.WEB_URLS);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// The dimension resource is added to each line's height and the multiplier stays 1, so
		// only that fixed extra space is added.
		setLineSpacing(
				getResources().getDimension(
						R.dimen.description_text_linespacing_size), 1);
	}
}
