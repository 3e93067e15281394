package com.zalrivio.cj.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalrivio.cj.R;

/**
 * Shown over a list whose load failed; it holds the Retry button, R.id.btnRetry.
 */
public class ErrorView extends FrameLayout {

	public ErrorView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_error, this, true);
	}
}
