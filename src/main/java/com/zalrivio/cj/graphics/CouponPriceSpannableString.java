/*
 * Builds a price label from an integer: the price formatted with the default locale's number
 * grouping, then " บ.". The digits use one asset font, and the suffix is shrunk to 0.4 and uses a
 * condensed asset font. A final span scales the whole string by 4/sizeFactor.
 */
package com.zalrivio.cj.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.util.CustomTypefaceSpan;

import java.text.NumberFormat;

public class CouponPriceSpannableString extends SpannableString {
	
	private Context context;
	private String priceText;
	private String fullText;
	private float sizeFactor;

	public CouponPriceSpannableString(Context context, int price) {
		// The default factor 4.0 makes the final span 4/4 = 1, so the label is not scaled overall.
		this(context, price, 4.0f);
	}
	
	public CouponPriceSpannableString(Context context, int price, float sizeFactor) {
		// The text must be passed to the superclass before any field can be set, so it is
		// formatted here. priceText repeats the same format so the span ranges match it character
		// for character.
		super(NumberFormat.getInstance().format(price) + " บ.");
		this.priceText = NumberFormat.getInstance().format(price);
		this.fullText = priceText + " บ.";
		this.context = context;
		this.sizeFactor = sizeFactor;
		initialize();
	}

	private void initialize() {
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/headthinker.ttf")), 
				0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		setSpan(new RelativeSizeSpan(0.4f),
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/helvethaica_x_cond.ttf")), 
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Nested RelativeSizeSpans multiply. With sizeFactor 8 the digits end at 0.5 of base size
		// and the suffix at 0.4 × 0.5 = 0.2.
		setSpan(new RelativeSizeSpan(4f / sizeFactor),
				0, fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
