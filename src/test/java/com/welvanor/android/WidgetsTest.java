package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.android.activity.DailyWeatherWidgetConfigurationActivity;
import com.welvanor.android.activity.WeatherWidgetConfigurationActivity;
import com.welvanor.android.dailywidget.DailyWeatherWidgetProvider;
import com.welvanor.android.dailywidget.DailyWeatherWidgetUpdateService;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.android.widget.WeatherWidgetUpdateService;
import com.welvanor.stubs.GeocodeStub;
import com.welvanor.stubs.WeatherGovStub;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part: it binds each widget and reports its size, starts the widget's
 * configuration activity with the new id, runs the update services the app starts in the
 * foreground and the alarms it sets, and shows the views the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.Host.class)
public class WidgetsTest {

    private static final double BOULDER_LATITUDE = 40.01;
    private static final double BOULDER_LONGITUDE = -105.27;

    /**
     * Robolectric's widget host, which also keeps the last layout sent to each widget and applies
     * partial updates, on the main thread as a host's handler does.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Widget id to the layout resource of the last RemoteViews passed to updateAppWidget.
         * Partial updates leave it alone. An id that never had a full update maps to nothing, so
         * unboxing it with (int) throws.
         */
        final Map<Integer, Integer> layouts = new HashMap<>();

