/*
 * Renders a discount caption: the discounted price in large text, a unit label, and a
 * selling-price line. fill parses both prices, applies a default unit when the promotion has none,
 * then formats the label and the line one way for type 1 and another way for bundle promotions.
 */
package com.zalrivio.cj.view.subcaption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.PriceSpannableString;
import com.zalrivio.cj.util.StringUtil;

public class DiscountSubcaption extends BaseSubcaption {

	// Views
	private TextView tvwPrice, tvwUnit, tvwDiscountPrice;
	
	//---------------------------------------------------------------------------------------------------
	public DiscountSubcaption(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	public DiscountSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	private void initialize(Context context) {
		// Vertical orientation is set before inflating so the inflated children stack.
		setOrientation(VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.subcaption_discount, this);
	
		tvwPrice = (TextView)findViewById(R.id.tvwPrice);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
		tvwDiscountPrice = (TextView)findViewById(R.id.tvwDiscountPrice);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void fill(Promotion promotion) {
		// A null or unparsable price leaves 0 rather than failing; the same holds for the selling
		// price below.
		float price = 0;
		try {
			price = Float.parseFloat(promotion.getDiscountedPrice());
		} catch (Exception e) {}
		
		float sellingPrice = 0;
		try {
			sellingPrice = Float.parseFloat(promotion.getSellingPrice());
		} catch (Exception e) {}
		
		tvwPrice.setText(new PriceSpannableString(getContext(), price));
		
		// The default unit is written back into the Promotion, so later readers of the same object
		// see it.
		if (promotion.getUnit() == null || promotion.getUnit().trim().isEmpty())
			promotion.setUnit("ชิ้น");
		
		String unitString, discountString;
		// Type 1 shows a per-unit label and the single selling price.
		if (promotion.getType().getId() == 1) {
			unitString = promotion.getUnit() + "ละ";
			discountString = StringUtil.getCurrencyText(sellingPrice) + " บ.";
		} else {
			// For example, a buy count of 3 and selling price 25 gives a label of 3 and the unit,
			// and a line built from 75.
			int buyCount = promotion.getBuyItemCount();
			unitString = buyCount + " " + promotion.getUnit();
			discountString = StringUtil.getCurrencyText(buyCount * sellingPrice) + " บ.";
		}
		
		tvwDiscountPrice.setText(discountString);
		tvwUnit.setText(unitString);
	}
	
}
