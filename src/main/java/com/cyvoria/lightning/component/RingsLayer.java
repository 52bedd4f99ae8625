/*
 * Draws one marker, and optionally a filled circle, on a Google map for each saved location that
 * has an id and is switched on. It keeps them in a list so they can later be hidden, shown,
 * removed or redrawn. Each pass first reloads the locations from preferences. For each location it
 * then sets the shared stroke and fill colours from the alert flags and the time window, and
 * builds the circle from those colours. updateCurrentLocation replaces only the entries flagged
 * current and moves the camera to them.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.helper.MapUtils;
import com.cyvoria.lightning.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class RingsLayer {
    private static final String LOG_TAG = RingsLayer.class.getSimpleName();

    /**
     * Locations read by the last reload; cleared and refilled on every drawLayer and
     * updateCurrentLocation call.
     */
    private ArrayList<LocationPreferenModel> mAPreferenModels = new ArrayList<>();
    /**
     * One entry per drawn location, holding its marker, its circle when one was drawn, and its
     * current flag. drawLayer appends without clearing, so earlier entries stay until removeMarker
     * or updateCurrentLocation takes them out.
     */
    private List<MarkerObject> mListMarkers = new ArrayList<>();

    /**
     * Set by the colour methods and read straight after by the code that builds a circle, so each
     * location's colours must be set before its circle options. Both are zero until a colour
     * method has matched a level.
     */
    private int strokeColor ;
    private int fillColor;

    private GoogleMap mMap;
    private Context mContext;

    public RingsLayer(Context pContext, GoogleMap pMap){
        mMap = pMap;
        mContext = pContext;
    }

    public List<MarkerObject> getMarkerList(){
        return mListMarkers;
    }

    /**
     * Outside the time window the blue colours are used whatever the flags. Inside it the result
     * is red when thundery is on and the model is thundery, or when lightning is on and the model
     * is lightning, and green otherwise. For example, with thundery off, lightning on and a model
     * flagged lightning, the outer else branch reaches the red case; with both switches off it is
     * green.
     */
    public void setRingColor(LocationPreferenModel model){
        Log.w("model: ", "=====" + model.getName() + "=====");
        if (Utils.isWithinTimeWindow()) {
            if (Utils.isThunderyOn()){
                Log.w("thundery on", "1");
                if (model.isThundery()){
                    Log.w("model thundery on", "red");
                    getCircleColorRed();
                } else {
                    if (Utils.isLightningOn()){
                        Log.w("lightning on", "1");
                        if (model.isLightning()){
                            Log.w("model lightning on", "red");
                            getCircleColorRed();
                        } else {
                            Log.w("model lightning off", "green");
                            getCircleColorGreen();
                        }
                    } else {
                        Log.w("lightning off", "green");
                        getCircleColorGreen();
                    }
                }
            } else {
                if (Utils.isLightningOn()){
                    Log.w("lightning on", "1");
                    if (model.isLightning()){
                        Log.w("model lightning on", "red");
                        getCircleColorRed();
                    } else {
                        Log.w("model lightning off", "green");
                        getCircleColorGreen();
                    }
                } else {
                    Log.w("lightning thunder off", "green");
                    getCircleColorGreen();
                }
            }
        } else {
            Log.w("out of time window", "blue");
            getCircleColorBlue();
        }
    }

    /**
     * Passing false draws markers only, so the stored entries have no circle, and later remove or
     * visibility calls skip it.
     */
    public void drawLayer(boolean isDrawCircle){
        getValueFromSharePre();
        for (LocationPreferenModel model : mAPreferenModels){
            setRingColor(model);

            Bitmap bm = getBitmapAndadjustOpacity();

            LatLng latlng = new LatLng(model.getLatitude(), model.getLongitude());
            // add marker
            Marker maker = MapUtils.drawMarker(mMap, latlng, model.getName(), bm);

            MarkerObject markerObj = new MarkerObject();
            markerObj.setCurrent(model.isCurent());
            markerObj.setMarker(maker);
            // CircleOptions radius is in metres, so the model radius is scaled by 1000; a radius
            // of 5 gives a 5000 m circle.
            if (isDrawCircle) {
                // add circle
                CircleOptions circleOptions = new CircleOptions().center(latlng).radius(model.getRadius()*1000)
                        .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(MapConstants.STROCKE_WIDTH);
                Circle circle = mMap.addCircle(circleOptions);
                markerObj.setCircle(circle);
            }
            mListMarkers.add(markerObj);
        }
    }

    /**
     * Takes every marker and circle off the map, skipping null entries and null parts, then
     * empties the list so a following drawLayer starts from nothing.
     */
    public void removeMarker(){
        for (MarkerObject markerObj : mListMarkers) {
            if (markerObj != null) {
                Marker marker = markerObj.getMarker();
                if (marker != null) {
                    marker.remove();
                }
                Circle circle = markerObj.getCircle();
                if (circle != null) {
                    circle.remove();
                }
            }
        }
        mListMarkers.clear();
    }

    /**
     * Only toggles visibility; the entries stay in the list and on the map.
     */
    public void visiableMarker(boolean isVisiable){
        for (MarkerObject markerObj : mListMarkers) {
            if (markerObj != null) {
                Marker marker = markerObj.getMarker();
                if (marker != null) {
                    marker.setVisible(isVisiable);
                }
                Circle circle = markerObj.getCircle();
                if (circle != null) {
                    circle.setVisible(isVisiable);
                }
            }
        }
    }

    /**
     * Removes the old current entries first, then redraws only the models flagged current from a
     * fresh reload, moving the camera to each one; with several current models the camera ends on
     * the last. Entries not flagged current are left as they are.
     */
    public void updateCurrentLocation(boolean isDrawCircle){
        List<MarkerObject> mListMarkersRemove = new ArrayList<>();
        //remove old current marker
        for (MarkerObject markerObj : mListMarkers){
            if (markerObj != null){
                if (markerObj.isCurrent()){
                    Marker marker = markerObj.getMarker();
                    if (marker != null){
                        marker.remove();
                    }
                    Circle circle = markerObj.getCircle();
                    if (circle != null){
                        circle.remove();
                    }
                    mListMarkersRemove.add(markerObj);
                }
            }
        }
        // Removal happens after the loop, since removing from the list inside its for-each would
        // throw a ConcurrentModificationException.
        mListMarkers.removeAll(mListMarkersRemove);

        //add current marker from share preference value
        getValueFromSharePre();
        for (LocationPreferenModel model : mAPreferenModels){
            // Colours are set for every model, though only the current ones are drawn.
            setRingColor(model);
            if (model.isCurent()){

                Bitmap bm = getBitmapAndadjustOpacity();

                LatLng latlng = new LatLng(model.getLatitude(), model.getLongitude());
                // add marker
                Marker maker = MapUtils.drawMarker(mMap, latlng, model.getName(), bm);

                MarkerObject markerObj = new MarkerObject();
                markerObj.setCurrent(model.isCurent());
                markerObj.setMarker(maker);
                if (isDrawCircle) {
                    // add circle
                    CircleOptions circleOptions = new CircleOptions().center(latlng).radius(model.getRadius() * 1000)
                            .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(MapConstants.STROCKE_WIDTH);
                    Circle circle = mMap.addCircle(circleOptions);
                    markerObj.setCircle(circle);
                }
                mListMarkers.add(markerObj);
                MapUtils.moveCamera(latlng, mMap);
            }
        }
    }

    /**
     * Scans every preference slot from 0 to NUMBER_LOCATION_MAX minus 1. A slot is kept only when
     * its id differs from the default and it is switched on, so empty or disabled slots produce
     * nothing.
     */
    private void getValueFromSharePre(){
        mAPreferenModels.clear();
        for (int i=0; i<PreferenceConfigs.NUMBER_LOCATION_MAX; i++){
            LocationPreferenModel model = LightningPreferences.getLocationPreferenModel(i);
            if (model.getId() != IntentConfig.DEFAULT_INT_VALUE && model.isOn()){
                Log.d(LOG_TAG, "Value From SharePre :" + model.getAddress());
                mAPreferenModels.add(model);
            }
        }
    }

    /**
     * Reads the ring opacity level, defaulting to MEDIUM. Stroke alpha goes 64, 127, 255 for LOW,
     * MEDIUM, HIGH, and fill alpha is about half of it. An unmatched level leaves both fields as
     * the previous call set them. The stroke RGB is the same in all three colour methods; only the
     * fill RGB differs.
     */
    private void getCircleColorGreen() {
        int opacityBase = LightningPreferences.getOnOffMode("opacity ring", PreferenceConfigs.MEDIUM);

        switch (opacityBase) {
            case PreferenceConfigs.LOW:
                strokeColor = Color.argb(64, 19, 112, 237);
                fillColor = Color.argb(32, 28, 140, 6);
                break;
            case PreferenceConfigs.MEDIUM:
                strokeColor = Color.argb(127, 19, 112, 237);
                fillColor = Color.argb(64, 28, 140, 6);
                break;
            case PreferenceConfigs.HIGH:
                strokeColor = Color.argb(255, 19, 112, 237);
                fillColor = Color.argb(127, 28, 140, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Same opacity levels and stroke as the other colour methods, with its own fill RGB.
     */
    private void getCircleColorBlue(){
        int opacityBase = LightningPreferences.getOnOffMode("opacity ring", PreferenceConfigs.MEDIUM);

        switch (opacityBase){
            case PreferenceConfigs.LOW:
                strokeColor = Color.argb(64,19,112,237);
                fillColor = Color.argb(32,132,152,216);
                break;
            case PreferenceConfigs.MEDIUM:
                strokeColor = Color.argb(127,19,112,237);
                fillColor = Color.argb(64,132,152,216);
                break;
            case PreferenceConfigs.HIGH:
                strokeColor = Color.argb(255,19,112,237);
                fillColor = Color.argb(127,132,152,216);
                break;
            default:
                break;
        }

    }

    /**
     * Same opacity levels and stroke as the other colour methods, with its own fill RGB.
     */
    private void getCircleColorRed() {
        int opacityBase = LightningPreferences.getOnOffMode("opacity ring", PreferenceConfigs.MEDIUM);

        switch (opacityBase) {
            case PreferenceConfigs.LOW:
                strokeColor = Color.argb(64, 19, 112, 237);
                fillColor = Color.argb(32, 230, 57, 87);
                break;
            case PreferenceConfigs.MEDIUM:
                strokeColor = Color.argb(127, 19, 112, 237);
                fillColor = Color.argb(64, 230, 57, 87);
                break;
            case PreferenceConfigs.HIGH:
                strokeColor = Color.argb(255, 19, 112, 237);
                fillColor = Color.argb(127, 230, 57, 87);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the centre icon from resources on each call. No opacity or colour is applied here, so
     * every location gets the same icon.
     */
    private Bitmap getBitmapAndadjustOpacity() {
        return MapUtils.getBitMapFromResoure(mContext, R.drawable.centre_of_alert_ring);
    }
}
