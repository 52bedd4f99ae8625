// Stand-in for Google Play services' Marker: a marker kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	private final GoogleMap map;
	private final String title;
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean visible = true;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.map = map;
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Takes it off the map; may be called again. */
	public void remove() {
		map.getMarkers().remove(this);
	}

	/** Renders the info window through the map's adapter, if one is set. */
	public void showInfoWindow() {
		if (map.getInfoWindowAdapter() != null) {
			map.getInfoWindowAdapter().getInfoWindow(this);
		}
	}
}
