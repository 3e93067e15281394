/*
 * A list row that inflates the product-category layout into itself and shows one category's name.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.ProductCategory;

public class ProductCategoryListItem extends LinearLayout {

	private TextView tvwCategoryName;
	
	public ProductCategoryListItem(Context context) {
		this(context, null);
	}

	public ProductCategoryListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_product_cat, this);
		
		// The category name goes into the view whose id is `tvwShopName` in this layout.
		tvwCategoryName = (TextView)findViewById(R.id.tvwShopName);
	}
	
	/**
	 * Call only after construction, with a non-null category. Its name replaces whatever the row
	 * showed before, so recycled rows can be refilled.
	 */
	public void setProductCategory(ProductCategory productCategory) {
		tvwCategoryName.setText(productCategory.getName());
	}
}
