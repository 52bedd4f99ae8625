// Stand-in for Google Play services' GroundOverlayOptions: values kept as given (the anchor is not used).
package com.google.android.gms.maps.model;

public class GroundOverlayOptions {

	LatLngBounds bounds;
	BitmapDescriptor image;
	boolean visible = true;
	float transparency;

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}
}
