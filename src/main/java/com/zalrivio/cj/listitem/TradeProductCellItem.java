/*
 * Redeemable trade cell that shows a product name with a fixed prefix removed and the redemption
 * points. Its layout comes from getLayoutId, and its views are looked up after the base
 * initialize.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;

import java.text.NumberFormat;

public class TradeProductCellItem extends BaseRedeemableCellItem 
{
	private TextView tvwCouponPoint;
	private TextView tvwTradingProduct;
	
	public TradeProductCellItem(Context context) 
	{
		this(context, null);
	}
	
	public TradeProductCellItem(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Runs after the base initialize has put the layout into this view, so both text views can be
	 * found.
	 */
	@Override
	protected void initialize() 
	{
		super.initialize();
		
		tvwCouponPoint = (TextView) findViewById(R.id.tvwCouponPoint);
		tvwTradingProduct = (TextView) findViewById(R.id.tvwTradingProduct);
	}
	
	@Override
	public void fill(Promotion promotion) 
	{
		// A null promotion leaves every view with its earlier content.
		if (promotion != null)
		{
			super.fill(promotion);
			
			tvwTradingProduct.setText(promotion.getName()
											   .replace("แลก ", ""));
			// Uses the default locale's grouping, e.g. 1500 shows as "1,500" in an English locale.
			tvwCouponPoint.setText(NumberFormat.getInstance().format(promotion.getRedemptionPoint()));
		}
	}

	@Override
	protected int getLayoutId() 
	{
		return R.layout.listcell_trade_product;
	}
}
