/*
 * Extends LocationModel with the live Google Maps objects tied to one marker: the Marker, its
 * Circle, a Bitmap, a current flag and lat and log values. Every added field and accessor carries
 * @JsonIgnore, so Jackson writes and reads only the inherited data. The class-level
 * @JsonIgnoreProperties("mBitmap") also makes Jackson skip an incoming property with that name.
 */
package com.cyvoria.lightning.app.model.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.app.model.LocationModel;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Object represent a marker on a map
 */
@JsonIgnoreProperties("mBitmap")
public class MarkerObject extends LocationModel {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = MarkerObject.class.getSimpleName();
    /**
     * Only a reference is held, and setMarker swaps it without calling anything on the old Marker.
     */
    @JsonIgnore
    private Marker mMarker;
    @JsonIgnore
    private Bitmap mBitmap;
    @JsonIgnore
    private boolean isCurrent;
    /**
     * As with the marker, setCircle replaces the reference and does nothing to the previous
     * Circle.
     */
    @JsonIgnore
    private Circle mCircle;
    @JsonIgnore
    private double lat, log;

    @JsonIgnore
    public Marker getMarker() {
        return mMarker;
    }

    @JsonIgnore
    public void setMarker(Marker marker) {
        this.mMarker = marker;
    }

    @JsonIgnore
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @JsonIgnore
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @JsonIgnore
    public boolean isCurrent() {
        return isCurrent;
    }

    @JsonIgnore
    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    @JsonIgnore
    public Circle getCircle() {
        return mCircle;
    }

    @JsonIgnore
    public void setCircle(Circle circle) {
        this.mCircle = circle;
    }

    @JsonIgnore
    public double getLat() {
        return lat;
    }

    @JsonIgnore
    public void setLat(double lat) {
        this.lat = lat;
    }

    @JsonIgnore
    public double getLog() {
        return log;
    }

    @JsonIgnore
    public void setLog(double log) {
        this.log = log;
    }

}
