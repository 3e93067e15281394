/*
 * Shows shops on a map with a keyword search overlay laid over the map fragment's own view. Each
 * camera move asks the application's shop manager to load shops around the new center, and
 * shopsLoaded then hands the fragment to the manager's updateMap. addMarkers draws each shop once
 * and links marker ids and shop ids in two maps so taps can find their shop. Typing sends a name
 * and address query to the web service, and picking a result centers the map and opens that shop's
 * info window. The selected shop survives pause and resume through the session, while markers are
 * dropped on pause and redrawn after resume.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.adapter.ShopSearchAdapter;
import com.zalrivio.cj.custom.activity.ShopActivity;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Shop;
import com.zalrivio.cj.custom.data.ShopList;
import com.zalrivio.cj.manager.CJLocationManager;
import com.zalrivio.cj.manager.CJShopManager;

import java.util.HashMap;

public class ShopLocationFragment extends SupportMapFragment implements CJShopManager.ShopsLoadListener {

	/**
	 * Keyed by Marker.getId(), so tap handlers can find the shop behind a marker; the
	 * current-location marker is never put here, so its lookup returns null.
	 */
	private HashMap<String, Shop> markerShopMap = new HashMap<String, Shop>();
	/**
	 * Keyed by shop id; addMarkers checks it so a shop gets at most one marker. Both maps are
	 * emptied in onPause, matching getMap().clear() in onResume.
	 */
	private HashMap<Integer, Marker> shopMarkerMap = new HashMap<Integer, Marker>();

	private RelativeLayout rllSearch;
	private RelativeLayout rllSearchContainer;
	private View vwSearchBackground;
	private EditText edtKeyword;
	private ListView lsvSearchResults;
	private ProgressBar pgrLoading;
	private CJShopManager shopManager;
	private CJLocationManager locationManager;
	private Shop currentShop;
	private ShopSearchAdapter shopSearchAdapter;
	private Marker currentLocMarker;
	/**
	 * Last position reported by the camera-change listener; onResume restores it and picking a
	 * search result reuses its zoom. Null until the first camera change.
	 */
	private CameraPosition camPos;
	/**
	 * Set only by setCenter with addMarker true; addMarkers draws the current-location marker here
	 * whenever it is non-null.
	 */
	private LatLng markerPos;

	private FrameLayout frlMapContainer;

	/**
	 * Registers the fragment as the load listener before returning it, so a load that finishes
	 * before onResume already reaches it.
	 */
	public static ShopLocationFragment newInstance(
			CJLocationManager locationManager, CJShopManager shopManager) {
		ShopLocationFragment fragment = new ShopLocationFragment();
		shopManager.setShopsLoadListener(fragment);
		fragment.locationManager = locationManager;
		fragment.shopManager = shopManager;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup root,
			Bundle savedInstanceState) {
		View mapView = super
				.onCreateView(layoutInflater, root, savedInstanceState);
		// The superclass map view is detached from root, if attached there, because a view that
		// still has a parent cannot be added to frlMapContainer below.
		root.removeView(mapView);

		View mapLayout = layoutInflater.inflate(R.layout.fragment_map, root,
				false);

		// Adding mapView from parent to mapLayout
		frlMapContainer = (FrameLayout) mapLayout
				.findViewById(R.id.frlMapContainer);
		frlMapContainer.addView(mapView);

		pgrLoading = (ProgressBar) mapLayout.findViewById(R.id.pgrLoading);
		pgrLoading.setVisibility(View.GONE);

		rllSearchContainer = (RelativeLayout) mapLayout.findViewById(R.id.rllSearchContainer);
		vwSearchBackground = mapLayout.findViewById(R.id.vwSearchBackground);

		lsvSearchResults = (ListView) mapLayout
				.findViewById(R.id.lsvSearchResults);
		shopSearchAdapter = new ShopSearchAdapter(getActivity());
		lsvSearchResults.setAdapter(shopSearchAdapter);
		lsvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vwListItem,
					int index, long id) {
				hideSoftKeyboard();

				// The list shows only this adapter, so the clicked index maps straight into its
				// array.
				final Shop shop = shopSearchAdapter.getShops()[index];

				currentShop = shop;
				CJApplication app = (CJApplication) getActivity()
						.getApplication();
				app.getSession().setSelectedMappedShop(currentShop);

				getMap().moveCamera(
						CameraUpdateFactory.newLatLngZoom(new LatLng(shop
								.getLatitude(), shop.getLongitude()),
								camPos.zoom));
				resetSearch(true);

				edtKeyword.clearFocus();

				// Check if the marker is already inside map
				Marker marker = shopMarkerMap.get(shop.getId());
				// A shop found by search may not be drawn yet; adding just that shop gives
				// showInfoWindow a marker to open.
				if (marker == null) {
					addMarkers(new Shop[] { shop });
					marker = shopMarkerMap.get(shop.getId());
				}

				marker.showInfoWindow();
			}
		});

		edtKeyword = (EditText) mapLayout.findViewById(R.id.edtKeyword);
		edtKeyword.clearFocus();

		edtKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				pgrLoading.setVisibility(View.GONE);

				// Gaining focus opens the overlay with an animation; an empty box first drops
				// results left from an earlier search.
				if (hasFocus) {
					// Remove older items.
					if (edtKeyword.getText().toString().isEmpty()) {
						shopSearchAdapter.setShops(new Shop[] {});
						shopSearchAdapter.notifyDataSetChanged();
					}

					vwSearchBackground.setVisibility(View.VISIBLE);
					lsvSearchResults.setVisibility(View.VISIBLE);
					Animation visibleAnim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.map_search_visible);
					vwSearchBackground.startAnimation(visibleAnim);
					lsvSearchResults.startAnimation(visibleAnim);
				}
			}
		});

		edtKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Searches run only while the overlay is shown, so the setText("") that
				// resetSearch makes after hiding it starts no search. For an empty keyword the
				// spinner shown here is hidden again in afterTextChanged, which runs after this
				// method.
				if (vwSearchBackground.getVisibility() != View.GONE) {
					searchShops(edtKeyword.getText().toString());
					pgrLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtKeyword.getText().toString().isEmpty()) {
					// No search is sent for an empty keyword, so nothing else hides the spinner.
					pgrLoading.setVisibility(View.GONE);
					shopSearchAdapter.setShops(new Shop[] {});
					shopSearchAdapter.notifyDataSetChanged();
				}
			}
		});

		getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition camPos) {
				// Every camera move triggers a load around the new center, and the results come
				// back through shopsLoaded.
				ShopLocationFragment.this.camPos = camPos;

				CJApplication app = (CJApplication) getActivity()
						.getApplication();
				app.getShopManager().loadShops(camPos.target.latitude,
						camPos.target.longitude);
			}
		});
		
		getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				Shop shop = markerShopMap.get(marker.getId());
				if (shop != null) {
					currentShop = shop;
					
					CJApplication app = (CJApplication) getActivity().getApplication();
					app.getWebService().postLocation("VSHP", shop.getId() + "");
					
					app.getSession().setSelectedMappedShop(currentShop);					
				}
				
				// Returning false keeps the map's default handling, which centers on the marker
				// and opens its info window.
				return false;
			}
		});
		
		getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Launch shop activity.
				if (getActivity() != null) {
					Shop shop = markerShopMap.get(marker.getId());
					// The current-location marker has no shop.
					if (shop == null) {
						return;
					}
					
					currentShop = shop;
					CJApplication app = (CJApplication)getActivity().getApplication();
					app.getSession().setCurrentShop(currentShop);
					startActivity(new Intent(getActivity(), ShopActivity.class));
				}
			}
		});

		// Null unless newInstance set it; onResume fills it from the application.
		if (locationManager != null) {
			locationManager.updateMap(this);
		}

		return mapLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("แผนที่");
	}

	private void hideSoftKeyboard() {
		if (getActivity() != null) {
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0);
		}
	}

	/**
	 * Results are cleared at once so old matches don't show while waiting. The same URL-encoded
	 * keyword feeds both filters, e.g. "a b" becomes
	 * "name__contains=a%20b&address_contains=a%20b".
	 */
	private void searchShops(final String keyword) {
		shopSearchAdapter.setShops(new Shop[] {});
		shopSearchAdapter.notifyDataSetChanged();
		if (keyword != null && !keyword.isEmpty()) {
			CJApplication app = (CJApplication) getActivity().getApplication();

			app.getWebService().getShops(
					"name__contains=" + Uri.encode(keyword)
							+ "&"
							+ "address_contains=" + Uri.encode(keyword),
					new CJWebService.WebServiceCallback<ShopList>() {
						@Override
						public void serviceResponsed(boolean complete,
								Metadata meta, ShopList shopList,
								String message, Exception ex) {

							Log.d("POND2", "Hello!!!!! "
									+ (shopList == null ? null : shopList.getOriginalJSON()));

							// On failure the spinner is hidden and the list stays empty.
							if (!complete) {
								pgrLoading.setVisibility(View.GONE);
							} else {
								// Replies arrive asynchronously, so results are shown only if the
								// box still holds the keyword they were requested for; a slow
								// reply for "ca" cannot overwrite the list while "caf" is typed.
								if (edtKeyword.getText().toString()
										.equals(keyword)) {
									shopSearchAdapter
											.setShops(shopList.getShops());
									shopSearchAdapter.notifyDataSetChanged();
								}

								pgrLoading.setVisibility(View.GONE);
							}
						}
					});
		} else {
			pgrLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * The maps are emptied because onResume clears every marker from the map, and loads are no
	 * longer delivered here while paused.
	 */
	@Override
	public void onPause() {
		CJApplication app = (CJApplication) getActivity()
				.getApplication();
		app.getSession().setSelectedMappedShop(currentShop);
		
		shopMarkerMap.clear();
		markerShopMap.clear();
		shopManager.setShopsLoadListener(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This removes the current-location marker too; with the maps emptied in onPause,
		// addMarkers will redraw every shop.
		getMap().clear();
		
		CJApplication app = null;
		if (getActivity() != null) {
			app = (CJApplication) getActivity()
					.getApplication();

			currentShop = app.getSession().getSelectedMappedShop();
		}

		resetSearch(true);
		// resetSearch acts only while the overlay is visible, so the text is cleared here in any
		// case.
		edtKeyword.setText("");		

		if (app != null) {
			shopManager = app.getShopManager();
			shopManager.setShopsLoadListener(this);
			locationManager = app.getLocationManager();
		}

		// With a saved camera position the view is restored before redrawing; otherwise the
		// manager redraws at the current view.
		if (getMap() != null && camPos != null) {
			getMap().moveCamera(
					CameraUpdateFactory.newLatLngZoom(new LatLng(
							camPos.target.latitude, camPos.target.longitude),
							camPos.zoom));
			shopManager.updateMap(this);
		} else if (getMap() != null && shopManager != null) {
			shopManager.updateMap(this);
		}
	}

	/**
	 * Becoming visible moves focus to the map container and closes the overlay; being hidden
	 * dismisses the keyboard. This can run before onCreateView, hence the null checks.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (pgrLoading != null) {
			pgrLoading.setVisibility(View.GONE);
		}

		if (isVisibleToUser) {
			if (edtKeyword != null) {
				edtKeyword.clearFocus();
			}
			if (frlMapContainer != null) {
				frlMapContainer.requestFocus();
			}

			resetSearch(true);
			
			if (pgrLoading != null) {
				pgrLoading.setVisibility(View.GONE);
			}
		} else {
			hideSoftKeyboard();
		}
	}

	/**
	 * Returns true only when the overlay was open and is being closed; otherwise nothing changes
	 * and false is returned.
	 */
	public boolean resetSearch(final boolean clearText) {
		boolean returnVal = false;

		// Checking edtKeyword covers calls made before onCreateView has built the views.
		if (edtKeyword != null && vwSearchBackground.getVisibility() != View.GONE) {
			if (clearText) {
				edtKeyword.setText("");
			}
			edtKeyword.clearFocus();
			frlMapContainer.requestFocus();

			shopSearchAdapter.setShops(new Shop[] {});
			shopSearchAdapter.notifyDataSetChanged();

			if (vwSearchBackground.getVisibility() != View.GONE) {
				Animation invisibleAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.map_search_invisible);
				vwSearchBackground.startAnimation(invisibleAnim);
				lsvSearchResults.startAnimation(invisibleAnim);

				invisibleAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Views are set to GONE only when the fade ends, so the overlay counts as
						// open until then; clearing text again here drops anything typed during
						// the fade without starting a search.
						vwSearchBackground.setVisibility(View.GONE);
						lsvSearchResults.setVisibility(View.GONE);

						if (clearText) {
							edtKeyword.setText("");
						}
					}
				});
			}

			returnVal = true;
		}

		return returnVal;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters only if this fragment is still the listener, so a listener registered later
		// is left alone.
		if (shopManager != null && shopManager.getShopsLoadListener() == this) {
			shopManager.setShopsLoadListener(null);
		}
	}

	/**
	 * Only the position is stored here; the marker appears on the next addMarkers call.
	 */
	public void setCenter(double lat, double lng, boolean addMarker) {
		getMap().moveCamera(
				CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
						CJConstants.MAP_ZOOM));
		
		if (addMarker) {
			markerPos = new LatLng(lat, lng);
		}		
	}

	public void addMarkers(Shop[] shops) {
		// Adding current location marker.
		if (markerPos != null) {
			// Removing the old marker first keeps at most one current-location marker on the map.
			if (currentLocMarker != null) {
				currentLocMarker.remove();			
			}
				
			currentLocMarker = getMap().addMarker(
					new MarkerOptions()
							.icon(BitmapDescriptorFactory
									.fromResource(android.R.drawable.ic_menu_mylocation))
							.position(markerPos).title("You are here."));
		}

		// Adding shop markers.
		for (Shop shop : shops) {
			if (shopMarkerMap.get(shop.getId()) == null) {
				Marker marker = getMap().addMarker(
						new MarkerOptions().position(
								new LatLng(shop.getLatitude(), shop
										.getLongitude())).title(shop.getName()));
				
				// Uses Shop.equals to reopen the info window of the shop restored from the session
				// when its marker is redrawn.
				if (shop.equals(currentShop)) {
					marker.showInfoWindow();
				}
				
				markerShopMap.put(marker.getId(), shop);			
				shopMarkerMap.put(shop.getId(), marker);
			}
		}
	}

	/**
	 * The loaded array is not used; the manager's updateMap works from the manager's own state.
	 */
	@Override
	public void shopsLoaded(Shop[] shops) {
		if (shopManager != null) {
			shopManager.updateMap(this);
		}
	}
}
