/*
 * Row view for a shop search list: it inflates its layout into itself and shows only the shop's
 * name.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Shop;

public class ShopSearchListItem extends LinearLayout
{
	private TextView tvwShopName;
	
    public ShopSearchListItem(Context context)
    {
        this(context, null);
    }
	
	public ShopSearchListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize(context);
	}
	
    private void initialize(Context context) 
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem_shop_search, this);
        
        tvwShopName = (TextView) findViewById(R.id.tvwShopName);
    }
    
    /**
     * Can be called again on a reused row; it only replaces the name text.
     */
    public void setShop(Shop shop)
    {
    	tvwShopName.setText(shop.getName());
    }
}
