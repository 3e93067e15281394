/*
 * Shows promotions in an endless list with two promotions per row, taking them from one of four
 * sources chosen by ProductListType. getInstance sets the type and campaign id as fields and also
 * stores them in the arguments, and onCreate restores them from there, so onCreateView, fillList
 * and refresh can all branch on the type. For paging, fillList takes the query part of the
 * previous page's next link and passes it to the web service, and it stops once that link is null.
 * Favorites are read at once from the local favorite manager, and the favorite flag on each
 * promotion is set again each time a page loads and each time a row is drawn.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.activity.FavoriteActivity;
import com.zalrivio.cj.custom.activity.PointUsageActivity;
import com.zalrivio.cj.custom.activity.ProductActivity;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessListFragment;
import com.zalrivio.cj.listitem.ProductListItem;
import com.zalrivio.cj.manager.CJFavoriteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class _ProductListFragment extends EndlessListFragment<Promotion>
{
    /**
     * Picks the data source and which menu buttons are shown; its ordinal is what gets stored in
     * the arguments.
     */
    public enum ProductListType
    {
        FROM_CAMPAIGN,
        FROM_MEMBER,
        FROM_FAVORITE,
        FROM_POINT_USAGE
    }
    /**
     * Read by onCreateView, fillList, refresh and the PDF click handler, so it must be set before
     * the view is created.
     */
    private ProductListType productListType;

    /**
     * Menu bar holding the three buttons; the whole bar is hidden in favorite and point-usage
     * modes.
     */
    private RelativeLayout rllMenu;
    private Button btnUsePoint;
    private Button btnPdf;
    private Button btnFavorite;

    //used for FROM_CAMPAIGN
    private int campaignId;

    /**
     * Writes the same values to the fields and to the arguments, because fields are lost when the
     * system recreates the fragment and only the arguments survive.
     */
    public static _ProductListFragment getInstance(ProductListType productListType, int id)
    {
        _ProductListFragment productListFragment = new _ProductListFragment();
        productListFragment.campaignId = id;
        productListFragment.productListType = productListType;

        Bundle bundle = new Bundle();
        // Stored by ordinal, so reordering the enum constants would change what saved arguments
        // mean; for example FROM_MEMBER is stored as 1.
        bundle.putInt("product_list_type", productListType.ordinal());
        bundle.putInt("campaign_id", id);
        productListFragment.setArguments(bundle);
        return productListFragment;
    }

    @Override
    protected int getLayoutResource ( ) { return R.layout.fragment_product_list; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // restore state when the fragment is recreated by the system
        if(args != null && args.containsKey("product_list_type"))
        {
            // Maps the ordinal back through values(); a stored number outside the range would
            // throw ArrayIndexOutOfBoundsException.
            productListType = ProductListType.values()[args.getInt("product_list_type")];
            campaignId = args.getInt("campaign_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rllMenu = (RelativeLayout)rootView.findViewById(R.id.rllMenu);

        btnUsePoint = (Button)rootView.findViewById(R.id.btnUsePoint);
        btnUsePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CJApplication app = (CJApplication)getActivity().getApplication();
                // Needs a logged-in member; without one it only shows a short toast and opens
                // nothing.
                if(app.getMemberManager().getMember() != null)
                {
                    getActivity().startActivity( new Intent(getActivity(), PointUsageActivity.class) );
                }
                else
                {
                    Toast.makeText(getActivity(), "ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnPdf = (Button)rootView.findViewById(R.id.btnPdf);
        btnPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In modes other than campaign a tap on this button does nothing.
                if(productListType == ProductListType.FROM_CAMPAIGN)
                {
                    getActivity().startActivity( new Intent(getActivity(), BrochureActivity.class) );
                }
            }
        });

        btnFavorite = (Button)rootView.findViewById(R.id.btnFavorite);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity( new Intent(getActivity(), FavoriteActivity.class) );
            }
        });

        // FROM_MEMBER falls through every branch and keeps all three buttons visible.
        if(productListType == ProductListType.FROM_FAVORITE)
        {
            rllMenu.setVisibility(View.GONE);
        }
        else if(productListType == ProductListType.FROM_CAMPAIGN)
        {
            btnUsePoint.setVisibility(View.GONE);
            // With the use-point button gone, the favorite button's existing layout params gain a
            // rule that aligns it to the parent's left edge.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)btnFavorite.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else if(productListType == ProductListType.FROM_POINT_USAGE)
        {
            rllMenu.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Sets the flag in both directions, so a promotion that is no longer in the favorites is
     * cleared instead of keeping a stale true.
     */
    private void markFavorites(CJFavoriteManager favoriteManager, Promotion[] promotions)
    {
        for(Promotion p : promotions)
        {
            if(favoriteManager.get(p.getId()) != null)
            {
                p.setFavorite( true );
            }
            else
            {
                p.setFavorite( false );
            }
        }
    }

    /**
     * A null metadata means the first page and sends a null url; otherwise the url is the part
     * after the first '?' of the next link, so "list?page=3&size=20" becomes "page=3&size=20", and
     * a next link with no '?' leaves url null.
     */
    @Override
    protected void fillList(final List<Promotion> items, Metadata metadata, final EndlessAbsListFragment.FillItemCallback callback)
    {
        final CJApplication app = (CJApplication)getActivity().getApplication();

        final CJFavoriteManager favoriteManager = app.getFavoriteManager();

        Log.d("POND2", "$$$$$$$$$$$>> " + (metadata == null ? "(null)" : metadata.getNext()));

        String url = null;
        if(metadata != null)
        {
            // A null next link means the previous page was the last one, so the list is reported
            // finished without making a request.
            if(metadata.getNext() == null)
            {
                callback.itemResponsed(true, true, metadata, null);
                return;
            }

            String next = metadata.getNext();
            int index = next.indexOf("?");
            if(index != -1)
            {
                url = next.substring( index+1 );
                Log.d("POND2", "$$$$$$$$$$$>> " + url);
            }
        }

        switch(productListType)
        {
            case FROM_CAMPAIGN:
                app.getWebService().getPromotionsByCampaign(campaignId, url, new CJWebService.WebServiceCallback<PromotionList>()
                {
                    @Override
                    public void serviceResponsed(boolean success, Metadata metadata, PromotionList response, String messageToShow, Exception e)
                    {
                        if(success)
                        {
                            Promotion[] promotions = response.getPromotions();
                            markFavorites(favoriteManager, promotions);

                            items.addAll( Arrays.asList(promotions) );
                            // The list is finished when this response has no next link; a failure
                            // reports it as not finished and adds nothing.
                            callback.itemResponsed(success, metadata.getNext() == null, metadata, messageToShow);
                        }
                        else
                        {
                            callback.itemResponsed(success, false, metadata, messageToShow);
                        }
                    }
                });
                break;
            case FROM_MEMBER:
            case FROM_POINT_USAGE:
                app.getWebService().getRedeemablePromotions(url, new CJWebService.WebServiceCallback<PromotionList>()
                {
                    @Override
                    public void serviceResponsed(boolean success, Metadata metadata, PromotionList response, String messageToShow, Exception e)
                    {
                        if(success)
                        {
                            // Member and point-usage modes call the same endpoint; member mode
                            // keeps every promotion, while point-usage mode filters them.
                            if(productListType == ProductListType.FROM_MEMBER)
                            {
                                Promotion[] promotions = response.getPromotions();
                                markFavorites(favoriteManager, promotions);

                                items.addAll( Arrays.asList(promotions) );
                            }
                            else
                            {
                                Member member = app.getMemberManager().getMember();

                                Promotion[] promotions = response.getPromotions();
                                markFavorites(favoriteManager, promotions);
                                for(Promotion p : promotions)
                                {
                                    // The first space-separated token of the condition must be a
                                    // positive integer with no leading zero, so "150 pts" gives
                                    // 150 and the promotion is kept only if the member has at
                                    // least 150 points; "0 pts", "abc" or a null member adds
                                    // nothing.
                                    String[] parts = p.getCondition().split(" ");

                                    if(parts.length >= 1 && Pattern.matches("[1-9][0-9]*", parts[0]))
                                    {
                                        int point = Integer.valueOf(parts[0]);

                                        if(member != null && member.getPoint() >= point)
                                        {
                                            items.add(p);
                                        }
                                    }
                                }
                            }
                            // Paging goes on even when the filter kept nothing from this page,
                            // because finishing depends only on the next link.
                            callback.itemResponsed(success, metadata.getNext() == null, metadata, messageToShow);
                        }
                        else
                        {
                            callback.itemResponsed(success, false, metadata, messageToShow);
                        }
                    }
                });
                break;
            // Local source with no paging: one call loads everything and reports it finished, with
            // null metadata.
            case FROM_FAVORITE:
                markFavorites(favoriteManager, favoriteManager.getList().toArray(new Promotion[0]));
                List<Promotion> promotions = new ArrayList<Promotion>(favoriteManager.getList());
                // Reversed copy, so the last entry in the manager's list is shown first and the
                // manager's own list keeps its order.
                Collections.reverse(promotions);
                items.addAll(promotions);
                callback.itemResponsed(true, true, null, "");
                break;
        }
    }

    /**
     * index is a row, not an item: row i shows items 2i and 2i+1, and the second slot is null when
     * the item count is odd, so with 5 items row 2 gets items 4 and null.
     */
    @Override
    protected View createListItem ( int index, View convertView, ViewGroup parent )
    {
        // Reuses the recycled view only when it is a ProductListItem; anything else is replaced
        // with a new one.
        ProductListItem productListItem = convertView != null && convertView instanceof ProductListItem ?
                (ProductListItem) convertView :
                new ProductListItem( getActivity() );

        Promotion[] promotions = new Promotion[] {
                itemList.get( index << 1 ),
                (index << 1) + 1 < itemList.size() ? itemList.get( (index << 1) + 1 ) : null
        };

        CJApplication app = (CJApplication)getActivity().getApplication();
        CJFavoriteManager favoriteManager = app.getFavoriteManager();

        // Flags are set again when a row is drawn, so favorites changed on another screen show up
        // when rows are redrawn.
        for(Promotion p : promotions)
        {
            if(p == null)
                continue;

            if(favoriteManager.get( p.getId() ) != null)
            {
                p.setFavorite(true);
            }
            else
            {
                p.setFavorite(false);
            }
        }

        productListItem.fill( promotions );
        return productListItem;
    }

    /**
     * Rows hold two items, so the count rounds up: 5 items give 3 rows and 0 items give 0.
     */
    @Override
    protected int getItemCount ( ) { return (int)Math.ceil( itemList.size() / 2.0 ); }

    @Override
    public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
    {
        super.onItemClick( parent, view, position, id );

        // Row i shows items 2i and 2i+1; a tap on the row opens its first item.
        Promotion promotion = itemList.get( position << 1 );
        // The chosen promotion goes into the app session instead of the intent, so ProductActivity
        // reads it from there.
        CJApplication app = (CJApplication)getActivity().getApplication();
        app.getSession().setCurrentPromotion( promotion );

        Intent i = new Intent( getActivity(), ProductActivity.class );
        // A promotion type id of 7 opens in mode 1; every other type opens in mode 2.
        if(promotion.getType().getId() != 7)
            i.putExtra("mode", 2);
        else
            i.putExtra("mode", 1);
        startActivity( i );
    }

    @Override
    public void refresh ( )
    {
        // Only favorite mode rebuilds itemList here, reloading the manager from storage first so
        // outside changes are seen; the other modes leave reloading to the base refresh.
        if(productListType == ProductListType.FROM_FAVORITE)
        {
            CJApplication app = (CJApplication)getActivity().getApplication();
            CJFavoriteManager favoriteManager = app.getFavoriteManager();
            favoriteManager.load();
            markFavorites( favoriteManager, favoriteManager.getList().toArray(new Promotion[0]) );
            List<Promotion> promotions = new ArrayList<Promotion>(favoriteManager.getList());
            Collections.reverse(promotions);
            itemList.clear();
            itemList.addAll( promotions );
        }
        super.refresh();
    }
}
