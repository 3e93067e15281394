/*
 * Displays the session's current shop: its image, its address, its name in the action bar, and a
 * button that opens driving directions to its coordinates. With no current shop the activity
 * finishes at once and binds nothing.
 */
package com.zalrivio.cj.custom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Shop;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class ShopActivity extends BaseActivity {
	private Button btnDirection;
	private ImageView imvShopImage;
	private TextView tvwAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shop);
		
		imvShopImage = (ImageView)findViewById(R.id.imvShopImage);
		tvwAddress = (TextView)findViewById(R.id.tvwAddress);
		
		CJApplication app = (CJApplication)getApplication();
		final Shop shop = app.getSession().getCurrentShop();
		
		if (shop == null) {
			finish();
		} else {
			String shopImage = shop.getImage();
			Log.d("ShopDebug", "*>*>*> " + shop.getOriginalJSON());
			
			btnDirection = (Button)findViewById(R.id.btnDirection);
			btnDirection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Locale.ENGLISH keeps a dot as the decimal separator, so a latitude prints as
					// 13.750000 and not 13,750000 under a comma locale. The shop name follows in
					// parentheses as the destination label.
					String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", shop.getLatitude(), shop.getLongitude(), shop.getName());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(uri));
							// Naming the Maps activity class sends the intent straight to that app
							// instead of resolving it through other handlers.
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(intent);
				}
			});
			
			// Without an image path the view keeps its layout default. With one, the path is
			// appended to the image host, and the loading drawable shows until Picasso finishes
			// the download.
			if (shopImage != null) {
				Picasso.with(getApplication())
					.load("http://images.example" + shopImage)
	                .placeholder(R.drawable.loading)
	                .into(imvShopImage);
			}
			
			tvwAddress.setText(shop.getAddress());
			
			setActionBarTitle(shop.getName());
		}
	}
	

}
