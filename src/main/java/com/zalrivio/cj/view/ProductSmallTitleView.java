/*
 * Inflates the view_product_medium_title layout and hands out its single value text view through a
 * getter; the view keeps no other state.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;

public class ProductSmallTitleView extends LinearLayout {
	
	private TextView tvwValue;
	
	public ProductSmallTitleView(Context context) {
		this(context, null);
	}
	
	public ProductSmallTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * Protected and called from the constructor, so an override runs before subclass fields are
	 * set.
	 */
	protected void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_product_medium_title, this);
		
		tvwValue = (TextView)findViewById(R.id.tvwValue);
	}
	
	public TextView getValueTextView() {
		return tvwValue;
	}
}
