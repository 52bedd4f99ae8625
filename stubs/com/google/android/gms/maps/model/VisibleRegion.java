// Stand-in for Google Play services' VisibleRegion: only the bounds of the visible part of the map.
package com.google.android.gms.maps.model;

public class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