        /**
         * The layout is recorded before the call goes on to Robolectric's own handling, which
         * builds or refreshes the view that getViewFor hands back.
         */
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            layouts.put(appWidgetId, views.getLayoutId());
            super.updateAppWidget(appWidgetId, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Posted instead of applied at once, so a partial update shows only once the main
            // looper runs, as in runUntil. reapply changes the existing view in place, so views
            // the partial RemoteViews does not touch keep their earlier values.
            new Handler(Looper.getMainLooper()).post(() -> views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId)));
        }
    }

    /**
     * Each test gets a new instance, so these point at the application of that test's run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final Host host = (Host) shadowOf(manager);

    /**
     * Binds a widget and reports its size as a launcher does: the portrait width and the
     * landscape height in dp.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int initialLayout, int minWidth, int minHeight) {
        // createWidget binds a widget of the provider with its initial layout and returns the new
        // id. The options sent right after are what the resizing test relies on to make the
        // provider pick and send a layout.
        int id = host.createWidget(provider, initialLayout);
        resize(id, minWidth, minHeight);
        return id;
    }

    private void resize(int id, int minWidth, int minHeight) {
        // Only the two minimums are set, as a phone launcher reports them: width from portrait,
        // height from landscape. No maximums are given.
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        manager.updateAppWidgetOptions(id, size);
    }

    private static <T extends Activity> T configure(Class<T> activity, int id) {
        // Pausing frames before the activity is built keeps its animations from filling the looper
        // during the runUntil calls that follow.
        AppHost.pauseFrames();
        // setup() takes the activity through create, start and resume, so its views and the list
        // loading are running when this returns.
        return Robolectric.buildActivity(activity, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /**
     * Picks the first saved location the configuration screen lists.
     */
    private static void pickListedLocation(Activity config, String name) throws InterruptedException {
        final RecyclerView list = config.findViewById(R.id.recycler_widget_config_locations);
        // The result is not checked: a list that stays empty fails on the next line, where
        // getChildAt(0) is null.
        AppHost.runUntil(() -> list.getChildCount() > 0);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.text_widget_location_item_name)).getText().toString());
        list.getChildAt(0).performClick();
        // RESULT_OK is what tells a launcher to keep the new widget; the tests that cancel expect
        // RESULT_CANCELED instead.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    }

    /**
     * Fires the alarms due now, then runs the update services started in the foreground as the
     * system does: the service is created and gets the intent in onStartCommand.
     */
    private void runUpdates(Class<? extends Service> service) {
        // Alarms come first because firing them can start the very services the loop below runs.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Due means at or before the wall clock now; later alarms stay scheduled for a later
            // call.
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        // This drains every started service from the queue. Intents for other services are
        // consumed and dropped, so a later call will not see them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
    }

    private String text(int widgetId, int viewId) {
        // Reads the view Host built from the widget's latest update; before any update there is
        // none and this throws.
        return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Writes the hourly forecast of a point for the next two days at one temperature, and hands
     * the hours back.
     */
    private static JSONArray writeHours(double latitude, double longitude, int tempF, String sky) throws Exception {
        // 48 one-hour periods from the current hour. The loop flattens AppHost's rise of one a
        // period and its 15-degree night drop. For example, periods(48, 1, 38, ...) gives 38 for
        // the first hour by day, then 39 and on; after the loop every hour reads 38, so any slot's
        // temperature can be asserted.
        JSONArray hours = AppHost.periods(48, 1, tempF, sky);
        for (int i = 0; i < hours.length(); i++) {
            hours.getJSONObject(i).put("temperature", tempF);
        }
        WeatherGovStub.addHourlyForecast(latitude, longitude, hours);
        return hours;
    }

    /**
     * A returning user who is not subscribed and has saved one place, as the app stores them.
     */
    private void returningUserWithSavedPlace(String name, double latitude, double longitude) throws Exception {
        // apply() writes to disk later, but the values are in the in-memory preferences at once,
        // which is all the activities read in the same process.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false).putBoolean("isSubscribed", false).apply();
        ArrayList<UserLocation> locations = new ArrayList<>();
        UserLocation location = new UserLocation();
        location.setLocationName(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locations.add(location);
        // Java serialization of the list replaces any earlier file. So the second call in
        // eachWeatherWidgetKeepsItsOwnPlace leaves only Boulder listed, and Denver's widget must
        // be configured before it.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("user_locations.dat", Context.MODE_PRIVATE))) {
            out.writeObject(locations);
        }
    }

    @Test
    public void weatherWidgetShowsTheHoursAtTheDevicesLocationAndOpensTheApp() throws Exception {
        AppHost.startServersWithWeather();
        JSONArray hours = writeHours(AppHost.LATITUDE, AppHost.LONGITUDE, 38, "Mostly Sunny");
        AppHost.launchWithMyLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        // Waits until the app has stored the device fix as userLatitude, whose default 0 stands
        // for not stored yet; the result is not checked.
        AppHost.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getFloat("userLatitude", 0) != 0);

        // 276x117 dp is the 4x2 report from the resizing test, whose layout has at least four
        // hourly slots, so temp_4 exists.
        int id = addWidget(WeatherWidgetProvider.class, R.layout.widget_layout, 276, 117);
        WeatherWidgetConfigurationActivity config = configure(WeatherWidgetConfigurationActivity.class, id);
        config.findViewById(R.id.button_widget_config_current_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        runUpdates(WeatherWidgetUpdateService.class);

        assertTrue(AppHost.runUntil(() -> text(id, R.id.text_widget_place_name).equals(app.getString(R.string.current_location))));
        assertEquals("38 °F", text(id, R.id.text_widget_weather_temp_1));
        assertEquals("38 °F", text(id, R.id.text_widget_weather_temp_4));
        assertEquals("Mostly Sunny", text(id, R.id.text_widget_weather_condition_1));
        // served drops hours already ended, so index 1 is the hour after the current one, matching
        // the widget's second slot unless a full hour passes mid-test.
        assertEquals(AppHost.hourName(AppHost.served(hours).getJSONObject(1)), text(id, R.id.text_widget_weather_hour_2));
        host.getViewFor(id).findViewById(R.id.widget_main_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("fromWidget"));
        // The extra is read as a float, hence the tolerance against the double.
        assertEquals(AppHost.LATITUDE, opened.getFloatExtra("latitude", 0), 0.001);
    }

    @Test
    public void dailyWidgetShowsTheDaysOfASavedPlaceAndKeepsTheWeekForSubscribers() throws Exception {
        AppHost.startServersWithWeather();
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY); // numbers with a decimal comma
        JSONArray days = AppHost.periods(14, 12, 41, "Sunny");
        WeatherGovStub.addForecast(AppHost.LATITUDE, AppHost.LONGITUDE, days);
        // Set after the forecast is written; the configuration screen below reads the saved list
        // from this file.
        returningUserWithSavedPlace("Denver", AppHost.LATITUDE, AppHost.LONGITUDE);

        // 349x183 dp is a 5x3 report, which the resizing test maps to
        // widget_daily_layout_5_cols_2_rows.
        int id = addWidget(DailyWeatherWidgetProvider.class, R.layout.widget_daily_layout, 349, 183);
        pickListedLocation(configure(DailyWeatherWidgetConfigurationActivity.class, id), "Denver");
        runUpdates(DailyWeatherWidgetUpdateService.class);

        assertTrue(AppHost.runUntil(() -> text(id, R.id.text_widget_daily_place_name).equals("Denver")));
        // the periods not yet ended
        JSONArray served = AppHost.served(days);
        assertEquals(served.getJSONObject(0).getString("name"), text(id, R.id.text_widget_daily_weather_day_1));
        assertEquals(served.getJSONObject(1).getString("name"), text(id, R.id.text_widget_daily_weather_day_2));
        assertEquals(served.getJSONObject(0).getInt("temperature") + " °F", text(id, R.id.text_widget_daily_weather_temp_1));
        assertEquals(served.getJSONObject(1).getInt("temperature") + " °F", text(id, R.id.text_widget_daily_weather_temp_2));
        assertEquals("Sunny", text(id, R.id.text_widget_daily_weather_condition_1));
        View view = host.getViewFor(id);
        // Not subscribed: the subscribe prompt shows in place of the second row of days.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_6_days_subscribe_daily_widget).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_widget_daily_container_row_2).getVisibility());
        view.findViewById(R.id.widget_main_layout).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertTrue(tap.hasExtra("fromDailyWidget"));
        // the tap opens the app at the widget's place, not the device's, also the next time, when
        // the place's stations are cached
        GeocodeStub.addPlace(BOULDER_LATITUDE, BOULDER_LONGITUDE, "Boulder", "Colorado", "CO", "United States", "US");
        // The device is moved away and location use switched on, so a launch that ignored the
        // tap's place would load Boulder over Denver.
        AppHost.placeDevice(BOULDER_LATITUDE, BOULDER_LONGITUDE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("locationPref", true).apply();
        assertTrue(AppHost.keepsPlaceAfterTap(tap, "Denver"));
        assertTrue(AppHost.keepsPlaceAfterTap(tap, "Denver"));
    }

    @Test
    public void resizingPicksTheLayoutForTheWidgetsCells() {
        // No size is reported here; only the loop's resizes below lead to full updates and so to
        // entries in layouts.
        int hourly = host.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        int daily = host.createWidget(DailyWeatherWidgetProvider.class, R.layout.widget_daily_layout);
        // As a phone's launcher reports 3x2, 4x2, 5x3 and 3x6 cells: portrait width 73n-16 dp,
        // landscape height 66m-15 dp; then the providers' minimum, 180x110 dp, which is 3x2 too.
        int[][] sizes = {{203, 117}, {276, 117}, {349, 183}, {203, 381}, {180, 110}};
        int[] hourlyLayouts = {R.layout.widget_layout, R.layout.widget_layout_4_cols, R.layout.widget_layout_5_cols_2_rows, R.layout.widget_layout_4_rows, R.layout.widget_layout};
        int[] dailyLayouts = {R.layout.widget_daily_layout, R.layout.widget_daily_layout_4_cols, R.layout.widget_daily_layout_5_cols_2_rows, R.layout.widget_daily_layout_2_rows, R.layout.widget_daily_layout};
        for (int i = 0; i < sizes.length; i++) {
            resize(hourly, sizes[i][0], sizes[i][1]);
            resize(daily, sizes[i][0], sizes[i][1]);
            // Checked after each resize, so each row of sizes must lead to a new full update of
            // both widgets.
            assertEquals(hourlyLayouts[i], (int) host.layouts.get(hourly));
            assertEquals(dailyLayouts[i], (int) host.layouts.get(daily));
        }
    }

    @Test
    public void eachWeatherWidgetKeepsItsOwnPlaceThroughTheHostsLaterUpdate() throws Exception {
        AppHost.startServersWithWeather();
        writeHours(AppHost.LATITUDE, AppHost.LONGITUDE, 38, "Mostly Sunny");
        writeHours(BOULDER_LATITUDE, BOULDER_LONGITUDE, 20, "Snow");
        // Each full update now builds a new view instead of reapplying onto the old one, so text
        // from an earlier update cannot survive into a later one.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        returningUserWithSavedPlace("Denver", AppHost.LATITUDE, AppHost.LONGITUDE);
        final int denver = addWidget(WeatherWidgetProvider.class, R.layout.widget_layout, 203, 117);
        pickListedLocation(configure(WeatherWidgetConfigurationActivity.class, denver), "Denver");
        returningUserWithSavedPlace("Boulder", BOULDER_LATITUDE, BOULDER_LONGITUDE);
        final int boulder = addWidget(WeatherWidgetProvider.class, R.layout.widget_layout, 203, 117);
        pickListedLocation(configure(WeatherWidgetConfigurationActivity.class, boulder), "Boulder");
        runUpdates(WeatherWidgetUpdateService.class);
        AppHost.runUntil(() -> text(boulder, R.id.text_widget_place_name).equals("Boulder"));

        // Sent through Denver's provider with both ids, as a host's periodic update does, so one
        // provider updates both widgets.
        host.getAppWidgetProviderFor(denver).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {denver, boulder}));
        // The place name is empty right after the update, before the services have run.
        assertEquals("", text(boulder, R.id.text_widget_place_name));
        runUpdates(WeatherWidgetUpdateService.class);

        assertTrue(AppHost.runUntil(() -> text(denver, R.id.text_widget_place_name).equals("Denver")
                && text(boulder, R.id.text_widget_place_name).equals("Boulder")));
        assertEquals("38 °F", text(denver, R.id.text_widget_weather_temp_1));
        assertEquals("20 °F", text(boulder, R.id.text_widget_weather_temp_1));
        assertEquals("Snow", text(boulder, R.id.text_widget_weather_condition_1));

        // a tap opens the app at the widget's place, not the device's, also the next time, when
        // the place's stations are cached
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("locationPref", true).apply();
        host.getViewFor(boulder).findViewById(R.id.widget_main_layout).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertTrue(AppHost.keepsPlaceAfterTap(tap, "Boulder"));
        assertTrue(AppHost.keepsPlaceAfterTap(tap, "Boulder"));
    }

    @Test
    public void aWidgetTheCodeWillNotConfigureGetsItsOwnMessageAndIsCancelled() throws Exception {
        // Before the app was ever opened, the screen asks to open it first; the note goes back.
        WeatherWidgetConfigurationActivity early = configure(WeatherWidgetConfigurationActivity.class,
                addWidget(WeatherWidgetProvider.class, R.layout.widget_layout, 203, 117));
        assertEquals(View.VISIBLE, early.findViewById(R.id.textOpenAppFirst).getVisibility());
        early.findViewById(R.id.textOpenAppFirst).performClick();
        assertTrue(early.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());

        // Not subscribed, the fourth daily widget on the home screen gets only the limit message.
        returningUserWithSavedPlace("Denver", AppHost.LATITUDE, AppHost.LONGITUDE);
        DailyWeatherWidgetConfigurationActivity config = null;
        // Each pass binds and configures one more daily widget; only the fourth shows
        // text_too_many_widgets.
        for (int widgets = 1; widgets <= 4; widgets++) {
            config = configure(DailyWeatherWidgetConfigurationActivity.class,
                    addWidget(DailyWeatherWidgetProvider.class, R.layout.widget_daily_layout, 203, 117));
            assertEquals(widgets < 4 ? View.GONE : View.VISIBLE, config.findViewById(R.id.text_too_many_widgets).getVisibility());
        }
        // With the limit reached, neither the saved places nor the current-location button are
        // offered.
        assertEquals(View.GONE, config.findViewById(R.id.recycler_widget_config_locations).getVisibility());
        assertEquals(View.GONE, config.findViewById(R.id.button_widget_config_current_location).getVisibility());
        config.findViewById(R.id.text_too_many_widgets).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }
}
