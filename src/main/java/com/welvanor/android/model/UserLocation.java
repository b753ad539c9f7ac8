/*
 * Records a named place by its coordinates, together with the time and stored result text of the
 * last conditions, forecast and hourly requests for it. Each call time pairs with a result string,
 * but the setters update them separately, so a caller must set both to keep a pair in step. Every
 * field is a primitive or a String, so the object serializes as a whole.
 */
package com.welvanor.android.model;

import java.io.Serializable;

public class UserLocation implements Serializable {
    private String locationName;
    private double latitude, longitude;

    /**
     * These default to 0 until set, so a location that was never queried reads as if its last
     * request happened at time 0.
     */
    private long lastConditionsCall, lastForecastCall, lastHourlyCall;
    private String lastConditionsResults, lastForecastResults, lastHourlyResults;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public long getLastConditionsCall() {
        return lastConditionsCall;
    }

    public void setLastConditionsCall(long lastConditionsCall) {
        this.lastConditionsCall = lastConditionsCall;
    }

    public long getLastForecastCall() {
        return lastForecastCall;
    }

    public void setLastForecastCall(long lastForecastCall) {
        this.lastForecastCall = lastForecastCall;
    }

    public long getLastHourlyCall() {
        return lastHourlyCall;
    }

    public void setLastHourlyCall(long lastHourlyCall) {
        this.lastHourlyCall = lastHourlyCall;
    }

    public String getLastConditionsResults() {
        return lastConditionsResults;
    }

    /**
     * Stores the given text as is, without parsing it; the forecast and hourly setters below do
     * the same.
     */
    public void setLastConditionsResults(String lastConditionsJson) {
        this.lastConditionsResults = lastConditionsJson;
    }

    public String getLastForecastResults() {
        return lastForecastResults;
    }

    public void setLastForecastResults(String lastForecastJson) {
        this.lastForecastResults = lastForecastJson;
    }

    public String getLastHourlyResults() {
        return lastHourlyResults;
    }

    public void setLastHourlyResults(String lastHourlyJson) {
        this.lastHourlyResults = lastHourlyJson;
    }
}
