/*
 * Shows a horizontally scrolling row of related promotions. fill clears the inner LinearLayout and
 * adds one new tile per promotion, choosing a coupon tile for type 7 and a product tile for any
 * other type, and fills each before adding it. The tiles are built with the default size factor,
 * so each takes a quarter of the screen width less 40dp.
 */
package com.zalrivio.cj.view.related;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;

public class RelatedProductsHorizList extends HorizontalScrollView {

	// Views
	private LinearLayout lnlRelatedProducts;

	//---------------------------------------------------------------------------------------------------
	public RelatedProductsHorizList(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	public RelatedProductsHorizList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain lnlRelatedProducts, which fill relies on.
		inflater.inflate(R.layout.horizlist_related_products, this);
		
		lnlRelatedProducts = (LinearLayout)findViewById(R.id.lnlRelatedProducts);
	}

	//---------------------------------------------------------------------------------------------------
	public void fill(Promotion [] relatedProducts) {
		// Earlier tiles are removed first, so null or empty input leaves the list empty.
		lnlRelatedProducts.removeAllViews();
		if (relatedProducts == null || relatedProducts.length == 0)
			return;
		
		// Type 7 is shown as a coupon, everything else as a product
		for (Promotion promotion : relatedProducts) {
			// Each tile calls its own fill here, which both renders it and stores the promotion
			// its click handler needs.
			if (promotion.getType().getId() != 7) {
				RelatedProductView rpvPhoto = new RelatedProductView(getContext());
				rpvPhoto.fill(promotion);
				lnlRelatedProducts.addView(rpvPhoto);
			} else {
				RelatedCouponView rcvCoupon = new RelatedCouponView(getContext());
				rcvCoupon.fill(promotion);
				lnlRelatedProducts.addView(rcvCoupon);
			}
		}
	}
	
}
