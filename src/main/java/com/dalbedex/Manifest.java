/*
 * Defines one constant, the custom MAPS_RECEIVE permission name, reachable as
 * Manifest.permission.MAPS_RECEIVE.
 */
package com.dalbedex;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.dalbedex.permission.MAPS_RECEIVE";
    }
}
