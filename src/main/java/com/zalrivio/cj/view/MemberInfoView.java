/*
 * Compound view that shows a member's first name, member code and point total. deviceRefresh fills
 * the labels from the member stored in the application's member manager. cloudRefresh first hands
 * the stored coupon list to the optional listener, then asks the web service for fresh member
 * data; on success it saves that data and calls deviceRefresh. The refresh button calls
 * cloudRefresh(false), which shows toasts, while a caller passing true refreshes silently.
 */
package com.zalrivio.cj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.manager.CJCouponManager;

import java.text.NumberFormat;
import java.util.List;

public class MemberInfoView extends RelativeLayout {
	
	private TextView tvwFirstName;
	private TextView tvwMemberCode;
	private TextView tvwPoint;
	private ImageButton btnRefreshMember;
	private MemberInfoViewListener memberListener;

	public MemberInfoView(Context context) {
		this(context, null);
	}
	
	public MemberInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_member_info, this);
		
		// Converts 10 dp to pixels with the display density, e.g. density 2.0 gives 20 px of
		// padding on every side; the cast drops any fraction.
		int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		this.setPadding(dp, dp, dp, dp);
		
		tvwFirstName = (TextView)findViewById(R.id.tvwFirstName);
		tvwMemberCode = (TextView)findViewById(R.id.tvwMemberCode);
		tvwPoint = (TextView)findViewById(R.id.tvwPoint);
		btnRefreshMember = (ImageButton)findViewById(R.id.btnRefreshMember);
		
		btnRefreshMember.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cloudRefresh(false);
			}
		});
	}
	
	/**
	 * Reads only the locally stored member, so no network call happens here; with no stored member
	 * the labels keep whatever text they had.
	 */
	public void deviceRefresh() {
		CJApplication application = (CJApplication)getContext().getApplicationContext();
		Member member = application.getMemberManager().getMember();
		
		if (member != null) {
			tvwFirstName.setText(member.getFirstName());			
			tvwMemberCode.setText(member.getMemberId());
			// Points use the default locale's grouping, e.g. 12345 becomes "12,345" in an English
			// locale.
			tvwPoint.setText(NumberFormat.getInstance().format(member.getPoint()));
		}
	}
	
	/**
	 * isSystemRefresh false marks a user-triggered refresh and enables the before and after
	 * toasts; true keeps the refresh silent.
	 */
	public void cloudRefresh(final boolean isSystemRefresh) {
		// XXX Monitor loading
		if (!isSystemRefresh)
			Toast.makeText(getContext(), "กรุณารอสักครู่", Toast.LENGTH_SHORT).show();
		
		final CJApplication application = (CJApplication)getContext().getApplicationContext();
		
		if (getContext() == null) return;
		
		// Without a stored member there is no id to request, so the listener is not called and no
		// request is sent.
		if (application.getMemberManager().getMember() == null) return;
		
		final CJCouponManager couponMgr = application.getCouponManager();
		
		// Hand the saved coupons to the listener
		if (memberListener != null)
			memberListener.couponsLoaded(couponMgr.getList());
		
		// The callback runs when the request finishes; the labels change only on success, and a
		// failed request leaves both the stored member and the labels untouched.
		application.getWebService().getMember(application.getMemberManager().getMember().getId(), new CJWebService.WebServiceCallback<Member>() {

			@Override
			public void serviceResponsed(boolean success,
										 Metadata metadata,
										 Member data,
										 String messageToShow,
										 Exception exception) {
				// XXX handle exception
				if (success) {
					// Copies the name into the first-name field before saving, so the label filled
					// by deviceRefresh shows the name from this response.
					data.setFirstName(data.getName());
					Log.d("POND2", "save user");
					application.getMemberManager().save(data);
					
					deviceRefresh();
					
					if (!isSystemRefresh)
						Toast.makeText(getContext(), "อัพเดทข้อมูลแล้ว", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public MemberInfoViewListener getMemberListener() {
		return memberListener;
	}

	public void setMemberListener(MemberInfoViewListener memberListener) {
		this.memberListener = memberListener;
	}

	/**
	 * Receives the stored coupon list at the start of each cloudRefresh that finds a stored
	 * member.
	 */
	public interface MemberInfoViewListener {
		
		public void couponsLoaded(List<Promotion> couponList);
		
	}
}
