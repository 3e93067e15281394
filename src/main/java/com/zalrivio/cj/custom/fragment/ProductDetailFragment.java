/*
 * Shows one promotion's detail screen and drives its coupon, favorite and share actions. A
 * promotion and an integer mode come in through newInstance arguments. onCreateView builds and
 * sizes the views and picks which actions are visible for modes 1 to 3. onActivityCreated then
 * records the view and loads related promotions through the web service. A size callback from the
 * product detail view sets ribbonY, and pre-draw listeners capture the share button's width and
 * start positions. onScrollChanged and showTopButtons use these values to slide the share and
 * favorite buttons as the content scrolls.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.StaffActivity;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.listitem.DetailedCampaignListItem;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.manager.CJFacebookManager;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.util.IOUtil;
import com.zalrivio.cj.util.ImageUtil;
import com.zalrivio.cj.util.SessionUtil;
import com.zalrivio.cj.view.MeasurableScrollView;
import com.zalrivio.cj.view.MemberInfoView;
import com.zalrivio.cj.view.ProductDetailView;
import com.zalrivio.cj.view.PromoProductsHorizList;
import com.zalrivio.cj.view.related.RelatedProductsHorizList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives scroll callbacks from its own scroll view (registered in onCreateView) to animate the
 * top buttons.
 */
public class ProductDetailFragment extends BaseFragment implements MeasurableScrollView.ScrollViewListener {
	/**
	 * Parses promotion start and end dates, which are expected as year-month-day text with no time
	 * part.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Twelve month abbreviations indexed directly by Calendar.MONTH, which is zero-based, so
	 * January maps to index 0.
	 */
	private static String[] MONTHS = { "ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค." };

	private Promotion currentPromotion;
	private ArrayList<Promotion> relatedPromotions;
	/**
	 * Width of the share button, captured once before its first draw; it bounds how far the top
	 * buttons slide.
	 */
	private int ribbonX;
	/**
	 * Bottom of the product detail block within the root, set when that view reports its measured
	 * size; used as the scroll distance for the full slide.
	 */
	private int ribbonY;
	/**
	 * Screen variant: 1 shows the retrieve-coupon action with expiry check, 2 shows no coupon
	 * action, 3 shows member info and the purchase layout and hides share and favorite.
	 */
	private int mode;

	private RelatedProductsHorizList rhlRelatedProducts;
	private PromoProductsHorizList phlPromoProducts;

	private ProductDetailView lnlProductDetail;
	private TextView tvwCouponExpire;
	private ImageView imvExpired;
	private ImageButton btnShare;
	private Button btnExpandShare;
	private ImageButton btnFavorite;
	private Button btnExpandFavorite;
	private ImageButton btnPurchaseCoupon;
	private ImageButton btnRetrieveCoupon;
	private ImageView imvFreebieRibbon;
	private TextView tvwPromoCaption;
	private TextView tvwDescription;
	private TextView tvwExtraPoints;
	private LinearLayout lnlPurchaseCoupon;

	private MemberInfoView mfvMemberInfo;

	private MeasurableScrollView scvContent;

	/**
	 * Captured by the pre-draw listeners; they stay -1 until the buttons are first drawn.
	 */
	private float initialShareX = -1;
	private float initialFavX = -1;
	/**
	 * Current horizontal slide offset of the top buttons, recomputed on each scroll and reversed
	 * by showTopButtons.
	 */
	private float currentX;
	/**
	 * While true, onScrollChanged leaves the buttons alone so it does not fight the running reveal
	 * animation.
	 */
	private boolean topButtonsShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final CJApplication app = (CJApplication) getActivity().getApplication();
		View rootView = inflater.inflate(R.layout.activity_product, container, false);
		rootView.setDrawingCacheEnabled(true);
		rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		final RelativeLayout rllContentRoot = (RelativeLayout) rootView.findViewById(R.id.rllContentRoot);
		final LinearLayout lnlContentHead = (LinearLayout) rootView.findViewById(R.id.lnlContentHead);
		final RelativeLayout rllContentPane = (RelativeLayout) rootView.findViewById(R.id.rllContentPane);
		rllContentRoot.setDrawingCacheEnabled(true);

