/*
 * Feeds an array of Shop search results to a list view, one ShopSearchListItem per row, and uses
 * each shop's getId as its row id. The array starts empty and setShops swaps in a new one.
 */
package com.zalrivio.cj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrivio.cj.custom.data.Shop;
import com.zalrivio.cj.listitem.ShopSearchListItem;

/**
 * Shop Search Adapter
 */
public class ShopSearchAdapter extends BaseAdapter {
	
	private Context context;
	
	private Shop[] shops;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ShopSearchAdapter(Context context) {
		this.context = context;
		this.shops = new Shop[0];
	}
	
	/**
	 * Get shops
	 * 
	 * @return
	 */
	public Shop[] getShops() {
		return shops;
	}
	
	/**
	 * Set shops
	 * 
	 * @param shops
	 */
	public void setShops(Shop[] shops) {
		// Keeps the caller's array; notifyDataSetChanged is not called here, and a null array
		// makes getCount throw.
		this.shops = shops;
	}
	
	/**
	 * Get count
	 */
	@Override
	public int getCount() {
		return shops.length;
	}

	/**
	 * Get item
	 */
	@Override
	public Object getItem(int position) {
		return shops[position];
	}

	/**
	 * Get item id
	 */
	@Override
	public long getItemId(int position) {
		return shops[position].getId();
	}

	/**
	 * Get view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is a fresh view.
		ShopSearchListItem listItem = new ShopSearchListItem(context);
		listItem.setShop(shops[position]);
		
		return listItem;
	}

}
