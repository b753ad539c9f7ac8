/*
 * Stand-in for Google Play services' location settings response (a service of the device): the
 * device's location settings satisfy the request.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
