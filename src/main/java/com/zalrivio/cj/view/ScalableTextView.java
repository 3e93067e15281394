/*
 * Text view that enlarges its text and its fixed layout sizes on screens wider than 450 dp. Text
 * size is scaled by screen width over 450, and fixed layout sizes by screen width over 360.
 * Narrower screens keep both unchanged. The context must be an Activity, because the screen width
 * is read through its window manager.
 */
package com.zalrivio.cj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;

public class ScalableTextView extends AutoResizeTextView {
	
	public ScalableTextView(Context context) {
		super(context);
		
		this.scaleText();
	}
	
	public ScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.scaleText();
	}
	
	public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.scaleText();
		// Only this constructor stores the scaled size in the inherited mTextSize.
		mTextSize = this.getTextSize();
	}
	
	/**
	 * A fixed size is multiplied, e.g. 100 px at ratio 1.5 gives 150; zero stays zero, and the
	 * MATCH_PARENT and WRAP_CONTENT markers are returned unchanged.
	 */
	private float getScaledLayoutSize(float scaleRatio, int size) {
		// MATCH_PARENT and WRAP_CONTENT are left as they are
		if (size != ViewGroup.LayoutParams.MATCH_PARENT &&
			size != ViewGroup.LayoutParams.WRAP_CONTENT)
			return size * scaleRatio;
		else
			return size;
	}
	
	private float getWidthDp() {
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);			

		return size.x/getContext().getResources().getDisplayMetrics().density;
	}		
	
	/**
	 * Size is read and set in pixels, so density is not applied twice. E.g. on a 600 dp screen the
	 * ratio is 600/450, about 1.333, so 30 px text becomes 40 px.
	 */
	private void scaleText() {
		float textSize = this.getTextSize();
		float screenWidthDP = getWidthDp();
		float ratio = screenWidthDP/(float)450;
		
		Log.d("POND2", "$$$$$$ " + screenWidthDP);
		
		// Scale only on screens wider than 450 dp
		if (screenWidthDP > 450)
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * ratio);
	}	
	
	/**
	 * Here the ratio divides by 360, so on a 600 dp screen it is about 1.667 and a 90 px width
	 * becomes 150 px; the cast drops any fraction.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		float screenWidthDP = getWidthDp();
		float ratio = screenWidthDP/(float)360;
		
		// Scale only on screens wider than 450 dp
		if (screenWidthDP > 450) {
			params.width = (int)getScaledLayoutSize(ratio, params.width);
			params.height = (int)getScaledLayoutSize(ratio, params.height);
			
			// A fixed, non-zero height must be at least as tall as the text
			if (params.height != ViewGroup.LayoutParams.MATCH_PARENT &&
				params.height != ViewGroup.LayoutParams.WRAP_CONTENT &&
				params.height != 0) {
				// E.g. a fixed 20 px height under 40 px text is raised to 40 px.
				if (params.height < this.getTextSize())
					params.height = (int)this.getTextSize();
			}
		}
		
		super.setLayoutParams(params);
	}
}
