/*
 * A promotion cell for type id 8. It shows the name, the discounted price, a unit text and any
 * extra points, parsing prices the same way as the discount cell.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.PriceSpannableString;

public class NormalPriceCellItem extends BaseCellItem {
	private TextView tvwProductName;
	private TextView tvwPrice;
	private TextView tvwUnit;
	private TextView tvwExtraPoints;
	
	public NormalPriceCellItem(Context context) {
		super(context);
	}

	public NormalPriceCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		tvwPrice = (TextView)findViewById(R.id.tvwPrice);
		tvwProductName = (TextView)findViewById(R.id.tvwProductName);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
		tvwExtraPoints = (TextView)findViewById(R.id.tvwExtraPoints);
	}

	public void fill(Promotion promotion) {
		super.fill(promotion);

		// An unparsable or null price string leaves the value at 0, which is what
		// `PriceSpannableString` then shows.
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

		// A blank unit is written back into the `Promotion` as the default unit.
		if(promotion.getUnit() == null || promotion.getUnit().trim().isEmpty()) {
			promotion.setUnit("ชิ้น");
		}
		
		String unitText;
		// Only type 1 shows a per-unit text. For any other id, such as the 8 this cell gets
		// through the cell table, a buy count of 2 gives "2 " followed by the unit.
		if(promotion.getType().getId() == 1) {
			unitText = promotion.getUnit() + "ละ";
		} else {					
			int buyItemCount = promotion.getBuyItemCount();
			unitText = buyItemCount + " " + promotion.getUnit();
		}
		tvwUnit.setText(unitText);

		// Null, empty or "0" shows a single space. Other values show as "+" followed by the value
		// and "คะแนน".
		String extraPoint = promotion.getExtraPoint();
		if(extraPoint == null || "".equals(extraPoint) || "0".equals(extraPoint)) {
			tvwExtraPoints.setText(" ");
		} else {
			tvwExtraPoints.setText("+" + promotion.getExtraPoint() + " คะแนน");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.listcell_normal_price;
	}

}
