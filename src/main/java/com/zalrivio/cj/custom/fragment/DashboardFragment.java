/*
 * Shows campaigns in an endless list and pins a pager of featured campaigns above it. Each page
 * request sends the query string of the previous response's next link, and campaigns flagged
 * featured feed the pager while every campaign feeds the list. On its first pre-draw after each
 * resume, the pager is resized to a fixed aspect ratio and the list is padded by the same height
 * so its rows start below the pager; onScroll then moves the pager with the first row. A row's
 * promotions are fetched once per campaign id and cached for later rows. Tapping a featured image
 * opens that campaign's product grid.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.CampaignList;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessListFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.listitem.DetailedCampaignListItem;
import com.zalrivio.cj.view.FeaturedItemsViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DashboardFragment extends EndlessListFragment<Campaign> {

    private FeaturedItemsViewPager vpgFeatured;
    private PagerAdapter featuredPagerAdapter;
    /**
     * Cleared in onResume, so the pre-draw listener sizes the pager once more after every resume
     * and then stops.
     */
    private boolean featuresResized;

    /**
     * True while a campaign page request is pending; onResume keeps the pager visible during that
     * time and leaves hiding it to the response.
     */
    private boolean loading;

    /**
     * Height set by the last resize and used by onScroll to offset the pager; it stays 0 until the
     * first pre-draw.
     */
    private float vpgHeight;

    public static DashboardFragment getInstance() {
        return new DashboardFragment();
    }

    /**
     * Grows with each loaded page, holding only campaigns whose isFeatured is true; the pager
     * adapter counts and indexes straight into it.
     */
    private List<Campaign> featuredList = new ArrayList<>();
    /**
     * Keyed by campaign id and filled only by successful promotion fetches, so a failed fetch is
     * retried the next time the row is built.
     */
    private HashMap<Integer, Promotion[]> promotionMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        featuresResized = false;
        // The pager is hidden only when nothing is loading and no featured campaign has arrived.
        if (!loading && featuredList.size() == 0) {
            vpgFeatured.setVisibility(View.GONE);
        } else {
            vpgFeatured.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        vpgFeatured = (FeaturedItemsViewPager) rootView.findViewById(R.id.vpgFeatured);
        vpgFeatured.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Setting layout params triggers another layout and pre-draw, so without this flag
                // the resize would repeat on every frame.
                if (!featuresResized) {
                    featuresResized = true;

                    // Multiplying before dividing keeps integer precision; a 1128 px wide pager
                    // gets 1128 * 200 / 564 = 400 px of height.
                    int vpgHeight = vpgFeatured.getWidth() * 200 / 564;

                    // create matching layout param
                    vpgFeatured.setLayoutParams(new RelativeLayout.LayoutParams(
                            vpgFeatured.getWidth(), vpgHeight));

                    // leave room above the list for the featured pager
                    absListView.setPadding(0, vpgHeight, 0, 0);

                    DashboardFragment.this.vpgHeight = vpgHeight;
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        this.featuredPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // match.
                return view == o;
            }

            @Override
            public int getCount() {
                return DashboardFragment.this.featuredList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup collection, final int position) {
                // The click listener reads featuredList again by position when tapped rather than
                // keeping this campaign object.
                Campaign campaign = DashboardFragment.this.featuredList.get(position);
                        Log.d("POND2", "%%%%%%% " + position);
                ImageView imvCampaign = new ImageView(getActivity());
                imvCampaign.setScaleType(ImageView.ScaleType.FIT_XY);
                imvCampaign.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imvCampaign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CJApplication app = (CJApplication) getActivity().getApplication();
                        // The category is cleared and the campaign set in the session before the
                        // product grid fragment is created.
                        app.getSession().setCurrentProductCategory(null);
                        app.getSession().setCurrentCampaign(featuredList.get(position));

                        // open as product grid
                        ProductGridFragment productGridFragment = ProductGridFragment
                                .getInstance(ProductGridFragment.ProductListType.FROM_CAMPAIGN, featuredList.get(position).getId());
                        productGridFragment.setTabIndex(getTabIndex());

                        // The product grid gets an extra navigation menu that launches
                        // BrochureActivity.
                        NavigationMenu brochureMenu = new NavigationMenu();
                        brochureMenu.setTitle("โบรชัวร์");
                        brochureMenu.setAction(new BaseActivity.MenuAction() {
                            @Override
                            public void menuPressed() {
                                getActivity().startActivity(new Intent(getActivity(), BrochureActivity.class));
                            }
                        });

                        // nav to product page
                        navigateTo(R.id.frlContainer, productGridFragment, featuredList.get(position).getName(), brochureMenu);
                    }
                });

                String imageUrl;
                // Uses the campaign's first image when it has any, else its campaign type's image;
                // either path is appended to a fixed host prefix.
                if (campaign.getImages().length == 0) {
                    imageUrl = campaign.getCampaignType().getImage();
                } else {
                    imageUrl = campaign.getImages()[0].getUrl();
                }
                Picasso.with(getActivity().getApplication())
                        .load("http://images.example" + imageUrl)
                        .placeholder(R.drawable.loading)
                        .into(imvCampaign);
                Log.d("POND2", "$$$$$$ " + "http://images.example" + campaign.getCampaignType().getImage());
                // The page is added to the pager's container and returned as its key, which
                // destroyItem later removes.
                collection.addView(imvCampaign, 0);
                return imvCampaign;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                collection.removeView((View)view);
            }
        };
        vpgFeatured.setAdapter(this.featuredPagerAdapter);
        // On a recreated view, featuredList may already hold campaigns from earlier pages, so the
        // new adapter is told to show them.
        this.featuredPagerAdapter.notifyDataSetChanged();
        vpgFeatured.setCurrentItem(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected int getItemCount() {
        // Counts the base class's itemList, which fillList appends to.
        return itemList.size();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_dashboard;
    }

    @Override
    protected void fillList(final List<Campaign> itemList, Metadata metadata,
                            final EndlessAbsListFragment.FillItemCallback callback) {
        CJApplication app = (CJApplication) getActivity().getApplication();

        // On the first page metadata is null, so no extra params are sent; later pages send the
        // part after '?' of the next link, e.g. "a/campaigns?page=2" gives "page=2", and a next
        // link without '?' sends none.
        String additionalParams = null;
        if (metadata != null) {
            if (metadata.getNext() != null){
                String next = metadata.getNext();
                int i = next.indexOf("?");
                if (i != -1) {
                    additionalParams = next.substring(i + 1);
                }
            } else {
                // No next link means the last page was already loaded, so no request is made and
                // the callback is not called.
                return;
            }
        }

        loading = true;
        app.getWebService().getCampaigns(additionalParams, new CJWebService.WebServiceCallback<CampaignList>() {

            @Override
            public void serviceResponsed(boolean success,
                                         Metadata metadata, CampaignList data,
                                         String messageToShow, Exception ex) {

                loading = false;
                if (success) {

                    // This page's campaigns are added to the session's map, beside the earlier pages'.
                    for (Campaign c : data.getCampaigns()) {
                        // Every campaign in the page, featured or not, is stored in the session
                        // map by id.
                        app.getSession().getCampaignMap().put(c.getId(), c);

                        if (c.isFeatured()) {
                            featuredList.add(c);
                        }
                    }

                    // display featured
                    if (featuredList.size() == 0) {
                        vpgFeatured.setVisibility(View.GONE);
                    } else {
                        vpgFeatured.setVisibility(View.VISIBLE);
                    }

                    // The pager is refreshed before the list items are added, so featured images
                    // can appear even though the list callback comes after.
                    featuredPagerAdapter.notifyDataSetChanged();

                    itemList.addAll(Arrays.asList(data.getCampaigns()));
                    // The second argument tells the list it has reached the end when the response
                    // carries no next link.
                    callback.itemResponsed(success, metadata.getNext() == null, metadata,
                            messageToShow);

                } else {
                    // A failed page is not treated as the end; the exception's message is
                    // preferred over the service message.
                    callback.itemResponsed(success, false, metadata,
                            ex != null ? ex.getMessage() : messageToShow);
                }
            }
        });
    }

    @Override
    protected View createListItem(int index, View view, ViewGroup viewGroup) {

        DetailedCampaignListItem listItem;
        // A recycled row of the right type is reused; any other view is replaced by a new row.
        if (view != null && (view instanceof DetailedCampaignListItem)) {
            listItem = (DetailedCampaignListItem) view;
            listItem.setFillingEnabled(false);
        } else {
            listItem = new DetailedCampaignListItem(getActivity(), this);
        }

        final Campaign campaign = itemList.get(index);
        // set data
        listItem.setFillingEnabled(true);
        // The row remembers its campaign, so a late fetch for a campaign it no longer shows is
        // not drawn into it.
        listItem.setTag(campaign);

        // Cached promotions fill the row at once; otherwise the row waits for the fetch below and
        // stays unfilled if it fails.
        if (promotionMap.containsKey(campaign.getId())) {
            listItem.fill(campaign, promotionMap.get(campaign.getId()));
        } else {
            CJApplication app = (CJApplication) getActivity().getApplication();

            final DetailedCampaignListItem item = listItem;

            app.getWebService()
                    .getPromotionsByCampaign(campaign.getId(),
                            "", new CJWebService.WebServiceCallback<PromotionList>() {

                        @Override
                        public void serviceResponsed(boolean success, Metadata metadata, PromotionList data,
                                                     String messageToShow, Exception ex) {
                            if (success) {
                                promotionMap.put(campaign.getId(), data.getPromotions());
                                // Compared by identity with the tag set above.
                                if (item.getTag() == campaign) {
                                    item.fill(campaign, data.getPromotions());
                                }
                            }
                        }
                    });
        }

        return listItem;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The base class's scroll handling runs first so paging still happens.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // move featured view in synch with list
        View c = absListView.getChildAt(0); //this is the first visible row

        if (c != null) {
            // Treats every row above the first visible one as having its height; with vpgHeight
            // 400 and padding 400, an unscrolled list gives -400 + 400 - 0 = 0, and scrolling 100
            // px puts the row top at 300 and the pager at -100.
            int scrollY = (int) -vpgHeight + c.getTop() - c.getHeight() * firstVisibleItem;
            vpgFeatured.setY(scrollY);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }
}
