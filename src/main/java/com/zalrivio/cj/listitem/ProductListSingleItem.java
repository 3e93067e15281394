/*
 * Inflates a product row layout into this view, keeps references to its photo, name, amount, unit
 * and price views, and fills them from a Promotion. fill picks one of four fill methods by the
 * promotion's type id. Each fill method sets texts and switches the price views between visible
 * and gone, so a reused row always has its visibility reset. The thumbnail is then loaded with
 * Picasso from a path appended to the URL constant. The favourite methods change the application's
 * favourite manager and broadcast a list refresh, using the promotion stored by the last fill.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductListSingleItem extends LinearLayout
{
	/**
	 * Base address that image paths from Promotion are appended to; SmallProductCouponCellItem
	 * also uses it.
	 */
	public final static String URL = "http://promo-server.example";
	
    private ImageView imvProductPhoto;
    private TextView txtSaleUnit;
    private TextView txtNormalPrice;
    private TextView txtDiscountPrice;
    private TextView txtName;
    private TextView txtSaleAmount;
    private Promotion promotion;
    /**
     * Direct children of this layout that are ProductCellItem instances after inflation;
     * getChildAt does not look inside nested groups.
     */
    private ProductCellItem[] cellItems;
    
    public ProductListSingleItem(Context context)
    {
        this(context, null);
    }
	
	public ProductListSingleItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize(context);
	}
	
    /**
     * Runs from the constructor, so every view field is set before fill can be called.
     */
    private void initialize(Context context) 
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem_product_single, this);
        
        ArrayList<ProductCellItem> cellItemList = new ArrayList<ProductCellItem>();
        for (int i = 0; i < getChildCount(); i++)
        {
        	View view = getChildAt(i);
        	
        	if (view instanceof ProductCellItem)
        	{
        		cellItemList.add((ProductCellItem)view);
        	}
        }
        cellItems = cellItemList.toArray(new ProductCellItem[] {});
        cellItemList.clear();
        
        imvProductPhoto = (ImageView) findViewById(R.id.imvProductPhoto);
        txtName = (TextView) findViewById(R.id.txtName);
        txtSaleUnit = (TextView) findViewById(R.id.txtSaleUnit);
        txtNormalPrice = (TextView) findViewById(R.id.txtNormalPrice);
        txtDiscountPrice = (TextView) findViewById(R.id.txtDiscountPrice);
		txtSaleAmount = (TextView) findViewById(R.id.txtSaleAmount);
		
		// Adds strike-thru text effect to normal price
		txtNormalPrice.setPaintFlags(txtNormalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    
    /**
     * Needs fill to have stored a promotion first; the broadcast tells any receiver of the refresh
     * action to reload its list after the removal.
     */
    private void deleteFromFavorites()
	{
    	CJApplication app = (CJApplication)getContext().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();
		
		favManager.remove(promotion.getId());
		
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Adds the whole stored promotion rather than its id, then sends the same refresh broadcast as
	 * deleteFromFavorites.
	 */
	private void saveToFavorites()
	{
		CJApplication app = (CJApplication)getContext().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();
		
		favManager.add(promotion);
		
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		getContext().sendBroadcast(intent);
	}
    
    public ImageView getImvProductPhoto()
    {
    	return imvProductPhoto;
    }
    
    public TextView getTxtSaleUnit()
    {
        return txtSaleUnit;
    }
    
    public TextView getTxtNormalPrice()
    {
    	return txtNormalPrice;
    }
    
    public TextView getTxtDiscountPrice()
    {
    	return txtDiscountPrice;
    }
    
    public TextView getTxtName()
    {
    	return txtName;
    }
    
    public TextView getTxtSaleAmount()
    {
    	return txtSaleAmount;
    }
    
    /**
     * Splits the name at its first run of digits, e.g. "Milk 2 bottles" gives name "Milk ", and
     * amount "2" + " " + " bottles" = "2  bottles". A name without digits does not match, so the
     * name and amount views keep whatever text they had.
     */
    private void fillProduct(Promotion promotion)
    {
		Log.d("DEBUG2", ">>> fill product");
    	
		this.promotion = promotion;
    	
		Pattern pattern = Pattern.compile("([^0-9]*)([0-9]+)(.*)");
		Matcher matcher = pattern.matcher(promotion.getName());
		
		if (matcher.matches() && matcher.groupCount() == 3)
		{
	        getTxtName().setText(matcher.group(1));
	        getTxtSaleAmount().setText(matcher.group(2) + " " + matcher.group(3));
		}

		if (promotion.getDescription() != null)
		{
			// Takes the contents of the second pair of parentheses, e.g. "(A) x (pack)" gives
			// "pack", which is shown with a fixed suffix as the sale unit.
			pattern = Pattern.compile("\\((.*)\\)[^\\(\\)]*\\((.*)\\)");
			matcher = pattern.matcher(promotion.getDescription());
			
			if (matcher.matches() && matcher.groupCount() == 2)
			{
				getTxtSaleUnit().setText(matcher.group(2) + "ละ");
			}
			else
				Log.d("DEBUG2", "***** not matched");
		}
		
        getTxtNormalPrice().setText(promotion.getCost());
        getTxtDiscountPrice().setText(promotion.getDiscountedPrice());
        
        getTxtSaleUnit().setVisibility(View.VISIBLE);
        getTxtNormalPrice().setVisibility(View.VISIBLE);
        getTxtDiscountPrice().setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the whole item description as the price text; the sale unit gets a fixed literal only
     * when the description has more than one space-separated word.
     */
    private void fillFreebies(Promotion promotion)
    {
		Log.d("DEBUG2", ">>> fill points");
    	
        txtName.setText(promotion.getName());
		
        String[] condParts = promotion.getItemDesc().split(" ");

        getTxtNormalPrice().setVisibility(View.GONE);
        
        if (condParts.length > 1)
        	getTxtSaleUnit().setText("ฟรี");
        
		getTxtDiscountPrice().setText(promotion.getItemDesc());
        
        getTxtSaleUnit().setVisibility(View.VISIBLE);
        getTxtNormalPrice().setVisibility(View.GONE);
        getTxtDiscountPrice().setVisibility(View.VISIBLE);
    }
    
    private void fillReceivingPoint(Promotion promotion)
    {
		Log.d("DEBUG2", ">>> fill points");
    	
        txtName.setText(promotion.getName());
		
        String[] condParts;
        // A null description becomes a single empty word, so condParts[0] below still exists and
        // the price shows empty.
        if (promotion.getItemDesc() == null)
        	condParts = new String[] { "" };
        else
        	condParts = promotion.getItemDesc().split(" ");

        getTxtNormalPrice().setVisibility(View.GONE);
        
        // With a single word, e.g. "50", the unit keeps its earlier text; with "50 points" the
        // price shows "50" and the unit the fixed literal.
        if (condParts.length > 1)
        	getTxtSaleUnit().setText("รับแต้มเพิ่ม");
        
        getTxtSaleAmount().setText("");
		getTxtDiscountPrice().setText(condParts[0]);
        
        getTxtSaleUnit().setVisibility(View.VISIBLE);
        getTxtNormalPrice().setVisibility(View.GONE);
        getTxtDiscountPrice().setVisibility(View.VISIBLE);
    }
    
    /**
     * Reads the condition, not the item description: "100 points" shows "100" as the price and
     * "points" as the unit.
     */
    private void fillPoints(Promotion promotion)
    {
		Log.d("DEBUG2", ">>> fill points");
    	
        txtName.setText(promotion.getName());
		
        String[] condParts = promotion.getCondition().split(" ");

        getTxtNormalPrice().setVisibility(View.GONE);
        
        if (condParts.length > 1)
        	getTxtSaleUnit().setText(condParts[1]);
        
        getTxtSaleAmount().setText("");
		getTxtDiscountPrice().setText(condParts[0]);
        
        getTxtSaleUnit().setVisibility(View.VISIBLE);
        getTxtNormalPrice().setVisibility(View.GONE);
        getTxtDiscountPrice().setVisibility(View.VISIBLE);
    }
    
    /**
     * Type ids 7 and 8 use fillPoints, 5 fillFreebies, 6 fillReceivingPoint, and any other id
     * fillProduct.
     */
    public void fill(Promotion promotion)
    {
    	this.promotion = promotion;

		int topTypeId = promotion.getType().getId();
		
		// Picks the layout variant by promotion type id
		if (topTypeId == 7 || topTypeId == 8)
		{
			fillPoints(promotion);
		}
		else if (topTypeId == 5)
		{
			fillFreebies(promotion);
		}
		else if (topTypeId == 6)
		{
			fillReceivingPoint(promotion);
		}
		else
		{
			fillProduct(promotion);
		}
        
		Image image = promotion.getImage();
		if (image != null)
		{
			Log.d("DEBUG2", "$$$$$$ " + ProductListSingleItem.URL + image.getUrl());
			// Loads the thumbnail path, not the full image URL that is logged, showing the loading
			// drawable until it arrives.
			Picasso.with(getContext().getApplicationContext())
				   .load(ProductListSingleItem.URL + image.getThumbnailImage())
				   .placeholder(R.drawable.loading)
				   .into(getImvProductPhoto());
		}
    }
}
