/*
 * Stand-in for Google Play services' location callback (a service of the device): receives the
 * locations of requested updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    /**
     * Play services' LocationCallback also has onLocationAvailability, which this stub lacks.
     */
    public void onLocationResult(LocationResult locationResult) {
    }
}
