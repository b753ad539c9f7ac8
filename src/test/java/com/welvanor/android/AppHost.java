package com.welvanor.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.welvanor.stubs.GeocodeStub;
import com.welvanor.stubs.MetarFtpStub;
import com.welvanor.stubs.StubServers;
import com.welvanor.stubs.WeatherGovStub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of a run, as the device and the launcher do it: the stand-in servers of stubs/
 * holding the weather of a point, the device at that point with the location permission granted,
 * MainActivity launched, and the main looper run alongside the background work.
 */
public final class AppHost {

    public static final double LATITUDE = 39.74;
    public static final double LONGITUDE = -104.99;
    public static final TimeZone ZONE = TimeZone.getTimeZone("America/Denver");

    private static int runs;

    /**
     * Starts the stand-in servers over a fresh data folder and writes Denver's weather: a station
     * near the point and its observation, the daily and hourly forecast, and the place's name.
     */
    public static void startServersWithWeather() throws Exception {
        StubServers.start(new File("target/stub-data/run" + System.nanoTime() + "-" + runs++));
        WeatherGovStub.addStation("KDEN", "Denver International Airport", 39.85, -104.66, 1640, ZONE.getID());
        writeObservation("KDEN", "DENVER INTERNATIONAL AIRPORT, CO", System.currentTimeMillis() - 20 * 60000L, 35.1, "partly cloudy", "");
        WeatherGovStub.addForecast(LATITUDE, LONGITUDE, periods(14, 12, 41, "Sunny"));
        WeatherGovStub.addHourlyForecast(LATITUDE, LONGITUDE, periods(156, 1, 38, "Mostly Sunny"));
        GeocodeStub.addPlace(LATITUDE, LONGITUDE, "Denver", "Colorado", "CO", "United States", "US");
    }

    /**
     * Writes a station's decoded METAR report, as the service's text files read.
     */
    public static void writeObservation(String station, String place, long timeMillis, double tempF, String sky, String weather) throws Exception {
        SimpleDateFormat local = new SimpleDateFormat("MMM dd, yyyy - hh:mm a zzz", Locale.US);
        local.setTimeZone(ZONE);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy.MM.dd HHmm 'UTC'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = new Date(timeMillis);
        MetarFtpStub.addObservation(station, place + ", United States (" + station + ") 39-50N 104-39W 1640M\n"
                + local.format(time) + " / " + utc.format(time) + "\n"
                + "Wind: from the S (180 degrees) at 9 MPH (8 KT):0\nVisibility: 10 mile(s):0\n"
                + "Sky conditions: " + sky + "\n" + (weather.isEmpty() ? "" : "Weather: " + weather + "\n")
                + String.format(Locale.US, "Temperature: %.1f F (%.1f C)\n", tempF, (tempF - 32) * 5 / 9)
                + "Dew Point: 19.0 F (-7.2 C)\nRelative Humidity: 52%\nPressure (altimeter): 30.12 in. Hg (1019 hPa)\n"
                + "ob: " + station + " 121353Z 18008KT 10SM SCT080 02/M07 A3012\ncycle: 14\n");
    }

