package com.zalrivio.cj.listitem;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.graphics.CouponPriceSpannableString;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmallMoneyCouponCellItem extends SmallCouponCellItem
{
	protected TextView tvwCouponText;
	protected TextView tvwExpiryDate;
	
    public SmallMoneyCouponCellItem(Context context)
    {
        super(context);
    }
	
	public SmallMoneyCouponCellItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void initialize(Context context) 
    {
		super.initialize(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listcell_small_money_coupon, this);
        
        tvwCouponText = (TextView) findViewById(R.id.tvwCouponText);
        
        // Vertical gradient from y 0 to 180 pixels. CLAMP holds the end colour beyond that range.
        Shader textShader=new LinearGradient(0, 0, 0, 180, new int[]{0xfff3d813,0xfffaaf0f},new float[]{0, 1}, Shader.TileMode.CLAMP);
        tvwCouponText.getPaint().setShader(textShader);
        
        tvwExpiryDate = (TextView) findViewById(R.id.tvwExpiryDate);
    }
    
    /**
     * Parses in the default time zone, so a parsed end date is midnight at the start of that local
     * day.
     */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    @Override
    public void fill(Promotion promotion)
    {
    	super.fill(promotion);
    	
    	imvBackground.setImageResource(R.drawable.small_coupon_bg);
    	
    	// The name must be an integer once the literal suffix and grouping commas are removed and
    	// the result trimmed; otherwise the price shows 0.
    	int price = StringUtil.getCouponPrice(promotion.getName());
    	
    	tvwCouponText.setText(new CouponPriceSpannableString(getContext(), price));
    	
		CJApplication app = (CJApplication)getContext().getApplicationContext();
		CJCouponManager couponManager = app.getCouponManager();
		
		// Only an available coupon is checked; once its date has passed it is marked expired. A
		// used or refunded coupon keeps its status.
    	if (promotion.getEndDate() != null && couponManager.getStatus(promotion.getCouponId()) == CJCouponManager.STATUS_AVAILABLE)
    	{
    		try
			{
				Date endDate = dateFormat.parse(promotion.getEndDate());
				// The coupon stays valid until end-date midnight plus MILLISECS_BEFORE_NEXT_DAY.
				// Once that moment passes, it is marked expired.
				long timeLeft = endDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY - new Date().getTime();
				if (timeLeft <= 0)
				{
					// Storing the expired status means later fills skip this date check for the coupon.
					couponManager.markCoupon(promotion.getCouponId(), CJCouponManager.STATUS_EXPIRED);
					btnRedeem.setImageResource(R.drawable.small_coupon_use_expiry);
				}
			}
			catch (ParseException e)
			{
				// If the date cannot be parsed, the status and icon stay as the base fill set
				// them.
				e.printStackTrace();
			}
    	}
    	
    	tvwExpiryDate.setText("หมดเขต " + StringUtil.formatThaiDate(promotion.getEndDate()));
    }
}
