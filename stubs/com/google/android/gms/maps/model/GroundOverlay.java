// Stand-in for Google Play services' GroundOverlay: an image over bounds, kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class GroundOverlay {

	private final GoogleMap map;
	private final LatLngBounds bounds;
	private final BitmapDescriptor image;
	private boolean visible;
	private float transparency;

	public GroundOverlay(GroundOverlayOptions options, GoogleMap map) {
		this.map = map;
		bounds = options.bounds;
		image = options.image;
		visible = options.visible;
		transparency = options.transparency;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Takes it off the map; may be called again. */
	public void remove() {
		map.getGroundOverlays().remove(this);
	}
}
