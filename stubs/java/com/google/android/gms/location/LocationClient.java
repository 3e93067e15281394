/*
 * Stand-in for Google Play services location, which can't be had here: it hands on to the
 * platform's LocationManager, so positions fed to that service reach the app. connect() calls
 * onConnected at once.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks connectionCallbacks;
	private final List<android.location.LocationListener> listeners = new ArrayList<android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		connected = true;
		connectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		for (android.location.LocationListener listener : listeners) {
			locationManager.removeUpdates(listener);
		}
		listeners.clear();
		if (connected) {
			connected = false;
			connectionCallbacks.onDisconnected();
		}
	}

	/**
	 * Only high accuracy picks GPS; every other priority takes the network provider, where the
	 * Play services client would fuse its sources.
	 */
	private String provider(int priority) {
		return priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * The newest fix of the network and GPS providers, or null when neither has one.
	 */
	public Location getLastLocation() {
		Location best = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.add(platformListener);
		// Only the request's priority and interval are used here; its fastest interval and other
		// settings are ignored.
		locationManager.requestLocationUpdates(provider(request.getPriority()), request.getInterval(), 0f, platformListener, Looper.getMainLooper());
	}
}
