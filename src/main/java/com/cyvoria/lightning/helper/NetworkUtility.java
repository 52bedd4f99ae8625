/*
 * Reports connectivity and location-provider state by querying ConnectivityManager and
 * LocationManager afresh on each call, keeping no state. checkStatusNetwork tries Wi-Fi, then
 * mobile, then the active network, then the mobile state, returning true at the first test that
 * passes. isDataAvailable requires a connected network, while isNetworkAvailable needs only an
 * available one.
 */
package com.cyvoria.lightning.helper;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

	private static final String LOG_TAG = NetworkUtility.class.getSimpleName();
	/**
	 * Returns false for a null context or a missing ConnectivityManager; otherwise it returns true
	 * at the first check below that passes.
	 */
	public static boolean checkStatusNetwork(Context context) {
		if (context == null)
			return false;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null)
			return false;

		NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isAvailable() && mWifi.isConnectedOrConnecting())
			return true;

		NetworkInfo mMobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobile != null && mMobile.isAvailable() && mMobile.isConnectedOrConnecting())
			return true;

		NetworkInfo mInfo = conMgr.getActiveNetworkInfo();
		if (mInfo != null && mInfo.isAvailable() && mInfo.isConnectedOrConnecting())
			return true;

		// Reached only when every check above fails. Here mobile counts on its state alone,
		// CONNECTED or CONNECTING, without the isAvailable test.
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null)
			return false;
		NetworkInfo.State mobile = mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			return true;

		return false;
	}

	/**
	 * True only if mobile or Wi-Fi is connected. The context must be non-null, since this method
	 * has no null guard.
	 */
	public static boolean isDataAvailable(Context context) {
		ConnectivityManager conxMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if ((mobileNwInfo != null && mobileNwInfo.isConnected()) || (wifiNwInfo != null && wifiNwInfo.isConnected()))
			return true;

		return false;
	}

	/**
	 * Weaker than isDataAvailable: a mobile or Wi-Fi network that is available but not yet
	 * connected still returns true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conxMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if ((mobileNwInfo != null && mobileNwInfo.isAvailable()) || (wifiNwInfo != null && wifiNwInfo.isAvailable()))
			return true;

		return false;
	}
	
	/**
	 * True if either the network or the GPS location provider is enabled.
	 */
	public static boolean checkGPSEnable(Context pContext) {
		final LocationManager manager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
		final boolean isNet = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		final boolean isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isNet || isGPS;
	}
}
