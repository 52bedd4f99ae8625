/*
 * Replaces Geocoder under Robolectric with a static list of places that tests fill with add() and
 * that reset() empties between tests. Lookup by name returns, in add order and up to max, every
 * place whose name appears in the query, case ignored. Lookup by position returns the places under
 * 1000 m away.
 */
package com.cyvoria.lightning;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The host's geocoding for the tests: the places a test names, found by name or by nearness. */
@Implements(Geocoder.class)
public class ShadowPlaces {

    private static final List<Address> PLACES = new ArrayList<>();

    public static void add(String name, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name);
        address.setCountryName("Singapore");
        address.setLatitude(lat);
        address.setLongitude(lng);
        PLACES.add(address);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address address : PLACES) {
            // So "Storm near HOME" matches Home, while the query "Hom" matches nothing; a max of 0
            // gives an empty list.
            if (found.size() < max && name.toLowerCase(Locale.US).contains(address.getFeatureName().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<>();
        float[] metres = new float[1];
        for (Address address : PLACES) {
            Location.distanceBetween(lat, lng, address.getLatitude(), address.getLongitude(), metres);
            // The limit is strict, so points 0.01 degree of latitude apart, about 1.1 km, do not
            // match.
            if (found.size() < max && metres[0] < 1000) {
                found.add(address);
            }
        }
        return found;
    }
}
