/*
 * Shows a paged grid of promotions whose source depends on a list mode chosen at creation: a
 * campaign, a category, the member's redeemable promotions, those the member's points can pay for,
 * or the locally stored favorites. Each page arrives through fillList, which turns the cursor
 * metadata into a query string and calls the matching web service or reads the favorite manager.
 * It then flags favorites and reports through the callback, and createListItem picks a cell view
 * class by promotion type. calculateFavorites totals the favorites into a summary bar whose
 * compact and expanded forms cross-fade on tap and scroll, while onScroll moves the campaign
 * banner and points bar with the grid. The mode and id are restored in onCreate, before
 * onCreateView reads them.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.activity.FavoriteActivity;
import com.zalrivio.cj.custom.activity.PointUsageActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.custom.data.PromotionType;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessGridFragment;
import com.zalrivio.cj.listitem.BaseCellItem;
import com.zalrivio.cj.listitem.CouponCellItem;
import com.zalrivio.cj.listitem.DiscountCellItem;
import com.zalrivio.cj.listitem.DoublePackCellItem;
import com.zalrivio.cj.listitem.FreePointsCellItem;
import com.zalrivio.cj.listitem.FreebieCellItem;
import com.zalrivio.cj.listitem.NormalPriceCellItem;
import com.zalrivio.cj.listitem.TradeProductCellItem;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.zalrivio.cj.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ProductGridFragment extends EndlessGridFragment<Promotion> {

    // cell item class per promotion type, indexed by (type id - 1)
    protected static final Class<? extends BaseCellItem>[] CELL_ITEM_CLASSES = new Class[] {
        DiscountCellItem.class,
        DiscountCellItem.class,
        DoublePackCellItem.class,
        FreebieCellItem.class,
        FreePointsCellItem.class,
        TradeProductCellItem.class,
        CouponCellItem.class,
        NormalPriceCellItem.class
    };
    
    /**
     * The mode and id are set on plain fields, not in fragment arguments. They only survive
     * recreation because onSaveInstanceState stores them and onCreate reads them back.
     */
    public static ProductGridFragment getInstance(int productListType, int definedId) {
        // No other constructor exists, so the platform can recreate the fragment with this empty
        // one after a configuration change.
        ProductGridFragment f = new ProductGridFragment();
        f.definedId = definedId;
        f.productListType = productListType;
        return f;
    }
    
    /**
     * For FROM_CAMPAIGN this is the campaign key used for the session map and
     * getPromotionsByCampaign. For FROM_CATEGORY it is passed to getPromotionsByCategory. The
     * other modes never read it.
     */
    protected int definedId;
    /**
     * Holds one of the ProductListType constants. If it is left at 0, no switch branch in fillList
     * matches and no page is loaded.
     */
    protected int productListType;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreProductListType and restoreDefinedId.
        outState.putInt("product_list_type", productListType);
        outState.putInt("defined_id", definedId);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Re-derived from the panel. It is GONE only until it is first opened. Hiding it fades
        // the alpha to 0 without changing visibility, but makes it unclickable.
        favInfoShown = lnlFavoriteInfo.getVisibility() != View.GONE && lnlFavoriteInfo.isClickable();
    }
    
    /**
     * True while the expanded favorites panel is showing. It guards the open handler so a second
     * tap does not restart the fade, and it gates the close on scroll.
     */
    protected boolean favInfoShown;
    
    @Override
    public void refresh() {
        
        CJApplication app = (CJApplication) getActivity().getApplicationContext();
        
        // Only the favorites mode rebuilds its list locally. Other modes leave itemList alone and
        // let the superclass reload through fillList.
        if (productListType == ProductListType.FROM_FAVORITE) {
            
            // re-load favorites
            CJFavoriteManager favManager = app.getFavoriteManager();
            // Favorites may have changed in another screen, so the manager rereads its store
            // before the list is copied.
            favManager.load();
            
            Promotion[] promotions = favManager.getList().toArray(new Promotion[0]);
            
            // Each promotion is flagged by whether the manager still finds its id, so its cell
            // shows the current favorite state.
            markFavorites(favManager, promotions);
            
            // A copy is reversed, so the manager's own collection keeps its order. The copy
            // replaces itemList before super.refresh() runs.
            List<Promotion> result = new ArrayList<Promotion>(favManager.getList());
            Collections.reverse(result);
            itemList.clear();
            itemList.addAll(result);
            
            
        } else {
            // Outside the favorites mode the points bar is hidden again on each refresh, matching
            // what onCreateView sets.
            lnlPoints.setVisibility(View.GONE);
        }

        // Totals are recomputed on every refresh, whatever the mode, so the summary follows
        // favorites toggled in any list.
        calculateFavorites();
        
        super.refresh();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_product_list;
    }
    
    private void restoreProductListType(Bundle savedInstanceState) {
        // containsKey is checked so a bundle without the key leaves the value from getInstance in
        // place.
        if (savedInstanceState != null && savedInstanceState.containsKey("product_list_type")) {
            productListType = savedInstanceState.getInt("product_list_type");
        }
    }
    
    private void restoreDefinedId(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("defined_id")) {
            definedId = savedInstanceState.getInt("defined_id");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values are restored here, before onCreateView runs, because the view setup and the
        // first fillList branch on them.
        super.onCreate(savedInstanceState);

        restoreProductListType(savedInstanceState);
        restoreDefinedId(savedInstanceState);
    }
    
    protected RelativeLayout lnlRootContainer;
    protected LinearLayout lnlPoints;
    protected FrameLayout frlSummary;
    protected RelativeLayout rllListContainer;
    protected ImageView imvFeatured;
    protected GridView lsvProducts;
    
    /**
     * Expanded favorites summary panel. It lies over the points bar and cross-fades with the
     * compact tblSmallSum table.
     */
    protected LinearLayout lnlFavoriteInfo;

    protected TextView tvwMemberPoint;
    private TextView tvwPointTitle;
    private TextView tvwPointUnit;
    private TextView tvwFavItems;
    private TextView tvwFavDiscount;
    private TextView tvwFavPoints;
    private TextView tvwFavItemsSmall;
    private TextView tvwFavDiscountSmall;
    private TextView tvwFavPointsSmall;
    protected Button btnUsePoint;
    protected Button btnPdf;
    protected Button btnFavorite;
    protected RelativeLayout rllMenu;
    private ImageView imvFavPoints;
    private ImageView imvFavPointsSmall;
    private TextView tvwFavPointsTitle;
    private TextView tvwFavFullPrice;
    private TextView tvwFavSalePrice;
    /**
     * Compact totals row, faded out while lnlFavoriteInfo is expanded and faded back in when it
     * closes.
     */
    private TableLayout tblSmallSum;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout from getLayoutResource and sets up the grid, so the
        // lookups below run on its view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        CJApplication app = (CJApplication) getActivity().getApplication();
        
        imvFeatured = (ImageView)view.findViewById(R.id.imvFeatured);
        if (imvFeatured != null) {
            // A banner is only shown for a campaign list with a positive id. In other cases
            // imvFeatured keeps its layout size and imvHeight stays 0.
            if (productListType == ProductListType.FROM_CAMPAIGN && definedId > 0) {
                
                Campaign campaign = app.getSession().getCampaignMap().get(definedId);
                
                if (campaign != null) {
                    String url = null;
                    
                    // The first attached image is preferred. A campaign with no images falls back
                    // to the image of its campaign type.
                    if (campaign.getImages().length == 0)
                        url = campaign.getCampaignType().getImage();
                    else
                        url = campaign.getImages()[0].getUrl();
                    
                    // Picasso shows the loading drawable until the image arrives. The path from
                    // the campaign data is appended to a fixed media host.
                    Picasso.with(getActivity().getApplication()).load("http://media.shop.example" + url).placeholder(R.drawable.loading).into(imvFeatured);
                    
                    // resize to the banner's aspect ratio once the width is known
                    imvFeatured.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
    
                                @Override
                                public boolean onPreDraw() {
                                    // Keeps a 564:200 ratio. For example, a width of 1128 px gives
                                    // a height of 1128 * 200 / 564 = 400 px, and integer division
                                    // truncates any remainder.
                                    int height = imvFeatured.getWidth() * 200 / 564;
                                    
                                    imvFeatured
                                            .setLayoutParams(new RelativeLayout.LayoutParams(imvFeatured
                                                    .getWidth(),
                                                    height));
    
                                    // onScroll uses this stored height to move the banner and
                                    // points bar. It stays 0 until this listener has run.
                                    imvHeight = height;
                                    
                                    // The listener removes itself so the layout change it triggers
                                    // does not start it again on the next pre-draw.
                                    imvFeatured.getViewTreeObserver().removeOnPreDrawListener(this);
    
                                    lnlPoints.setY(height);
                                    
                                    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                                    // The top padding pushes the first grid row below the banner.
                                    // At density 2.0 and height 400, the sides get 6.75 dp = 13
                                    // px, and the top gets 5.625 dp = 11 px plus 400, so 411 px.
                                    absListView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.75f, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.625f, metrics) + height, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.75f, metrics), 0);
                                    
                                    return true;
                                }
                            });
                    
                }
            }
        }
        
        rllMenu = (RelativeLayout) view.findViewById(R.id.rllMenu);
        tblSmallSum = (TableLayout) view.findViewById(R.id.tblSmallSum);
        lnlRootContainer = (RelativeLayout) view.findViewById(R.id.lnlRootContainer);
        lnlPoints = (LinearLayout) view.findViewById(R.id.lnlPoints);
        frlSummary = (FrameLayout) view.findViewById(R.id.frlSummary);
        rllListContainer = (RelativeLayout) view.findViewById(R.id.rllListContainer);
        lsvProducts = (GridView) view.findViewById(R.id.lsvRows);
        lsvProducts.setVerticalFadingEdgeEnabled(true);
        lnlFavoriteInfo = (LinearLayout) view.findViewById(R.id.lnlFavoriteInfo); 
        tvwMemberPoint = (TextView)view.findViewById(R.id.tvwMemberPoint);
        tvwPointTitle = (TextView)view.findViewById(R.id.tvwPointTitle);
        tvwPointUnit = (TextView)view.findViewById(R.id.tvwPointUnit); 
        tvwFavItems = (TextView)view.findViewById(R.id.tvwFavItems); 
        tvwFavDiscount = (TextView)view.findViewById(R.id.tvwFavDiscount); 
        tvwFavPoints = (TextView)view.findViewById(R.id.tvwFavPoints); 
        tvwFavItemsSmall = (TextView)view.findViewById(R.id.tvwFavItemsSmall); 
        tvwFavDiscountSmall = (TextView)view.findViewById(R.id.tvwFavDiscountSmall); 
        tvwFavPointsSmall = (TextView)view.findViewById(R.id.tvwFavPointsSmall);
        tvwFavPointsTitle = (TextView)view.findViewById(R.id.tvwFavPointsTitle); 
        imvFavPointsSmall = (ImageView)view.findViewById(R.id.imvFavPointsSmall); 
        imvFavPoints = (ImageView)view.findViewById(R.id.imvFavPoints); 
        tvwFavFullPrice = (TextView)view.findViewById(R.id.tvwFavFullPrice); 
        tvwFavSalePrice = (TextView)view.findViewById(R.id.tvwFavSalePrice); 

        // The panel starts GONE, and onResume treats GONE as closed until the points bar is first
        // tapped.
        lnlFavoriteInfo.setVisibility(View.GONE);
        lnlFavoriteInfo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap on the open panel goes through the same close path as a touch scroll,
                // which sets favInfoShown back to false.
                onScrollStateChanged(null, SCROLL_STATE_TOUCH_SCROLL);
            }
        });
        
        lnlPoints.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                if (!favInfoShown) {

                    favInfoShown = true;
                    // The panel is placed at the bar's current Y, which onScroll changes while the
                    // grid moves.
                    lnlFavoriteInfo.setY(lnlPoints.getY());
                    lnlFavoriteInfo.setDuplicateParentStateEnabled(false);
                    lnlFavoriteInfo.setFocusable(true);
                    // A clickable panel counts as open in onResume and takes taps that close it.
                    // The close path turns this off again.
                    lnlFavoriteInfo.setClickable(true);
                    lnlFavoriteInfo.setVisibility(View.VISIBLE);
                    
                    AlphaAnimation showAnim = new AlphaAnimation(0f, 1f);
                    showAnim.setDuration(200L);
                    // setFillAfter keeps the end alpha, so the compact table stays invisible and
                    // the panel stays opaque after the 200 ms fade.
                    showAnim.setFillAfter(true);
                    
                    AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
                    hideAnim.setDuration(200L);
                    hideAnim.setFillAfter(true);
                    
                    tblSmallSum.startAnimation(hideAnim);
                    lnlFavoriteInfo.startAnimation(showAnim);
                }
            
            }
        });

        lnlPoints.bringToFront();
        // The panel is raised last so it draws above the points bar it covers.
        lnlFavoriteInfo.bringToFront();
        
        Member member = app.getMemberManager().getMember();
        
        lnlPoints.setVisibility(View.VISIBLE);
        if (member == null) {
            tvwMemberPoint.setVisibility(View.GONE);
            tvwPointTitle.setVisibility(View.GONE);
            tvwPointUnit.setVisibility(View.GONE);
            
        } else {

            tvwMemberPoint.setVisibility(View.VISIBLE);
            tvwPointTitle.setVisibility(View.VISIBLE);
            tvwPointUnit.setVisibility(View.VISIBLE);
            
            // Uses the default locale's grouping. For example, 12345 points shows as "12,345" in
            // an English locale.
            tvwMemberPoint.setText(NumberFormat.getInstance().format(member.getPoint()));
        }
        
        btnUsePoint = (Button) view.findViewById(R.id.btnUsePoint);
        btnUsePoint.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                CJApplication app = (CJApplication) getActivity().getApplication();
                // The member is read again at click time, so a login or logout after the view was
                // built is taken into account.
                Member member = app.getMemberManager().getMember();
                  
                if (member != null) {
                    Intent intent = new Intent(getActivity(), PointUsageActivity.class);
                      getActivity().startActivity(intent);
                } else {
                    
                    Toast.makeText(getActivity(), "ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ", Toast.LENGTH_SHORT).show();
                    
                }
                
                
            }
        });
        
        btnPdf = (Button) view.findViewById(R.id.btnPdf);
        btnPdf.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The brochure only opens in campaign mode. Other modes ignore the tap.
                if (productListType == ProductListType.FROM_CAMPAIGN) {
                
                    Intent intent = new Intent(getActivity(), BrochureActivity.class);
                    getActivity().startActivity(intent);
                }
               
                
                
            }
        });
        
        btnFavorite = (Button) view.findViewById(R.id.btnFavorite);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                  getActivity().startActivity(intent);
                
                
            }
        });
        
        // Favorites and point-usage lists hide the whole menu. Campaign lists drop the use-point
        // button and pin the favorites button to the left edge. Member and category lists keep all
        // three buttons.
        if (productListType == ProductListType.FROM_FAVORITE) {
            rllMenu.setVisibility(View.GONE);
        } else if (productListType == ProductListType.FROM_CAMPAIGN) {
            btnUsePoint.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
            // The rule is added to the button's existing params before the first layout pass, so
            // it takes effect when the view is first laid out.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (productListType == ProductListType.FROM_POINT_USAGE) {
            rllMenu.setVisibility(View.GONE);
        }
        
        if (productListType != ProductListType.FROM_FAVORITE) {
            lnlPoints.setVisibility(View.GONE);
        }
        
        // Fills the summary texts once, so the bar shows totals before any refresh.
        calculateFavorites();
        
        return view;
    }

    /**
     * Banner height in pixels, written by the pre-draw listener and read by onScroll.
     */
    private int imvHeight;
    
    

    private void markFavorites(CJFavoriteManager favManager, Promotion[] promotions) {
        
        for (Promotion promotion : promotions) {
            // A promotion counts as a favorite when the manager returns an entry for its id.
            // Otherwise the flag is cleared, so old true values do not remain.
            Promotion f = favManager.get(promotion.getId());
            if (f != null) 
                promotion.setFavorite(true);
            else
                promotion.setFavorite(false);
        }
        
    }

    @Override
    protected void fillList(final List<Promotion> promotionList, Metadata pMetadata, final EndlessAbsListFragment.FillItemCallback callback) {
        final CJApplication app = (CJApplication) getActivity().getApplication();

        final CJFavoriteManager favManager = app.getFavoriteManager();
        Log.d("POND2", "$$$$$$$$$$$>> " + (pMetadata == null ? "(null)" : pMetadata.getNext()));
        
        String query = null;
        // A null metadata means the first page, so query stays null and the service gets no
        // cursor.
        if (pMetadata != null) {
            // no more item
            if (pMetadata.getNext() == null) {
                // When the previous page had no next link, completion is reported with no network
                // call.
                callback.itemResponsed(true, true, pMetadata, null);
                return;
            }
    
            String cursorURL = pMetadata.getNext();
            
            if (cursorURL != null) {
                // Only the part after '?' is kept. For example, a next link "path?page=2&size=20"
                // gives the query "page=2&size=20". A link without '?' leaves query null.
                int index = cursorURL.indexOf("?");
                if (index != -1) {
                    query = cursorURL.substring(index + 1);
                    
                    Log.d("POND2", "$$$$$$$$$$$>> " + query);
                }
            }
        }
       
        switch (productListType) {
        case ProductListType.FROM_CAMPAIGN:
            app.getWebService().getPromotionsByCampaign(definedId, query, new CJWebService.WebServiceCallback<PromotionList>() {
                @Override
                public void serviceResponsed(boolean success, Metadata metadata, PromotionList data, String message, Exception ee) {
                    if (success) {
                        // The campaign name is copied onto each promotion from the session map. If
                        // the campaign is missing, the promotions keep whatever name they came
                        // with.
                        Campaign campaign = app.getSession().getCampaignMap().get(definedId);
                        Promotion[] promotions = data.getPromotions();
                        
                        for (Promotion promotion : promotions) {
                            if (campaign != null)
                                promotion.setCampaignName(campaign.getName());
                        }
                        
                        markFavorites(favManager, promotions);
                        
                        promotionList.addAll(Arrays.asList(promotions));
                        
                        // The second argument marks the last page. It is true when the response
                        // carries no next link.
                        callback.itemResponsed(success, metadata.getNext() == null, metadata, message);
                    } else {
                        // On failure the exception message takes priority over the server message,
                        // and the list is not marked finished.
                        callback.itemResponsed(success, false, metadata, 
                                ee != null ? ee.getMessage() : message);
                    }
                }
            });
            break;
        case ProductListType.FROM_CATEGORY:
            app.getWebService().getPromotionsByCategory(definedId, query, new CJWebService.WebServiceCallback<PromotionList>() {
                @Override
                public void serviceResponsed(boolean success, Metadata metadata, PromotionList data, String message, Exception ee) {
                    if (success) {
                        
                        Promotion[] promotions = data.getPromotions();
                        
                        markFavorites(favManager, promotions);
                        
                        promotionList.addAll(Arrays.asList(promotions));
                        
                        callback.itemResponsed(success, metadata.getNext() == null, metadata, message);
                    } else {
                        callback.itemResponsed(success, false, metadata, 
                                ee != null ? ee.getMessage() : message);
                    }
                }
            });
            break;
        case ProductListType.FROM_MEMBER:
        // Both modes use the redeemable endpoint. Only FROM_POINT_USAGE filters the results by the
        // member's balance.
        case ProductListType.FROM_POINT_USAGE:
            app.getWebService().getRedeemablePromotions(query, new CJWebService.WebServiceCallback<PromotionList>() {
                @Override
                public void serviceResponsed(boolean success, Metadata metadata, PromotionList data, String message, Exception ee) {
                    if (success) {
                        
                        if (productListType == ProductListType.FROM_MEMBER) {
                            Promotion[] promotions = data.getPromotions();
                            
                            markFavorites(favManager, promotions);
                            
                            promotionList.addAll(Arrays.asList(promotions));
                            
                        } else {
                            
                            Member member = app.getMemberManager().getMember();
                            
                            Promotion[] promotions = data.getPromotions();
                            markFavorites(favManager, promotions);
                            // keep only promotions whose point cost the member can afford
                            for (Promotion promotion : promotions) {
                                // The point cost is read from the first space-separated word of
                                // the condition. For example, "150 points" gives "150".
                                String[] split = promotion.getCondition().split(" ");
                                
                                if (split.length >= 1) {
                                   
                                    // The pattern needs a leading nonzero digit, so "0", "-5",
                                    // "abc" and an empty condition (which splits to one empty
                                    // string) are all skipped.
                                    if (!Pattern.matches("[1-9][0-9]*", split[0]))
                                        continue;
                                    
                                    
                                    int point = Integer.valueOf(split[0]);
                                    
                                    // With no member, nothing is kept. For example, a member with
                                    // 200 points keeps a cost of 150 but not one of 250. A page
                                    // can therefore add fewer items than it returned, even none,
                                    // while paging still follows the metadata.
                                    if (member != null && member.getPoint() >= point) {
                                        promotionList.add(promotion);
                                    }
                                }
                            }
                            
                        }
                        callback.itemResponsed(success, metadata.getNext() == null, metadata, message);
                    } else {
                        callback.itemResponsed(success, false, metadata, 
                                ee != null ? ee.getMessage() : message);
                    }
                }
            });
            break;
        case ProductListType.FROM_FAVORITE:
            
            // The favorites mode loads everything in one step. It reports the load as finished
            // with null metadata, so no further page is requested.
            Promotion[] promotions = favManager.getList().toArray(new Promotion[0]);
            
            markFavorites(favManager, promotions);
            
            List<Promotion> result = new ArrayList<Promotion>(favManager.getList());
            Collections.reverse(result);
            promotionList.addAll(result);
            callback.itemResponsed(true, true, null, "");
            
            break;
        }
        
    }

    @Override
    protected int getItemCount() {
        return itemList.size();
    }

    @SuppressWarnings({ "unchecked", "static-access" })
    @Override
    protected View createListItem(int itemPosition, View convertView, ViewGroup parent) {
        
        Promotion item = itemList.get(itemPosition);
        
        PromotionType promotionType = item.getType();
        
        // The cell class follows the promotion's type id through CELL_ITEM_CLASSES. For example,
        // type 3 reads slot 2, DoublePackCellItem.
        Class<? extends BaseCellItem> cellItemClass = CELL_ITEM_CLASSES[promotionType.getId() - 1];

        BaseCellItem cellItem = null;
        
        // A recycled view is only reused when it is exactly the needed class. Otherwise a new cell
        // is built, so a view of another promotion type is never refilled.
        if (convertView == null || convertView.getClass() != cellItemClass) {
            try {
                cellItem = cellItemClass.getConstructor(Context.class).newInstance(getActivity());
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else 
            cellItem = cellItemClass.cast(convertView);
        
        // If reflection threw, cellItem is still null and null is returned without filling.
        if (cellItem != null)
            cellItem.fill(item);
        return cellItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected float getMaxItemDpWidth() {
        // The superclass uses this as the widest an item may be, in dp.
        return 180f;
    }
    
    protected void calculateFavorites() {
        
        CJApplication app = (CJApplication) getActivity().getApplication();

        CJFavoriteManager favManager = app.getFavoriteManager();
        
        Collection<Promotion> promotions = favManager.getList();

        int extraPoint = 0;
        float fullPrice = 0f;
        float salePrice = 0f;
        
        // Each favorite adds its extra points and its discounted price. Its selling price is added
        // to the full price, multiplied for multi-buy deals.
        for (Promotion prom : promotions) {
            extraPoint += Integer.parseInt(prom.getExtraPoint());
            float p = 0;
            float q = 0;
            try {
                // A price that is missing or not a number stays 0, so it adds nothing to the
                // totals.
                p = Float.parseFloat(prom.getDiscountedPrice());
            } catch (Exception e) {
                // value not found / optional
            }
            
            try {
                q = Float.parseFloat(prom.getSellingPrice());
                Log.d("POND2", "$$$$$ " + q);
            } catch (Exception e) {
                // value not found / optional
            }
            
            
            // A buy count of 2 or more multiplies the price by count + 1. For example, a count of
            // 2 and a price of 30 give 90. A count of 0 or 1 leaves the price as it is.
            q *= prom.getBuyItemCount() >= 2 ? prom.getBuyItemCount() + 1 : 1;
            
            fullPrice += q;
            
            salePrice += p;
        }
        
        // One point is added per 25 of sale price, and the whole sum is truncated. For example, 5
        // extra points and a sale total of 260 give (int)(5 + 10.4) = 15.
        extraPoint = (int) (extraPoint + salePrice / 25f);
        
        tvwFavItems.setText(NumberFormat.getInstance().format(favManager.getList().size()));
        tvwFavPoints.setText(NumberFormat.getInstance().format(extraPoint));
        // The discount shown is the full price minus the sale price, with both summed over all
        // favorites.
        tvwFavDiscount.setText(NumberFormat.getInstance().format((fullPrice - salePrice)));
        
        // The compact row copies the texts just formatted, so both summaries always show the same
        // numbers.
        tvwFavItemsSmall.setText(tvwFavItems.getText());
        tvwFavPointsSmall.setText(tvwFavPoints.getText());
        tvwFavDiscountSmall.setText(tvwFavDiscount.getText());
        
        tvwFavFullPrice.setText(StringUtil.getCurrencyText(fullPrice) + " บาท");
        tvwFavSalePrice.setText(StringUtil.getCurrencyText(salePrice) + " บาท");
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        
        // Only the start of a touch scroll closes the panel. Flings and idle states leave it as it
        // is.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (lnlFavoriteInfo != null && favInfoShown) {
                favInfoShown = false;
                AlphaAnimation showAnim = new AlphaAnimation(0f, 1f);
                showAnim.setDuration(200L);
                showAnim.setFillAfter(true);
                
                AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
                hideAnim.setDuration(200L);
                hideAnim.setFillAfter(true);
                
                lnlFavoriteInfo.setDuplicateParentStateEnabled(true);
                lnlFavoriteInfo.setFocusable(false);
                // Turning clickability off lets touches reach the grid below. It also makes
                // onResume see the panel as closed, although it stays VISIBLE at alpha 0.
                lnlFavoriteInfo.setClickable(false);
                lnlFavoriteInfo.startAnimation(hideAnim);
                tblSmallSum.startAnimation(showAnim);
            }
        }
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // The 5 dp gap is close to the 5.625 dp top padding set in the banner listener.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        View c = absListView.getChildAt(0);
        if (c != null) {
            // The offset is the first visible child's top, minus the banner block, minus one child
            // height for each full row scrolled past. For example, with 2 columns,
            // firstVisibleItem 4, a child height of 300, a top of -50, imvHeight 200 and a padding
            // of 10, y = -50 - 210 - 600 = -860.
            int y = c.getTop() - (imvHeight + padding) - c.getHeight() * (firstVisibleItem / gridView.getNumColumns());
            imvFeatured.setY(y);
            
            // The points bar follows the banner's bottom edge but never rises above 0. In the
            // example above, 200 - 860 is negative, so the bar stays at the top.
            int pt = imvHeight + y > 0 ? imvHeight + y : 0;
            lnlPoints.setY(pt);
        }
    }

    /**
     * Mode values are stored as plain ints in the saved bundle and compared with == throughout, so
     * each constant must stay distinct.
     */
    public static class ProductListType {
        public static final int FROM_CAMPAIGN = 1;
        public static final int FROM_MEMBER = 2;
        public static final int FROM_FAVORITE = 3;
        public final static int FROM_POINT_USAGE = 4;
        public final static int FROM_CATEGORY = 5;
    }

}
