/* Stand-in for the app's conditions service api.skyreport.example: keeps posted weather reports and lists the recent ones near a point. */
package com.welvanor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each report is a file api.skyreport.example/conditions/PK.json holding a record
 * {"model", "pk", "fields"} whose fields are the posted JSON (latitude, longitude, install_id,
 * device_id, time_sent in ms, condition_name, feels_like, icon, ...).
 */
public class ConditionsStub {

    private static final double RADIUS_KM = 25;
    private static final long MAX_AGE_MS = 24 * 60 * 60 * 1000L;
    private static final String[] REQUIRED = {"latitude", "longitude", "time_sent", "condition_name"};

    /**
     * Stores a report as a POST would, e.g. another user's; returns its pk.
     */
    public static synchronized int addCondition(JSONObject fields) throws IOException, JSONException {
        File folder = StubServers.dir("api.skyreport.example/conditions");
        int pk = StubServers.nextKey(folder);
        JSONObject record = new JSONObject().put("model", "conditions.condition").put("pk", pk).put("fields", fields);
        StubServers.write(new File(folder, pk + ".json"), record.toString());
        return pk;
    }

    static void handle(HttpExchange exchange) throws IOException, JSONException {
        if (!exchange.getRequestURI().getPath().equals("/conditions/")) {
            StubServers.send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}");
        } else if (exchange.getRequestMethod().equals("POST")) {
            post(exchange);
        } else if (exchange.getRequestMethod().equals("GET")) {
            nearby(exchange, StubServers.query(exchange));
        } else {
            StubServers.send(exchange, 405, "application/json", "{\"detail\":\"Method not allowed.\"}");
        }
    }

    private static void post(HttpExchange exchange) throws IOException, JSONException {
        JSONObject fields;
        try {
            fields = new JSONObject(new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            for (String key : REQUIRED) {
                fields.get(key);
            }
            fields.getDouble("latitude");
            fields.getDouble("longitude");
            fields.getLong("time_sent");
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "application/json", new JSONObject().put("detail", String.valueOf(e.getMessage())).toString());
            return;
        }
        int pk = addCondition(fields);
        StubServers.send(exchange, 201, "application/json", StubServers.read(new File(StubServers.dir("api.skyreport.example/conditions"), pk + ".json")));
    }

    /**
     * The reports within RADIUS_KM of the point sent in the last day, newest first.
     */
    private static void nearby(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(query.get("latitude"));
            longitude = Double.parseDouble(query.get("longitude"));
        } catch (RuntimeException e) {
            StubServers.send(exchange, 400, "application/json", "{\"detail\":\"latitude and longitude are required.\"}");
            return;
        }
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<>();
        for (File file : StubServers.dir("api.skyreport.example/conditions").listFiles((dir, name) -> name.endsWith(".json"))) {
            JSONObject record = new JSONObject(StubServers.read(file));
            JSONObject fields = record.getJSONObject("fields");
            if (now - fields.getLong("time_sent") <= MAX_AGE_MS
                    && StubServers.distanceKm(latitude, longitude, fields.getDouble("latitude"), fields.getDouble("longitude")) <= RADIUS_KM) {
                found.add(record);
            }
        }
        found.sort((a, b) -> Long.compare(b.optJSONObject("fields").optLong("time_sent"), a.optJSONObject("fields").optLong("time_sent")));
        StubServers.send(exchange, 200, "application/json", new JSONArray(found).toString());
    }
}
