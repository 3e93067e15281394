/*
 * Base cell for small coupons: it inflates a layout with a background and a redeem button, and
 * fill colours the button by the coupon manager's status for the promotion's coupon id. Tapping
 * the button re-reads that status and opens StaffActivity only for an available coupon. Tapping
 * the cell navigates through the hosting BaseActivity, to a product detail page for type id 6 or
 * to a coupon page otherwise. Subclasses extend initialize and fill, calling the super versions
 * first.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.StaffActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.CouponFragment;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.manager.CJCouponManager;

public class SmallCouponCellItem extends FrameLayout
{
	protected ImageView imvBackground;
	protected ImageButton btnRedeem;
	/**
	 * Set by fill and read by both click listeners, so a cell must be filled before it can be
	 * tapped.
	 */
	protected Promotion promotion;
	
    public SmallCouponCellItem(Context context)
    {
        this(context, null);
    }
	
	public SmallCouponCellItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * Called from the constructor, so a subclass override runs before the subclass constructor
	 * body and its field initializers; subclass fields set here must not have initializers.
	 */
	protected void initialize(Context context) 
    {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listcell_small_coupon, this);
        
        imvBackground = (ImageView) findViewById(R.id.imvBackground);
        
        btnRedeem = (ImageButton) findViewById(R.id.btnRedeem);
        btnRedeem.setOnClickListener(new View.OnClickListener() 
        {	
        	@Override
        	public void onClick(View v)
        	{
        		// Status is read at tap time rather than from fill, so a coupon marked used or
        		// expired after the last fill is refused.
        		CJApplication app = (CJApplication)getContext().getApplicationContext();
        		int status = app.getCouponManager().getStatus(promotion.getCouponId());
        		
        		// Only an available coupon can be redeemed
        		if (status == CJCouponManager.STATUS_AVAILABLE)
        		{
        			showStaffInput();
        		}
        		else
        		{
					Toast.makeText(getContext(), "ไม่สามารถใช้คูปองได้", Toast.LENGTH_SHORT).show();
        		}
        	}
        });
        
        this.setOnClickListener(new View.OnClickListener() 
        {	
        	@Override
        	public void onClick(View v)
        	{
        		// Both branches cast the context to BaseActivity, so this cell must be inflated
        		// with that activity as its context.
        		if (promotion.getType().getId() == 6)
        		{
        			// Type id 6 opens a detail page with mode 3, titled by the campaign name
        			// instead of the promotion name.
        			ProductDetailFragment detailFragment = ProductDetailFragment.newInstance(3, promotion);
        			((BaseActivity)getContext()).navigate(detailFragment, promotion.getCampaignName());
        		}
        		else
        		{
        			CouponFragment couponFragment = CouponFragment.newInstance(promotion);
        			((BaseActivity)getContext()).navigate(couponFragment, promotion.getName());
        		}
        	}
        });
    }
    
    /**
     * Passes the promotion as an extra, which compiles only because Promotion is Serializable or
     * Parcelable.
     */
    private void showStaffInput()
    {
    	Intent intent = new Intent(getContext(), StaffActivity.class);
    	intent.putExtra("promotion", promotion);
		getContext().startActivity(intent);
    }
    
    public void fill(Promotion promotion)
    {
    	this.promotion = promotion;
    	
    	CJApplication app = (CJApplication)getContext().getApplicationContext();
    	int status = app.getCouponManager().getStatus(promotion.getCouponId()); 
    	
    	// Any other status leaves the button image from the previous fill.
    	switch (status)
    	{
    	case CJCouponManager.STATUS_AVAILABLE:
    		btnRedeem.setImageResource(R.drawable.small_coupon_use_active);
    		break;
    		
    	case CJCouponManager.STATUS_USED:
    		btnRedeem.setImageResource(R.drawable.small_coupon_use_inactive);
    		break;
    		
    	case CJCouponManager.STATUS_EXPIRED:
    		btnRedeem.setImageResource(R.drawable.small_coupon_use_expiry);
    		break;
    		
    	case CJCouponManager.STATUS_REFUNDED:
    		btnRedeem.setImageResource(R.drawable.small_coupon_points_returned);
    		break;
    	}
    }
}
