/*
 * Draws the text normally, then draws a red line across the vertical middle of the measured view.
 * The paint is static and created on the first draw, so all instances share it. Its 1.5 dp stroke
 * width is converted with the resources of whichever instance draws first.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class StrikeThroughTextView extends TextViewPlus {
	
	private static Paint strikeThroughPaint;
	
	private Resources res;

	public StrikeThroughTextView(Context context) {
		super(context);
		
		res = context.getResources();
	}
	
	public StrikeThroughTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		res = context.getResources();
	}
	
	public StrikeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		res = context.getResources();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Built lazily because the stroke width needs resources from a constructed instance.
		if (strikeThroughPaint == null) {
			strikeThroughPaint = new Paint();
			strikeThroughPaint.setColor(0xffd90909);
			strikeThroughPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.getDisplayMetrics()));
		}
		
		drawStrikeThroughPaint(canvas);
	}
	
	public void drawStrikeThroughPaint(Canvas canvas) {
		// Integer division puts the line at half the measured height, e.g. 41 px gives y 20; it
		// spans the full measured width, not just the text.
		int y = getMeasuredHeight() / 2;
		
		canvas.drawLine(0, y, getMeasuredWidth(), y, strikeThroughPaint);
	}
}
