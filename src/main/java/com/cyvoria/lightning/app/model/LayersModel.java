/*
 * Models the layer reply: a timestamp and a Layers object holding forecast areas, cloud and ground
 * marker lists, and radar image urls. Forecast entries arrive from json with a time and points.
 * The map code later attaches markers, bitmaps and a drawn position to the same objects. Those
 * run-time getters and setters carry JsonIgnore, so Jackson neither reads nor writes them.
 * Forecast shares ITimeModel with LocationModel, so code that works on times can take either.
 */
package com.cyvoria.lightning.app.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;
import com.cyvoria.lightning.app.model.map.MarkerObject;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the layer request. The timestamp is "yyyyMMddHHmmssSS" in GMT.
 */
public class LayersModel extends ErrorModel {
    private String timestamp;
    private Layers layers;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Layers getLayers() {
        return layers;
    }

    public void setLayers(Layers layers) {
        this.layers = layers;
    }

    public static class Layers {
        /**
         * Each list is null, not empty, when the reply lacks its key, so callers must check before
         * iterating.
         */
        private List<Forecast> forecast;
        private List<MarkerObject> cloud;
        private List<MarkerObject> ground;
        /**
         * Radar image urls, newest first.
         */
        private ArrayList<String> weather;

        public List<Forecast> getForecast() {
            return forecast;
        }

        public void setForecast(List<Forecast> forecast) {
            this.forecast = forecast;
        }

        public List<MarkerObject> getCloud() {
            return cloud;
        }

        public void setCloud(List<MarkerObject> cloud) {
            this.cloud = cloud;
        }

        public List<MarkerObject> getGround() {
            return ground;
        }

        public void setGround(List<MarkerObject> ground) {
            this.ground = ground;
        }

        public ArrayList<String> getWeather() {
            return weather;
        }

        public void setWeather(ArrayList<String> weather) {
            this.weather = weather;
        }
    }

    /**
     * A thundery shower area: its time window and its "longitude,latitude" points. Markers,
     * bitmaps and the drawn position exist only at run time.
     */
    public static class Forecast implements ITimeModel {
        private String time;
        private ArrayList<String> loc;
        /**
         * Created empty along with the object, so run-time code can add markers without a null
         * check; json never fills it.
         */
        private ArrayList<Marker> markers = new ArrayList<Marker>();
        private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        /**
         * Set only by the app, never by Jackson; both are 0.0 until set.
         */
        private double lat, log;

        @Override
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public ArrayList<String> getLoc() {
            return loc;
        }

        public void setLoc(ArrayList<String> loc) {
            this.loc = loc;
        }

        /**
         * JsonIgnore on the getter keeps Jackson from writing this list and from using the getter
         * to fill it when a markers key appears.
         */
        @JsonIgnore
        public ArrayList<Marker> getMarkers() {
            return markers;
        }

        @JsonIgnore
        public ArrayList<Bitmap> getBitmaps() {
            return bitmaps;
        }

        @JsonIgnore
        public double getLat() {
            return lat;
        }

        /**
         * The setter is ignored as well, so a lat key in a reply cannot overwrite the drawn
         * position.
         */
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
}
