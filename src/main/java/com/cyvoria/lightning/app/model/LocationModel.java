/*
 * A json model of one time-stamped point, with loc and time kept as the raw strings the format
 * above gives. Implementing ITimeModel lets code that handles times accept it alongside forecasts.
 */
package com.cyvoria.lightning.app.model;

/**
 * A point in time and space, as {"loc": "longitude,latitude", "time": "yyyy-MM-dd HH:mm:ss.SSS"}
 * (GMT).
 */
public class LocationModel implements ITimeModel {
    private String loc;
    private String time;

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    @Override
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
