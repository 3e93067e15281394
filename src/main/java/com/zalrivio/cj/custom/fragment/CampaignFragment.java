/*
 * Shows the campaigns of one campaign type as an endless, paged list. The base list calls fillList
 * to fetch the next page and createListItem to render each row. Each fetched page is added to the
 * session's campaign map. A tap stores the chosen campaign in the session and navigates to a
 * product grid for that campaign, with a brochure menu entry. The type id is set by getInstance
 * and carried across recreation in the saved state.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.CampaignList;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessListFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.listitem.CampaignListItem;
import com.zalrivio.cj.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class CampaignFragment extends EndlessListFragment<Campaign> {

	/**
	 * Passed to getCampaignsByType as the type whose campaigns are listed. It stays 0 unless set
	 * by getInstance or restored in onCreate.
	 */
	private int campaignId;

	private FrameLayout frlCampaigns;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("campaign_id", campaignId);
		super.onSaveInstanceState(outState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View prodView = super.onCreateView(inflater, container,
				savedInstanceState);

		ListView lsvRows = (ListView) prodView.findViewById(R.id.lsvRows);
		// A null divider plus zero height removes the separators between rows.
		lsvRows.setDivider(null);
		lsvRows.setDividerHeight(0);

		return prodView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment is built without going through getInstance, so this restore is the
		// only thing that brings back the id saved in onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("campaign_id")) {
			this.campaignId = savedInstanceState.getInt("campaign_id");
		}
	}

	public static CampaignFragment getInstance(int id) {
		CampaignFragment rootFragment = new CampaignFragment();
		// The id is set as a field rather than an argument, so it survives recreation only through
		// the saved instance state.
		rootFragment.campaignId = id;

		return rootFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		super.onItemClick(parent, view, index, id);

		CJApplication app = (CJApplication) getActivity().getApplication();
		// Clears any product category first, so the session points only at the campaign that was
		// just tapped.
		app.getSession().setCurrentProductCategory(null);
		app.getSession().setCurrentCampaign(itemList.get(index));

		ProductGridFragment gridCatFragment = ProductGridFragment.getInstance(
				ProductGridFragment.ProductListType.FROM_CAMPAIGN, itemList.get(index).getId());
		// Passes this fragment's tab index on to the grid fragment.
		gridCatFragment.setTabIndex(getTabIndex());

		NavigationMenu brochure = new NavigationMenu();
		brochure.setTitle("โบรชัวร์");
		brochure.setAction(new BaseActivity.MenuAction() {

			@Override
			public void menuPressed() {
				getActivity().startActivity(
						new Intent(getActivity(), BrochureActivity.class));
			}
		});

		// The campaign name becomes the title of the new screen, and the brochure entry opens
		// BrochureActivity from there.
		navigateTo(R.id.frlContainer, gridCatFragment, itemList.get(index)
				.getName(), brochure);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_campaign;
	}

	@Override
	protected void fillList(final List<Campaign> dataList, Metadata metadata,
			final EndlessAbsListFragment.FillItemCallback callback) {
		final CJApplication app = (CJApplication) getActivity()
				.getApplication();
		String additionalParams = null;

		// Null metadata means the first page, which is requested with no extra query parameters.
		if (metadata != null) {
			// A null next link means there are no more pages, so this returns without calling the
			// callback.
			if (metadata.getNext() == null) {
				return;
			}

			// Only the query string of the next link is reused; for example "…/campaigns?page=2"
			// gives "page=2". A link with no "?" leaves additionalParams null.
			int urlPosition = metadata.getNext().indexOf("?");
			if (urlPosition != -1) {
				additionalParams = metadata.getNext().substring(
						urlPosition + 1);
				Log.d("DEBUG2", "$$$$$$$$$$$>> " + additionalParams);
			}
		}

		app.getWebService().getCampaignsByType(this.campaignId,
				additionalParams,
				new CJWebService.WebServiceCallback<CampaignList>() {
					@Override
					public void serviceResponsed(boolean isSuccess,
							Metadata metadata, CampaignList response,
							String message, Exception ex) {
						if (isSuccess) {
							// Each page's campaigns are added to the session's map, keyed by id. A
							// later duplicate id overwrites an earlier one.
							for (Campaign c : response.getCampaigns()) {
								app.getSession().getCampaignMap().put(c.getId(), c);
							}

							dataList.addAll(Arrays.asList(response
									.getCampaigns()));
							// The second argument is true when the response has no next link,
							// marking this page as the last one.
							callback.itemResponsed(isSuccess,
									metadata.getNext() == null,
									metadata, message);
						} else {
							// On failure, the exception's message is used in place of the service
							// message when an exception is present.
							callback.itemResponsed(isSuccess, false,
									metadata, ex == null ? message
											: ex.getMessage());
						}
					}
				});
	}

	@Override
	protected View createListItem(int position, View convertView,
			ViewGroup parent) {

		CampaignListItem item;

		// A recycled row is reused only if it is a CampaignListItem; anything else is replaced by
		// a new row.
		if (convertView != null && (convertView instanceof CampaignListItem)) {
			item = (CampaignListItem) convertView;
		} else {
			item = new CampaignListItem(getActivity());
		}

		Campaign c = itemList.get(position);

		// The member badge follows the privilege of the campaign's type, not of the campaign
		// itself.
		if ("MEMBER".equals(c.getCampaignType().getPrivilege())) {
			item.getMemberOnlyImageView().setVisibility(View.VISIBLE);
		} else {
			item.getMemberOnlyImageView().setVisibility(View.GONE);
		}

		item.getNameTextView().setText(c.getName());
		// The row shows the start and end dates in Thai format, joined by " - ".
		item.getDateRangeTextView().setText(
				StringUtil.formatThaiDate(c.getStartDate()) + " - "
						+ StringUtil.formatThaiDate(c.getEndDate()));

		// Only the first image is used, appended to the media host. With no images, no load is
		// started, and a reused row's earlier load and poster are cleared.
		if (c.getImages().length > 0) {
			String image = c.getImages()[0].getUrl();
			Picasso.with(getActivity().getApplicationContext())
					.load("http://media.example" + image)
					.into(item.getPosterImageView());
		} else {
			Picasso.with(getActivity().getApplicationContext()).cancelRequest(item.getPosterImageView());
			item.getPosterImageView().setImageDrawable(null);
		}

		return item;
	}

	@Override
	protected int getItemCount() {
		// The count comes from itemList, which createListItem and onItemClick also index.
		return this.itemList.size();
	}
}
