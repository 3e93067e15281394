/*
 * Coupon cell built on the redeemable base, using layout listcell_coupon. The coupon's value is
 * read from the promotion name and shown with CouponPriceSpannableString in vertically
 * gradient-shaded text. The redemption points are shown with locale grouping. When the end date
 * has passed, an expired image replaces the exchange button.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.CouponPriceSpannableString;
import com.zalrivio.cj.util.StringUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

public class CouponCellItem extends BaseRedeemableCellItem {

	private ImageView imvExpired;
	private TextView tvwCouponPrice;
	private TextView tvwCouponPoint;

	public CouponCellItem(Context context) {
		super(context);
	}

	public CouponCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/* initialization */
	@Override
	protected void initialize() {
		super.initialize();
		
		imvExpired = (ImageView) findViewById(R.id.imvExpired);

		tvwCouponPrice = (TextView) findViewById(R.id.tvwCouponPrice);
		// The gradient runs from y = 0 to 180 pixels in the text's paint coordinates. CLAMP keeps
		// the end colour for anything drawn below 180.
		Shader textShader=new LinearGradient(0, 0, 0, 180,
		        new int[]{0xFFF3D813,0xFFFAAF0F},
		        new float[]{0, 1}, Shader.TileMode.CLAMP);
		tvwCouponPrice.getPaint().setShader(textShader);

		tvwCouponPoint = (TextView) findViewById(R.id.tvwCouponPoint);
	}

	@Override
	public void fill(Promotion promotion) {
		super.fill(promotion);
		
		// The name with "แลก ", "บาท" and grouping commas removed must be a plain integer, e.g.
		// "แลก 1,000 บาท" gives 1000. Any other text shows 0.
		int price = StringUtil.getCouponPrice(promotion.getName().replace("แลก ", ""));
		// Uses the default size factor, so the label keeps its base size overall.
		tvwCouponPrice.setText(new CouponPriceSpannableString(getContext(), price));

		tvwCouponPoint.setText(NumberFormat.getInstance().format(promotion.getRedemptionPoint()));

		
		// Uses the same expiry rule as usePoint. A null end date never expires, and an unparseable
		// one keeps the current time.
		Date now = new Date();
		Date endDate = new Date();
		try {
			if (promotion.getEndDate() != null) {
				endDate = dateFormat.parse(promotion.getEndDate());
			} else {
				endDate = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (endDate != null && endDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY < now.getTime()) {
			imvExpired.setVisibility(View.VISIBLE);
			// The else branch sets both views back explicitly. A cell filled earlier with an
			// expired promotion would otherwise keep its exchange button hidden.
			btnExchange.setVisibility(View.GONE);
		} else {
			imvExpired.setVisibility(View.GONE);
			btnExchange.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		// This layout must also contain the views looked up by both base classes, including
		// btnExchange.
		return R.layout.listcell_coupon;
	}
}
