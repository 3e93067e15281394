/*
 * Inflates a three-part product layout, with a major value, a unit and a minor value, and hands
 * out its three text views through getters. The view holds no data of its own; callers set text
 * and style on the returned views directly.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;

public class Product3SectionView extends LinearLayout {
	
	private TextView tvwMajorValue;
	private TextView tvwUnit;
	private TextView tvwMinorValue;

	public Product3SectionView(Context context) {
		this(context, null);
	}
	
	public Product3SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * The views are looked up once here, so each getter returns the same instance for the life of
	 * the view.
	 */
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_product_3_sections, this);
		
		tvwMajorValue = (TextView)findViewById(R.id.tvwMajorValue);
		tvwUnit = (TextView)findViewById(R.id.tvwUnit);
		tvwMinorValue = (TextView)findViewById(R.id.tvwMinorValue);
	}
	
	public TextView getMajorValueTextView() {
		return tvwMajorValue;
	}
	
	public TextView getUnitTextView() {
		return tvwUnit;
	}
	
	public TextView getMinorValueTextView() {
		return tvwMinorValue;
	}

}
