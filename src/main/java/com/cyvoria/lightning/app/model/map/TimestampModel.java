package com.cyvoria.lightning.app.model.map;

/**
 * An super class(Model) to store a timestamp.
 */
public class TimestampModel {
    /**
     * Protected so subclasses can assign it directly. It is kept as text, not parsed.
     */
    protected String timestamp;

    public TimestampModel(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Get the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

}
