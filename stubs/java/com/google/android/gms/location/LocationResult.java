/*
 * Stand-in for Google Play services' location result (a service of the device): the locations
 * delivered in one update.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Play services' LocationResult also offers getLastLocation, which this stub lacks.
     */
    public List<Location> getLocations() {
        return locations;
    }
}
