/*
 * Shows a logged-in member's coupons in a grid, newest first, with a member info header, and
 * builds the barcode and logout menu entries for the navigator. Coupons arrive by two routes:
 * fillList copies the coupon manager's list when the base grid loads, and the header view's
 * couponsLoaded callback replaces the list after a refresh. Each lifecycle entry point checks the
 * member manager, and when no member is stored it swaps this fragment out for the login fragment.
 * Logout clears every member-related manager and the cookie store before that same swap.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJCookieStore;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.BarcodeActivity;
import com.zalrivio.cj.custom.activity.ProductActivity;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessGridFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.listitem.DetailedCampaignListItem;
import com.zalrivio.cj.listitem.SmallCouponCellItem;
import com.zalrivio.cj.listitem.SmallMoneyCouponCellItem;
import com.zalrivio.cj.listitem.SmallProductCouponCellItem;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.view.MemberInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MemberFragment extends EndlessGridFragment<Promotion> {

	private MemberInfoView mfvMemberInfo;

	/**
	 * Indexed by coupon type id minus 6, so type 6 maps to the product cell and type 7 to the
	 * money cell.
	 */
	@SuppressWarnings("unchecked")
	Class<? extends SmallCouponCellItem>[] COUPON_CLASSES = new Class[] {
			SmallProductCouponCellItem.class, SmallMoneyCouponCellItem.class };

	public static MemberFragment getInstance() {
		return new MemberFragment();
	}
	
	public static void getBarcodeMenu() {

	}
	
	// letters are replaced by their character codes
	private String createPrefix(char c) {
		// Only a single ASCII letter yields its decimal code, for example 'A' gives "65"; digits
		// and any other character give an empty string.
		String result = "";
		if (Pattern.matches("[A-Za-z]", c+""))
			result = "" + (int) c;
		return result;
	}

	private String createCouponCode(String member) {
		// Expects at least two characters left after hyphens are removed, since both charAt calls
		// read fixed positions. Example: "AB-123" becomes "AB123", the prefixes become "65" and
		// "66", and padding gives "000000000006566123", whose last 11 digits are "00006566123".
		// The checksum digit 9 then makes the result "000065661239".
		String refDoc = member.replaceAll("-", "");
		String result = "";
		// get first 2 characters
		char prefix1 = refDoc.charAt(0);
		char prefix2 = refDoc.charAt(1);
		// get prefix
		String p1 = createPrefix(prefix1);
		String p2 = createPrefix(prefix2);
		// pad and keep the last 11 digits
		result = "00000000000" + p1 + p2 + refDoc.replaceAll("[^0-9]+", "");
		// Zero padding keeps the string at 11 characters or more, so the substring never starts at
		// a negative index; longer codes lose their leading digits.
		result = result.substring(result.length() - 11, result.length());
		// add checksum
		result += calculateChecksum(result);
		Log.d("POND2", "####>>>>>>>> " + result);
		return result;
	}

	/**
	 * Digits at even indexes get weight 3 and those at odd indexes weight 1, and the check digit
	 * brings the weighted sum up to a multiple of ten. For "00006566123" the even sum is 16 and
	 * the odd sum is 13, so 3*16+13=61 and the check digit is 9. A character that does not parse
	 * counts as zero.
	 */
	private String calculateChecksum(String barcode) {
		int oddCount = 0;
		int evenCount = 0;
		int d = 0;
		for (int i = 0; i < barcode.length(); i++) {
			d = 0;
			try {
				d = Integer.parseInt(barcode.charAt(i) + "");
			} catch (Exception e) {
			}
			if (i % 2 == 0)
				evenCount += d;
			else
				oddCount += d;
		}
		int result = ((3 * evenCount) + oddCount) % 10;
		return ((10 - result) % 10) + "";
	}

	public NavigationMenu createBarcodeMenu(final Context context) {
		NavigationMenu menu = new NavigationMenu();
		menu.setTitle("บาร์โค้ด");
		menu.setAction(new BaseActivity.MenuAction() {
			@Override
			public void menuPressed() {
				CJApplication app = (CJApplication) context
						.getApplicationContext();
				// When no member is stored, pressing the menu does nothing.
				Member member = app.getMemberManager().getMember();
				if (member != null) {
					Intent intent = new Intent(context, BarcodeActivity.class);
					intent.putExtra("title", "");
					// The encoded code, not the raw member id, goes into the barcode; the raw id
					// travels separately under "id".
					intent.putExtra("barcode_text",
							createCouponCode(member.getMemberId()));
					intent.putExtra("ean13", false);
					intent.putExtra("caption",
							"CJ Member: ");
					intent.putExtra("id",
							member.getMemberId());
					intent.putExtra(
							"caption_line2", "");
					context.startActivity(intent);
				}
			}
		});
		return menu;
	}

	public NavigationMenu createLogoutMenu(final Context context) {
		NavigationMenu menu = new NavigationMenu();
		menu.setTitle("ออกจากระบบ");
		menu.setAction(new BaseActivity.MenuAction() {
			@Override
			public void menuPressed() {
				CJApplication app = (CJApplication) context
						.getApplicationContext();
				final CJMemberManager memberManager = app.getMemberManager();
				final CJCouponManager couponManager = app.getCouponManager();
				final CJFavoriteManager favoriteManager = app
						.getFavoriteManager();
				final CJCookieStore cookieStore = (CJCookieStore) app
						.getCookieStore();
				CJWebService webService = app.getWebService();
				// The callback clears all local state whatever the success flag says, so the user
				// is logged out locally even if the server call fails.
				webService.logout(new CJWebService.WebServiceCallback<String>() {
					@Override
					public void serviceResponsed(boolean success,
							Metadata metadata, String result,
							String localizedMessage, Exception exception) {
						DetailedCampaignListItem.clearAllCaches();
						memberManager.clear();
						couponManager.clear();
						favoriteManager.clear();
						cookieStore.clear();
						// The fragment may already be detached when the response arrives, so the
						// navigator swap only runs while a dock fragment exists.
						if (getDockFragment() != null) {
							getNavigator().setBaseMenu(null);
							getDockFragment()
									.embedIn(
											R.id.frlContainer,
											LoginFragment.getInstance(),
											"CJ \u0e02\u0e2d\u0e07\u0e09\u0e31\u0e19", null);
						}
						if (context != null) {
							Intent intent = new Intent(
									CJConstants.BROADCAST_REFRESH_LIST);
							// Lets other lists listening for this action reload now that the
							// member data is gone.
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});
		return menu;
	}

	@Override
	public void refresh() {
		if (getActivity() != null) {
			CJApplication app = (CJApplication) getActivity().getApplication();
			// The header fetches from the server only for a logged-in member; the grid refresh in
			// the superclass runs either way.
			if (app.getMemberManager().getMember() != null)
				mfvMemberInfo.cloudRefresh(true);
			super.refresh();
		}
	}

	public void couponsLoaded(List<Promotion> promotions) {
		itemList.clear();
		itemList.addAll(promotions);
		// Reverses in place after copying, so the caller's list keeps its order.
		Collections.reverse(itemList); // newer coupon on top
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = super.onCreateView(inflater, container,
				savedInstanceState);

		gridView.setVerticalFadingEdgeEnabled(true);

		mfvMemberInfo = (MemberInfoView) view.findViewById(R.id.mfvMemberInfo);
		// The header view loads coupons itself and hands them back here to replace the grid
		// contents.
		mfvMemberInfo.setMemberListener(new MemberInfoView.MemberInfoViewListener() {
			@Override
			public void couponsLoaded(List<Promotion> promotions) {
				MemberFragment.this.couponsLoaded(promotions);
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		CJApplication app = (CJApplication) getActivity().getApplication();
		// Runs on every resume, so a logout made elsewhere returns this tab to the login screen.
		if (app.getMemberManager().getMember() == null) {
			if (getDockFragment() != null) {
				getNavigator().setBaseMenu(null);
				getDockFragment().embedIn(
						R.id.frlContainer,
						LoginFragment.getInstance(),
						"CJ \u0e02\u0e2d\u0e07\u0e09\u0e31\u0e19", null);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CJApplication app = (CJApplication) getActivity().getApplication();
		// Uses the device-side refresh on first creation, whereas refresh() asks for a cloud
		// refresh.
		if (app.getMemberManager().getMember() != null)
			mfvMemberInfo.deviceRefresh();
		else {
			if (getDockFragment() != null) {
				getNavigator().setBaseMenu(null);
				getDockFragment().embedIn(
						R.id.frlContainer,
						LoginFragment.getInstance(),
						"CJ \u0e02\u0e2d\u0e07\u0e09\u0e31\u0e19", null);
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_member;
	}

	@Override
	protected void fillList(List<Promotion> result, Metadata metadata,
			EndlessAbsListFragment.FillItemCallback callback) {
		CJApplication app = (CJApplication) getActivity().getApplication();
		if (app.getMemberManager().getMember() != null) {
			// With no member the incoming list is left untouched; the callback still reports
			// success.
			result.clear();
			CJCouponManager couponManager = app.getCouponManager();
			// Reverses a copy so the coupon manager's own list keeps its order.
			List<Promotion> collection = new ArrayList<Promotion>(couponManager.getList());
			Collections.reverse(collection); // newer coupon on top
			result.addAll(collection);
		}
		callback.itemResponsed(true, true, null, "");
	}

	@Override
	protected View createListItem(int position, View convertView,
			ViewGroup parent) {

		SmallCouponCellItem cellItem = null;

		// get model
		Promotion promotion = itemList.get(position);

		// create or reuse list item
		Class<? extends SmallCouponCellItem> theClass = null;
		int typeId = promotion.getType().getId();
		// Type ids below 6 get no cell class, and the method then returns null.
		if (typeId >= 6)
			theClass = COUPON_CLASSES[typeId - 6];
		if (theClass != null) {
			// A recycled view is reused only when its class matches exactly; otherwise a new cell
			// is built through its Context constructor.
			if (convertView != null && convertView.getClass() == theClass)
				cellItem = theClass.cast(convertView);
			else
				try {
					cellItem = theClass.getConstructor(Context.class)
							.newInstance(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			cellItem.fill(promotion);
		}
		return cellItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CJApplication app = (CJApplication) getActivity().getApplication();
		int status = app.getCouponManager().getStatus(itemList.get(position).getCouponId());
		// Only an available coupon opens the product screen; taps on other statuses are ignored.
		if (status == CJCouponManager.STATUS_AVAILABLE) {
			app.getSession().setCurrentPromotion(itemList.get(position));
			Intent intent = new Intent(getActivity(), ProductActivity.class);
			intent.putExtra("mode", 3);
			startActivity(intent);
		}
	}

	@Override
	protected int getItemCount() {
		// Item count comes straight from the backing list, so it stays in step with couponsLoaded
		// and fillList.
		return itemList.size();
	}

	@Override
	protected float getMaxItemDpWidth() {
		return 180;
	}

}
