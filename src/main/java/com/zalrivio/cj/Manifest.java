/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package com.zalrivio.cj;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalrivio.cj.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.zalrivio.cj.permission.MAPS_RECEIVE";
    }
}