    /**
     * Forecast periods in the service's format, as it writes them now in Denver: count periods
     * from the current hour, of one hour each, or half days (hoursEach 12) whose first one ends at
     * the next 6:00 or 18:00 and is named for the part of the day, the others for their weekday.
     * A period is daytime from 6:00 to 18:00; the temperature rises by one a period from
     * firstTempF, nights 15 degrees cooler, and the detailed forecast tells it.
     */
    public static JSONArray periods(int count, int hoursEach, int firstTempF, String shortForecast) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.US);
        iso.setTimeZone(ZONE);
        weekday.setTimeZone(ZONE);
        Calendar at = Calendar.getInstance(ZONE, Locale.US);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        JSONArray periods = new JSONArray();
        for (int i = 0; i < count; i++) {
            Date from = at.getTime();
            int hour = at.get(Calendar.HOUR_OF_DAY);
            boolean day = hour >= 6 && hour < 18;
            int temperature = firstTempF + i - (day ? 0 : 15);
            String name = hoursEach == 1 ? "" : i > 0 ? weekday.format(from) + (day ? "" : " Night")
                    : day ? (hour < 12 ? "Today" : "This Afternoon") : (hour < 6 ? "Overnight" : "Tonight");
            do {
                at.add(Calendar.HOUR_OF_DAY, 1);
            } while (hoursEach > 1 && at.get(Calendar.HOUR_OF_DAY) % 12 != 6);
            periods.put(new JSONObject().put("number", i + 1).put("name", name)
                    .put("startTime", iso.format(from)).put("endTime", iso.format(at.getTime()))
                    .put("isDaytime", day).put("temperature", temperature).put("temperatureUnit", "F")
                    .put("windSpeed", "10 mph").put("windDirection", "S")
                    .put("icon", "https://api.weather.gov/icons/land/" + (day ? "day" : "night") + "/few?size=medium")
                    .put("shortForecast", shortForecast).put("detailedForecast", shortForecast + (day ? ", with a high near " : ", with a low around ") + temperature + "."));
        }
        return periods;
    }

    /**
     * Puts the device at the point, with the fine location permission granted.
     */
    public static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Starts MainActivity with the intent (null: as the launcher does) and hands back its
     * controller.
     */
    public static ActivityController<MainActivity> start(Intent intent) {
        pauseFrames();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Frames are drawn only as the clock moves, so the app's endless weather animations, also
     * those of a MainActivity left from an earlier test, leave the looper idle between them.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * Launches MainActivity as the launcher does.
     */
    public static MainActivity launch() {
        return start(null).get();
    }

    /**
     * Opens the app, not running, with the intent of a tap on a notification or a widget, then
     * closes it again; true when the app shows the place and still shows it 50 steps later, that
     * is, when no other place (the device's) is loaded over it.
     */
    public static boolean keepsPlaceAfterTap(Intent tap, String place) throws InterruptedException {
        ActivityController<MainActivity> app = start(tap);
        BooleanSupplier shown = () -> app.get().findViewById(R.id.text_location_name) != null
                && ((TextView) app.get().findViewById(R.id.text_location_name)).getText().toString().equals(place);
        boolean kept = runUntil(shown) && !runUntil(() -> !shown.getAsBoolean(), 50);
        app.pause().stop().destroy();
        return kept;
    }

    /**
     * The first start at the device's point: the device placed there, MainActivity launched, and
     * the user's choice on the onboarding screen, use my location.
     */
    public static MainActivity launchWithMyLocation(double latitude, double longitude) throws InterruptedException {
        placeDevice(latitude, longitude);
        final MainActivity activity = launch();
        runUntil(() -> activity.findViewById(R.id.button_onboarding_location_yes) != null);
        activity.findViewById(R.id.button_onboarding_location_yes).performClick();
        return activity;
    }

    /**
     * A time as the service writes it.
     */
    public static Date time(String serviceTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(serviceTime);
    }

    /**
     * The hour of a stand-in period as the hourly list and widget name it, e.g. "12am" or "3pm".
     */
    public static String hourName(JSONObject period) throws Exception {
        Calendar at = Calendar.getInstance(ZONE);
        at.setTime(time(period.getString("startTime")));
        int hour = at.get(Calendar.HOUR_OF_DAY);
        return (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? "am" : "pm");
    }

    /**
     * The forecast periods the weather service stand-in serves now: those not yet ended.
     */
    public static JSONArray served(JSONArray periods) throws Exception {
        JSONArray now = new JSONArray();
        for (int i = 0; i < periods.length(); i++) {
            if (time(periods.getJSONObject(i).getString("endTime")).getTime() >= System.currentTimeMillis()) {
                now.put(periods.getJSONObject(i));
            }
        }
        return now;
    }

    /**
     * Runs the main looper in steps of 100 ms while the background work goes on in real time,
     * until done holds or the steps (300 by default) have passed; returns done's last answer.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return runUntil(done, 300);
    }

    public static boolean runUntil(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
