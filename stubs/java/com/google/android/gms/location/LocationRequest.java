/*
 * Stand-in for Google Play services' location request (a service of the device): how often and
 * how accurately locations are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private int priority;

    /**
     * Interval and priority start at 0 here, unlike Play services' defaults.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * LocationManager has no fastest interval, so only the interval is passed on.
     */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
