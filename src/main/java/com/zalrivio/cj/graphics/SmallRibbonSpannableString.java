/*
 * Builds a compact price label for a small ribbon: getCurrencyText's text plus " บ.". The digits
 * use their own asset font and the suffix a condensed font. Any fraction from the decimal point
 * onward is shrunk to 0.65. Unlike PriceSpannableString, the suffix is 0.5 of base size whether or
 * not a fraction is present.
 */
package com.zalrivio.cj.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.util.CustomTypefaceSpan;
import com.zalrivio.cj.util.StringUtil;

public class SmallRibbonSpannableString extends SpannableString {
	
	private Context context;
	private String priceText;
	private String fullText;

	
	public SmallRibbonSpannableString(Context context, float price) {
		super(StringUtil.getCurrencyText(price) + " บ.");
		this.priceText = StringUtil.getCurrencyText(price);
		this.fullText = priceText + " บ.";
		this.context = context;
		initialize();
	}

	private void initialize() {
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/franchise_bold_hinted.ttf")), 
				0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A point at index 0 or no point at all leaves the digits at full size.
		int periodPos = priceText.indexOf(".");
		if (periodPos > 0) {
			setSpan(new RelativeSizeSpan(0.65f),
					periodPos, priceText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// Ranges start at priceText.length(), so the suffix spans never overlap the digits.
		setSpan(new RelativeSizeSpan(0.5f),
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/helvethaica_x_cond.ttf")), 
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
