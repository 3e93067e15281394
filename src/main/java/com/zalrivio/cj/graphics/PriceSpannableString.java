/*
 * Builds a price label from a float: StringUtil.getCurrencyText's text followed by " บ.", with the
 * digits in one asset font and the suffix in a condensed one. The suffix size depends on whether
 * the formatted price contains a decimal point. With a point, both the fraction and the suffix are
 * shrunk; without one, only the suffix is.
 */
package com.zalrivio.cj.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.util.CustomTypefaceSpan;
import com.zalrivio.cj.util.StringUtil;

public class PriceSpannableString extends SpannableString {
	
	private Context context;
	private String priceText;
	private String fullText;

	
	public PriceSpannableString(Context context, float price) {
		super(StringUtil.getCurrencyText(price) + " บ.");
		this.priceText = StringUtil.getCurrencyText(price);
		this.fullText = priceText + " บ.";
		this.context = context;
		initialize();
	}

	private void initialize() {
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/headthinker.ttf")), 
				0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// For a priceText of "12.50", periodPos is 2 and the 0.65 span covers ".50", including the
		// point itself.
		int periodPos = priceText.indexOf(".");
		// Only a point after at least one character counts. With no point (-1) or a point at index
		// 0, the else branch runs.
		if (periodPos > 0) {
			setSpan(new RelativeSizeSpan(0.65f),
					periodPos, priceText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			// With a fraction shown, the suffix is 0.769 of base size instead of 0.5.
			setSpan(new RelativeSizeSpan(0.769f),
					priceText.length(), fullText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			setSpan(new RelativeSizeSpan(0.5f),
					priceText.length(), fullText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/helvethaica_x_cond.ttf")), 
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