		lnlPurchaseCoupon = (LinearLayout) rootView.findViewById(R.id.lnlPurchaseCoupon);
		tvwCouponExpire = (TextView) rootView.findViewById(R.id.tvwCouponExpire);
		imvExpired = (ImageView) rootView.findViewById(R.id.imvExpired);

		btnPurchaseCoupon = (ImageButton) rootView.findViewById(R.id.btnPurchaseCoupon);
		btnPurchaseCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStaffInput();
			}
		});

		btnRetrieveCoupon = (ImageButton) rootView.findViewById(R.id.btnRetrieveCoupon);
		btnRetrieveCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usePoint();
			}
		});

		// A missing or unparsable end date lands in the catch below, which blanks the expiry label
		// and hides the expired badge.
		try {
			Date now = new Date();
			Date expireDate = dateFormat.parse(currentPromotion.getEndDate());
			Calendar expireCal = Calendar.getInstance();
			expireCal.setTime(expireDate);

			// The label shows day of month and month abbreviation, for example an end date in
			// March on the 5th becomes the prefix, then "5", then the third entry of MONTHS.
			int date = expireCal.get(Calendar.DATE);
			String month = MONTHS[expireCal.get(Calendar.MONTH)];
			tvwCouponExpire.setText("หมดเขต " + date + " " + month);

			if (mode == 1) {
				// An end date is treated as valid through that whole day, so the coupon counts as
				// expired only once MILLISECS_BEFORE_NEXT_DAY has also passed.
				if (expireDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY < now.getTime()) {
					imvExpired.setVisibility(View.VISIBLE);
					btnRetrieveCoupon.setVisibility(View.GONE);
				} else {
					imvExpired.setVisibility(View.GONE);
					btnRetrieveCoupon.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			tvwCouponExpire.setText("");
			imvExpired.setVisibility(View.GONE);
		}

		phlPromoProducts = (PromoProductsHorizList) rootView.findViewById(R.id.phlPromoProducts);
		phlPromoProducts.fill(currentPromotion);

		Image[] promoImage = currentPromotion.getProductImages();
		tvwPromoCaption = (TextView) rootView.findViewById(R.id.tvwPromoCaption);
		// The promo caption and strip are shown only when the promotion has at least one product
		// image.
		if (promoImage != null && promoImage.length > 0) {
			tvwPromoCaption.setVisibility(View.VISIBLE);
			phlPromoProducts.setVisibility(View.VISIBLE);
		} else {
			tvwPromoCaption.setVisibility(View.GONE);
			phlPromoProducts.setVisibility(View.GONE);
		}

		rhlRelatedProducts = (RelatedProductsHorizList) rootView.findViewById(R.id.rhlRelatedProducts);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

		// Sizes the related strip as a quarter of the screen width minus 40dp, plus 10dp; for
		// example 1080px at density 3 gives (1080 - 120) / 4 + 30 = 270px.
		float relatedHeightPixels = (size.x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics)) / 4 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		LinearLayout.LayoutParams rhlLayoutParams = new LinearLayout.LayoutParams(rhlRelatedProducts.getLayoutParams().width, (int) relatedHeightPixels);
		rhlRelatedProducts.setLayoutParams(rhlLayoutParams);

		// Same formula halved for the promo strip; with the same screen, (1080 - 120) / 2 + 30 =
		// 510px.
		float promoHeightPixels = (size.x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics)) / 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		LinearLayout.LayoutParams phlLayoutParams = new LinearLayout.LayoutParams(phlPromoProducts.getLayoutParams().width, (int) promoHeightPixels);
		phlPromoProducts.setLayoutParams(phlLayoutParams);

		// Keeps the content pane at least the screen height minus 240dp tall; 1920px at density 3
		// gives 1920 - 720 = 1200px.
		float rootHeightPixels = (size.y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, metrics));
		rllContentPane.setMinimumHeight((int) (rootHeightPixels));

		scvContent = (MeasurableScrollView) rootView.findViewById(R.id.scvContent);
		scvContent.setScrollViewListener(this);
		scvContent.setDrawingCacheEnabled(true);

		// Both expand buttons run the same reveal, so either one brings the slid-away share and
		// favorite buttons back.
		btnExpandFavorite = (Button) rootView.findViewById(R.id.btnExpandFavorite);
		btnExpandFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTopButtons();
			}
		});

		btnExpandShare = (Button) rootView.findViewById(R.id.btnExpandShare);
		btnExpandShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTopButtons();
			}
		});

		lnlProductDetail = (ProductDetailView) rootView.findViewById(R.id.lnlProductDetail);
		// Registered before fill so the callback is in place when the filled view measures; it
		// positions the coupon controls relative to ribbonY.
		lnlProductDetail.setSizeListener(new ProductDetailView.SizeListener() {
			public void sizeMeasured(int w, int h) {
				ribbonY = rllContentRoot.getPaddingTop() + lnlContentHead.getPaddingTop() + h;
				Resources res = getActivity().getResources();
				// The retrieve button and expired badge are placed so their bottom edge sits on
				// ribbonY, using a fixed 52.875dp height.
				float buttonHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.875f, res.getDisplayMetrics());
				float buttonYPx = ribbonY - buttonHeightPx;
				btnRetrieveCoupon.setY(buttonYPx);
				imvExpired.setY(buttonYPx);
				float layoutHeightPx;
				if (mode != 3) {
					layoutHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, res.getDisplayMetrics());
				} else {
					// In mode 3 the height is negative, so the purchase layout sits 26dp below
					// ribbonY instead of 77dp above it.
					layoutHeightPx = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, res.getDisplayMetrics());
				}
				float layoutYPx = ribbonY - layoutHeightPx;
				lnlPurchaseCoupon.setY(layoutYPx);
			}
		});
		lnlProductDetail.fill(currentPromotion);

		btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);
		btnShare.setDrawingCacheEnabled(true);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseActivity) getActivity()).showDialog("คุณต้องการแชร์สินค้าหรือไม่", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds the shared image: the captured pane is placed on a canvas 20px
						// wider and taller, offset by 10px on each side, before the frame and logo
						// are drawn.
						Bitmap bitmap = ImageUtil.getBitmapFromView(rllContentPane);

						int borderWidth = 10;
						int borderDoubleWidth = borderWidth << 1;
						
						Bitmap sharedBitmap = Bitmap.createBitmap(bitmap.getWidth() + (borderWidth << 1), bitmap.getHeight() + (borderWidth << 1), Bitmap.Config.ARGB_8888);
						Canvas sharedCanvas = new Canvas(sharedBitmap);
						sharedCanvas.drawBitmap(bitmap, borderWidth, borderWidth, null);
						bitmap.recycle();

						// The logo is a square 11.5% of the pane width; a 1000px pane gives a
						// 115px logo at x = 1020 - 10 - 115 = 895, y = 10.
						float logoRatio = 0.115f;
						int logoWidth = (int) ((sharedBitmap.getWidth() - borderDoubleWidth) * logoRatio);
						int logoHeight = logoWidth;
						
						Paint bgPaint = new Paint();
						bgPaint.setColor(Color.WHITE);
						bgPaint.setStyle(Paint.Style.STROKE);
						// A 40px stroke is centred on the canvas edge, so it paints 20px inward in
						// white and also covers the outer 10px of the captured pane.
						bgPaint.setStrokeWidth(40);
						
						sharedCanvas.drawRect(new Rect(0, 0, sharedBitmap.getWidth(), sharedBitmap.getHeight()), bgPaint);

						int logoX = sharedBitmap.getWidth() - borderWidth - logoWidth;
						int logoY = borderWidth;

						Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
						sharedCanvas.drawBitmap(logoBitmap, new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight()), new Rect(logoX, logoY, logoX + logoWidth, logoY + logoHeight), null);
						logoBitmap.recycle();

						Paint borderPaint = new Paint();
						borderPaint.setColor(0xFF3F8E3B);
						borderPaint.setStyle(Paint.Style.STROKE);
						// The green stroke is 20px centred on the edge, so it paints the outer
						// 10px. It covers the white only there, leaving a 10px white band inside a
						// 10px green frame.
						borderPaint.setStrokeWidth(borderDoubleWidth);

						sharedCanvas.drawRect(new Rect(0, 0, sharedBitmap.getWidth(), sharedBitmap.getHeight()), borderPaint);

						// The file name is the current time in milliseconds; sharing proceeds only
						// if the save returned a path.
						String imagePath = IOUtil.saveImage(sharedBitmap, "CJ", "" + System.currentTimeMillis());

						if (imagePath != null) {
							CJFacebookManager fbManager = new CJFacebookManager(getActivity());
							fbManager.sendToFacebook(getActivity(), ProductDetailFragment.this, currentPromotion, imagePath, false);
						}
					}
				});
			}
		});
		// Records width and start X once before the first draw and then removes itself. Later setX
		// calls from scrolling must not overwrite these start positions.
		btnShare.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ribbonX = btnShare.getWidth();
				initialShareX = btnShare.getX();
				btnShare.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		btnFavorite = (ImageButton) rootView.findViewById(R.id.btnAddFavorite);
		btnFavorite.setDrawingCacheEnabled(true);
		// The initial favorite state comes from the favorite manager, not from the promotion
		// object's own flag.
		btnFavorite.setSelected(app.getFavoriteManager().get(currentPromotion.getId()) != null);

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveToFavorite();
			}
		});
		btnFavorite.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				initialFavX = btnFavorite.getX();
				btnFavorite.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		tvwExtraPoints = (TextView) rootView.findViewById(R.id.tvwExtraPoints);

		mfvMemberInfo = (MemberInfoView) rootView.findViewById(R.id.mfvMemberInfo);

		// Mode 3 adds 10dp padding, a 40dp head top padding and the member info panel. It also
		// hides share, favorite, both expand buttons and the extra-points label.
		if (mode != 3) {
			mfvMemberInfo.setVisibility(View.GONE);
		} else {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
			rllContentRoot.setPadding(padding, padding, padding, padding);

			btnShare.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.GONE);
			btnExpandFavorite.setVisibility(View.GONE);
			btnExpandShare.setVisibility(View.GONE);
			tvwExtraPoints.setVisibility(View.GONE);

			lnlContentHead.setPadding(padding, padding * 4, padding, padding);
			mfvMemberInfo.setVisibility(View.VISIBLE);
			mfvMemberInfo.setPadding(0, 0, 0, padding);
			mfvMemberInfo.deviceRefresh();
		}

		// Mode 1 shows the retrieve button unless the expiry check above showed the expired badge,
		// mode 2 shows neither action, and mode 3 shows the purchase layout.
		switch (mode) {
			case 1:
				btnRetrieveCoupon.setVisibility(imvExpired.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				lnlPurchaseCoupon.setVisibility(View.GONE);
				break;

			case 2:
				btnRetrieveCoupon.setVisibility(View.GONE);
				lnlPurchaseCoupon.setVisibility(View.GONE);
				break;

			case 3:
				btnRetrieveCoupon.setVisibility(View.GONE);
				lnlPurchaseCoupon.setVisibility(View.VISIBLE);
				break;
		}

		// Only the exact string "0" hides the bonus label; any other value is shown after a plus
		// sign followed by a points suffix.
		if ("0".equals(currentPromotion.getExtraPoint())) {
			tvwExtraPoints.setVisibility(View.GONE);
		} else {
			tvwExtraPoints.setVisibility(View.VISIBLE);
			tvwExtraPoints.setText("+ " + currentPromotion.getExtraPoint() + " คะแนน");
		}

		tvwDescription = (TextView) rootView.findViewById(R.id.tvwDescription);
		tvwDescription.setText(currentPromotion.getDescription());

		imvFreebieRibbon = (ImageView) rootView.findViewById(R.id.imvFreebieRibbon);

		// Promotion type 4 shows the freebie ribbon and hides the bonus label even if it was just
		// shown. It also replaces the head padding, overriding the mode 3 head padding.
		if (currentPromotion.getType().getId() != 4) {
			imvFreebieRibbon.setVisibility(View.GONE);
		} else {
			imvFreebieRibbon.setVisibility(View.VISIBLE);
			tvwExtraPoints.setVisibility(View.GONE);

			Resources r = getActivity().getResources();

			int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
			int paddingElse = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			lnlContentHead.setPadding(paddingElse, paddingTop, paddingElse, paddingElse);
		}

		fillPromotion(currentPromotion);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match those read by restoreValues.
		if (outState != null) {
			outState.putInt("mode", mode);
			outState.putSerializable("current_promotion", currentPromotion);
			outState.putSerializable("related_promotions", relatedPromotions);
		}
	}

	/**
	 * Each key is restored only if present, so a bundle lacking one leaves the current field value
	 * untouched.
	 */
	private void restoreValues(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey("mode")) {
				mode = bundle.getInt("mode");
			}
			if (bundle.containsKey("current_promotion")) {
				currentPromotion = (Promotion) bundle.getSerializable("current_promotion");
			}
			if (bundle.containsKey("related_promotions")) {
				relatedPromotions = (ArrayList<Promotion>) bundle.getSerializable("related_promotions");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments take precedence; when newInstance supplied them, saved state is not consulted
		// here.
		Bundle args = getArguments();
		if (args != null) {
			restoreValues(args);
		} else {
			restoreValues(savedInstanceState);
		}
	}

	/**
	 * Runs these checks in order and shows the first failing one as a toast: not yet started, past
	 * end date plus the grace period, no signed-in member, then too few points. Only when all pass
	 * does it ask for confirmation and post the coupon.
	 */
	private void usePoint() {
		CJApplication app = (CJApplication) getActivity().getApplication();
		CJMemberManager memberManager = app.getMemberManager();
		final Member member = memberManager.getMember();

		Date now = new Date();
		// If the start date fails to parse, it stays at now, which is never after now, so the
		// start check passes.
		Date startDate = now;
		Date endDate = new Date();
		try {
			if (currentPromotion.getStartDate() != null) {
				startDate = dateFormat.parse(currentPromotion.getStartDate());
			} else {
				startDate = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			if (currentPromotion.getEndDate() != null) {
				endDate = dateFormat.parse(currentPromotion.getEndDate());
			} else {
				endDate = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (startDate != null && startDate.getTime() > now.getTime()) {
			Toast.makeText(getActivity(), "ไม่สามารถแลกได้เนื่องจากยังไม่ถึงเวลาที่กำหนด", Toast.LENGTH_SHORT).show();
		} else if (endDate != null && (endDate.getTime() + CJConstants.MILLISECS_BEFORE_NEXT_DAY) < now.getTime()) {
			Toast.makeText(getActivity(), "ไม่สามารถแลกได้เนื่องจากคูปองหมดอายุ", Toast.LENGTH_SHORT).show();
		} else if (member == null) {
			Toast.makeText(getActivity(), "ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ", Toast.LENGTH_SHORT).show();
		} else if (member.getPoint() < currentPromotion.getRedemptionPoint()) {
			Toast.makeText(getActivity(), "ขออภัย แต้มของท่านไม่เพียงพอ", Toast.LENGTH_SHORT).show();
		} else {
			((BaseActivity) getActivity()).showDialog("ต้องการใช้แต้มหรือไม่", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final CJApplication app = (CJApplication) getActivity().getApplication();
					app.getWebService().postCoupon(currentPromotion.getResourceUri(), new CJWebService.WebServiceCallback<Coupon>() {
						@Override
						public void serviceResponsed(boolean success, Metadata metadata, Coupon data, String messageToShow, Exception e) {
							if (success) {
								// On success the new coupon is recorded on the promotion and in
								// the coupon manager. List item caches are cleared, then
								// broadcasts refresh the lists and move to the member's coupon
								// screen.
								currentPromotion.setCouponId(data.getId());
								app.getCouponManager().add(data);
								DetailedCampaignListItem.clearAllCaches();

								Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
								app.sendBroadcast(intent);

								Intent myCjIntent = new Intent(CJConstants.BROADCAST_MOVE_TO_MY_CJ);
								app.sendBroadcast(myCjIntent);
							} else {
								// The failure exception is passed to
								// SessionUtil.detectLogoutAndRefresh before the failure toast is
								// shown.
								SessionUtil.detectLogoutAndRefresh(app, e);
								Toast.makeText(app, "แลกคูปองไม่สำเร็จ", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	}

	private void showStaffInput() {
		// The coupon manager's status for this promotion's coupon id decides whether staff
		// redemption may start.
		CJApplication app = (CJApplication) getActivity().getApplicationContext();
		int status = app.getCouponManager().getStatus(currentPromotion.getCouponId());

		// Only an available coupon may be handed to staff. Any other status shows an error.
		if (status != CJCouponManager.STATUS_AVAILABLE) {
			Toast.makeText(getActivity(), "ไม่สามารถใช้คูปองได้", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getActivity(), StaffActivity.class);
			// StaffActivity receives the whole promotion under the "promotion" extra.
			intent.putExtra("promotion", currentPromotion);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		CJApplication app = (CJApplication) getActivity().getApplication();
		// In mode 3, promotion types 6 and 7 need a signed-in member; checking on resume also
		// leaves the screen if the member is gone when returning to it.
		if (mode == 3 && (currentPromotion.getType().getId() == 6 || currentPromotion.getType().getId() == 7) && app.getMemberManager().getMember() == null) {
			popStack();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CJApplication app = (CJApplication) getActivity().getApplication();
		// Records a view of this promotion on each activity creation, before the member check
		// below may pop the screen.
		app.getWebService().postPromotionView(currentPromotion.getId());

		if (mode == 3 && (currentPromotion.getType().getId() == 6 || currentPromotion.getType().getId() == 7) && app.getMemberManager().getMember() == null) {
			popStack();
		} else {
			// An empty list triggers a fetch; otherwise the list already filled by an earlier load
			// is reused.
			if (relatedPromotions.size() == 0) {
				loadRelatedProducts();
			} else {
				if (rhlRelatedProducts != null) {
					rhlRelatedProducts.fill(relatedPromotions.toArray(new Promotion[0]));
				}
			}
		}
	}

	private void loadRelatedProducts() {
		CJApplication app = (CJApplication) getActivity().getApplication();
		CJWebService webService = app.getWebService();

		webService.getRelatedPromotions(currentPromotion.getId(), new CJWebService.WebServiceCallback<PromotionList>() {
			@Override
			public void serviceResponsed(boolean success, Metadata metadata, PromotionList data, String messageToShow, Exception e) {
				// Results are appended to relatedPromotions so a later onActivityCreated with the
				// same list shows them without fetching again; a null strip skips both steps.
				if (success && rhlRelatedProducts != null) {
					rhlRelatedProducts.fill(data.getPromotions());
					relatedPromotions.addAll(Arrays.asList(data.getPromotions()));
				}
			}
		});
	}

	/**
	 * Sets the fields directly and also stores them as arguments, so onCreate can restore them
	 * when the framework recreates the fragment.
	 */
	public static ProductDetailFragment newInstance(int mode, Promotion promotion) {
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		productDetailFragment.currentPromotion = promotion;
		productDetailFragment.mode = mode;
		productDetailFragment.relatedPromotions = new ArrayList<Promotion>();

		Bundle args = new Bundle();
		args.putSerializable("current_promotion", promotion);
		args.putSerializable("related_promotions", productDetailFragment.relatedPromotions);
		args.putInt("mode", mode);

		productDetailFragment.setArguments(args);
		return productDetailFragment;
	}

	/**
	 * Toggles the button, mirrors the new state into the promotion, then adds it to or removes it
	 * from the favorite manager. A refresh broadcast lets other lists show the change.
	 */
	private void saveToFavorite() {
		CJApplication app = (CJApplication) getActivity().getApplication();
		CJFavoriteManager favManager = app.getFavoriteManager();

		btnFavorite.setSelected(!btnFavorite.isSelected());
		currentPromotion.setFavorite(btnFavorite.isSelected());
		if (currentPromotion.isFavorite()) {
			favManager.add(currentPromotion);
		} else {
			favManager.remove(currentPromotion.getId());
		}

		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		getActivity().sendBroadcast(intent);
	}

	private void fillPromotion(Promotion promotion) {
		CJApplication app = (CJApplication) getActivity().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();

		// Resets the favorite button from the favorite manager's entry for this promotion id.
		btnFavorite.setSelected(favManager.get(promotion.getId()) != null);
	}

	@Override
	public void refresh() {

	}

	/**
	 * Slides share left and favorite right by currentX, undoing the scroll offset over 150ms. When
	 * the left animation ends, both buttons jump back to their captured start X and scrolling may
	 * move them again.
	 */
	public void showTopButtons() {
		Animation moveLeftAnim = new TranslateAnimation(0, -currentX, 0, 0);
		moveLeftAnim.setDuration(150);
		moveLeftAnim.setFillEnabled(true);

		Animation moveRightAnim = new TranslateAnimation(0, currentX, 0, 0);
		moveRightAnim.setDuration(150);
		moveRightAnim.setFillEnabled(true);

		moveLeftAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnShare.setX(initialShareX);
				btnFavorite.setX(initialFavX);
				topButtonsShown = false;
			}
		});

		btnShare.startAnimation(moveLeftAnim);
		// The expand buttons are hidden as soon as the reveal starts.
		btnExpandShare.setVisibility(View.GONE);
		btnFavorite.startAnimation(moveRightAnim);
		btnExpandFavorite.setVisibility(View.GONE);

		topButtonsShown = true;
	}

	@Override
	public void onScrollChanged(int x, int y) {
		// Mode 3 never slides the buttons because they are hidden there.
		if (!topButtonsShown && mode != 3) {
			float minX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getActivity().getResources().getDisplayMetrics());

			// The expand buttons appear once the scroll passes 30% of ribbonY; with ribbonY 600
			// that is beyond 180px.
			if (y <= 0.3f * ribbonY) {
				btnExpandFavorite.setVisibility(View.GONE);
				btnExpandShare.setVisibility(View.GONE);
			} else {
				btnExpandFavorite.setVisibility(View.VISIBLE);
				btnExpandShare.setVisibility(View.VISIBLE);
			}

			if (y == 0) {
				currentX = 0;
			} else if (y <= ribbonY) {
				// Slides in proportion to scroll until ribbonY, capped at the share width minus
				// 20dp. With ribbonY 600, share width 150px and 60px for 20dp, y = 300 gives 300 /
				// 600 * 90 = 45px.
				currentX = ((float) y) / ribbonY * (ribbonX - minX);
			} else {
				currentX = ribbonX - minX;
			}
			// Share moves right and favorite moves left by the same offset from their captured
			// start positions.
			btnShare.setX(initialShareX + currentX);
			btnFavorite.setX(initialFavX - currentX);
		}
	}
}
