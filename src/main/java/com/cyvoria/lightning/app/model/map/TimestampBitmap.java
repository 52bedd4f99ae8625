package com.cyvoria.lightning.app.model.map;

import android.graphics.Bitmap;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Timestamp overlay bitmap
 */
public class TimestampBitmap extends TimestampModel {
    /**
     * Jackson skips the bitmap. Only the inherited timestamp is a candidate for JSON.
     */
    @JsonIgnore
    private Bitmap bitmap;

    /**
     * Creates a new {@link TimestampBitmap} class
     */
    public TimestampBitmap(String timestamp, Bitmap bm) {
        super(timestamp);
        this.bitmap = bm;
    }

    /**
     * Get the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
