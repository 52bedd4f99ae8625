/*
 * An immutable pair of alert text and receipt time; the fields are set only in the constructor.
 */
package com.cyvoria.lightning.app.model;

/**
 * An alert text and the time it was received, in milliseconds.
 */
public class NotificationMessage {
    private String message;
    private long time;

    public NotificationMessage(String message, long time) {
        this.message = message;
        this.time = time;
    }
}
