/*
 * Turns a JSON station-list response into WeatherStation objects, then serves as a plain holder
 * for each station's id, name, time zone, elevation and coordinates. parseStationResponse reads
 * each element of the top-level features array, fills a new station from its geometry and
 * properties, and appends it in array order.
 */
package com.welvanor.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherStation {
    private String stationId, stationName, stationTimeZone;
    private double elevationInM, latitude, longitude;

    /**
     * Never returns null. Any parse error or missing key is caught, its stack trace printed, and
     * the list built so far returned. A failure at the third feature therefore yields the first
     * two stations, and an unreadable response yields an empty list.
     */
    public static ArrayList<WeatherStation> parseStationResponse(String result) {
        ArrayList<WeatherStation> nearbyStations = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray stationFeatures = jsonObj.getJSONArray("features");

            if (stationFeatures != null) {
                for (int i = 0; i < stationFeatures.length(); i++) {

                    JSONObject feature = stationFeatures.getJSONObject(i);

                    WeatherStation station = new WeatherStation();
                    // The code reads index 1 as latitude and index 0 as longitude, the
                    // longitude-first order of GeoJSON points; for [-97.5, 35.4] this gives
                    // latitude 35.4 and longitude -97.5.
                    station.setLatitude(feature.getJSONObject("geometry").getJSONArray("coordinates").getDouble(1));
                    station.setLongitude(feature.getJSONObject("geometry").getJSONArray("coordinates").getDouble(0));
                    // Elevation is nested as an object whose value entry holds the number. A
                    // feature without it throws, which ends the loop through the catch and drops
                    // that station and all later ones.
                    station.setElevationInM(feature.getJSONObject("properties").getJSONObject("elevation").getDouble("value"));
                    station.setStationName(feature.getJSONObject("properties").getString("name"));
                    station.setStationId(feature.getJSONObject("properties").getString("stationIdentifier"));
                    station.setStationTimeZone(feature.getJSONObject("properties").getString("timeZone"));

                    nearbyStations.add(station);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nearbyStations;
    }

    public double getElevationInM() {
        return elevationInM;
    }

    public void setElevationInM(double elevationInM) {
        this.elevationInM = elevationInM;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationTimeZone() {
        return stationTimeZone;
    }

    public void setStationTimeZone(String stationTimeZone) {
        this.stationTimeZone = stationTimeZone;
    }

}
