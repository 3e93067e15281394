/*
 * Abstract LinearLayout base for the caption blocks shown beneath a promotion. Its constructors
 * only forward to LinearLayout; each subclass inflates its own layout and implements
 * fill(Promotion) to render one promotion.
 */
package com.zalrivio.cj.view.subcaption;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalrivio.cj.custom.data.Promotion;

/**
 * Callers can hold any subcaption as this type and render it by calling fill.
 */
public abstract class BaseSubcaption extends LinearLayout {

	//---------------------------------------------------------------------------------------------------
	public BaseSubcaption(Context context) {
		super(context);
	}

	//---------------------------------------------------------------------------------------------------
	public BaseSubcaption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//---------------------------------------------------------------------------------------------------
	public BaseSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//---------------------------------------------------------------------------------------------------
	public abstract void fill(Promotion promotion);
	
}
