/*
 * Picks a device location without waiting for a new fix, by comparing the last known fixes of the
 * enabled providers.
 */
package com.cyvoria.lightning.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    public static Location getCurrentLocation(Activity pActivity) {
        // Without location permission, getLastKnownLocation below throws SecurityException, which
        // is not caught here.
        LocationManager lm = (LocationManager) pActivity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; with none, the loop is skipped and null
        // is returned.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            // Compares fix times, not accuracy, so a newer coarse fix beats an older precise one;
            // on equal times the earlier provider stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
