/*
 * Jackson-bound model for one geocoder result, mapping the JSON keys formatted_address and
 * geometry onto a string and a GeometryModel.
 */
package com.cyvoria.lightning.app.model.map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result for geocoder address search
 */
public class ResultModel {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = ResultModel.class.getSimpleName();

    @JsonProperty(value = "formatted_address")
    private String formatted_address;
    @JsonProperty(value = "geometry")
    private GeometryModel geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public GeometryModel getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryModel geometry) {
        this.geometry = geometry;
    }

}
