package com.zalrivio.cj.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.util.CustomTypefaceSpan;

import java.text.NumberFormat;
import java.util.regex.Pattern;

/**
 * Same layout as PriceSpannableString, but with a different digit font. The suffix stays at 0.5
 * whether or not there are cents.
 */
public class SmallRibbonSpannableString extends SpannableString {
	
	private static NumberFormat numberFormat;
	
	static {
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}
	
	/**
	 * "12.00" becomes "12", while "12.50" is kept. This relies on the default locale using "." as
	 * its decimal separator.
	 */
	private static String getCurrencyText(float price) {
		String currencyText = numberFormat.format(price);
		currencyText = Pattern.compile("\\.00$").matcher(currencyText).replaceAll("");
		return currencyText;
	}
	
	private Context context;
	private String priceText;
	private String fullText;

	
	public SmallRibbonSpannableString(Context context, float price) {
		super(getCurrencyText(price) + " บ.");
		this.priceText = getCurrencyText(price);
		this.fullText = priceText + " บ.";
		this.context = context;
		initialize();
	}

	private void initialize() {
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/franchise_bold_hinted.ttf")), 
				0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int periodPos = priceText.indexOf(".");
		// Only values with non-zero cents keep a period. Those cents and the point shrink to 0.65.
		if (periodPos > 0) {
			setSpan(new RelativeSizeSpan(0.65f),
					periodPos, priceText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		setSpan(new RelativeSizeSpan(0.5f),
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		setSpan(new CustomTypefaceSpan("", 
				Typeface.createFromAsset(context.getAssets(), "fonts/helvethaica_x_cond.ttf")), 
				priceText.length(), fullText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
