/*
 * Passes each change of scroll position to a single listener set through setScrollViewListener. A
 * new listener replaces the old one, and null stops the calls.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it has scrolled to.
 */
public class MeasurableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(int x, int y);
	}

	private ScrollViewListener scrollViewListener;

	public MeasurableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// Only the new x and y are passed on; the old position is dropped.
			scrollViewListener.onScrollChanged(x, y);
		}
	}
}
