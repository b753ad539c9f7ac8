/* Stand-in for the weather service api.weather.gov: a point's stations, forecast and hourly forecast, and active alerts for a point. */
package com.welvanor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers in the service's GeoJSON from the files under api.weather.gov/: stations/ID.json
 * (station features), forecast/ and hourly/ (a forecast feature whose polygon is the area it
 * covers, with its properties.periods) and alerts/ (alert features with a polygon).
 */
public class WeatherGovStub {

    private static final Pattern POINTS = Pattern.compile("/points/(-?[0-9.]+),(-?[0-9.]+)/(stations|forecast|forecast/hourly)/?");
    private static final double STATION_RANGE_KM = 200;
    private static final int MAX_STATIONS = 50;
    private static final String GEO_JSON = "application/geo+json";
    /** A time as the service writes it (offset -07:00) or with the offset as -0700. */
    private static final DateTimeFormatter ISO_TIME = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).appendPattern("[XXX][XX]").toFormatter();

    /**
     * Adds an observation station, as the service lists it for nearby points.
     */
    public static void addStation(String stationId, String name, double latitude, double longitude,
                                  double elevationM, String timeZone) throws IOException, JSONException {
        JSONObject properties = new JSONObject()
                .put("@id", "https://api.weather.gov/stations/" + stationId)
                .put("@type", "wx:ObservationStation")
                .put("elevation", new JSONObject().put("unitCode", "wmoUnit:m").put("value", elevationM))
                .put("stationIdentifier", stationId)
                .put("name", name)
                .put("timeZone", timeZone);
        JSONObject feature = new JSONObject()
                .put("id", "https://api.weather.gov/stations/" + stationId)
                .put("type", "Feature")
                .put("geometry", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(longitude).put(latitude)))
                .put("properties", properties);
        StubServers.write(new File(StubServers.dir("api.weather.gov/stations"), stationId + ".json"), feature.toString());
    }

    /**
     * Sets the forecast (day and night periods, in the service's period format) for the grid cell
     * (about 2.5 km) around the point.
     */
    public static void addForecast(double latitude, double longitude, JSONArray periods) throws IOException, JSONException {
        writeForecast("forecast", latitude, longitude, periods);
    }

    /**
     * Sets the hourly forecast periods for the grid cell around the point.
     */
    public static void addHourlyForecast(double latitude, double longitude, JSONArray periods) throws IOException, JSONException {
        writeForecast("hourly", latitude, longitude, periods);
    }

    /**
     * Adds an alert (properties such as event, headline, description, instruction, severity,
     * areaDesc, sent, effective, expires as ISO times) over the polygon given as latitude,
     * longitude pairs. Returns the alert's id.
     */
    public static String addAlert(JSONObject properties, double... polygonLatLon) throws IOException, JSONException {
        String id = properties.optString("id", "urn:oid:2.49.0.1.840.0." + UUID.randomUUID().toString().replace("-", ""));
        properties.put("id", id).put("@id", "https://api.weather.gov/alerts/" + id).put("@type", "wx:Alert");
        JSONObject feature = new JSONObject()
                .put("id", "https://api.weather.gov/alerts/" + id)
                .put("type", "Feature")
                .put("geometry", new JSONObject().put("type", "Polygon").put("coordinates", StubServers.polygon(polygonLatLon)))
                .put("properties", properties);
        StubServers.write(new File(StubServers.dir("api.weather.gov/alerts"), id.replaceAll("[^A-Za-z0-9.]", "_") + ".json"), feature.toString());
        return id;
    }

    private static void writeForecast(String kind, double latitude, double longitude, JSONArray periods) throws IOException, JSONException {
        // The forecast area here is a square 0.025 degrees of latitude and longitude on a side,
        // centred on the point that was passed in. The real service's forecasts cover the cells of
        // a fixed grid of about 2.5 km that belongs to a forecast office.
        double half = 0.0125;
        JSONObject feature = new JSONObject()
                .put("type", "Feature")
                .put("geometry", new JSONObject().put("type", "Polygon").put("coordinates", StubServers.polygon(
                        latitude - half, longitude - half, latitude - half, longitude + half,
                        latitude + half, longitude + half, latitude + half, longitude - half)))
                .put("properties", new JSONObject().put("units", "us").put("periods", periods));
        StubServers.write(new File(StubServers.dir("api.weather.gov/" + kind), latitude + "_" + longitude + ".json"), feature.toString());
    }

    static void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Matcher points = POINTS.matcher(path);
        if (path.equals("/alerts") || path.equals("/alerts/")) {
            alerts(exchange, StubServers.query(exchange));
        } else if (points.matches()) {
            double latitude = Double.parseDouble(points.group(1));
            double longitude = Double.parseDouble(points.group(2));
            if (points.group(3).equals("stations")) {
                stations(exchange, latitude, longitude);
            } else {
                forecast(exchange, points.group(3).equals("forecast") ? "forecast" : "hourly", latitude, longitude);
            }
        } else {
            // Any other path gets a 404 problem in this stub, including a bare /points/lat,lon,
            // which the real service answers with the point's metadata and links to its forecast
            // and stations.
            problem(exchange, 404, "Not Found", "The requested resource was not found.");
        }
    }

    /**
     * The stations within range of the point, nearest first; a point with none in range is one
     * the service does not cover.
     */
    private static void stations(HttpExchange exchange, final double latitude, final double longitude) throws IOException, JSONException {
        List<JSONObject> stations = new ArrayList<>();
        for (JSONObject station : features("stations")) {
            JSONArray at = station.getJSONObject("geometry").getJSONArray("coordinates");
            double km = StubServers.distanceKm(latitude, longitude, at.getDouble(1), at.getDouble(0));
            if (km <= STATION_RANGE_KM) {
                station.put("distanceKm", km);
                stations.add(station);
            }
        }
        if (stations.isEmpty()) {
            problem(exchange, 404, "Data Unavailable For Requested Point", "Unable to provide data for requested point " + latitude + "," + longitude);
            return;
        }
        stations.sort((a, b) -> Double.compare(a.optDouble("distanceKm"), b.optDouble("distanceKm")));
        JSONArray features = new JSONArray();
        for (JSONObject station : stations.subList(0, Math.min(MAX_STATIONS, stations.size()))) {
            station.remove("distanceKm");
            features.put(station);
        }
        StubServers.send(exchange, 200, GEO_JSON, new JSONObject().put("type", "FeatureCollection").put("features", features).toString());
    }

    /**
     * The forecast whose area holds the point, without the periods that have already ended,
     * numbered from 1 again.
     */
    private static void forecast(HttpExchange exchange, String kind, double latitude, double longitude) throws IOException, JSONException {
        for (JSONObject forecast : features(kind)) {
            if (StubServers.contains(forecast.getJSONObject("geometry").getJSONArray("coordinates"), latitude, longitude)) {
                JSONObject properties = forecast.getJSONObject("properties");
                JSONArray periods = properties.getJSONArray("periods");
                JSONArray current = new JSONArray();
                for (int i = 0; i < periods.length(); i++) {
                    JSONObject period = periods.getJSONObject(i);
                    if (!ended(period.optString("endTime", null))) {
                        current.put(period.put("number", current.length() + 1));
                    }
                }
                // This stub ignores the units query parameter and sends the periods as stored,
                // labelled "us". The real service can give the forecast in si units when asked.
                properties.put("periods", current).put("generatedAt", OffsetDateTime.now().withNano(0).toString());
                StubServers.send(exchange, 200, GEO_JSON, forecast.toString());
                return;
            }
        }
        problem(exchange, 404, "Data Unavailable For Requested Point", "Unable to provide data for requested point " + latitude + "," + longitude);
    }

    /**
     * With active=1 the alerts not yet expired; with point=lat,lon only those whose area holds it.
     */
    private static void alerts(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String point = query.get("point");
        String[] latLon = point == null ? null : point.split(",");
        if (latLon != null && latLon.length != 2) {
            problem(exchange, 400, "Bad Request", "Parameter \"point\" is invalid");
            return;
        }
        boolean activeOnly = "1".equals(query.get("active")) || "true".equals(query.get("active"));
        JSONArray features = new JSONArray();
        for (JSONObject alert : features("alerts")) {
            JSONObject properties = alert.getJSONObject("properties");
            if (activeOnly && ended(properties.optString("expires", null))) {
                continue;
            }
            if (latLon != null && !StubServers.contains(alert.getJSONObject("geometry").getJSONArray("coordinates"),
                    Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]))) {
                continue;
            }
            features.put(alert);
        }
        JSONObject answer = new JSONObject()
                .put("type", "FeatureCollection")
                .put("features", features)
                .put("title", "Current watches, warnings, and advisories" + (point == null ? "" : " for " + point))
                .put("updated", OffsetDateTime.now().withNano(0).toString());
        StubServers.send(exchange, 200, GEO_JSON, answer.toString());
    }

    private static boolean ended(String isoTime) {
        return isoTime != null && !isoTime.isEmpty() && OffsetDateTime.parse(isoTime, ISO_TIME).isBefore(OffsetDateTime.now());
    }

    private static List<JSONObject> features(String kind) throws IOException, JSONException {
        File[] files = StubServers.dir("api.weather.gov/" + kind).listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        List<JSONObject> features = new ArrayList<>();
        for (File file : files) {
            features.add(new JSONObject(StubServers.read(file)));
        }
        return features;
    }

    private static void problem(HttpExchange exchange, int status, String title, String detail) throws IOException, JSONException {
        JSONObject problem = new JSONObject()
                .put("correlationId", UUID.randomUUID().toString())
                .put("title", title)
                .put("type", "https://api.weather.gov/problems/" + title.replace(" ", ""))
                .put("status", status)
                .put("detail", detail)
                .put("instance", "https://api.weather.gov/requests/" + UUID.randomUUID());
        StubServers.send(exchange, status, "application/problem+json", problem.toString());
    }
}
