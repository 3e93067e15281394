/*
 * Inflates the discount subcaption layout into a plain LinearLayout and keeps no fields, so it
 * shows only the layout's own content.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalrivio.cj.R;

public class ProductItemDiscountView extends LinearLayout {
	
	public ProductItemDiscountView(Context context) {
		this(context, null);
	}
	
	public ProductItemDiscountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * Both constructors reach this through the two-argument one; an override runs before subclass
	 * fields are initialised.
	 */
	protected void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.subcaption_discount, this);
	}	
}
