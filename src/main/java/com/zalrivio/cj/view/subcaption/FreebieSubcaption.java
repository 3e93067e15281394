/*
 * Renders a freebie caption by putting the promotion's item description, unformatted, into a
 * single TextView.
 */
package com.zalrivio.cj.view.subcaption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;

public class FreebieSubcaption extends BaseSubcaption {

	// Views
	private TextView tvwFreebie;
	
	//---------------------------------------------------------------------------------------------------
	public FreebieSubcaption(Context context) {
		this(context, null);
	}

	//---------------------------------------------------------------------------------------------------
	public FreebieSubcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	//---------------------------------------------------------------------------------------------------
	private void initialize(Context context) {
		// The inflated layout must contain tvwFreebie for fill to work.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.subcaption_freebie, this);
		
		tvwFreebie = (TextView)findViewById(R.id.tvwFreebie);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void fill(Promotion promotion) {
		// A null description shows as empty text, since TextView treats null as empty.
		tvwFreebie.setText(promotion.getItemDesc());
	}
	
}
