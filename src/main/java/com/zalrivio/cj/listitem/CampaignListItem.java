/*
 * Row view for a campaign list. It inflates listitem_campaign into itself with dp-based padding
 * and exposes the name, date range, poster and member-only views through getters for callers to
 * fill. It holds no data of its own.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivio.cj.R;

public class CampaignListItem extends RelativeLayout {
	
	private TextView tvwName;
	private TextView tvwDateRange;
	private ImageView imvPoster;
	private ImageView imvMemberOnly;

	public CampaignListItem(Context context) {
		this(context, null);
	}

	public CampaignListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		// Converts 3.5dp horizontally and 5dp vertically to pixels, and the int cast truncates. At
		// density 1.5, 3.5dp is 5.25px, which becomes 5.
		setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, context.getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, context.getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics()));
		// Children may draw into the padding area instead of being clipped at it.
		setClipToPadding(false);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_campaign, this);

		tvwName = (TextView) findViewById(R.id.tvwName);
		tvwDateRange = (TextView) findViewById(R.id.tvwDateRange);
		imvPoster =(ImageView) findViewById(R.id.imvPoster);
		imvMemberOnly =(ImageView) findViewById(R.id.imvMemberOnly);
		
		// Raises the date range above its siblings in drawing order. RelativeLayout positions
		// children by rules, so the view's placement is unchanged.
		tvwDateRange.bringToFront();
	}
	
	public TextView getNameTextView() {
		return tvwName;
	}
	
	public TextView getDateRangeTextView() {
		return tvwDateRange;
	}
	
	public ImageView getPosterImageView() {
		return imvPoster;
	}
	
	public ImageView getMemberOnlyImageView() {
		return imvMemberOnly;
	}

}
