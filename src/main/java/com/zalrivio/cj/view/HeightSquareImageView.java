/*
 * Lets ImageView measure first, then uses the measured height for both sides. The height therefore
 * decides the width, and the width the parent asked for is dropped.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is tall.
 */
public class HeightSquareImageView extends ImageView {

	public HeightSquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
	}
}
