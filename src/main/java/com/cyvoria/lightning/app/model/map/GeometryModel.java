/*
 * Json model of the geocoder's geometry object, whose location holds latitude and longitude as
 * strings that callers must parse themselves.
 */
package com.cyvoria.lightning.app.model.map;

/**
 * The geocoder's "geometry" object; only its "location" is read.
 */
public class GeometryModel {
    private LatLngPosition location;

    public LatLngPosition getLocation() {
        return location;
    }

    public void setLocation(LatLngPosition location) {
        this.location = location;
    }

    /**
     * Coordinates kept as text.
     */
    public static class LatLngPosition {
        /**
         * Each is null when the location object lacks the key, so parsing must check first.
         */
        private String lat;
        private String lng;

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
}
