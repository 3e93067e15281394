/*
 * Shows campaign types as an endless, paged list, drawn with the same row view as campaigns but
 * with the date line left blank. Paging follows the query string of each response's next link, as
 * CampaignFragment does. Unlike campaigns, the fetched types are not added to a session map. A tap
 * stores the type in the session and opens a CampaignFragment for that type's id.
 */
package com.zalrivio.cj.custom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.CampaignType;
import com.zalrivio.cj.custom.data.CampaignTypeList;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.fragment.EndlessAbsListFragment;
import com.zalrivio.cj.fragment.EndlessListFragment;
import com.zalrivio.cj.listitem.CampaignListItem;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class CampaignTypeFragment extends EndlessListFragment<CampaignType> {
	
	public static CampaignTypeFragment getInstance() {
		return new CampaignTypeFragment();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_campaign;
	}
	
	protected int getItemCount() {
		return this.itemList.size();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View prodView = super.onCreateView(inflater, container, savedInstanceState);
		
		ListView lsvRows = (ListView)prodView.findViewById(R.id.lsvRows);
		// A null divider plus zero height removes the separators between rows.
		lsvRows.setDivider(null);
		lsvRows.setDividerHeight(0);
		
		return prodView;
	}
	
	@Override
	protected void fillList(final List<CampaignType> dataList, Metadata metadata, final EndlessAbsListFragment.FillItemCallback callback) {
		CJApplication app = (CJApplication) getActivity().getApplication();
		String additionalParams = null;

		if (metadata != null) {
			// A null next link ends paging without calling the callback; null metadata means the
			// first page is requested.
			if(metadata.getNext() == null) {
				return;
			}
			
			int urlPosition = metadata.getNext().indexOf("?");

			if (urlPosition != -1) {
				// Keeps only the text after "?", so "…?page=3" gives "page=3".
				additionalParams = metadata.getNext().substring(urlPosition + 1);
			}
		}
		
		app.getWebService().getCampaignTypes(additionalParams, new CJWebService.WebServiceCallback<CampaignTypeList>() {
			@Override
			public void serviceResponsed(boolean isSuccess, Metadata metadata, CampaignTypeList response, String message, Exception ex) {
				if (isSuccess) {
					dataList.addAll(Arrays.asList(response.getCampaignTypes()));

					// Passes true as the second argument when the response has no next link,
					// marking this page as the last.
					callback.itemResponsed(isSuccess, metadata.getNext() == null, metadata, message);
				} else {
					// The exception's message takes precedence over the service message when an
					// exception is present.
					callback.itemResponsed(isSuccess, false, metadata, (ex == null? message: ex.getMessage()));
				}
			}
		});
	}
	
	@Override
	protected View createListItem(int position, View convertView,
			ViewGroup parent) {
		
		
		CampaignListItem item;

		if (convertView != null && (convertView instanceof CampaignListItem)) {
			item = (CampaignListItem) convertView;
		} else {
			item = new CampaignListItem(getActivity());
		}
		
		CampaignType type = itemList.get(position);
		
		if("MEMBER".equals(type.getPrivilege())) {
			item.getMemberOnlyImageView().setVisibility(View.VISIBLE);
		} else {
			item.getMemberOnlyImageView().setVisibility(View.GONE);
		}
		
		
		item.getNameTextView().setText(type.getType());
		// Types have no date range, so the text is cleared to blank any text left on a recycled
		// row.
		item.getDateRangeTextView().setText("");
		
		String image = type.getImage();
		// The poster is always requested, with the type's image path appended to the media host.
		Picasso.with(getActivity().getApplicationContext()).load("http://media.example" + image).into(item.getPosterImageView());
		
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		super.onItemClick(parent, view, index, id);
		
		CJApplication app = (CJApplication)getActivity().getApplication();
		app.getSession().setCurrentProductCategory(null);
		app.getSession().setCurrentCampaignType(itemList.get(index));

		// The type's id becomes the CampaignFragment's campaignId, which it sends to
		// getCampaignsByType.
		CampaignFragment campaignFragment = CampaignFragment.getInstance(itemList.get(index).getId());
		campaignFragment.setTabIndex(getTabIndex());
		
		// The type name becomes the title of the new screen, and no extra menu action is given.
		navigateTo(R.id.frlContainer, campaignFragment, itemList.get(index).getType(), null);

	}
}
