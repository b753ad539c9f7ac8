/*
 * Stand-in for Google Play services' fused location client (a service of the device): it hands
 * on to Android's LocationManager, using its GPS and network providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    // Updates are kept per callback for the whole process, as any client may remove them.
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the providers' last known locations, or null when none has one. Without the
     * location permission the task fails with the SecurityException.
     */
    public Task<Location> getLastLocation() {
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(last);
    }

    /**
     * Each location of the providers reaches the callback as a LocationResult, on the given looper
     * or, when it is null, on the calling thread's looper. A callback is registered once.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        // Play services returns a Task<Void> from this and from removeLocationUpdates; this stub
        // returns nothing.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(callback);
        for (String provider : PROVIDERS) {
            // GPS is used only for high accuracy.
            if (locationManager.getAllProviders().contains(provider) && (request.getPriority()
                    == LocationRequest.PRIORITY_HIGH_ACCURACY || !provider.equals(LocationManager.GPS_PROVIDER))) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, listener,
                        looper != null ? looper : Looper.myLooper());
            }
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
