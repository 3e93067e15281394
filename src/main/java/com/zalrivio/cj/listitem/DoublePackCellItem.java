/*
 * A promotion cell for type id 3. It shows the name, the selling price, a "buy N, get 1 free" unit
 * text and any extra points.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.PriceSpannableString;

public class DoublePackCellItem extends BaseCellItem {
	private TextView tvwProductName;
	private TextView tvwPrice;
	private TextView tvwUnit;
	private TextView tvwExtraPoints;
	
	public DoublePackCellItem(Context context) {
		super(context);
	}

	public DoublePackCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		tvwProductName = (TextView)findViewById(R.id.tvwProductName);
		tvwPrice = (TextView)findViewById(R.id.tvwPrice);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
		tvwExtraPoints = (TextView)findViewById(R.id.tvwExtraPoints);
	}

	public void fill(Promotion promotion) {
		super.fill(promotion);

		// An unparsable or null price string leaves the price at 0.
		float sellingPrice = 0f;
		try {
			sellingPrice = Float.parseFloat(promotion.getSellingPrice());
		} catch(Exception ex) {
		}

		tvwProductName.setText(promotion.getName());
		tvwPrice.setText(new PriceSpannableString(getContext(), sellingPrice));
		// A buy count of 2 with unit U produces "2 ฟรี 1 Uละ". The unit is not defaulted here.
		tvwUnit.setText(promotion.getBuyItemCount() + " ฟรี 1 " + promotion.getUnit() + "ละ");
		
		// The same rule as the other cells: null, empty or "0" shows a single space.
		String extraPoint = promotion.getExtraPoint();
		if(extraPoint == null || "".equals(extraPoint) || "0".equals(extraPoint)) {
			tvwExtraPoints.setText(" ");
		} else {
			tvwExtraPoints.setText("+" + promotion.getExtraPoint() + " คะแนน");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.listcell_double_pack;
	}
}
