/*
 * Keeps bitmaps in one static map keyed by integer resource id, shared by all callers for the life
 * of the process; a later addToCache with the same id replaces the earlier bitmap.
 */
package com.cyvoria.lightning.helper;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapContainer {

    private static final String LOG_TAG = BitmapContainer.class.getSimpleName();
    private static HashMap<Integer, Bitmap> myBitmaps = new HashMap<Integer, Bitmap>();

    public static boolean isContain(int pResId) {
        return myBitmaps.containsKey(pResId);
    }

    public static void addToCache(Integer pRes, Bitmap pBitmap) {
        myBitmaps.put(pRes, pBitmap);
    }

    public static Bitmap getBitmapCache(int pResId) {
        return myBitmaps.get(pResId);
    }

}
