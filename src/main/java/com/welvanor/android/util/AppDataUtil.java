package com.welvanor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.jjoe64.graphview.series.DataPoint;
import com.welvanor.android.model.HourlyForecast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers for data the app keeps: the phone sensor readings that SensorForegroundService
 * broadcasts, and the watched hourly forecasts.
 */
public class AppDataUtil {

    /**
     * Parses a sensor data set as SensorForegroundService sends it: one reading per line, written
     * "epochMillis,value" (e.g. "1765554780000,1013.25"), oldest first. x is the time in epoch
     * milliseconds and y the value in the sensor's unit (hPa, °C, % or lux). Lines that do not
     * parse are skipped, so text with no readings gives an empty array.
     */
    public static DataPoint[] getArrayOfData(String rawData) {
        ArrayList<DataPoint> points = new ArrayList<>();
        // A trailing "\r" is removed by trim, and blank lines fail to parse and are skipped.
        for (String line : rawData.split("\n")) {
            String[] fields = line.trim().split(",");
            try {
                // A line with no comma throws on fields[1] and is skipped; fields after the second
                // are ignored.
                points.add(new DataPoint(Long.parseLong(fields[0]), Double.parseDouble(fields[1])));
            } catch (Exception ignore) {
            }
        }
        return points.toArray(new DataPoint[0]);
    }

    /**
     * The pressure readings in the unit of the "prefPressure" preference: hPa (mb) as recorded,
     * or inches of mercury for "hg".
     */
    public static DataPoint[] getArrayOfPressureData(String rawData, Context context) {
        // Without the preference the unit is mb, so the readings stay in hPa.
        boolean inHg = PreferenceManager.getDefaultSharedPreferences(context).getString("prefPressure", "mb").equals("hg");
        DataPoint[] points = getArrayOfData(rawData);
        for (int i = 0; i < points.length && inHg; i++) {
            // 0.02953 inHg per hPa: 1013.25 hPa gives about 29.92 inHg.
            points[i] = new DataPoint(points[i].getX(), points[i].getY() * 0.02953);
        }
        return points;
    }

    /**
     * The temperature readings in the unit of the "tempPref" preference: °C as recorded for "c",
     * otherwise °F. Without the preference the unit follows the country, as on the main screen.
     */
    public static DataPoint[] getArrayOfTemperatureData(String rawData, Context context) {
        // Only a US country makes Fahrenheit the default.
        String defaultPref = Locale.getDefault().getCountry().equals("US") ? "f" : "c";
        boolean celsius = PreferenceManager.getDefaultSharedPreferences(context).getString("tempPref", defaultPref).equals("c");
        DataPoint[] points = getArrayOfData(rawData);
        for (int i = 0; i < points.length && !celsius; i++) {
            // 20 °C gives 32 + 36 = 68 °F.
            points[i] = new DataPoint(points[i].getX(), 32.0 + points[i].getY() * 1.8);
        }
        return points;
    }

    /**
     * Sets the view's margins in pixels, where its layout params have margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // With other layout params nothing changes and nothing is thrown.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // New margins take effect only after another layout pass.
            view.requestLayout();
        }
    }

    /**
     * Keeps the watched hours in the default SharedPreferences, serialized under "watchedHours".
     */
    public static void saveWatchedHours(HashMap<Long, HourlyForecast> watchedHours, Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Every HourlyForecast in the map must be Serializable; otherwise writing throws, the
            // error is printed and nothing is saved.
            out.writeObject(watchedHours);
            out.close();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("watchedHours", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved watched hours, or an empty map when none are saved or they cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<Long, HourlyForecast> loadWatchedHours(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // With nothing saved the stream header cannot be read, so the catch returns an empty
            // map.
            byte[] bytes = Base64.decode(prefs.getString("watchedHours", ""), Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // A saved map whose classes no longer match fails to read and also gives an empty map.
            HashMap<Long, HourlyForecast> watchedHours = (HashMap<Long, HourlyForecast>) in.readObject();
            in.close();
            return watchedHours;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }
}
