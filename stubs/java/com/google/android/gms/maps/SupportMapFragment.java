/*
 * Stand-in for Google Play services maps, which can't be had here: a support Fragment whose
 * view is the map's view, a scrolling column that holds the markers.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView view = new ScrollView(inflater.getContext());
		LinearLayout markers = new LinearLayout(inflater.getContext());
		markers.setOrientation(LinearLayout.VERTICAL);
		view.addView(markers);
		map = new GoogleMap(markers);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
