/*
 * A list row that shows one campaign's name, its date range and a horizontally scrolling strip of
 * promotion cells. `fill` sets the texts and then either reuses a strip cached in a static map
 * keyed by the campaign's resource URI, or builds a new one. To build one, a background thread
 * creates a cell per promotion, picking its class from `CELL_ITEM_CLASSES` by type id. It posts
 * each cell's fill-and-add to the main looper, caches the strip, and posts a last step that
 * attaches the strip only if the row still shows that campaign. The Show all link stores the
 * campaign in the application session and makes the owning fragment navigate to a product grid.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductGridFragment;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DetailedCampaignListItem extends LinearLayout {
	/**
	 * Shared by every row, so a strip built once can be shown again by any row. It is synchronized
	 * because the worker thread puts entries while the main thread reads them. One strip can move
	 * between rows, so `fill` detaches it from its old parent before adding it.
	 */
	private static Map<String, LinearLayout> promoViewMap = Collections.synchronizedMap(new HashMap<String, LinearLayout>());

	// Indexed by promotion type id - 1
	@SuppressWarnings("unchecked")
	protected static final Class<? extends BaseCellItem>[] CELL_ITEM_CLASSES = new Class[] {
			DiscountCellItem.class, DiscountCellItem.class,
			DoublePackCellItem.class, FreebieCellItem.class,
			FreePointsCellItem.class, TradeProductCellItem.class,
			CouponCellItem.class, NormalPriceCellItem.class
	};

	/**
	 * Drops one campaign's strip, so the next fill for that URI rebuilds it from its promotions.
	 */
	public static void clearCache(String campaignResUri) {
		if (promoViewMap.containsKey(campaignResUri)) {
			promoViewMap.remove(campaignResUri);
		}
	}

	public static void clearAllCaches() {
		promoViewMap.clear();
	}

	private BaseFragment fragment;
	private Campaign campaign;
	/**
	 * Read by the worker thread before each promotion. When it is false the loop stops, and the
	 * cells built so far are still cached and attached as the strip.
	 */
	private boolean fillingEnabled;

	private TextView tvwName;
	private TextView tvwDateRange;
	private TextView tvwShowAll;

	private HorizontalScrollView scvPromotions;			

	public DetailedCampaignListItem(Context context) {
		this(context, (AttributeSet)null);
	}		

	/**
	 * The Show all handler reads the tab index from this fragment and navigates through it. The
	 * other two constructors leave it unset.
	 */
	public DetailedCampaignListItem(Context context, BaseFragment fragment) {
		this(context, (AttributeSet)null);

		this.fragment = fragment;
	}

	public DetailedCampaignListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		this.setClipToPadding(false);
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_detailed_campaign, this);

		tvwName = (TextView)findViewById(R.id.tvwName);
		tvwDateRange = (TextView)findViewById(R.id.tvwDateRange);
		tvwShowAll = (TextView)findViewById(R.id.tvwShowAll);
		tvwShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the first `fill` the campaign is null, so a click does nothing.
				if (campaign != null) {
					CJApplication app = ((CJApplication)getContext().getApplicationContext());
					app.getSession().setCurrentProductCategory(null);
					app.getSession().setCurrentCampaign(campaign);
					ProductGridFragment productGridFragment = ProductGridFragment.getInstance(
							ProductGridFragment.ProductListType.FROM_CAMPAIGN, campaign.getId());
					productGridFragment.setTabIndex(fragment.getTabIndex());

					// An extra menu entry handed to `navigateTo`; pressing it starts
					// `BrochureActivity` from this row's context.
					NavigationMenu brochureMenu = new NavigationMenu();
					brochureMenu.setTitle("โบรชัวร์");
					brochureMenu.setAction(new BaseActivity.MenuAction() {
						@Override
						public void menuPressed() {
							getContext().startActivity(new Intent(getContext(), BrochureActivity.class));
						}
					});

					// Navigate
					fragment.navigateTo(R.id.frlContainer, productGridFragment,
							campaign.getName(), brochureMenu);
				}
			}
		});
		
		scvPromotions = (HorizontalScrollView)findViewById(R.id.scvPromotions);			
		// Runs once, at the first draw. It fixes the scroll view's width at its measured width and
		// its height at 310 dp, then unregisters itself. For example, at density 2.0 the height
		// becomes 620 px, leaving room for the 300 dp cells.
		scvPromotions.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				scvPromotions.setLayoutParams(new LinearLayout.LayoutParams(
						scvPromotions.getWidth(), (int)TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 310, 
								getContext().getResources().getDisplayMetrics())));
				
				scvPromotions.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	public void setFillingEnabled(boolean fillingEnabled) {
		this.fillingEnabled = fillingEnabled;
	}

	/**
	 * Touches views directly, so it must run on the main thread. `campaign` and `promotions` are
	 * used without null checks.
	 */
	public void fill(final Campaign campaign, final Promotion[] promotions) {
		this.campaign = campaign;

		// Name
		tvwName.setText(campaign.getName());

		// Date range
		tvwDateRange.setText(
				StringUtil.formatThaiDate(campaign.getStartDate()) + 
				"-" +
				StringUtil.formatThaiDate(campaign.getEndDate()));
		
		String campaignResUri = campaign.getResourceUri();
		
		// Cleared first so that a recycled row never keeps showing the previous campaign's strip
		// while the new one is built.
		scvPromotions.removeAllViews();
		if (promoViewMap.containsKey(campaignResUri)) {
			LinearLayout itemPanel = promoViewMap.get(campaignResUri);
			
			// A cached strip may still sit in another row's scroll view, and a view can have only
			// one parent. Emptying that scroll view frees it.
			ViewGroup parent = (ViewGroup)itemPanel.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}

			scvPromotions.addView(itemPanel);
		} else {
			// Uses `FrameLayout.LayoutParams` because `HorizontalScrollView` is a `FrameLayout`.
			// The strip wraps its width so it can scroll sideways.
			final LinearLayout lnlCampaignProducts = new LinearLayout(getContext());
			lnlCampaignProducts.setOrientation(LinearLayout.HORIZONTAL);
			lnlCampaignProducts.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Build the promotion cells off the UI thread and add them on the main looper
			new Thread() {
				public void run() {
					for (final Promotion promotion : promotions) {
						if(fillingEnabled) {
							// Type id 3 gives index 2, which is `DoublePackCellItem`.
							Class<? extends BaseCellItem> cellItemClass = CELL_ITEM_CLASSES[promotion.getType().getId()-1];
							try {
								final BaseCellItem item = cellItemClass.getConstructor(Context.class)
										.newInstance(getContext());
								
								// Each cell is 168 dp wide and 300 dp tall, converted to pixels
								// for the current display density.
								item.setLayoutParams(new LinearLayout.LayoutParams(
										(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
												168, getContext().getResources().getDisplayMetrics()),
												(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
														300, getContext().getResources().getDisplayMetrics())));
								
								// Filling and adding happen on the main thread. Posts run in
								// order, so cells appear in the same order as the promotions.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										item.fill(promotion);
										
										lnlCampaignProducts.addView(item);	
									}
								});
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						} else {
							break;
						}
					}
					
					// Put into cache
					promoViewMap.put(campaign.getResourceUri(), lnlCampaignProducts);
					
					// Queued after every cell post, so it runs after all of them. A row refilled with
					// another campaign meanwhile, or a strip already moved to a row from the cache,
					// is left as it is.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (campaignResUri.equals(DetailedCampaignListItem.this.campaign.getResourceUri()) && lnlCampaignProducts.getParent() == null) {
								scvPromotions.removeAllViews();
								scvPromotions.addView(lnlCampaignProducts);
							}
						}
					});
				};
			}.start();
		}
	}
}
