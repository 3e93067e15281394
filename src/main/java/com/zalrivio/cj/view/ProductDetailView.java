/*
 * Shows one promotion: its title, a picture, and a subcaption chosen by promotion type. Type id 7
 * gets the coupon background with the price drawn in gradient-coloured text; every other type
 * loads the promotion image from the server. fill builds the subcaption by reflection from
 * SUBCAPTION_CLASSES and places it in frlDetail. On its first draw the view reports the product
 * image's size once to the SizeListener, if one is set.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.CouponPriceSpannableString;
import com.zalrivio.cj.view.subcaption.BaseSubcaption;
import com.zalrivio.cj.view.subcaption.DiscountSubcaption;
import com.zalrivio.cj.view.subcaption.DoublePackSubcaption;
import com.zalrivio.cj.view.subcaption.FreebieSubcaption;
import com.zalrivio.cj.view.subcaption.NormalPriceSubcaption;
import com.zalrivio.cj.util.StringUtil;
import com.squareup.picasso.Picasso;

public class ProductDetailView extends LinearLayout {
	
	// Indexed by promotion type id - 1
	private static final Class<? extends BaseSubcaption>[] SUBCAPTION_CLASSES;
	static {
		// Eight slots, read at index typeId - 1, so type ids must run from 1 to 8; ids 6 and 7
		// have null slots and get no subcaption, and id 8 gets NormalPriceSubcaption.
		SUBCAPTION_CLASSES = new Class[8];
		
		SUBCAPTION_CLASSES[0] = DiscountSubcaption.class;
		SUBCAPTION_CLASSES[1] = DiscountSubcaption.class;
		SUBCAPTION_CLASSES[2] = DoublePackSubcaption.class;
		SUBCAPTION_CLASSES[3] = FreebieSubcaption.class;
		SUBCAPTION_CLASSES[4] = FreePointsSubcaption.class;
		SUBCAPTION_CLASSES[7] = NormalPriceSubcaption.class;
	}

	private ImageView imvProductImage;
	private TextView tvwTitle;
	private FrameLayout frlDetail;
	private SizeListener sizeListener;
	
	private TextView tvwPhotoText;

	public ProductDetailView(Context context) {
		this(context, null);
	}
	
	public ProductDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_product_detail, this);
		
		imvProductImage = (ImageView)findViewById(R.id.imvProductImage);
		tvwTitle = (TextView)findViewById(R.id.tvwTitle);
		frlDetail = (FrameLayout)findViewById(R.id.frlDetail);
		
		tvwPhotoText = (TextView)findViewById(R.id.tvwPhotoText);
		// Vertical gradient from y 0 to y 180 px between the two colours; CLAMP keeps the end
		// colour below 180 px. Setting it on the paint makes the text itself, not the background,
		// draw with the gradient.
		Shader textShader = new LinearGradient(0, 0, 0, 180, new int[]{0xfff3d813, 0xfffaaf0f}, 
		        new float[]{0, 1}, Shader.TileMode.CLAMP);  
		tvwPhotoText.getPaint().setShader(textShader);
		// Stays hidden until fill chooses the coupon branch.
		tvwPhotoText.setVisibility(GONE);
		
		// Runs just before the first draw, when the image view has its size, then removes itself
		// so the listener hears only once; returning true lets that draw go ahead.
		imvProductImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if (sizeListener != null)
					sizeListener.sizeMeasured(imvProductImage.getWidth(), imvProductImage.getHeight());
				
				imvProductImage.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}
	
	public void fill(Promotion promotion) {
		// The same id picks both the picture branch and the subcaption slot.
		int typeId = promotion.getType().getId();
		
		// Assign title
		tvwTitle.setText(promotion.getTitle() != null && !promotion.getTitle().isEmpty() ? promotion.getTitle() :
					     promotion.getName());
		
		// The image path is appended to the server host to form the URL, and the placeholder shows
		// until Picasso finishes loading.
		if (typeId != 7) {
			Image image = promotion.getImage();
			if (image != null) {
				Picasso.with(getContext().getApplicationContext())
					.load("http://promo-server.example" + image.getUrl())
					.placeholder(R.drawable.loading)
					.into(imvProductImage);
			}
			else
				imvProductImage.setImageResource(R.drawable.no_foto);
			
			tvwPhotoText.setVisibility(GONE);
		}
		// Coupon
		else {
			imvProductImage.setImageResource(R.drawable.coupon_bg);
			tvwPhotoText.setVisibility(VISIBLE);
			
			// After the suffix text and grouping commas are removed and the rest trimmed, the name
			// must be a whole number. Anything else shows 0.
			int price = StringUtil.getCouponPrice(promotion.getName());
			tvwPhotoText.setText(new CouponPriceSpannableString(getContext(), price));
		}
		
		// Reflection needs a public constructor that takes only a Context. Any failure is printed
		// and skipped, so the promotion still shows without a subcaption.
		Class<? extends BaseSubcaption> subcaptionClass = SUBCAPTION_CLASSES[typeId - 1];
		if (subcaptionClass != null) {
			try {
				BaseSubcaption subcaption = subcaptionClass.getConstructor(Context.class).newInstance(getContext());
				subcaption.fill(promotion);
				frlDetail.addView(subcaption);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only a listener set before the first draw is called, because the pre-draw hook removes
	 * itself after that draw.
	 */
	public void setSizeListener(SizeListener sizeListener) {
		this.sizeListener = sizeListener;
	}

	public interface SizeListener {
		
		public void sizeMeasured(int width, int height);
	}
}
