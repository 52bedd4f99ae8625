// Stand-in for Google Play services' Projection: the visible region is a box around the camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	/** Reaches 90 degrees of latitude and 180 of longitude either side at zoom 0, half that per zoom level. */
	public VisibleRegion getVisibleRegion() {
		// Screen size and the map's projection play no part, though the library's region depends
		// on both.
		double d = 90 / Math.pow(2, camera.zoom);
		LatLng t = camera.target;
		return new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - d, t.longitude - 2 * d),
				new LatLng(t.latitude + d, t.longitude + 2 * d)));
	}
}
