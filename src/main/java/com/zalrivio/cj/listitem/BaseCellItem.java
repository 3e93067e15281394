/*
 * Base view for a promotion cell. The constructor inflates the subclass's layout into this frame
 * and looks up an optional photo, favourite button and clickable area. fill then binds a
 * Promotion: it loads the thumbnail with Picasso, shows and toggles favourite state through the
 * application's favourite manager, and opens a product detail fragment when the cell is tapped.
 * Subclasses extend initialize to find more views, calling super first, and may read the promotion
 * field later.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.squareup.picasso.Picasso;

public abstract class BaseCellItem extends FrameLayout {

	protected RelativeLayout rllCellItem;
	protected ImageView imvProductPhoto;
	protected ImageButton btnFav;
	/**
	 * The promotion from the latest fill call. Subclasses read it when the user acts on the cell.
	 */
	protected Promotion promotion;
	
	public BaseCellItem(Context context) {
		this(context, null);
	}

	public BaseCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs inside the superclass constructor, before subclass field initializers.
		// getLayoutId and any initialize override therefore cannot rely on subclass fields.
		initialize();
	}

	protected void initialize() {
		int layoutId = getLayoutId();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, this);

		rllCellItem = (RelativeLayout) findViewById(R.id.rllCellItem);
		imvProductPhoto = (ImageView) findViewById(R.id.imvProductPhoto);
		btnFav = (ImageButton) findViewById(R.id.btnFav);
	}
	
	/**
	 * The listeners below capture this parameter rather than the field. Calling fill again
	 * replaces them with listeners bound to the new promotion.
	 */
	public void fill(final Promotion promotion) {
		this.promotion = promotion;
		
		CJApplication app = (CJApplication)getContext().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();

		// Photo
		Image productPhoto = promotion.getImage();
		// When a photo exists, its thumbnail path is appended to the server base URL, with a
		// loading placeholder and a no_foto fallback on error. Without a photo, no_foto is shown
		// directly. Without the view, nothing is done.
		if (imvProductPhoto != null && productPhoto != null)
			Picasso.with(getContext().getApplicationContext())
				.load("http://cj-server.example" + productPhoto.getThumbnailImage())
				.placeholder(R.drawable.loading)
				.noFade()
				.tag("thumbnail")
				.priority(Picasso.Priority.LOW)
				.error(R.drawable.no_foto)
				.into(imvProductPhoto);
		else if (imvProductPhoto != null && productPhoto == null)
			imvProductPhoto.setImageResource(R.drawable.no_foto);

		// Fav button
		if (btnFav != null) {
			// Favourite state comes from a manager lookup by promotion id, not from the
			// promotion's own flag.
			btnFav.setSelected(favManager.get(promotion.getId()) != null);
			btnFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is toggled first and its new state is then copied into the
					// promotion and the manager. The campaign's cached list item is cleared and a
					// refresh broadcast is sent so lists redraw.
					btnFav.setSelected(!btnFav.isSelected());
					promotion.setFavorite(btnFav.isSelected());

					CJApplication app = (CJApplication)getContext().getApplicationContext();
					CJFavoriteManager favManager = app.getFavoriteManager();
					if (btnFav.isSelected())
						favManager.add(promotion);
					else
						favManager.remove(promotion.getId());

					DetailedCampaignListItem.clearCache(promotion.getCampaign());
					Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
					getContext().sendBroadcast(intent);
				}
			});
		}
		
		// Cell item click
		if (rllCellItem != null) {
			rllCellItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CJApplication app = (CJApplication)getContext().getApplicationContext();
					// The promotion is stored in the session as the current one before navigating.
					// The cast below requires the cell's context to be a BaseActivity.
					app.getSession().setCurrentPromotion(promotion);
					
					// Promotion types 6 and 7 use detail layout 1, all others layout 2
					int typeId = promotion.getType().getId();
					ProductDetailFragment detailFragment = ProductDetailFragment.newInstance(
							(typeId == 6 || typeId == 7) ? 1 : 2, 
							promotion);
									
					((BaseActivity)getContext()).navigate(detailFragment, promotion.getCampaignName());
				}
			});
		}
	}
	
	/**
	 * The returned layout is inflated during construction. It may omit any of the three base
	 * views, since fill null-checks each one.
	 */
	abstract protected int getLayoutId();

}
