/*
 * Small coupon cell that adds a product photo and an auto-resizing product name on top of the base
 * coupon layout. fill first lets the base class set the redeem button by status, then loads the
 * thumbnail or a no-photo picture, and shows the name with a fixed prefix removed.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.view.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class SmallProductCouponCellItem extends SmallCouponCellItem
{
	protected ImageView imvProductPhoto;
	protected AutoResizeTextView tvwProductName;
	
    public SmallProductCouponCellItem(Context context)
    {
        super(context);
    }
	
	public SmallProductCouponCellItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void initialize(Context context) 
    {
		super.initialize(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into the same FrameLayout after the base layout, so these views sit over it and
        // findViewById finds views from both.
        inflater.inflate(R.layout.listcell_small_product_coupon, this);
        
        imvProductPhoto = (ImageView) findViewById(R.id.imvProductPhoto);
        tvwProductName = (AutoResizeTextView) findViewById(R.id.tvwProductName);
    }
    
    @Override
    public void fill(Promotion promotion)
    {
    	super.fill(promotion);
		
		Image productImage = promotion.getImage();    
		// With no image the photo shows the no-photo picture.
		if (productImage != null)
		{
			Picasso.with(getContext().getApplicationContext())
				   .load(ProductListSingleItem.URL + productImage.getThumbnailImage())
				   .placeholder(R.drawable.loading)
				   .into(imvProductPhoto);
		}
		else
		{
			// Cancelling stops a pending load from an earlier fill of this reused view from later
			// replacing the no-photo picture.
			Picasso.with(getContext().getApplicationContext()).cancelRequest(imvProductPhoto);
			imvProductPhoto.setImageResource(R.drawable.no_foto);
		}
		
		// Removes the fixed prefix with its trailing space wherever it occurs, not just at the
		// start.
		tvwProductName.setResizableText(promotion.getName()
												 .replace("แลก ", ""));
    }
}
