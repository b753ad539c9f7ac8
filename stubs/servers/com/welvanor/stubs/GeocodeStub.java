/* Stand-in for the geocode service of maps.googleapis.com: the names of the places nearest a point. */
package com.welvanor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each place is a file maps.googleapis.com/places/NAME.json holding a geocode result
 * (address_components, formatted_address, geometry.location). /maps/api/geocode/json?latlng=
 * answers with the places within RANGE_KM of the point, nearest first.
 */
public class GeocodeStub {

    private static final double RANGE_KM = 50;

    /**
     * Adds a town at the point, e.g. ("Denver", "Colorado", "CO", "United States", "US").
     */
    public static void addPlace(double latitude, double longitude, String city, String state, String stateCode,
                                String country, String countryCode) throws IOException, JSONException {
        JSONArray components = new JSONArray()
                .put(component(city, city, "locality"))
                .put(component(state, stateCode, "administrative_area_level_1"))
                .put(component(country, countryCode, "country"));
        JSONObject result = new JSONObject()
                .put("address_components", components)
                .put("formatted_address", city + ", " + stateCode + ", " + countryCode)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", latitude).put("lng", longitude))
                        .put("location_type", "APPROXIMATE"))
                .put("place_id", "stub-" + latitude + "," + longitude)
                .put("types", new JSONArray().put("locality").put("political"));
        StubServers.write(new File(StubServers.dir("maps.googleapis.com/places"), latitude + "_" + longitude + ".json"), result.toString());
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray().put(type).put("political"));
    }

    static void handle(HttpExchange exchange) throws IOException, JSONException {
        if (!exchange.getRequestURI().getPath().equals("/maps/api/geocode/json")) {
            StubServers.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        // Any key parameter is ignored here, while Google's geocoder answers REQUEST_DENIED
        // without a valid key.
        String[] latLng = String.valueOf(StubServers.query(exchange).get("latlng")).split(",");
        final double latitude, longitude;
        try {
            latitude = Double.parseDouble(latLng[0]);
            longitude = Double.parseDouble(latLng[1]);
        } catch (RuntimeException e) {
            StubServers.send(exchange, 200, "application/json; charset=UTF-8", new JSONObject().put("results", new JSONArray())
                    .put("status", "INVALID_REQUEST").put("error_message", "Invalid request. Invalid 'latlng' parameter.").toString());
            return;
        }
        List<JSONObject> results = new ArrayList<>();
        for (File file : StubServers.dir("maps.googleapis.com/places").listFiles((dir, name) -> name.endsWith(".json"))) {
            JSONObject place = new JSONObject(StubServers.read(file));
            JSONObject at = place.getJSONObject("geometry").getJSONObject("location");
            double km = StubServers.distanceKm(latitude, longitude, at.getDouble("lat"), at.getDouble("lng"));
            if (km <= RANGE_KM) {
                results.add(place.put("distanceKm", km));
            }
        }
        results.sort((a, b) -> Double.compare(a.optDouble("distanceKm"), b.optDouble("distanceKm")));
        for (JSONObject place : results) {
            place.remove("distanceKm");
        }
        JSONObject answer = new JSONObject().put("results", new JSONArray(results)).put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        StubServers.send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
    }
}
