/*
 * Holds permission name strings, scoped under the app package, as constants for code to reference.
 */
package com.cyvoria.lightning;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvoria.lightning.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.cyvoria.lightning.permission.MAPS_RECEIVE";
    }
}
