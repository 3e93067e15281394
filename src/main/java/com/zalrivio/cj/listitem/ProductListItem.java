/*
 * Lays out a list row that holds its own name, price and favorite widgets plus the ProductCellItem
 * children found in its inflated layout. fill(Promotion[]) hands one promotion to each cell in
 * child order and keeps the first one as the row's promotion for its favorite button. The private
 * fill helpers format the row's own text fields from a single promotion, each parsing a different
 * promotion field. Favorite changes go through the application's favorite manager and are followed
 * by a refresh broadcast.
 */
package com.zalrivio.cj.listitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.manager.CJFavoriteManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductListItem extends LinearLayout {

	/**
	 * ProductCellItem builds image load addresses by prepending this value to the image.
	 */
	public static final String URL = "http://promo-server.example";
	
	private ImageView imvProductPhoto;
	private TextView txtName;
	private TextView txtSaleUnit;
	private TextView txtNormalPrice;
	private TextView txtDiscountPrice;
	private TextView txtSaleAmount;
	private Button btnFavorite;
	/**
	 * Fixed at inflation, in child order.
	 */
	private ProductCellItem[] cellItems;
	
	private Promotion promotion;
	
	public ProductListItem(Context context) {
		this(context, null);
	}
	
	public ProductListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_product, this);
		ArrayList<ProductCellItem> cellItemList = new ArrayList<ProductCellItem>();
		// Only direct children are scanned, so a cell nested inside another layout is not
		// collected.
		for (int i = 0; i<this.getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ProductCellItem)
				cellItemList.add((ProductCellItem)child);
		}
		cellItems = cellItemList.toArray(new ProductCellItem[0]);
		cellItemList.clear();
		imvProductPhoto = (ImageView) findViewById(R.id.imvProductPhoto); 
		txtName = (TextView) findViewById(R.id.txtName);
		txtSaleUnit = (TextView) findViewById(R.id.txtSaleUnit);
		txtNormalPrice = (TextView) findViewById(R.id.txtNormalPrice);
		txtDiscountPrice = (TextView) findViewById(R.id.txtDiscountPrice);
		txtSaleAmount = (TextView) findViewById(R.id.txtSaleAmount);
		btnFavorite = (Button) findViewById(R.id.btnFavorite);
		// Keeps the button from taking focus away from the row.
		btnFavorite.setFocusable(false);
		btnFavorite.setFocusableInTouchMode(false);
		
		btnFavorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (promotion != null) {
					// The flag is flipped first, and the label and the manager follow its new
					// value; the button does nothing until fill has set a promotion.
					promotion.setFavorite(!promotion.isFavorite());
					if (promotion.isFavorite()) {
						btnFavorite.setText("Unfav");
						saveToFavorites();
					}
					else {
						btnFavorite.setText("Fav");
						deleteFromFavorites();
					}
				}
			}
		});
		
		// The strike-through is set once here because this TextView stays the same across fills.
		txtNormalPrice.setPaintFlags(txtNormalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	private void deleteFromFavorites() {
		CJApplication app = (CJApplication)getContext().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();
		// Removal is by id, while saveToFavorites stores the whole promotion.
		favManager.remove(promotion.getId());
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		getContext().sendBroadcast(intent);
	}

	private void saveToFavorites() {
		CJApplication app = (CJApplication) getContext().getApplicationContext();
		CJFavoriteManager favManager = app.getFavoriteManager();
		favManager.add(promotion);
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		getContext().sendBroadcast(intent);
	}

	public ImageView getImvProductPhoto() {
		return imvProductPhoto;
	}
	
	public TextView getTxtSaleUnit() {
		return txtSaleUnit;
	}

	public TextView getTxtNormalPrice() {
		return txtNormalPrice;
	}

	public TextView getTxtDiscountPrice() {
		return txtDiscountPrice;
	}

	public TextView getTxtName() {
		return txtName;
	}

	public TextView getTxtSaleAmount() {
		return txtSaleAmount;
	}
	
	public Button getBtnFavorite() {
		return btnFavorite;
	}

	private void fillProduct(Promotion item) {
		Log.d("DBG2", ">>> fill product");
		promotion = item;
		// The pattern splits the name into leading non-digits, the first digit run and the rest,
		// e.g. "Milk 2 bottles" gives "Milk ", then "2" and " bottles". A name with no digit does
		// not match, and both fields keep their earlier text.
		Pattern p = Pattern.compile("([^0-9]*)([0-9]+)(.*)");
		Matcher m = p.matcher(item.getName());
		if (m.matches()) {
			if (m.groupCount() == 3) {
				getTxtName().setText(m.group(1));
				getTxtSaleAmount().setText(m.group(2) + " " + m.group(3));
			}
		}
		if (item.getDescription() != null) {
			// The pattern needs two parenthesized groups, and the second one feeds the sale unit,
			// e.g. "(500 g) each (pack)" gives "pack". With no match, the sale unit keeps its
			// earlier text.
			p = Pattern.compile("\\((.*)\\)[^\\(\\)]*\\((.*)\\)");
			m = p.matcher(item.getDescription());
			if (m.matches()) {
				if (m.groupCount() == 2) {
					getTxtSaleUnit().setText(m.group(2) + "\u0E25\u0E30");
				}
			}
			else {
				Log.d("DBG2", "***** not matched");
			}
		}
		if (item.isFavorite()) {
			getBtnFavorite().setText("Unfav");
		}
		else {
			getBtnFavorite().setText("Fav");
		}
		
		getTxtNormalPrice().setText(item.getCost());
		getTxtDiscountPrice().setText(item.getDiscountedPrice());
		
		getTxtSaleUnit().setVisibility(View.VISIBLE);
		getTxtNormalPrice().setVisibility(View.VISIBLE);
		getTxtDiscountPrice().setVisibility(View.VISIBLE);
	}
	
	private void fillFreebies(Promotion item) {
		Log.d("DBG2", ">>> fill points");
		txtName.setText(item.getName());
		
		String price = item.getItemDesc();
		// A one-word item description leaves the sale unit with its earlier text, while longer
		// ones set a fixed label.
		String[] parts = price.split(" ");

		getTxtNormalPrice().setVisibility(View.GONE);
		if (parts.length > 1)
			getTxtSaleUnit().setText("\u0E1F\u0E23\u0E35");
		getTxtDiscountPrice().setText(item.getItemDesc());
		if (item.isFavorite()) {
			getBtnFavorite().setText("Unfav");
		}
		else {
			getBtnFavorite().setText("Fav");
		}
		
		getTxtSaleUnit().setVisibility(View.VISIBLE);
		getTxtNormalPrice().setVisibility(View.GONE);
		getTxtDiscountPrice().setVisibility(View.VISIBLE);
	}

	private void fillReceivingPoint(Promotion item) {
		Log.d("DBG2", ">>> fill points");
		txtName.setText(item.getName());
		
		String price = item.getItemDesc();
		// Only the first word is shown as the price, e.g. "50 points" shows "50".
		String[] parts = price.split(" ");

		getTxtNormalPrice().setVisibility(View.GONE);
		if (parts.length > 1)
			getTxtSaleUnit().setText("\u0E23\u0E31\u0E1A\u0E41\u0E15\u0E49\u0E21\u0E40\u0E1E\u0E34\u0E48\u0E21");
		getTxtSaleAmount().setText("");
		getTxtDiscountPrice().setText(parts[0]);
		if (item.isFavorite()) {
			getBtnFavorite().setText("Unfav");
		}
		else {
			getBtnFavorite().setText("Fav");
		}
		
		getTxtSaleUnit().setVisibility(View.VISIBLE);
		getTxtNormalPrice().setVisibility(View.GONE);
		getTxtDiscountPrice().setVisibility(View.VISIBLE);
	}

	private void fillPoints(Promotion item) {
		Log.d("DBG2", ">>> fill points");
		txtName.setText(item.getName());
		
		String price = item.getCondition();
		// The first word goes to the price and the second to the unit, e.g. "100 units" gives
		// "100" and "units".
		String[] parts = price.split(" ");

		getTxtNormalPrice().setVisibility(View.GONE);
		if (parts.length > 1)
			getTxtSaleUnit().setText(parts[1]);
		getTxtSaleAmount().setText("");
		getTxtDiscountPrice().setText(parts[0]);
		if (item.isFavorite()) {
			getBtnFavorite().setText("Unfav");
		}
		else {
			getBtnFavorite().setText("Fav");
		}
		
		getTxtSaleUnit().setVisibility(View.VISIBLE);
		getTxtNormalPrice().setVisibility(View.GONE);
		getTxtDiscountPrice().setVisibility(View.VISIBLE);
	}
	

	public void fill(Promotion[] items) {
		// The row's favorite button acts on its first promotion.
		promotion = items[0];
		int count = 0;
		// Cell i gets items[i], so items needs at least as many entries as there are cells, and a
		// null entry hides its cell.
		for (ProductCellItem item : cellItems) {
			item.fill(items[count++]);
		}
	}
}
