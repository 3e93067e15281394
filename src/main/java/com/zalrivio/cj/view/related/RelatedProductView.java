/*
 * Builds one product tile for a horizontal related-items strip, with the same width rule as the
 * coupon tile. initialize inflates the layout, sets the width from the screen size and sizeFactor,
 * and enlarges the small ribbon on screens wider than 360dp. fill loads the thumbnail with Picasso
 * and then picks, by promotion type, either a discounted price text or a ribbon image. The click
 * handler reads the promotion stored by fill, so fill must run before the tile is clicked.
 */
package com.zalrivio.cj.view.related;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.graphics.SmallRibbonSpannableString;
import com.zalrivio.cj.view.TextViewPlus;
import com.squareup.picasso.Picasso;

public class RelatedProductView extends RelativeLayout {

	// Views
	private ImageView imvRelatedProduct, imvSmallRibbon;
	private TextViewPlus tvwSmallPrice;
	
	// Data
	private Promotion promotion;
	/**
	 * Divisor of the screen width less 40dp; the AttributeSet constructor keeps 4.
	 */
	private float sizeFactor = 4;
	
	//---------------------------------------------------------------------------------------------------
	public RelatedProductView(Context context, float sizeFactor) {
		super(context);
		this.sizeFactor = sizeFactor;
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	public RelatedProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	public RelatedProductView(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	private float getScaledLayoutSize(float scaleRatio, int size) {
		
		// Only real pixel sizes are scaled: with ratio 1.5 a 60px size becomes 90, while
		// MATCH_PARENT and WRAP_CONTENT are negative flag values and pass through unchanged.
		if (size != LayoutParams.MATCH_PARENT && size != LayoutParams.WRAP_CONTENT)
			return scaleRatio * size;
		else
			return size;
		
	}
	
	//---------------------------------------------------------------------------------------------------
	protected void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_ralated_product, this);

		// The context passed in must be an Activity for this cast, and a BaseActivity for the
		// click navigation.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		float deductField = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		// For example, 1440px at density 3 deducts 120px, and (1440 - 120) / 4 gives a 330px tile.
		float actualWidth = ((float)size.x - deductField) / sizeFactor;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)actualWidth, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);

		imvRelatedProduct = (ImageView)findViewById(R.id.imvRelatedProduct);
		imvSmallRibbon = (ImageView)findViewById(R.id.imvSmallRibbon);
		tvwSmallPrice = (TextViewPlus)findViewById(R.id.tvwSmallPrice);

		// Wider than 360dp scales the ribbon up in proportion: 1440px at density 3 is 480dp, a
		// ratio of 1.33, so a 60px ribbon becomes 80px.
		float screenWidthDp = size.x / getContext().getResources().getDisplayMetrics().density;
		// At 360dp or narrower the ribbon keeps its layout size.
		if (screenWidthDp > 360) {
			float ratio = screenWidthDp / 360;
			LayoutParams ribbonParams = (LayoutParams)imvSmallRibbon.getLayoutParams();
			// Width and height are scaled by the same ratio, so the ribbon keeps its shape.
			ribbonParams.width = (int)getScaledLayoutSize(ratio, imvSmallRibbon.getLayoutParams().width);
			ribbonParams.height = (int)getScaledLayoutSize(ratio, imvSmallRibbon.getLayoutParams().height);
			imvSmallRibbon.setLayoutParams(ribbonParams);
		}
		
		setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0, 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types 6 and 7 open detail mode 1; every other type opens mode 2.
				switch (promotion.getType().getId()) {
				case 6:
				case 7:
					ProductDetailFragment fragment = ProductDetailFragment.newInstance(1, promotion);
					((BaseActivity)getContext()).navigate(fragment, promotion.getCampaignName());
					break;
				default:
					fragment = ProductDetailFragment.newInstance(2, promotion);
					((BaseActivity)getContext()).navigate(fragment, promotion.getCampaignName());
				}
			}
		});
		
	}

	//---------------------------------------------------------------------------------------------------
	public void fill(Promotion promotion) {
		
		this.promotion = promotion;
		Image image = promotion.getImage();
		if (image != null) {
			// Picasso is given the application context, and the loading drawable shows until the
			// thumbnail arrives.
			Picasso.with(getContext().getApplicationContext())
			.load("http://images.example" + image.getThumbnailImage())
			.placeholder(R.drawable.loading)
			.into(imvRelatedProduct);
		} else {
			// With no Image object a fixed no-photo drawable is shown and nothing is loaded.
			imvRelatedProduct.setImageResource(R.drawable.no_foto);
		}
		
		// Type ids without a case keep resource id 0 and price 0, so they fall into the ribbon
		// branch below.
		int imageResId = 0;
		float smallPrice = 0;
		switch (promotion.getType().getId()) {
		case 1:
		case 2:
			imageResId = R.drawable.small_recommend;
			try {
				// Only types 1 and 2 read a price; an unparsable or null value leaves 0, so the
				// ribbon is shown instead.
				smallPrice = Float.parseFloat(promotion.getDiscountedPrice());
			} catch (Exception e) {}
			break;
		case 3:
			imageResId = R.drawable.small_1plus1;
			break;
		case 4:
			imageResId = R.drawable.small_ribbon_free;
			break;
		case 5:
			imageResId = R.drawable.small_get_point;
			break;
		}
		
		// For example, type 1 with discounted price "39.50" gives 39.5 and shows the price text,
		// while the same type with no price shows the small_recommend ribbon.
		if (smallPrice == 0) {
			tvwSmallPrice.setVisibility(GONE);
			imvSmallRibbon.setVisibility(VISIBLE);
			imvSmallRibbon.setImageResource(imageResId);
		} else {
			tvwSmallPrice.setVisibility(VISIBLE);
			imvSmallRibbon.setVisibility(GONE);
			tvwSmallPrice.setText(new SmallRibbonSpannableString(getContext(), smallPrice));
		}
	}
	
}
