package com.welvanor.android.util;

/**
 * Great-circle distance between two points on a spherical Earth.
 */
public class Haversine {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Returns the distance in kilometres between two points given in decimal degrees.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // a always lies between 0 and 1. The atan2 form keeps a rounding of a just above 1 from
        // breaking an asin. Example: one degree of latitude is about 111.2 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
