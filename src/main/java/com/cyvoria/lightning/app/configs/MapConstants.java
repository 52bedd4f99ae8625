/*
 * Map, radar and location settings, plus two helpers. getRadarBound cuts the radar box into cells,
 * and getOpacityValue turns a level into a fraction. SINGAPOR_LATLNG and REQUEST are objects built
 * once when the class loads.
 */
package com.cyvoria.lightning.app.configs;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapConstants {
	public final static int RADAR_IMAGE_CELL_HEIGHT = 480;
	public final static int RADAR_IMAGE_CELL_WIDTH = 480;
	public final static int CROP_IMAGE_WIDTH = 480;
	public final static int CROP_IMAGE_HEIGHT = 480;
	public final static int MEDIUM_OPACITY = 150;
	public final static int HIGHT_OPACITY = 225;
	public final static int LOW_OPACITY = 50;
	public final static int NORMAL_LOOP_TIME = 1000;
	public final static int END_LOOP_TIME = 2000;
	public final static int NUMBER_TIME_GROUP = 6;
	public final static int TIME_JUMP_MINUTE = 60*1000;
	public final static int TIME_CHECK_REMOVE_MSG = 15*60*1000;
	public final static int TIME_CHECK_UPDATE_LAYERS= 30*60*1000;
	/**
	 * This compiles despite DATA_MINUTE_DIFFERENCE being declared below, because both are
	 * compile-time constants. The value is 5*1000*60 = 300000, computed in int and widened to
	 * long.
	 */
	public final static long DATA_MILLISECOND_DIFFERENCE = MapConstants.DATA_MINUTE_DIFFERENCE*1000*60;
	public final static int DATA_MINUTE_DIFFERENCE = 5;
	
	public static LatLng SINGAPOR_LATLNG = new LatLng(1.355741, 103.823244);
	public final static int RADAR_COLS = 1;
	public final static int RADAR_ROWS = 1;
	public final static int DELAY_LOCATION_REQUEST = 1000;
	public static final double CHANGI_LAT = 1.34911;
	public static final double CHANGI_LON = 103.97258;
	/**
	 * Built once at class load: updates every 1000 ms, fastest every 1000 ms, high-accuracy
	 * priority.
	 */
	public final static LocationRequest REQUEST = LocationRequest.create()
			.setInterval(DELAY_LOCATION_REQUEST) // 1 second
			.setFastestInterval(DELAY_LOCATION_REQUEST)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	public static final int MAX_DISTANE = 2000;
	
	public final static double RADAR_RADIUS_COVER = 70;	// km
	/**
	 * This is 1/111 degrees per km, so 70 km gives about 0.63063 degrees.
	 */
	public final static double DEG_PER_KM = 0.00900900900901;
	public final static float  STROCKE_WIDTH = 4.0f;
	public final static int CAMERA_MOVE_DURARION = 1000; //1 second
	
	public static LatLngBounds getRadarBound(int position) {
		
		// The box spans 2*0.63063 = 1.26126 degrees each way and is centred on
		// CHANGI_LAT/CHANGI_LON.
		LatLng northEastBound = new LatLng(1.9797406306307, 104.6032106306307);
		LatLng southWestBound = new LatLng(0.7184793693693001, 103.34194936936929);
		
		// latRange is negative: rows go from north to south
		double latRange = (southWestBound.latitude-northEastBound.latitude)/RADAR_ROWS;
		double lngRange = (northEastBound.longitude - southWestBound.longitude)/RADAR_COLS;
		// With one row and one column, position 0 gives row 0 and col 0, so the cell is the whole
		// box, from (0.71848, 103.34195) to (1.97974, 104.60321).
		int row = position/RADAR_ROWS;
		int col = position%RADAR_COLS;
		
		LatLng sw = new LatLng(northEastBound.latitude+row*latRange+latRange, southWestBound.longitude+col*lngRange);
		LatLng ne = new LatLng(northEastBound.latitude+row*latRange, southWestBound.longitude+col*lngRange+lngRange);
		LatLngBounds bound = new LatLngBounds(sw, ne);
		return bound;			
	}
	
	public static final float getOpacityValue(int opacityLavel){
		float result = 0;
		// Level 0 gives 0.75, 1 gives 0.5, 2 gives 0.25 and 3 gives 0. Level -1 gives 1, and
		// anything below -1 exceeds 1 and falls back to 0.
		result =  1 - (opacityLavel+1)*0.25f;
		if(result < 0  || result > 1)// out of range gives 0
		return 0;
		
		return result;
	}
	

	

}
