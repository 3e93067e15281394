package com.zalrivio.cj.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page indicator that advances by itself on a fixed timer.
 */
public class FeaturedItemsViewPager extends ViewPager {
	
	public FeaturedItemsViewPager(Context context) {
		super(context);
		
		startTimer();
	}
	
	public FeaturedItemsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		startTimer();
	}
	
	/**
	 * Re-posts itself every 6000 ms through this view, even while no adapter is set. A post made
	 * while the view is detached waits until it is attached again, so the cycle ends with its
	 * screen.
	 */
	private void startTimer() {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getAdapter() != null &&
					getAdapter().getCount() > 0) {
					// Goes on from the page shown, and wraps after the last, e.g. with 3 pages 1, 2, 0.
					setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
				}
				
				startTimer();
			}
		}, 6000);
	}
}
