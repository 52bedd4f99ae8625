/*
 * Reports whether the device runs an Android release older than Honeycomb.
 */
package com.cyvoria.lightning.helper;

import android.os.Build;

public class AndroidVersionUtils {

    public static boolean isBeforeHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
