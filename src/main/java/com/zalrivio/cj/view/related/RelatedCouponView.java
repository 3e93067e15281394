/*
 * Builds one coupon tile for a horizontal related-items strip, sized to a fraction of the screen
 * width. The constructors call initialize, which inflates the layout, sets the tile's width and
 * padding, paints the price text with a vertical gradient and installs a click handler that opens
 * a detail fragment. fill must then be called: it stores the Promotion that the click handler
 * reads, turns the promotion name into a number for the price text, and shows the expired badge
 * from the promotion's end date.
 */
package com.zalrivio.cj.view.related;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.graphics.CouponPriceSpannableString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelatedCouponView extends RelativeLayout {

	// Views
	private TextView tvwCouponPrice;
	private ImageView imvExpired;
	
	// Data
	private Promotion promotion;
	/**
	 * Divisor of the usable screen width; the constructors that take no factor keep 4, giving four
	 * tiles across.
	 */
	private float sizeFactor = 4;
	/**
	 * Static, so one formatter is shared by every instance; a "yyyy-MM-dd" value parses to the
	 * start of that day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	//---------------------------------------------------------------------------------------------------
	public RelatedCouponView(Context context, float sizeFactor) {
		super(context);
		this.sizeFactor = sizeFactor;
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	public RelatedCouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	public RelatedCouponView(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	protected void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_ralated_coupon, this);
		
		// The context must be an Activity for this cast, and a BaseActivity for the click
		// handler's navigate call.
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		float deductField = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		// For example, a 1080px screen at density 3 deducts 120px, so (1080 - 120) / 4 gives a
		// 240px tile.
		float actualWidth = ((float)size.x - deductField) / sizeFactor;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)actualWidth, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);

		tvwCouponPrice = (TextView)findViewById(R.id.tvwCouponPrice);
		// The gradient runs down the first 180px of the text; CLAMP keeps the end colour below
		// that.
		Shader textShader=new LinearGradient(0, 0, 0, 180,
				new int[]{0xFFF3D813,0xFFFAAF0F},
				new float[]{0, 1}, Shader.TileMode.CLAMP);
		tvwCouponPrice.getPaint().setShader(textShader);
		imvExpired = (ImageView)findViewById(R.id.imvExpired);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fill must have run before a click, because the promotion is read only here.
				int typeId = promotion.getType().getId();
				// Types 6 and 7 open detail mode 1, all others mode 2
				ProductDetailFragment fragment = ProductDetailFragment.newInstance(typeId != 6 && typeId != 7 ? 2 : 1, promotion);
				((BaseActivity)getContext()).navigate(fragment, promotion.getCampaignName());
			}
		});
	}

	//---------------------------------------------------------------------------------------------------
	public void fill(Promotion promotion) {
		this.promotion = promotion;
		// Stays 0 when the name is null or what remains after stripping is not an integer; the
		// exception is swallowed.
		int couponBalance = 0;
		
		String couponText = promotion.getName();
		try {
			// Both fixed words are removed and the rest trimmed, so a name of the first word, "
			// 100 ", then the second word yields 100.
			couponText = couponText.replace("แลก ", "");
			couponText = couponText.replace("บาท", "");
			couponText = couponText.trim();
			couponBalance = Integer.parseInt(couponText);
		} catch (Exception e) {}
		
		tvwCouponPrice.setText(new CouponPriceSpannableString(getContext(), couponBalance, sizeFactor));
		
		// Check expiry date
		Date today = new Date();
		// A null end date sets this to null, so the badge is hidden; a failed parse leaves it at
		// the current moment.
		Date expiryDate = new Date();
		try {
			if (promotion.getEndDate() != null)
				expiryDate = dateFormat.parse(promotion.getEndDate());
			else
				expiryDate = null;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The badge shows only once the current time has passed the day's start plus
		// MILLISECS_BEFORE_NEXT_DAY.
		if (expiryDate != null && expiryDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY < today.getTime())
			imvExpired.setVisibility(VISIBLE);
		else
			imvExpired.setVisibility(GONE);
	}
	
}
