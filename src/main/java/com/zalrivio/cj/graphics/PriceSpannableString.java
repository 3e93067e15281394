package com.zalrivio.cj.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.util.CustomTypefaceSpan;

import java.text.NumberFormat;
import java.util.regex.Pattern;

public class PriceSpannableString extends SpannableString {
	
	private static NumberFormat numberFormat;
	
	static {
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}
	
	/**
	 * Always formats with two decimals, then strips a trailing ".00". For example, 12.5 becomes
	 * "12.50" but 12.0 becomes "12". Only a "." decimal separator in the default locale gets
	 * stripped.
	 */
	private static String getCurrencyText(float price) {
		String currencyText = numberFormat.format(price);
		currencyText = Pattern.compile("\\.00$").matcher(currencyText).replaceAll("");
		return currencyText;
	}
	
	private Context context;
	private String priceText;
	private String fullText;

	
	public PriceSpannableString(Context context, float price) {
		super(getCurrencyText(price) + " บ.");
		this.priceText = getCurrencyText(price);
		this.fullText = priceText + " บ.";
		this.context = context;
		initialize();
	}

	private void initialize() {
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/headthinker.ttf")), 
				0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A period remains only when the cents are not zero. In that case the point and cents
		// shrink to 0.65, and the suffix gets 0.769 instead of 0.5.
		int periodPos = priceText.indexOf(".");
		if (periodPos > 0) {
			setSpan(new RelativeSizeSpan(0.65f),
					periodPos, priceText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			setSpan(new RelativeSizeSpan(0.769f),
					priceText.length(), fullText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			setSpan(new RelativeSizeSpan(0.5f),
					priceText.length(), fullText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// Set after the size spans, over the same suffix range, so the suffix has both its own
		// size and its own font.
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/helvethaica_x_cond.ttf")), 
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
