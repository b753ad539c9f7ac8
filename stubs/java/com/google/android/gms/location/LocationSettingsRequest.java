/*
 * Stand-in for Google Play services' location settings request (a service of the device). The
 * check looks at the device's location setting only, so the requests are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
