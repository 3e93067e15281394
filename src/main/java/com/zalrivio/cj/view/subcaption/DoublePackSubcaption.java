/*
 * Renders a buy-some-get-one-free caption: the selling price through PriceSpannableString and a
 * unit line built from the buy count, fixed text and the unit, defaulting the unit when the
 * promotion lacks one.
 */
package com.zalrivio.cj.view.subcaption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.PriceSpannableString;

public class DoublePackSubcaption extends BaseSubcaption {

	// Views
	private TextView tvwPrice, tvwUnit;
	
	//---------------------------------------------------------------------------------------------------
	public DoublePackSubcaption(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	public DoublePackSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	private void initialize(Context context) {
		setOrientation(VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.subcaption_double_pack, this);
		
		tvwPrice = (TextView)findViewById(R.id.tvwPrice);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void fill(Promotion promotion) {
		float price = 0;
		try {
			// This caption shows the selling price, not the discounted one; a null or unparsable
			// value shows 0.
			price = Float.parseFloat(promotion.getSellingPrice());
		} catch (Exception e) {}
		
		tvwPrice.setText(new PriceSpannableString(getContext(), price));
		
		// A missing unit gets the same default that the price captions apply.
		if (promotion.getUnit() == null || promotion.getUnit().trim().isEmpty())
			promotion.setUnit("ชิ้น");
		// With a buy count of 2 and the default unit this reads 2, the fixed free-one text, the
		// unit and the per-unit suffix.
		tvwUnit.setText(promotion.getBuyItemCount() + " ฟรี 1 " + promotion.getUnit() + "ละ");
	}
	
}
