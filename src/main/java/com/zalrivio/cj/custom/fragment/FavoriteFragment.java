/*
 * Turns the product grid into a single scrolling page for favorites. It takes the view built by
 * ProductGridFragment, shows a summary view, moves the product grid out of its list container into
 * that container's parent with expanded height so it lays out all rows, and wraps the whole root
 * container in a ScrollView. A new LinearLayout holding the ScrollView becomes the fragment's
 * root.
 */
package com.zalrivio.cj.custom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.view.ExpandableHeightGridView;
import com.zalrivio.cj.view.FavoriteSummaryView;

/**
 * Favorite products (FROM_FAVORITE) shown as a fully expanded grid inside a ScrollView, with a
 * summary view above it.
 */
public class FavoriteFragment extends ProductGridFragment {

    /**
     * Created in onCreateView; refresh uses it, so refresh depends on the view having been
     * created.
     */
    private ScrollView scrollView;

    @Override
    public void refresh() {
        super.refresh();

        // Redraws the scroll view after the base refresh has updated the grid.
        scrollView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get original root
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        scrollView = new ScrollView(getActivity());
        LinearLayout.LayoutParams scvLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scvLayout);

        // move sticky view to main content
        frlSummary.addView(new FavoriteSummaryView(getActivity()));
        frlSummary.setVisibility(View.VISIBLE);

        // add to scrollview
        scrollView.addView(lnlRootContainer);
        FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lnlRootContainer.setLayoutParams(rootLayout);

        // set grid to auto resize
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rllListContainer.setLayoutParams(containerLayout);
        // The grid is taken out of its list container, which is then hidden so it takes no space.
        rllListContainer.removeView(lsvProducts);
        rllListContainer.setVisibility(View.GONE);

        // add new grid view
        ((ViewGroup)rllListContainer.getParent()).addView(lsvProducts);
        // Zero height with weight 1 lets the LinearLayout parent size the grid from the weight.
        LinearLayout.LayoutParams productsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        productsLayout.weight = 1;
        ((ExpandableHeightGridView)lsvProducts).setExpanded(true);
        lsvProducts.setLayoutParams(productsLayout);

        // create new root for fragment
        LinearLayout rootContainer = new LinearLayout(getActivity());
        rootContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.fragment_bg));
        rootContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootContainer.addView(scrollView);

        return rootContainer;
    }

    public static FavoriteFragment getInstance() {
        FavoriteFragment f = new FavoriteFragment();
        // Fields are set directly rather than through ProductGridFragment.getInstance, with id 0
        // and the favorite list type.
        f.definedId = 0;
        f.productListType = ProductListType.FROM_FAVORITE;
        return f;
    }
}
