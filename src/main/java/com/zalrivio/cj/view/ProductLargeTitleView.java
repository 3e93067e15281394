/*
 * Inflates the large-title product layout and hands out its value and unit text views through
 * getters, so callers set both texts themselves. The one-argument constructor passes null
 * attributes to the two-argument one.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;

public class ProductLargeTitleView extends LinearLayout {
	
	private TextView tvwValue;
	private TextView tvwUnit;

	public ProductLargeTitleView(Context context) {
		this(context, null);
	}
	
	public ProductLargeTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * Called from the constructor, so a subclass override runs before that subclass's field
	 * initialisers.
	 */
	protected void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_product_large_title, this);
		
		tvwValue = (TextView)findViewById(R.id.tvwValue);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
	}
	
	public TextView getValueTextView() {
		return tvwValue;
	}
	
	public TextView getUnitTextView() {
		return tvwUnit;
	}
}
