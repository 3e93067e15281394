/*
 * A fixed-height placeholder row that inflates the loading layout into itself.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.zalrivio.cj.R;

public class LoadingListItem extends RelativeLayout {
	public LoadingListItem(Context context) {
		this(context, null);
	}

	public LoadingListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_loading, this);
		
		// `AbsListView` params because this row goes into a list view. It fills the width and is
		// 200 raw pixels tall, not density-scaled dp.
		AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 200);
		setLayoutParams(absParams);
	}
}
