/*
 * Shows one promotion as a list cell with a favorite toggle and a tap that opens its details. fill
 * stores the promotion, takes the favorite state from the application's favorite manager, loads
 * the photo with Picasso, sets the extra-points label and rebuilds the detail area with one of
 * three detail views chosen by the promotion's type id. Both click listeners read the promotion
 * kept by the last fill, so fill must run before a click can be handled. A favorite toggle updates
 * the manager and sends a refresh broadcast so that lists can reload.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.zalrivio.cj.view.Product3SectionView;
import com.zalrivio.cj.view.ProductLargeTitleView;
import com.zalrivio.cj.view.ProductSmallTitleView;
import com.squareup.picasso.Picasso;

public class ProductCellItem extends FrameLayout {

	private TextView tvwTitle;
	private ImageView imvProductPhoto;
	private TextView tvwMajorText;
	private TextView tvwUnit;
	private FrameLayout frlDetail;
	private ImageButton btnFavorite;
	private Button btnItem;
	/**
	 * Set by fill and read by both listeners; it is null while the cell is hidden.
	 */
	private Promotion promotion;
	
	public ProductCellItem(Context context) {
		this(context, null);
	}
	
	public ProductCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, so the findViewById calls below search its
		// children.
		inflater.inflate(R.layout.listcell_product, this);
		
		tvwTitle = (TextView) findViewById(R.id.tvwTitle);
		imvProductPhoto = (ImageView) findViewById(R.id.imvProductPhoto); 
		tvwMajorText = (TextView) findViewById(R.id.tvwMajorText);
		tvwUnit = (TextView) findViewById(R.id.tvwUnit);
		frlDetail = (FrameLayout) findViewById(R.id.frlDetail);
		btnFavorite = (ImageButton) findViewById(R.id.btnFav);
		
		btnFavorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The selected state is flipped first, and the promotion flag and the manager
				// entry then follow it, so all three agree after each tap.
				btnFavorite.setSelected(!btnFavorite.isSelected());
				promotion.setFavorite(btnFavorite.isSelected());
				CJApplication app = (CJApplication)getContext().getApplicationContext();
				CJFavoriteManager favManager = app.getFavoriteManager();
				if (btnFavorite.isSelected())
					favManager.add(promotion);
				else
					favManager.remove(promotion.getId());
				// Sent after every toggle, whether adding or removing.
				Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
				getContext().sendBroadcast(intent);
			}
		});
		
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CJApplication app = (CJApplication) getContext().getApplicationContext();
				app.getSession().setCurrentPromotion(promotion);
				// Type id 7 passes 1 to the detail fragment, and every other type passes 2.
				ProductDetailFragment detailFragment = ProductDetailFragment.newInstance((promotion.getType().getId() == 7) ? 1 : 2, promotion);
				BaseActivity activity = (BaseActivity)getContext();
				activity.navigate(detailFragment, promotion.getCampaignName());
			}
		});
	}

	public void fill(Promotion promotion) {
		this.promotion = promotion;
		if (promotion == null)
			setVisibility(View.INVISIBLE);
		else {
			setVisibility(View.VISIBLE);
			CJApplication app = (CJApplication)getContext().getApplicationContext();
			CJFavoriteManager favManager = app.getFavoriteManager();
			// Favorite state is read from the manager rather than from the promotion, so a reused
			// cell shows the stored state.
			btnFavorite.setSelected(favManager.get(promotion.getId()) != null);
			tvwTitle.setText(promotion.getName().trim());
			Image image = promotion.getImage();
			if (image != null) {
				Picasso.with(getContext().getApplicationContext())
						.load(ProductListItem.URL + image)
						.placeholder(R.drawable.loading)
						.into(imvProductPhoto);
			} else {
				// Cancelling any pending load keeps an earlier promotion's photo from landing in
				// this reused view after the fallback image is set.
				Picasso.with(getContext().getApplicationContext()).cancelRequest(imvProductPhoto);
				imvProductPhoto.setImageResource(R.drawable.no_foto);
			}
			tvwMajorText.setVisibility(View.VISIBLE);
			
			// A null or unparsable price stays 0, and a parsed value is truncated, e.g. "49.75"
			// becomes 49.
			int discountPrice = 0;
			try {
				discountPrice = (int)Float.parseFloat(promotion.getDiscountedPrice());
			} catch (Exception ex) {
			}
			
			int sellingPrice = 0;
			try {
				sellingPrice = (int)Float.parseFloat(promotion.getSellingPrice());
			} catch (Exception ex) {
			}

			String extraPoint = promotion.getExtraPoint();
			// The label is hidden for a null, empty or "0" value.
			if (extraPoint == null || "".equals(extraPoint) || "0".equals(extraPoint)) {
				tvwMajorText.setVisibility(View.INVISIBLE);
			}
			else {
				tvwMajorText.setVisibility(View.VISIBLE);
				tvwMajorText.setText("+" + extraPoint + " \u0E04\u0E30\u0E41\u0E19\u0E19");
			}
			// A reused cell drops the detail view of its earlier promotion.
			frlDetail.removeAllViews();
			View detailView = null;
			int typeId = promotion.getType().getId();
			if (typeId == 1 || typeId == 2) {
				Product3SectionView sectionView = new Product3SectionView(getContext());
				detailView = sectionView;
				TextView dvMajorValue = sectionView.getMajorValueTextView();
				dvMajorValue.setText(discountPrice + "");
				// shrink the price text by 10% for every digit beyond two
				int nDigits = (discountPrice + "").length();
				float defaultSize = dvMajorValue.getTextSize();
				float newSize = defaultSize * (1 - (nDigits - 2) * 0.10f);
				// For "1290" the factor is 1 - 2 * 0.10 = 0.8, so the size drops to 80%; one or
				// two digits give a factor of 1.1 or 1.0, which this check ignores. getTextSize is
				// in pixels, hence COMPLEX_UNIT_PX.
				if (newSize < defaultSize)
					dvMajorValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				TextView dvMinorValue = sectionView.getMinorValueTextView();
				dvMinorValue.setPaintFlags(dvMinorValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				dvMinorValue.setText("");
				
				String unitText;
				String lineUnitText;
				// Type 1 shows the single-unit selling price, and type 2 shows the price for the
				// whole bundle, e.g. a selling price of 25 with a buy count of 3 shows 75.
				if (typeId == 1) {
					unitText = promotion.getUnit() + "\u0E25\u0E30  ";
					lineUnitText = unitText + sellingPrice + " \u0E1A.";
				}
				else {
					int buyItemCount = promotion.getBuyItemCount();
					unitText = buyItemCount + " " + promotion.getUnit() + "  ";
					lineUnitText = unitText + (sellingPrice * buyItemCount) + " \u0E1A.";
				}
				
				// the regular price after the unit text is coloured, struck out and enlarged
				Spannable spanText = new SpannableString(lineUnitText);
				Resources res = getContext().getResources();
				// Each span starts at unitText.length(), so the unit text keeps its default style.
				spanText.setSpan(new ForegroundColorSpan(res.getColor(R.color.product_name)), unitText.length(), lineUnitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new StrikethroughSpan(), unitText.length(), lineUnitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new RelativeSizeSpan(1.2f), unitText.length(), lineUnitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvwUnit.setText(spanText);
				
				sectionView.getUnitTextView().setText("\u0E1A.");
			}
			else if (typeId == 3 || typeId == 5) {
				// Type 3 shows the condition and the selling price, and type 5 shows the extra
				// points.
				ProductLargeTitleView largeTitleView = new ProductLargeTitleView(getContext());
				detailView = largeTitleView;

				if (typeId == 3) {
					tvwUnit.setText(promotion.getCondition());
					largeTitleView.getValueTextView().setText(sellingPrice + "");
					largeTitleView.getUnitTextView().setText("\u0E1A.");
				}
				else {
					tvwUnit.setText("\u0E23\u0E31\u0E1A\u0E17\u0E31\u0E19\u0E17\u0E35");
					largeTitleView.getValueTextView().setText(extraPoint + "");
					largeTitleView.getUnitTextView().setText("\u0E04\u0E30\u0E41\u0E19\u0E19");
				}
			}
			else if (typeId == 4 || typeId == 6 || typeId == 7) {
				// These types also replace the title that was set above from the promotion name.
				ProductSmallTitleView smallTitleView = new ProductSmallTitleView(getContext());
				detailView = smallTitleView;
				
				if (typeId == 4) {
					tvwTitle.setText(promotion.getBuyItemDesc());
					tvwUnit.setText("\u0E23\u0E31\u0E1A\u0E17\u0E31\u0E19\u0E17\u0E35");
					smallTitleView.getValueTextView().setText(promotion.getItemDesc());
				}
				else { // redeemable points
					tvwTitle.setText(promotion.getRedemptionPoint() + " \u0E04\u0E30\u0E41\u0E19\u0E19");
					tvwUnit.setText("\u0E23\u0E31\u0E1A\u0E17\u0E31\u0E19\u0E17\u0E35");
					// A fixed prefix string is removed from the name before it is shown.
					smallTitleView.getValueTextView().setText(promotion.getName().replace("\u0E41\u0E25\u0E01 ", ""));
				}
			}
			// Type ids outside 1 to 7 leave the detail area empty.
			if (detailView != null)
				frlDetail.addView(detailView);
		}
	}
}
