/*
 * Horizontal scrolling strip of a promotion's product thumbnails. fill clears the inner
 * LinearLayout, then adds one image view per product image. Each view's height comes from the
 * screen width in dp, and Picasso loads each thumbnail from the server into it.
 */
package com.zalrivio.cj.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.squareup.picasso.Picasso;

public class PromoProductsHorizList extends HorizontalScrollView {
	
	private LinearLayout lnlProducts;

	public PromoProductsHorizList(Context context) {
		this(context, null);
	}

	public PromoProductsHorizList(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.horizlist_promo_products, this);
		
		lnlProducts = (LinearLayout)findViewById(R.id.lnlProducts);
	}
	
	/**
	 * The context must be an Activity for the window manager cast. Pixel width is divided by
	 * density, e.g. 1080 px at density 3.0 gives 360 dp.
	 */
	private float getWidthDp() {
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);			

		return size.x/getContext().getResources().getDisplayMetrics().density;
	}

	public void fill(Promotion promotion) {
		// A null promotion leaves the images already shown in place.
		if (promotion == null) return;
		
		Resources res = getContext().getResources();
		
		// Clear old product images
		lnlProducts.removeAllViews();
		
		// Assign new product images
		Image[] productImages = promotion.getProductImages();
		// With no image array the strip is left empty, since the old images were already removed.
		if (productImages != null) {
			// Height is 160 dp scaled by screen width over 360 and then turned back into pixels: a
			// 360 dp screen gets 160 dp and a 720 dp screen 320 dp. Width is wrap content. The
			// screen width is read again for each image.
			for (Image image : productImages) {
				// XXX Turn real dp to pixel
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)TypedValue.applyDimension
								  														(TypedValue.COMPLEX_UNIT_DIP, (160f * getWidthDp())/(360f), 
								  														 res.getDisplayMetrics()));
				// Add a padding of 5 dp (total) between each image
				layoutParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, res.getDisplayMetrics()), 0, 
										(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, res.getDisplayMetrics()), 0);
				
				HeightSquareImageView imvProduct = new HeightSquareImageView(getContext());
				imvProduct.setLayoutParams(layoutParams);
				imvProduct.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imvProduct.setBackgroundResource(R.drawable.horiz_products_bg);
				
				// Loads asynchronously into the view, showing the placeholder until the thumbnail
				// arrives.
				Picasso.with(getContext().getApplicationContext())
					.load("http://promo-server.example" + image.getThumbnailImage())
					.placeholder(R.drawable.loading)
					.into(imvProduct);
				
				// Images are appended in array order, so the first product image sits at the left.
				lnlProducts.addView(imvProduct);
			}
		}
	}
}
