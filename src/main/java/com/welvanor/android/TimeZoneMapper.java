package com.welvanor.android;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Finds the time zone of a point from the time zone shapes of the timeshape library. Only the
 * area the weather service covers is loaded, on first use: west of 64°W from American Samoa to
 * the Arctic (the states, Puerto Rico and the Virgin Islands), and east of 140°E for Guam, the
 * Northern Marianas and the western Aleutians.
 */
public class TimeZoneMapper {
    /**
     * Both engines are created only inside the synchronized method, so neither is ever built twice
     * or seen half built.
     */
    private static TimeZoneEngine west, east;

    /**
     * Returns the IANA id of the point's zone (e.g. "America/Denver"), or the device's zone id for
     * a point outside the loaded area, such as 0,0 for an unknown location.
     */
    public static synchronized String latLngToTimezoneString(double lat, double lng) {
        Optional<ZoneId> zone = Optional.empty();
        // A longitude from 0 up to 140, including the 0,0 point, matches neither area, so the
        // device zone is returned.
        if (lng < 0) {
            if (west == null) {
                // The bounds are south, west, north and east edges in degrees; each engine loads
                // only its own box, on first query.
                west = TimeZoneEngine.initialize(-15, -180, 72, -64, true);
            }
            zone = west.query(lat, lng);
        } else if (lng >= 140) {
            if (east == null) {
                east = TimeZoneEngine.initialize(-15, 140, 72, 180, true);
            }
            zone = east.query(lat, lng);
        }
        return zone.isPresent() ? zone.get().getId() : TimeZone.getDefault().getID();
    }
}
