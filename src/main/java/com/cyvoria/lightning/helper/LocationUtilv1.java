/*
 * Obtains one location fix for a caller, and geocodes locations and place names. getLocation
 * registers a listener on each enabled provider, GPS and network, and starts a 10-second timer.
 * Whichever listener fires first cancels the timer, reports the fix through LocationResult and
 * unregisters both listeners. If the timer fires first, it unregisters both and reports the newer
 * last-known fix, or null. The static methods run blocking Geocoder lookups, and
 * getAddressNameForAddress builds one display string from an Address.
 */
package com.cyvoria.lightning.helper;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUtilv1 {

	
    /**
     * State shared by getLocation, both listeners and the timer task; a second getLocation call on
     * the same instance overwrites locationResult and timer1.
     */
    Timer timer1;
    LocationManager lm;
    LocationResult locationResult;
    boolean gps_enabled=false;
    boolean network_enabled=false;
    public boolean getLocation(Context context, LocationResult result)
    {
        //the LocationResult callback passes the location value to the caller.
        locationResult=result;
        // The manager is fetched once and reused on later calls to the same instance.
        if(lm==null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
        try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        lm.getBestProvider(criteria, true);

        //don't start listeners if no provider is enabled
        if(!gps_enabled && !network_enabled)
            return false;
       
        // A minimum time and distance of zero ask for updates as soon as they are available; the
        // first update ends the request.
        if(gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        if(network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        timer1=new Timer();
        // After 10000 ms with no fix, GetLastLocation falls back to cached locations.
        timer1.schedule(new GetLastLocation(), 10000);
        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling the timer first keeps the fallback task from reporting a second result
            // after this fix.
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            // Removing the other provider's listener as well means only the first fix from either
            // provider is reported through these listeners.
            lm.removeUpdates(locationListenerNetwork);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
             // TimerTask runs on the Timer's own background thread, so on this path gotLocation is
             // called off the main thread.
             timer1.cancel();
             lm.removeUpdates(locationListenerGps);
             lm.removeUpdates(locationListenerNetwork);

             Location net_loc=null, gps_loc=null;
             if(gps_enabled)
                 gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
             if(network_enabled)
                 net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

             //if there are both values use the latest one
             if(gps_loc!=null && net_loc!=null){
                 // getTime is the fix time in milliseconds; e.g. a GPS fix at 5000 and a network
                 // fix at 3000 reports the GPS one, and on a tie the network fix wins.
                 if(gps_loc.getTime()>net_loc.getTime())
                     locationResult.gotLocation(gps_loc);
                 else
                     locationResult.gotLocation(net_loc);
                 return;
             }

             if(gps_loc!=null){
                 locationResult.gotLocation(gps_loc);
                 return;
             }
             if(net_loc!=null){
                 locationResult.gotLocation(net_loc);
                 return;
             }
             // Neither provider had a cached fix, so the caller receives null and must handle it.
             locationResult.gotLocation(null);
        }
    }

    public static abstract class LocationResult{
        public abstract void gotLocation(Location location);
    }

    public static List<Address> getAddressForLocationName(Context context, String locationName) throws IOException {
    	List<Address> result;
    	if(locationName != null) {
        	// Up to 20 matches are requested, with " Singapore" appended to the query text.
        	int maxResultCount = 20;
        	Geocoder gc = new Geocoder(context);
			result = gc.getFromLocationName(locationName+" Singapore", maxResultCount);
			if(result == null) {
				result = new ArrayList<Address>();
			}

			// Removals are collected first and applied afterward, so the list isn't changed while
			// it is being indexed.
			List<Address> removeAdds = new ArrayList<Address>();
			
			for(int i = 0; i < result.size(); i++) {
				Address addressFromLocation = result.get(i);
				// Addresses naming another country are dropped, but those with no country name are
				// kept; e.g. from [Singapore, Malaysia, no country] the first and last remain.
				if(addressFromLocation.getCountryName() != null && !addressFromLocation.getCountryName().equals("Singapore")){
					removeAdds.add(addressFromLocation);
				}
			}
			
			for(int i = 0; i < removeAdds.size(); i++) {
				result.remove(removeAdds.get(i));
			}
			
			if(result.size() == 0) {
				result = new ArrayList<Address>();
			}
        } else {
        	// A null name yields an empty list, whereas getAddressForLocation returns null for a
        	// null location.
        	result = new ArrayList<Address>();
        }
		
		return result;
	}

    public static List<Address> getAddressForLocation(Context context, Location location) throws IOException {
    	List<Address> result;
    	if(location == null) {
    		result = null;
    	} else {
        	double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            int maxResultCount = 20;
            Geocoder gc = new Geocoder(context);
            result = gc.getFromLocation(latitude, longitude, maxResultCount);
            if(result == null) {
            	result = new ArrayList<Address>();
            }
    	}
    	return result;
    }

    /**
     * Asks for a single match and returns it only when exactly one address comes back; otherwise
     * null.
     */
    public static Address getAddresForLocation(Context context, Location location) throws IOException {
    	Address result = null;
    	if(location != null) {
        	double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            int maxResultCount = 1;
            Geocoder gc = new Geocoder(context);
            List<Address> adds = gc.getFromLocation(latitude, longitude, maxResultCount);
            if(adds != null && adds.size() == 1){
            	result = adds.get(0);
            }
    	}
    	return result;
    }

    public static String getAddressNameForAddress(Address address) {
		// Fallback text is the country name then the feature name; StringBuilder writes a missing
		// part as "null".
		StringBuilder sb = new StringBuilder().append(address.getCountryName());
		sb.append(" ").append(address.getFeatureName());


		String add = sb.toString();
		try {
			add = address.getAddressLine(0);
		} catch (Exception e){

		}
		// With more than one line, every line from 0 to the max index is joined with ", "; e.g. a
		// max index of 2 gives "l0, l1, l2".
		if (address.getMaxAddressLineIndex() > 0) {
			add = "";
			for (int i=0;i<=address.getMaxAddressLineIndex();i++) {
				add += address.getAddressLine(i);
				if (i < address.getMaxAddressLineIndex()) {
					add += ", ";
				}
			}
		}
		return add;
	}
}
