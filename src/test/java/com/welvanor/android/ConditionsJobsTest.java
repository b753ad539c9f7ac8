package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.android.activity.SevereAlertActivity;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.util.WeatherUtil;
import com.welvanor.stubs.ConditionsStub;
import com.welvanor.stubs.WeatherGovStub;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Conditions, hourly and daily forecasts and severe alerts, each as its user gets them from the
 * first start, with the weather the test writes into the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionsJobsTest {

    private static final double BOULDER_LAT = 40.015, BOULDER_LON = -105.27;

    private MainActivity activity;

    /**
     * Denver's weather (AppHost) and Boulder's in the stand-ins.
     */
    private static void writeWeather() throws Exception {
        AppHost.startServersWithWeather();
        WeatherGovStub.addStation("KBDU", "Boulder Municipal Airport", 40.04, -105.23, 1612, AppHost.ZONE.getID());
        AppHost.writeObservation("KBDU", "BOULDER MUNICIPAL AIRPORT, CO", System.currentTimeMillis() - 10 * 60000L, 28.0, "overcast", "");
        WeatherGovStub.addForecast(BOULDER_LAT, BOULDER_LON, AppHost.periods(14, 12, 36, "Cloudy"));
        WeatherGovStub.addHourlyForecast(BOULDER_LAT, BOULDER_LON, AppHost.periods(156, 1, 30, "Cloudy"));
    }

    /**
     * The first start at the device's point with "use my location", until Denver's conditions
     * show.
     */
    private void startAt(double latitude, double longitude) throws Exception {
        activity = AppHost.launchWithMyLocation(latitude, longitude);
        assertTrue(AppHost.runUntil(() -> text(R.id.text_location_name).equals("Denver") && text(R.id.text_current_temp).equals("35°")));
    }

    private String text(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Searches a place as the user does: the location title, the search field, and the place the
     * autocomplete screen hands back.
     */
    private void searchPlace(String name, double latitude, double longitude) {
        activity.findViewById(R.id.layout_location_main_controls).performClick();
        activity.findViewById(R.id.autocomplete_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("place_name", name).putExtra("place_latitude", latitude).putExtra("place_longitude", longitude));
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first row of the hourly list at that hour, or null.
     */
    private View hourRow(String hour) {
        RecyclerView hours = activity.findViewById(R.id.recycler_hourly);
        View time = findByText(hours, hour);
        return time == null ? null : hours.findContainingItemView(time);
    }

    /**
     * A finger drawn from right to left across the view.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 3f, x = view.getWidth() * 0.9f, step = view.getWidth() * 0.08f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
    }

    /**
     * An alert in the service's terms, issued an hour ago and ending in the hours given.
     */
    private static JSONObject alert(String id, String event, int expiresInHours) throws JSONException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        long now = System.currentTimeMillis();
        return new JSONObject().put("id", id).put("event", event).put("headline", event + " until tomorrow")
                .put("description", "Heavy snow, 8 to 14 inches.").put("instruction", "Stay off the roads.").put("areaDesc", "Denver")
                .put("sent", iso.format(new Date(now - 3600000L))).put("effective", iso.format(new Date(now - 3600000L)))
                .put("expires", iso.format(new Date(now + expiresInHours * 3600000L)));
    }

    @Test
    public void conditionsAtTheDevicesPointAndAtASavedPlaceWithTheTimeAgoKeptUp() throws Exception {
        // an observation of this minute, early in it, so "time ago" counts seconds
        while (Calendar.getInstance().get(Calendar.SECOND) > 20) {
            Thread.sleep(200);
        }
        writeWeather();
        AppHost.writeObservation("KDEN", "DENVER INTERNATIONAL AIRPORT, CO", System.currentTimeMillis(), 35.1, "partly cloudy", "");
        startAt(AppHost.LATITUDE, AppHost.LONGITUDE);
        assertEquals("Partly cloudy", text(R.id.text_current_conditions));
        assertEquals("Denver International Airport", text(R.id.text_obs_station_name));
        assertEquals("19 mi away", text(R.id.text_obs_station_distance));
        String ago = text(R.id.text_current_conditions_time_ago);
        assertTrue(ago, ago.matches("\\d+s ago"));
        // five minutes on the screen, a second at a time: idled in one go while a frame is pending
        // (by day the weather's animations keep one), the looper jumps to the end in one tick
        Thread.sleep(1100);
        for (int i = 0; i < 301; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(AppHost.runUntil(() -> !text(R.id.text_current_conditions_time_ago).equals(ago)));
        assertTrue(text(R.id.text_current_conditions_time_ago).matches("\\d+s ago"));

        searchPlace("Boulder", BOULDER_LAT, BOULDER_LON);
        assertTrue(AppHost.runUntil(() -> text(R.id.text_current_temp).equals("28°")));
        activity.findViewById(R.id.image_my_location).performClick();
        assertTrue(AppHost.runUntil(() -> text(R.id.text_current_temp).equals("35°")));

        // the saved place, chosen on the main screen
        activity.findViewById(R.id.layout_location_main_controls).performClick();
        findByText(activity.findViewById(R.id.layout_saved_locations), "Boulder").performClick();
        assertTrue(AppHost.runUntil(() -> text(R.id.text_current_temp).equals("28°")));
        assertEquals("Boulder", text(R.id.text_location_name));
        assertEquals("Overcast", text(R.id.text_current_conditions));
        assertEquals("Boulder Municipal Airport", text(R.id.text_obs_station_name));
    }

    @Test
    public void withTheNetworkGoneTheFailureScreenShowsAndRetryBringsTheConditionsBack() throws Exception {
        writeWeather();
        // a report the server can't read: it answers 500, and the station's conditions show
        ConditionsStub.addCondition(new JSONObject().put("condition_name", "Snow"));
        startAt(AppHost.LATITUDE, AppHost.LONGITUDE);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(AppHost.runUntil(() -> shown(R.id.layout_middle_user_messages_no_network)));
        assertFalse(shown(R.id.layout_conditions_details));

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        activity.findViewById(R.id.layout_middle_user_messages_no_network).performClick();
        assertTrue(AppHost.runUntil(() -> shown(R.id.layout_conditions_details) && text(R.id.text_current_temp).equals("35°")));
        assertFalse(shown(R.id.layout_middle_user_messages_no_network));
    }

    @Test
    public void theNearestStationWithoutAReportGivesWayToTheNextAndAPlaceWithoutStationsSaysSo() throws Exception {
        writeWeather();
        // nearer to the point than KDEN, but with no report on the server
        WeatherGovStub.addStation("KBKF", "Buckley Space Force Base", 39.70, -104.75, 1726, AppHost.ZONE.getID());
        startAt(AppHost.LATITUDE, AppHost.LONGITUDE);
        assertEquals("Denver International Airport", text(R.id.text_obs_station_name));

        searchPlace("Ely", 39.25, -114.89);
        assertTrue(AppHost.runUntil(() -> shown(R.id.layout_middle_user_messages_no_data_for_location)));
        assertFalse(shown(R.id.button_three_days));
    }

    @Test
    public void theHourlyForecastListsTheStandInsHoursAndAWatchedHourShowsItsChange() throws Exception {
        writeWeather();
        JSONArray hourly = AppHost.periods(156, 1, 38, "Mostly Sunny");
        // the fourth hour, after the watched one, is a new year's midnight in Denver, still the old year on the device
        hourly.getJSONObject(3).put("startTime", "2027-01-01T00:00:00-07:00");
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        WeatherGovStub.addHourlyForecast(AppHost.LATITUDE, AppHost.LONGITUDE, hourly);
        // a device fix with more decimals than the forecast caches' keys keep
        startAt(39.7392, -104.9903);
        assertEquals("Hourly forecast, next 3 days", text(R.id.text_view_hourly_header));
        RecyclerView hours = activity.findViewById(R.id.recycler_hourly);
        assertTrue(AppHost.runUntil(() -> hours.getAdapter().getItemCount() == 72));
        activity.findViewById(R.id.layout_view_hourly_header).performClick();
        // the stand-in's third hour, found by its time: the list moves on at the full hour
        String watched = AppHost.hourName(hourly.getJSONObject(2));
        assertTrue(AppHost.runUntil(() -> hourRow(watched) != null));
        assertEquals(hourly.getJSONObject(2).getInt("temperature") + "°", text(hourRow(watched), R.id.text_hourly_item_temp));
        assertEquals("Mostly Sunny", text(hourRow(watched), R.id.text_hourly_item_condition));
        assertEquals("10 mph", text(hourRow(watched), R.id.text_hourly_item_wind));
        assertTrue(findByText(hours, "Jan 1") != null);
        TimeZone.setDefault(null);
        hourRow(watched).findViewById(R.id.text_hourly_item_time).performClick();
        assertEquals("Watching this hour", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.runUntil(() -> !(hourRow(watched).findViewById(R.id.text_hourly_item_time).getBackground() instanceof ColorDrawable)));
        activity.onBackPressed();

        // the forecast of the same hours changes, and the user refreshes the conditions of the place
        for (int i = 0; i < hourly.length(); i++) {
            hourly.getJSONObject(i).put("temperature", hourly.getJSONObject(i).getInt("temperature") - 5).put("shortForecast", "Light Snow");
        }
        WeatherGovStub.addHourlyForecast(AppHost.LATITUDE, AppHost.LONGITUDE, hourly);
        activity.findViewById(R.id.image_my_location).performClick();
        assertEquals(0, hours.getAdapter().getItemCount());
        assertTrue(AppHost.runUntil(() -> hours.getAdapter().getItemCount() == 72 && text(R.id.text_current_temp).equals("35°")));
        activity.findViewById(R.id.layout_view_hourly_header).performClick();
        assertTrue(AppHost.runUntil(() -> hourRow(watched) != null && text(hourRow(watched), R.id.text_hourly_item_condition).equals("Light Snow")));
        hourRow(watched).findViewById(R.id.text_hourly_item_time).performClick();
        assertEquals("Weather changed from Mostly Sunny to Light Snow\nTemp has fallen by 5 °F", ShadowToast.getTextOfLatestToast());

        hourRow(watched).findViewById(R.id.text_hourly_item_time).performLongClick();
        assertEquals("Stopped watching this hour", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.runUntil(() -> hourRow(watched).findViewById(R.id.text_hourly_item_time).getBackground() instanceof ColorDrawable));
        hourRow(watched).findViewById(R.id.text_hourly_item_time).performClick();
        assertEquals("Watching this hour", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatchedHourIsFoundAtItsHourAndPlaceOnly() {
        HourlyForecast hour = new HourlyForecast();
        hour.setEpoch(1797055200000L);
        hour.setLatitude(39.7392);
        hour.setLongitude(-104.9903);
        // the key markHourToWatch stores: the epoch plus the place in hundredths of a degree
        long key = 1797055200000L + 3974 - 10499;

        assertTrue(WeatherUtil.forecastIsAtEpochAndLocation(key, hour));
        assertFalse(WeatherUtil.forecastIsAtEpochAndLocation(key + 3600000L, hour));
        hour.setLatitude(39.75);
        assertFalse(WeatherUtil.forecastIsAtEpochAndLocation(key, hour));
    }

    @Test
    @Config(qualifiers = "xxxhdpi") // night rows are 16 px smaller: room to shrink more than once
    public void theThreeDaysButtonAndASwipeOpenTheDailyForecastAndBackReturns() throws Exception {
        writeWeather();
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY); // numbers with a decimal comma
        JSONArray periods = AppHost.periods(14, 12, 41, "Sunny");
        // the periods not yet ended; the first one starts late on a month's last day in Denver,
        // when the device's zone already has the next month
        JSONArray served = AppHost.served(periods);
        served.getJSONObject(0).put("startTime", "2026-12-31T17:00:00-07:00");
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        WeatherGovStub.addForecast(AppHost.LATITUDE, AppHost.LONGITUDE, periods);
        startAt(AppHost.LATITUDE, AppHost.LONGITUDE);
        activity.findViewById(R.id.button_three_days).performClick();
        assertEquals(1, activity.getmPager().getCurrentItem());
        assertEquals("3 Day Forecast", text(R.id.text_3days_title));
        RecyclerView days = activity.findViewById(R.id.recycler_daily);
        assertTrue(AppHost.runUntil(() -> days.getChildCount() > 1));
        assertEquals(5, days.getAdapter().getItemCount());
        assertEquals("Dec 31", text(days.getChildAt(0), R.id.text_day_date));
        TimeZone.setDefault(null);
        for (int i = 0; i < 2; i++) {
            assertEquals(served.getJSONObject(i).getString("name"), text(days.getChildAt(i), R.id.text_day_name));
            assertEquals(served.getJSONObject(i).getInt("temperature") + "°", text(days.getChildAt(i), R.id.text_day_high));
            assertEquals("Sunny", text(days.getChildAt(i), R.id.text_day_condition));
        }

        // today's high and low: the first period's and the next one's, or a night's low only
        activity.onBackPressed();
        assertEquals(0, activity.getmPager().getCurrentItem());
        JSONObject now = served.getJSONObject(0);
        boolean night = now.getString("name").toLowerCase().contains("night");
        assertEquals(night ? "" : now.getInt("temperature") + "°", text(R.id.text_today_high));
        assertEquals(served.getJSONObject(night ? 0 : 1).getInt("temperature") + "°", text(R.id.text_today_low));
        swipeLeft(activity.getmPager());
        assertEquals(1, activity.getmPager().getCurrentItem());
        activity.findViewById(R.id.button_3days_back_to_overview).performClick();
        assertEquals(0, activity.getmPager().getCurrentItem());

        // with animations off (a running one keeps its row from being reused), the days bound
        // again when the place reloads: each row keeps its size
        activity.findViewById(R.id.image_main_menu).performClick();
        activity.findViewById(R.id.text_animations_off).performClick();
        float[] sizes = new float[3];
        for (int i = 0; i < 3; i++) {
            sizes[i] = ((TextView) days.getChildAt(i).findViewById(R.id.text_day_name)).getTextSize();
        }
        final int[] changes = {0};
        days.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        activity.findViewById(R.id.image_my_location).performClick();
        assertTrue(AppHost.runUntil(() -> changes[0] >= 2));
        AppHost.runUntil(() -> false, 5);
        for (int i = 0; i < 3; i++) {
            assertEquals(sizes[i], ((TextView) days.getChildAt(i).findViewById(R.id.text_day_name)).getTextSize(), 0);
        }
    }

    @Test
    public void anAlertOverThePlaceShowsItsBannerAndTextAndAPlaceOutsideEveryAlertShowsNone() throws Exception {
        writeWeather();
        double[] denverArea = {39.6, -105.1, 39.6, -104.8, 39.9, -104.8, 39.9, -105.1};
        WeatherGovStub.addAlert(alert("urn:oid:1", "Winter Storm Warning", 24), denverArea);
        WeatherGovStub.addAlert(alert("urn:oid:2", "Wind Advisory", 6), denverArea);
        WeatherGovStub.addAlert(alert("urn:oid:3", "Dense Fog Advisory", -1), denverArea);
        startAt(AppHost.LATITUDE, AppHost.LONGITUDE);
        assertTrue(AppHost.runUntil(() -> shown(R.id.layout_severe_notice)));
        assertEquals("Severe alerts: Winter Storm Warning in effect, +1 more", text(R.id.text_severe_notice_text));

        activity.findViewById(R.id.layout_severe_notice).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SevereAlertActivity.class.getName(), open.getComponent().getClassName());
        View alertScreen = Robolectric.buildActivity(SevereAlertActivity.class, open).setup().get().findViewById(android.R.id.content);
        assertEquals("Winter Storm Warning", text(alertScreen, R.id.text_severe_event));
        assertEquals("Heavy snow, 8 to 14 inches.", text(alertScreen, R.id.text_severe_description));
        assertEquals("1 of 2 active alerts", text(alertScreen, R.id.text_alert_paging_header));

        searchPlace("Boulder", BOULDER_LAT, BOULDER_LON);
        // once Boulder's alerts are in, and a moment to show them
        assertTrue(AppHost.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("lastSevereCall40.02-105.27")));
        AppHost.runUntil(() -> false, 10);
        assertEquals("28°", text(R.id.text_current_temp));
        assertFalse(shown(R.id.layout_severe_notice));
    }
}
