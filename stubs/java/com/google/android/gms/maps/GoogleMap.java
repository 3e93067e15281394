/*
 * Stand-in for Google Play services maps, which can't be had here: a map that draws nothing.
 * It keeps its camera and markers and calls its listeners: moving the camera tells the camera
 * listener; each marker is a clickable child view of the map's view, and a click goes to the marker
 * listener, then, unless that listener took it, centres the camera and opens the info window,
 * whose click goes to the info-window listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ViewGroup view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private CameraPosition cameraPosition;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(ViewGroup view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	public void clear() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + (nextMarkerId++), options, new Button(view.getContext()), new TextView(view.getContext()));
		marker.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					float zoom = cameraPosition != null ? cameraPosition.zoom : 0;
					moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
					marker.showInfoWindow();
				}
			}
		});
		marker.getInfoWindow().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(marker.getView());
		view.addView(marker.getInfoWindow());
		markers.add(marker);
		return marker;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}
}
