/*
 * Checks that parseStationResponse reads station features in order and stops at the first feature
 * that lacks a key, and that text which is not JSON gives an empty list.
 */
package com.welvanor.android.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherStationTest {

    /**
     * Builds one feature. The coordinates go longitude first, as GeoJSON orders them, and a null
     * name leaves the "name" key out entirely.
     */
    private static String feature(String id, double lat, double lon, String name) {
        return "{\"geometry\":{\"coordinates\":[" + lon + "," + lat + "]},\"properties\":{"
                + "\"elevation\":{\"value\":1600.0},\"stationIdentifier\":\"" + id + "\","
                + (name == null ? "" : "\"name\":\"" + name + "\",")
                + "\"timeZone\":\"America/Denver\"}}";
    }

    @Test
    public void stationsAreReadInOrderUntilAFeatureLacksAKey() {
        String json = "{\"features\":[" + feature("KDEN", 39.85, -104.66, "Denver Intl")
                + "," + feature("KBJC", 39.9, -105.1, null)
                + "," + feature("KAPA", 39.57, -104.85, "Centennial") + "]}";

        ArrayList<WeatherStation> stations = WeatherStation.parseStationResponse(json);

        // KBJC has no name, so reading stops there and the complete KAPA after it is not returned:
        // one station.
        assertEquals(1, stations.size());
        assertEquals("KDEN", stations.get(0).getStationId());
        assertEquals(39.85, stations.get(0).getLatitude(), 1e-9);
        assertEquals(-104.66, stations.get(0).getLongitude(), 1e-9);
        assertEquals(0, WeatherStation.parseStationResponse("not json").size());
    }
}
