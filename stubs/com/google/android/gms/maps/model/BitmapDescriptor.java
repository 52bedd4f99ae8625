// Stand-in for Google Play services' BitmapDescriptor: an image, or the hue of a default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getHue() {
		return hue;
	}
}
