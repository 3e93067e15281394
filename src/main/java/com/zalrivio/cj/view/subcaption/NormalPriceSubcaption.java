/*
 * Renders the normal-price caption; fill follows the same steps as DiscountSubcaption but writes
 * into the views of its own layout. It parses the discounted and selling prices, applies a default
 * unit, then builds either a per-unit label for type 1 or a bundle label and total for other
 * types.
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

public class NormalPriceSubcaption extends BaseSubcaption {

	// Views
	private TextView tvwPrice, tvwUnit, tvwDiscountPrice;
	
	//---------------------------------------------------------------------------------------------------
	public NormalPriceSubcaption(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	public NormalPriceSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	private void initialize(Context context) {
		// Vertical orientation is set before inflating so the inflated children stack.
		setOrientation(VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.subcaption_normal_price, this);
		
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
		
		// The default unit is stored back into the Promotion, so it persists for later readers of
		// the same object.
		if (promotion.getUnit() == null || promotion.getUnit().trim().isEmpty())
			promotion.setUnit("ชิ้น");
		
		String unitString, discountString;
		// Type 1 shows a per-unit label and the single selling price.
		if (promotion.getType().getId() == 1) {
			unitString = promotion.getUnit() + "ละ";
			discountString = StringUtil.getCurrencyText(sellingPrice) + " บ.";
		} else {
			// For example, a buy count of 2 and selling price 19.5 gives a label of 2 and the
			// unit, and a line built from 39.
			int buyCount = promotion.getBuyItemCount();
			unitString = buyCount + " " + promotion.getUnit();
			discountString = StringUtil.getCurrencyText(buyCount * sellingPrice) + " บ.";
		}
		
		tvwDiscountPrice.setText(discountString);
		tvwUnit.setText(unitString);
	}
	
}
