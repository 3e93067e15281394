/*
 * Inflates view_favorite_summary into itself when built in code. It has only a Context
 * constructor, so it cannot be inflated from layout XML.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalrivio.cj.R;

/**
 * The heading of the favourites' summary panel.
 */
public class FavoriteSummaryView extends FrameLayout {

	public FavoriteSummaryView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_favorite_summary, this, true);
	}
}
