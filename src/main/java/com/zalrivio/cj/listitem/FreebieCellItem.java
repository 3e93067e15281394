/*
 * A promotion cell for type id 4 that shows what must be bought and what is given free.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;

public class FreebieCellItem extends BaseCellItem {
	private TextView tvwCondition;
	private TextView tvwFreebie;
	
	public FreebieCellItem(Context context) {
		super(context);
	}

	public FreebieCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		tvwCondition = (TextView)findViewById(R.id.tvwCondition);
		tvwFreebie = (TextView)findViewById(R.id.tvwFreebie);
	}

	public void fill(Promotion promotion) {
		super.fill(promotion);

		// Both texts come straight from the promotion's description fields, with no defaults.
		tvwCondition.setText(promotion.getBuyItemDesc());
		tvwFreebie.setText(promotion.getItemDesc());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.listcell_freebie;
	}
}
