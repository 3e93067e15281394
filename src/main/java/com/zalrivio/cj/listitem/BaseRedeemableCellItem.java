/*
 * Adds point redemption to a promotion cell. initialize finds the shortfall box, its text and the
 * exchange button, and wires the button to usePoint. fill shows either an active exchange button
 * or the member's point shortfall. usePoint checks, in order, the start date, end date, login and
 * points, and shows a Thai toast for the first failure. Otherwise it asks for confirmation and
 * posts a coupon request. On success it stores the coupon, clears list caches and broadcasts a
 * refresh and then a move to My CJ.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.util.SessionUtil;
import com.zalrivio.cj.view.AutoResizeTextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseRedeemableCellItem extends BaseCellItem {
	
	/**
	 * Shared by subclasses for the promotion's start and end dates. A day-only pattern parses to
	 * midnight of that day in the default time zone.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	protected LinearLayout lnlLackPoint;
	protected TextView tvwLackPoint;
	protected ImageButton btnExchange;

	public BaseRedeemableCellItem(Context context) {
		super(context);
	}

	public BaseRedeemableCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /* initialization */
	@Override
	protected void initialize() {
		super.initialize();
		
		lnlLackPoint = (LinearLayout) findViewById(R.id.lnlLackPoint);
		tvwLackPoint = (TextView) findViewById(R.id.tvwLackPoint);
		btnExchange = (ImageButton) findViewById(R.id.btnExchange);
		// btnExchange is used without a null check, so every subclass layout must contain it.
		btnExchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				usePoint();
			}
		});
	}
	
	private void usePoint() {
		CJApplication app = (CJApplication) getContext().getApplicationContext();
		CJMemberManager memberManager = app.getMemberManager();
		Member member = memberManager.getMember();
		
		// startDate starts as now. If the start date cannot be parsed it keeps that value, which
		// never counts as in the future. A null date means no limit on that side.
		Date now = new Date();
		Date startDate = now;
		try {
			if (promotion.getStartDate() != null) {
				startDate = dateFormat.parse(promotion.getStartDate());
			} else {
				startDate = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date endDate = new Date();
		try {
			if (promotion.getEndDate() != null) {
				endDate = dateFormat.parse(promotion.getEndDate());
			} else {
				endDate = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (startDate != null && startDate.getTime() > now.getTime()) {
			Toast.makeText(
					getContext(),
					"ไม่สามารถแลกได้เนื่องจากยังไม่ถึงเวลาที่กำหนด",
					Toast.LENGTH_SHORT).show();
		} else if (endDate != null && endDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY < now.getTime()) {
			Toast.makeText(
					getContext(),
					"ไม่สามารถแลกได้เนื่องจากคูปองหมดอายุ",
					Toast.LENGTH_SHORT).show();
		} else if (member == null) {
			Toast.makeText(
					getContext(),
					"ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ",
					Toast.LENGTH_SHORT).show();
		} else if (member.getPoint() < promotion.getRedemptionPoint()) {
			Toast.makeText(
					getContext(),
					"ขออภัย แต้มของท่านไม่เพียงพอ",
					Toast.LENGTH_SHORT).show();
		} else {
			((BaseActivity)getContext()).showDialog("ต้องการใช้แต้มหรือไม่", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cell may show another promotion by the time the coupon comes.
					final Promotion redeemed = promotion;
					CJApplication app = (CJApplication)getContext().getApplicationContext();
					// The coupon is requested with the promotion's resource URI, and the result
					// arrives in the callback below.
					app.getWebService().postCoupon(redeemed.getResourceUri(),
						new CJWebService.WebServiceCallback<Coupon>() {
							@Override
							public void serviceResponsed(boolean success, Metadata metadata, Coupon data, String messageToShow,
									Exception ex) {
								if (success) {

									Log.d("COUPON_DEBUG", "@@@@@@$$$$$$$$$$$$$ " + data.getId());
									// Fill coupon id back to promotion for exchanging coupon to product
									redeemed.setCouponId(data.getId());
									
									// Refresh promotion list
									CJApplication app = (CJApplication)getContext().getApplicationContext();
									// Every campaign cache is cleared here, not just one
									// campaign's, before the refresh broadcast. The move to My CJ
									// is broadcast last.
									app.getCouponManager().add(data);
									DetailedCampaignListItem.clearAllCaches();
									
									Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
									getContext().sendBroadcast(intent);
									
									// Navigate to MyCJ
									Intent intentMyCj = new Intent(CJConstants.BROADCAST_MOVE_TO_MY_CJ);
									getContext().sendBroadcast(intentMyCj);
								} else {
									Toast.makeText(
										getContext(),
										"แลกคูปองไม่สำเร็จ",
										Toast.LENGTH_SHORT).show();
									
									// The failure exception is handed to SessionUtil after the
									// toast, whatever its cause.
									SessionUtil.detectLogoutAndRefresh(getContext(), ex);
								}
							}
						});
				}
			});
		}
	}
	
	@Override
	public void fill(Promotion promotion) {
		super.fill(promotion);

		// Shortfall handling is skipped unless all three views exist in the layout.
		if (lnlLackPoint != null && tvwLackPoint != null && btnExchange != null) {
			Resources res = getContext().getResources();
			CJApplication app = (CJApplication)getContext().getApplicationContext();
			Member member = app.getMemberManager().getMember();
			
			// Lack Point / Exchange
			if (member != null && member.getPoint() >= promotion.getRedemptionPoint()) {
				lnlLackPoint.setVisibility(View.GONE);
				btnExchange.setImageDrawable(res.getDrawable(R.drawable.pay_coupon_active));
			} else {
				if (member != null) {
					lnlLackPoint.setVisibility(View.VISIBLE);
					// The shortfall is points minus cost, so it is negative. For example, 300
					// points against a 500-point cost shows "-200".
					String lackPoint = NumberFormat.getInstance().format(member.getPoint() - promotion.getRedemptionPoint());
					// An AutoResizeTextView gets setResizableText instead of setText.
					if (tvwLackPoint instanceof AutoResizeTextView) {
						((AutoResizeTextView) tvwLackPoint).setResizableText(lackPoint);
					} else {
						tvwLackPoint.setText(lackPoint);
					}
				} else {
					// A logged-out member sees no shortfall, only the inactive button.
					lnlLackPoint.setVisibility(View.GONE);
				}

				btnExchange.setImageDrawable(res.getDrawable(R.drawable.pay_coupon_inactive));
			}
		}
	}
}
