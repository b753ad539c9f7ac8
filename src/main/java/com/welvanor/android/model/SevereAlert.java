package com.welvanor.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An active alert read from the weather service's alerts GeoJSON. The service is asked for the
 * alerts at a point, so every alert in a response applies to the requested location; the request
 * coordinates are kept on the alert for the screens that show it.
 */
public class SevereAlert {
    private String id, event, headline, description, instruction, areaDesc;
    /**
     * The dates are kept as the service writes them (ISO 8601 with offset).
     */
    private String sentDate, effectiveDate, expiresDate;
    /**
     * parseJSON never sets these; callers set them after parsing, and unset they are 0.0.
     */
    private double requestLatitude, requestLongitude;

    /**
     * Returns one alert per feature, in array order, or null when the body is not an alerts
     * collection (for example an error body or "not json"), so callers can tell a failed request
     * from a place with no alerts. Text that the service sends as null becomes "".
     */
    public static ArrayList<SevereAlert> parseJSON(String json) {
        ArrayList<SevereAlert> alerts = new ArrayList<>();
        try {
            // A body without a "features" array throws and gives null; an empty array gives an
            // empty list.
            JSONArray features = new JSONObject(json).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                // One feature without properties fails the whole parse, so the caller gets null,
                // not a partial list.
                JSONObject properties = features.getJSONObject(i).getJSONObject("properties");

                SevereAlert alert = new SevereAlert();
                // The id is read from the properties, not the feature's top-level id.
                alert.id = text(properties, "id");
                alert.event = text(properties, "event");
                alert.headline = text(properties, "headline");
                alert.description = text(properties, "description");
                alert.instruction = text(properties, "instruction");
                alert.areaDesc = text(properties, "areaDesc");
                alert.sentDate = text(properties, "sent");
                alert.effectiveDate = text(properties, "effective");
                alert.expiresDate = text(properties, "expires");
                alerts.add(alert);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return alerts;
    }

    private static String text(JSONObject object, String name) {
        // isNull is true both for an absent key and for JSON null, so both give ""; numbers come
        // back as text.
        return object.isNull(name) ? "" : object.optString(name);
    }

    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public String getHeadline() {
        return headline;
    }

    public String getDescription() {
        return description;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getAreaDesc() {
        return areaDesc;
    }

    public String getSentDate() {
        return sentDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public double getRequestLatitude() {
        return requestLatitude;
    }

    public void setRequestLatitude(double requestLatitude) {
        this.requestLatitude = requestLatitude;
    }

    public double getRequestLongitude() {
        return requestLongitude;
    }

    public void setRequestLongitude(double requestLongitude) {
        this.requestLongitude = requestLongitude;
    }
}
