// Stand-in for Google Play services' UiSettings: there are no map controls, so the setters keep nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
