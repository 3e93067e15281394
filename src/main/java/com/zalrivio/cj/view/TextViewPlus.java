/*
 * When built from XML, reads the customFont attribute and loads that asset as the typeface. The
 * Context-only constructor skips this step and keeps the default font.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;

/**
 * A TextView that draws with the font asset its customFont attribute names, such as
 * "fonts/headthinker.ttf".
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = a.getString(R.styleable.TextViewPlus_customFont);
		// The TypedArray goes back to its pool before the font loads, since loading needs only the
		// string already read.
		a.recycle();
		if (customFont != null) {
			// createFromAsset throws a RuntimeException when no asset exists at that path.
			setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
		}
	}
}
