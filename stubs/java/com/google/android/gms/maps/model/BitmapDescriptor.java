/* Stand-in for Google Play services maps, which can't be had here: an icon given by its drawable resource. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
