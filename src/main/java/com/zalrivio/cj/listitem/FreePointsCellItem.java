/*
 * A promotion cell for type id 5 that shows the promotion's name as its condition and its
 * extra-point value.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;

public class FreePointsCellItem extends BaseCellItem {
	private TextView tvwCondition;
	private TextView tvwFreePoints;
	
	public FreePointsCellItem(Context context) {
		super(context);
	}

	public FreePointsCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		tvwCondition = (TextView)findViewById(R.id.tvwCondition);
		tvwFreePoints = (TextView)findViewById(R.id.tvwFreePoints);
	}

	public void fill(Promotion promotion) {
		super.fill(promotion);

		// The name is trimmed, so it must not be null.
		tvwCondition.setText(promotion.getName().trim());
		// The value is shown raw, with no "+" prefix and no special case for "0", unlike the price
		// cells.
		tvwFreePoints.setText(promotion.getExtraPoint());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.listcell_free_points;
	}
}
