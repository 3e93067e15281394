package com.zalrivio.cj.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page indicator that advances by itself on a fixed timer.
 */
public class FeaturedItemsViewPager extends ViewPager {
	
	private int currentIndex;

	public FeaturedItemsViewPager(Context context) {
		super(context);
		
		startTimer();
	}
	
	public FeaturedItemsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		startTimer();
	}
	
	/**
	 * Re-posts itself every 6000 ms on the main thread, so the cycle never stops, even while no
	 * adapter is set.
	 */
	private void startTimer() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getAdapter() != null &&
					getAdapter().getCount() > 0) {
					// Wraps after the last page, e.g. with 3 pages the index runs 1, 2, 0.
					currentIndex = (currentIndex + 1) % getAdapter().getCount();
					setCurrentItem(currentIndex);
				}
				
				startTimer();
			}
		}, 6000);
	}
}
