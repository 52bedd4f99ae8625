// Stand-in for Google Play services' LocationClient: hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
	private boolean connected;

	/**
	 * The failure listener is ignored, so onConnectionFailed is never called, unlike Play
	 * services.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/** Calls onConnected on the main thread, unless disconnected first. */
	public void connect() {
		connected = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected) {
				callbacks.onConnected(null);
			}
		});
	}

	/** Also drops every location request. */
	public void disconnect() {
		connected = false;
		for (android.location.LocationListener l : listeners.values()) {
			manager.removeUpdates(l);
		}
		listeners.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	/** The newest last known fix over all providers, or null. */
	public Location getLastLocation() {
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/** Passes on the GPS and network fixes on the main thread. */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		// Works without a connection, unlike Play services, which throws IllegalStateException
		// before onConnected.
		removeLocationUpdates(listener);
		android.location.LocationListener l = listener::onLocationChanged;
		listeners.put(listener, l);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener l = listeners.remove(listener);
		if (l != null) {
			manager.removeUpdates(l);
		}
	}
}
