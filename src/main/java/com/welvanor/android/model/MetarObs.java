package com.welvanor.android.model;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One observation read from a station's decoded METAR text file. That file starts with the
 * station line ("Place, ST, United States (KXXX) 39-50N 104-39W 1656M") and the time line
 * ("Dec 12, 2026 - 10:53 AM EST / 2026.12.12 1553 UTC"), followed by "Name: value" lines such as
 * "Temperature: 35.1 F (1.7 C)". Readings are kept as the file writes them; the Parsed getters
 * turn them into numbers.
 */
public class MetarObs {
    /**
     * Finds the knots in wind text such as "from the NW (320 degrees) at 9 MPH (8 KT)", giving
     * "8".
     */
    private static final Pattern KNOTS = Pattern.compile("\\((\\d+) KT\\)");

    /**
     * Starts as "" so getFullText does not return null when the parse fails before the text is
     * stored.
     */
    private String fullText = "";
    /**
     * "ERROR" until the station line has been read, which callers take as "try another station".
     */
    private String location = "ERROR";
    private String time;                                   // local time part of the time line
    private String wind, skyConditions, weather;
    private String temperature, dewPoint, heatIndex;       // e.g. "35.1 F (1.7 C)"
    private String humidity;                               // e.g. "52%"

    /**
     * Reads the decoded file text. Lines the file may leave out (weather, heat index, ...) stay
     * null. Text without a station line, including null or an empty download, keeps the location
     * "ERROR"; no exception reaches the caller.
     */
    public static MetarObs parseMetarData(String data) {
        MetarObs obs = new MetarObs();
        try {
            // Null data throws here and is caught below; "\r?\n" also splits files with CRLF line
            // ends.
            String[] lines = data.split("\r?\n");
            obs.fullText = data;
            // -1 means no " (" and 0 means no place name before it; either, or a missing time
            // line, counts as no station line.
            int stationStart = lines[0].indexOf(" (");
            if (stationStart < 1 || lines.length < 2) {
                return obs;
            }
            obs.location = lines[0].substring(0, stationStart).trim();
            // Keeps the local time before " / " and drops the UTC part.
            obs.time = lines[1].split(" / ")[0].trim();

            for (int i = 2; i < lines.length; i++) {
                // Splitting at the first colon keeps any later colons inside the value.
                int colon = lines[i].indexOf(':');
                if (colon < 0) {
                    continue;
                }
                // Locale.US keeps the case mapping fixed whatever the device language, so the
                // names match the case labels.
                String name = lines[i].substring(0, colon).trim().toLowerCase(Locale.US);
                // Some values end in a ":0" or ":1" flag, which is not part of the reading.
                String value = lines[i].substring(colon + 1).trim().replaceFirst(":\\d+$", "");
                // Unknown names are skipped, and a name that appears twice keeps its last value.
                switch (name) {
                    case "wind":
                        obs.wind = value;
                        break;
                    case "sky conditions":
                        obs.skyConditions = value;
                        break;
                    case "weather":
                        obs.weather = value;
                        break;
                    case "temperature":
                        obs.temperature = value;
                        break;
                    case "dew point":
                        obs.dewPoint = value;
                        break;
                    case "heat index":
                        obs.heatIndex = value;
                        break;
                    case "relative humidity":
                        obs.humidity = value;
                        break;
                }
            }
        } catch (Exception ex) {
            // Fields read before the failure are kept.
            ex.printStackTrace();
        }
        return obs;
    }

    /**
     * Reads the leading number of a reading such as "35.1 F (1.7 C)". Throws when the reading is
     * missing.
     */
    private static double fahrenheit(String reading) {
        // Only the leading Fahrenheit number is read: "35.1 F (1.7 C)" gives 35.1; null or
        // non-numeric text throws.
        return Double.parseDouble(reading.split(" ")[0]);
    }

    public String getFullText() {
        return fullText;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    /**
     * The wind speed in whole knots as text (e.g. "8"), or the wind reading as written when it
     * gives no speed (e.g. "Calm").
     */
    public String getWind() {
        if (wind == null) {
            return null;
        }
        Matcher matcher = KNOTS.matcher(wind);
        return matcher.find() ? matcher.group(1) : wind;
    }

    public String getSkyConditions() {
        return skyConditions;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Temperature in Fahrenheit, or 0.0 when the file has none.
     */
    public double getTempParsed() {
        // A missing reading and a real 0 F reading both give 0.0.
        try {
            return fahrenheit(temperature);
        } catch (Exception ex) {
            return 0.0;
        }
    }

    /**
     * Dew point in whole Fahrenheit. Throws when the file has none.
     */
    public int getDewPointParsed() {
        // Rounds half up: "35.5 F (1.9 C)" gives 36.
        return (int) Math.round(fahrenheit(dewPoint));
    }

    /**
     * Heat index in whole Fahrenheit. Throws when the file has none.
     */
    public int getHeatIndexParsed() {
        return (int) Math.round(fahrenheit(heatIndex));
    }

    public String getHumidity() {
        return humidity;
    }
}
