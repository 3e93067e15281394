/*
 * Feeds an array of ProductCategory objects to a list view, one ProductCategoryListItem per row,
 * and takes each row id from its category's getId. The array starts empty and setProductCategories
 * replaces it whole.
 */
package com.zalrivio.cj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrivio.cj.custom.data.ProductCategory;
import com.zalrivio.cj.listitem.ProductCategoryListItem;

/**
 * Product Category Adapter
 */
public class ProductCategoryAdapter extends BaseAdapter {

	private Context context;

	private ProductCategory[] productCategories;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ProductCategoryAdapter(Context context) {
		this.context = context;
		this.productCategories = new ProductCategory[0];
	}

	/**
	 * Set product category
	 * 
	 * @param productCategories
	 */
	public void setProductCategories(ProductCategory[] productCategories) {
		// The caller's array is kept as is; a null array makes getCount throw, and the list
		// updates only after the caller calls notifyDataSetChanged.
		this.productCategories = productCategories;
	}

	/**
	 * Get categories
	 * 
	 * @return
	 */
	public ProductCategory[] getProductCategories() {
		return productCategories;
	}

	/**
	 * Get count
	 */
	@Override
	public int getCount() {
		return productCategories.length;
	}

	/**
	 * Get item
	 */
	@Override
	public Object getItem(int position) {
		return productCategories[position];
	}

	/**
	 * Get item id
	 */
	@Override
	public long getItemId(int position) {
		// Row ids come from the category, so two categories with the same id give equal row ids.
		return productCategories[position].getId();
	}

	/**
	 * Get view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row view is built on every call and rows are never
		// recycled.
		ProductCategoryListItem listItem = new ProductCategoryListItem(context);
		listItem.setProductCategory(productCategories[position]);

		return listItem;
	}
}
