/*
 * Holds a Bitmap together with an int resource id through plain getters and setters, and nothing
 * in the class keeps the two in step.
 */
package com.cyvoria.lightning.app.model;

import android.graphics.Bitmap;

/**
 * Get bitmap what will draw on map.
 *
 */
public class LightlingBitmap {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = LightlingBitmap.class.getSimpleName();
    private Bitmap mBitmap;
    /**
     * Stays 0 until setResId is called.
     */
    private int mResId;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

}
