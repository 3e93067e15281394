package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A key of the staff code pad; its label is the digit it types.
 */
public class DigitButton extends Button {

	public DigitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
