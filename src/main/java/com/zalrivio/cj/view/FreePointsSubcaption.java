/*
 * Inflates the free-points subcaption layout into itself and, when filled with a promotion, puts
 * that promotion's extra points into its single text view. The one-argument constructor passes
 * null attributes to the two-argument one, so inflation runs exactly once.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.view.subcaption.BaseSubcaption;

public class FreePointsSubcaption extends BaseSubcaption {
	
	private TextView tvwFreePoints;

	public FreePointsSubcaption(Context context) {
		this(context, null);
	}
	
	public FreePointsSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.subcaption_free_points, this);
		
		tvwFreePoints = (TextView)findViewById(R.id.tvwFreePoints);
	}
	
	@Override
	public void fill(Promotion promotion) {
		// The text view is looked up once at construction, so fill can be called again and each
		// call replaces the earlier text.
		tvwFreePoints.setText(promotion.getExtraPoint());
	}
}
