/*
 * A promotion cell for type ids 1 and 2. It shows the name, the discounted price, a selling-price
 * line, a unit text and any extra points. A price string that cannot be parsed is shown as 0.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.PriceSpannableString;
import com.zalrivio.cj.util.StringUtil;

public class DiscountCellItem extends BaseCellItem {
	private TextView tvwProductName;
	private TextView tvwPrice;
	private TextView tvwUnit;
	private TextView tvwExtraPoints;
	private TextView tvwDiscountPrice;
	
	public DiscountCellItem(Context context) {
		super(context);
	}

	public DiscountCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		tvwProductName = (TextView)findViewById(R.id.tvwProductName);
		tvwPrice = (TextView)findViewById(R.id.tvwPrice);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
		tvwExtraPoints = (TextView)findViewById(R.id.tvwExtraPoints);
		tvwDiscountPrice = (TextView)findViewById(R.id.tvwDiscountPrice);
	}

	public void fill(Promotion promotion) {
		super.fill(promotion);

		// Any parse failure, including a null string (which makes `Float.parseFloat` throw),
		// leaves the price at 0.
		float discountedPrice = 0f;
		try {
			discountedPrice = Float.parseFloat(promotion.getDiscountedPrice());
		} catch(Exception ex) {
		}
		float sellingPrice = 0f;
		try {
			sellingPrice = Float.parseFloat(promotion.getSellingPrice());
		} catch(Exception ex) {
		}

		tvwProductName.setText(promotion.getName());
		tvwPrice.setText(new PriceSpannableString(getContext(), discountedPrice));
		
		// A blank unit is replaced in the `Promotion` object itself, so later readers of that
		// promotion see the default unit too.
		if(promotion.getUnit() == null || promotion.getUnit().trim().isEmpty()) {
			promotion.setUnit("ชิ้น");
		}
		
		String unitText;
		String discountPriceText;
		// Type 1 prices a single unit. Otherwise the selling price is multiplied by the buy count:
		// a count of 3 and a price of 25 give `getCurrencyText(75)` plus " บ.", with the unit text
		// "3 " followed by the unit.
		if(promotion.getType().getId() == 1) {
			discountPriceText = StringUtil.getCurrencyText(sellingPrice) + " บ.";
			unitText = promotion.getUnit() + "ละ";
		} else {					
			int buyItemCount = promotion.getBuyItemCount();
			discountPriceText = StringUtil.getCurrencyText((buyItemCount * sellingPrice)) + " บ.";
			unitText = buyItemCount + " " + promotion.getUnit();
		}
		tvwDiscountPrice.setText(discountPriceText);
		tvwUnit.setText(unitText);
		
		String extraPoint = promotion.getExtraPoint();
		// A null, empty or "0" value shows a single space instead of a points line.
		if(extraPoint == null || "".equals(extraPoint) || "0".equals(extraPoint)) {
			tvwExtraPoints.setText(" ");
		} else {
			tvwExtraPoints.setText("+" + promotion.getExtraPoint() + " คะแนน");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.listcell_discount;
	}
}
