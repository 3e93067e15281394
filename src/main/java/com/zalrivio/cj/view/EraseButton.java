package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The erase key of the staff code pad.
 */
public class EraseButton extends Button {

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
