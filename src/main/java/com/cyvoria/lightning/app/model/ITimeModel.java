package com.cyvoria.lightning.app.model;

/**
 * A model that provides a time.
 */
public interface ITimeModel {
    /**
     * The time is handed out as a String; no format is fixed here.
     */
    public String getTime();
}
