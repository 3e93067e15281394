/*
 * Collects a staff code on an on-screen numpad and redeems the promotion's coupon with it. The
 * promotion arrives serialized in the intent. Digit buttons append to a shared StringBuilder, the
 * erase button drops its last character, and the next button sends the code with the coupon id to
 * the web service. On success the coupon is marked used locally, a refresh broadcast goes out, and
 * a barcode screen shows the transaction code before this activity closes. On failure a toast
 * appears, and the screen stays open unless the session helper detects a logout.
 */
package com.zalrivio.cj.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.util.SessionUtil;
import com.zalrivio.cj.view.DigitButton;
import com.zalrivio.cj.view.EraseButton;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StaffActivity extends BaseActivity {
	private DigitButton[] buttons;
	private DigitButton btnNext;
	private EraseButton btnDelete;
	private TextView tvwStaffCode;
	
	/**
	 * Sole store of the entered code; every button handler edits it and then copies its contents
	 * into tvwStaffCode.
	 */
	private StringBuilder staffCodeText = new StringBuilder();
	private Promotion promotion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_staff);
		
		setActionBarTitle("รหัสพนักงาน");

		promotion = (Promotion)this.getIntent().getExtras().getSerializable("promotion");
		
		tvwStaffCode = (TextView)this.findViewById(R.id.tvwStaffCode);
		btnDelete = (EraseButton)this.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The length check makes erase on an empty code a no-op instead of a delete
				// starting at index -1.
				if (staffCodeText.length() > 0) {
					staffCodeText.delete(staffCodeText.length() - 1, staffCodeText.length());
				}
				
				tvwStaffCode.setText(staffCodeText.toString());
			}
		});
		
		btnNext = (DigitButton)this.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCoupon();
			}
		});
		
		ArrayList<DigitButton> buttonList = new ArrayList<DigitButton>();
		TableLayout tblNumpad = (TableLayout)this.findViewById(R.id.tblNumpad);
		// Walks the numpad table row by row and wires only DigitButtons whose label is exactly one
		// digit from 0 to 9; a DigitButton with any other label keeps whatever listener it already
		// has.
		for (int i = 0; i < tblNumpad.getChildCount(); i++) {
			TableRow row = (TableRow)tblNumpad.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View view = row.getChildAt(j);
				
				if ( (view instanceof DigitButton) && (Pattern.matches("[0-9]", ((DigitButton)view).getText().toString()))) {
					final DigitButton numericButton = (DigitButton)view;
					numericButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Appends the button's own label, so the digit entered is whatever
							// text the layout gives that button.
							staffCodeText.append(numericButton.getText());
							tvwStaffCode.setText(staffCodeText.toString());
						}
					});
					
					buttonList.add(numericButton);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CJApplication app = (CJApplication)getApplication();
		// Checked on every resume, so returning to this screen after the member is gone closes it.
		if (app.getMemberManager().getMember() == null) {
			finish();
		}
	}
	
	public void updateStaffCode() {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	private void showCoupon() {
		CJApplication app = (CJApplication)getApplication();
		CJWebService webService = app.getWebService();
		// The staff code string is taken when the request is made, so digits typed while it is
		// pending do not change what is sent.
		webService.redeemCoupon(promotion.getCouponId(), staffCodeText.toString(), new CJWebService.WebServiceCallback<Coupon>() {
			@Override
			public void serviceResponsed(boolean success,
					Metadata metadata, Coupon data,
					String messageToShow, Exception ex) {
				if (!success) {
					Toast.makeText(StaffActivity.this, "ไม่สามารถใช้คูปองได้", Toast.LENGTH_SHORT).show();
					
					// Closes only when the session helper reports a logout for this exception;
					// other failures leave the typed code in place for another attempt.
					if (SessionUtil.detectLogoutAndRefresh(StaffActivity.this, ex))
						finish();
				} else {
					CJApplication app = (CJApplication)getApplication();
					CJCouponManager couponManager = app.getCouponManager();
					// Marks the coupon used locally and broadcasts "refreshList" so open
					// promotion grids reload before the barcode screen appears.
					couponManager.markCoupon(promotion.getCouponId(), CJCouponManager.STATUS_USED);
					Intent broadcastIntent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
					sendBroadcast(broadcastIntent);
					
					Intent intent = new Intent(StaffActivity.this, BarcodeActivity.class);
					intent.putExtra("title", "พนักงาน: " + data.getStaff());
					intent.putExtra("barcode_text", data.getTransactionCode());
					// The promotion id is turned into a String by concatenation. The transaction
					// code is sent both as barcode_text and in the second caption line after a
					// CRLF.
					intent.putExtra("id", data.getPromotion().getId() + "");
					intent.putExtra("caption", "เลขคูปอง: ");
					intent.putExtra("caption_line2", "รหัสคูปอง:\r\n" + data.getTransactionCode());
					intent.putExtra("ean13", false);
					intent.putExtra("hide_barcode", true);
					startActivity(intent);
					// Finishing after the start means that pressing back on the barcode screen
					// skips this numpad.
					finish();
				}
			}
		});
	}
}
