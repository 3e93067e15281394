/*
 * Stand-in for Google Play services maps, which can't be had here: a marker is a button
 * on the map's view, and its info window a text under it that shows the title.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Marker {
	private final String id;
	private final LatLng position;
	private final Button button;
	private final TextView infoWindow;

	public Marker(String id, MarkerOptions options, Button button, TextView infoWindow) {
		this.id = id;
		this.position = options.position;
		this.button = button;
		this.infoWindow = infoWindow;
		button.setText(options.title);
		infoWindow.setText(options.title);
		infoWindow.setVisibility(View.GONE);
		if (options.icon != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
		}
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public Button getView() {
		return button;
	}

	public TextView getInfoWindow() {
		return infoWindow;
	}

	public void showInfoWindow() {
		ViewGroup map = (ViewGroup) button.getParent();
		if (map != null) {
			for (int i = 0; i < map.getChildCount(); i++) {
				if (map.getChildAt(i) instanceof TextView && !(map.getChildAt(i) instanceof Button)) {
					map.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
		infoWindow.setVisibility(View.VISIBLE);
	}

	public void remove() {
		ViewGroup map = (ViewGroup) button.getParent();
		if (map != null) {
			map.removeView(button);
			map.removeView(infoWindow);
		}
	}
}
