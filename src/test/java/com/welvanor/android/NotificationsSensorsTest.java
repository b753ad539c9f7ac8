/*
 * Robolectric tests drive the app's notification menu, the alarm-started forecast and severe-alert
 * services, the persistent notification service, the boot receiver and the sensor recording
 * service, then check what they schedule, post and start. The shared helpers read Robolectric
 * shadow state: alarm() finds a scheduled alarm by action, TIME extra and interval, text() reads a
 * posted notification, and start() and handOn() act as the host. Under Robolectric a startService
 * call is only recorded, so the tests take intents from the started-services queue and run the
 * services themselves. Settings are written with commit() before the code under test runs, so its
 * reads see them.
 */
package com.welvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.service.PersistentNotificationService;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.sensorlibrary.SensorForegroundService;
import com.welvanor.stubs.ConditionsStub;
import com.welvanor.stubs.WeatherGovStub;

import java.nio.file.Files;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

/**
 * Notifications (the menu, the alarms, the persistent notification), the boot broadcast and the
 * phone sensors, each from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSensorsTest {

    /**
     * The action the forecast alarms carry. SEVERE only adds a suffix, and alarm() compares whole
     * actions with equals, so a FORECAST lookup never matches a severe alarm.
     */
    private static final String FORECAST = "com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION";
    private static final String SEVERE = FORECAST + "_SEVERE";
    /**
     * Boulder is the place saved for notifications, while AppHost.LATITUDE/LONGITUDE serve as the
     * device's location, so a test can tell which of the two places the code used.
     */
    private static final double BOULDER_LAT = 40.015;
    private static final double BOULDER_LON = -105.27;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The store the tests write settings into before running the code that reads them.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The scheduled alarm whose intent has the action and, for a forecast or severe alarm, the
     * TIME extra (10, 20, 30 or 44), with the interval given; null when there is none.
     */
    private static ScheduledAlarm alarm(String action, int time, long interval) {
        // Returns the first alarm in the shadow's list that matches all three criteria. A missing
        // TIME extra reads as 0, and an interval of 0 matches an alarm set without a repeat
        // interval.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getIntExtra("com.welvanor.android.service.extra.TIME", 0) == time
                    && alarm.getIntervalMs() == interval) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The host's part when a service is started (by an alarm's PendingIntent or a startService
     * call): the service named by the intent is created and handed the intent. An IntentService
     * passes it on to onHandleIntent on its worker thread, as on a device.
     */
    @SuppressWarnings("unchecked")
    private static Service start(Intent intent) throws Exception {
        // The intent's component names the service class. An intent with no component fails here
        // with a NullPointerException.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand. get() returns the
        // instance, so a caller can later check isStoppedBySelf on it.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /**
     * The text of the notification posted under the id, or null when there is none.
     */
    private static String text(int id) {
        Notification notification = shadowOf(notifications()).getNotification(id);
        // String.valueOf turns the CharSequence into a String, so a notification whose content
        // text is null yields the string "null", not null.
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
    }

    private static void saveNotificationPlace(double latitude, double longitude, String name) {
        // Coordinates are stored as floats, so they lose precision. That is why later assertions
        // compare against (float) AppHost.LATITUDE.
        prefs().edit().putFloat("locationForNotificationsLatitude", (float) latitude)
                .putFloat("locationForNotificationsLongitude", (float) longitude)
                .putString("locationForNotificationsName", name).commit();
    }

    /**
     * Shared start for the menu tests: launches with the device at the Denver coordinates, fails
     * unless the place name reaches "Denver" within runUntil, then opens the main menu.
     */
    private static MainActivity startAndUseMyLocation() throws Exception {
        AppHost.startServersWithWeather();
        final MainActivity activity = AppHost.launchWithMyLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        final TextView place = activity.findViewById(R.id.text_location_name);
        assertTrue(AppHost.runUntil(() -> place.getText().toString().equals("Denver")));
        activity.findViewById(R.id.image_main_menu).performClick();
        return activity;
    }

    @Test
    public void theNotificationsMenuSetsTheAlarmsAndStartsThePersistentNotificationForThePlaceAndOffCancelsThem() throws Exception {
        MainActivity activity = startAndUseMyLocation();
        activity.findViewById(R.id.button_menu_notifications).performClick();
        Spinner places = activity.findViewById(R.id.spinner_menu_notification_location);
        activity.onUserInteraction(); // the touch on the spinner, as the system reports it
        // Index 1 is the first real place. Index 0 means no place, as the end of this test shows.
        places.setSelection(1);
        // The result is not asserted here because the assertNotNull below does the check.
        AppHost.runUntil(() -> alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY) != null);

        ScheduledAlarm morning = alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY);
        assertNotNull(morning);
        // The next morning alarm must lie in the future and within one day. For example, an hour
        // of 7 set at 8:00 fires in 23 hours, which passes.
        long untilMorning = morning.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(untilMorning > 0 && untilMorning <= AlarmManager.INTERVAL_DAY);
        assertEquals(7, shadowOf(morning.operation).getSavedIntent().getIntExtra("com.welvanor.android.service.extra.HOUR_OF_DAY", 0));
        // The severe check repeats every 90 minutes (5,400,000 ms) with TIME 44. The evening
        // forecast (TIME 30) is off until its box is clicked.
        assertNotNull(alarm(SEVERE, 44, 90 * 60000L));
        assertNull(alarm(FORECAST, 30, AlarmManager.INTERVAL_DAY));

        activity.findViewById(R.id.check_notifications_evening).performClick();
        activity.findViewById(R.id.check_notifications_persistent).performClick();
        assertNotNull(alarm(FORECAST, 30, AlarmManager.INTERVAL_DAY));
        // getNextStartedService removes each intent it returns, and intents with a "stop" extra
        // are passed over until the one that starts the notification.
        Intent persistent = shadowOf(app()).getNextStartedService();
        while (persistent.hasExtra("stop")) {
            persistent = shadowOf(app()).getNextStartedService();
        }
        // The latitude was stored as a float and is sent as a double, so it must equal the
        // float-rounded value exactly (delta 0).
        assertEquals((float) AppHost.LATITUDE, persistent.getDoubleExtra("latitude", 0), 0);
        assertEquals("Current location", persistent.getStringExtra("locationName"));

        // These clicks turn morning, severe and persistent off, so both alarms are cancelled and a
        // stop intent is queued.
        activity.findViewById(R.id.check_notifications_morning).performClick();
        activity.findViewById(R.id.check_notifications_severe).performClick();
        activity.findViewById(R.id.check_notifications_persistent).performClick();
        assertNull(alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY));
        assertNull(alarm(SEVERE, 44, 90 * 60000L));
        // The next queued start after the one checked above is the persistent service's stop
        // request.
        assertEquals("true", shadowOf(app()).getNextStartedService().getStringExtra("stop"));

        // no place chosen: the code cancels every alarm and greys the choices out
        activity.onUserInteraction();
        places.setSelection(0);
        // The choices are greyed out asynchronously, so the test waits for the evening box to
        // become disabled before asserting.
        AppHost.runUntil(() -> !activity.findViewById(R.id.check_notifications_evening).isEnabled());
        assertFalse(activity.findViewById(R.id.check_notifications_evening).isEnabled());
        assertNull(alarm(FORECAST, 30, AlarmManager.INTERVAL_DAY));
    }

    @Test
    public void theAlarmsPostTheForecastOrTheFirstAlertForThePlaceOnceAndAClickOpensThePlace() throws Exception {
        AppHost.startServersWithWeather();
        JSONArray days = AppHost.periods(14, 12, 30, "Snow");
        WeatherGovStub.addForecast(BOULDER_LAT, BOULDER_LON, days);
        // The alert's polygon corners run from 39.5 to 40.5 latitude and from -105.6 to -104.5
        // longitude, enclosing Boulder at 40.015, -105.27. It expires six hours ahead, so it is
        // still in force.
        WeatherGovStub.addAlert(new JSONObject().put("event", "Winter Storm Warning").put("headline", "Winter Storm Warning until 6 PM MST")
                .put("severity", "Severe").put("expires", OffsetDateTime.now().plusHours(6).toString()),
                39.5, -105.6, 39.5, -104.5, 40.5, -104.5, 40.5, -105.6);
        saveNotificationPlace(BOULDER_LAT, BOULDER_LON, "Boulder");
        WeatherNotifications.setAllAlarmsByPreferences(prefs(), app());

        // Plays the host firing the morning alarm. Forecast and severe notifications share id 20,
        // so the alert posted below replaces this one.
        start(shadowOf(alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY).operation).getSavedIntent());
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications()).getNotification(20) != null));
        Notification forecast = shadowOf(notifications()).getNotification(20);
        assertEquals("Today's weather", shadowOf(forecast).getContentTitle());
        // The morning text must equal the first served period's detailedForecast.
        assertEquals(AppHost.served(days).getJSONObject(0).getString("detailedForecast"), shadowOf(forecast).getContentText());

        start(shadowOf(alarm(SEVERE, 44, 90 * 60000L).operation).getSavedIntent());
        assertTrue(AppHost.runUntil(() -> "Severe Alert".equals(shadowOf(shadowOf(notifications()).getNotification(20)).getContentTitle())));
        assertEquals("Winter Storm Warning until 6 PM MST", shadowOf(shadowOf(notifications()).getNotification(20)).getContentText());

        // the same alert is not posted twice
        notifications().cancelAll();
        // A severe-action alarm with TIME 44 and no repeat interval. Waiting until the service
        // stops itself ensures its work is done before checking that nothing was posted.
        Service again = start(shadowOf(alarm(SEVERE, 44, 0).operation).getSavedIntent());
        assertTrue(AppHost.runUntil(() -> shadowOf(again).isStoppedBySelf()));
        assertNull(shadowOf(notifications()).getNotification(20));

        // the click opens the app at the notification's place, not the device's, also the next
        // time, when the place's stations are cached
        Intent click = shadowOf(forecast.contentIntent).getSavedIntent();
        // Sets the launch flags for a returning user who has the location preference on.
        prefs().edit().putBoolean("firstLaunch", false).putBoolean("finishedOnboarding", true).putBoolean("locationPref", true).commit();
        // The device sits at the Denver coordinates, so seeing "Boulder" shows that the
        // notification's place wins over the device's.
        AppHost.placeDevice(AppHost.LATITUDE, AppHost.LONGITUDE);
        assertTrue(AppHost.keepsPlaceAfterTap(click, "Boulder"));
        assertTrue(AppHost.keepsPlaceAfterTap(click, "Boulder"));
    }

    @Test
    public void theEveningAndAfternoonAlarmsPickTheirPeriodAndTheTextFollowsTheUnits() throws Exception {
        AppHost.startServersWithWeather();
        JSONArray periods = AppHost.periods(14, 12, 40, "Snow");
        WeatherGovStub.addForecast(BOULDER_LAT, BOULDER_LON, periods);
        saveNotificationPlace(BOULDER_LAT, BOULDER_LON, "Boulder");
        // Turning on the afternoon and evening settings adds the TIME 20 and TIME 30 daily alarms
        // used below.
        prefs().edit().putBoolean("notificationAfternoon", true).putBoolean("notificationEvening", true).commit();
        WeatherNotifications.setAllAlarmsByPreferences(prefs(), app());

        // tomorrow's: the second period if it is a day, else the third
        start(shadowOf(alarm(FORECAST, 30, AlarmManager.INTERVAL_DAY).operation).getSavedIntent());
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications()).getNotification(20) != null));
        assertEquals("Tomorrow's weather", shadowOf(shadowOf(notifications()).getNotification(20)).getContentTitle());
        JSONArray days = AppHost.served(periods);
        JSONObject tomorrow = days.getJSONObject(days.getJSONObject(1).getBoolean("isDaytime") ? 1 : 2);
        assertEquals(tomorrow.getString("detailedForecast"), shadowOf(shadowOf(notifications()).getNotification(20)).getContentText());

        // tonight's: the first period if it is a night, else the next; its text in degrees Celsius
        notifications().cancelAll();
        // Celsius is set before the tonight alarm runs, because the service builds the text when
        // it runs.
        prefs().edit().putString("tempPref", "c").commit();
        // TIME 20 is the alarm whose notification is titled "Tonight's weather".
        start(shadowOf(alarm(FORECAST, 20, AlarmManager.INTERVAL_DAY).operation).getSavedIntent());
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications()).getNotification(20) != null));
        assertEquals("Tonight's weather", shadowOf(shadowOf(notifications()).getNotification(20)).getContentTitle());
        days = AppHost.served(periods);
        JSONObject tonight = days.getJSONObject(days.getJSONObject(0).getBoolean("isDaytime") ? 1 : 0);
        // The expected Celsius value uses Java integer arithmetic, which truncates toward zero.
        // For example, 20°F gives (20-32)*5/9 = -60/9 = -6, and 30°F gives -10/9 = -1.
        assertEquals("Snow, with a low around " + (tonight.getInt("temperature") - 32) * 5 / 9 + ".",
                shadowOf(shadowOf(notifications()).getNotification(20)).getContentText());
    }

    @Test
    public void thePersistentNotificationShowsTheConditionsItsAlarmUpdatesThemAndStopEndsIt() throws Exception {
        AppHost.startServersWithWeather();
        saveNotificationPlace(AppHost.LATITUDE, AppHost.LONGITUDE, "Current location");
        prefs().edit().putBoolean("notificationPersistent", true).commit();
        // The controller calls onStartCommand directly with the place extras. The same instance is
        // reused below with later intents.
        ServiceController<PersistentNotificationService> service = Robolectric.buildService(PersistentNotificationService.class,
                new Intent(app(), PersistentNotificationService.class).putExtra("latitude", AppHost.LATITUDE)
                        .putExtra("longitude", AppHost.LONGITUDE).putExtra("locationName", "Current location")).create().startCommand(0, 1);
        // Before any reply arrives, the foreground notification shows a placeholder text.
        assertEquals("Getting current conditions...", String.valueOf(shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText()));
        // Id 19 is the persistent notification, and its text comes from the conditions the started
        // servers report for this place.
        assertTrue(AppHost.runUntil(() -> "35°, Partly cloudy".equals(text(19))));
        assertEquals("Current location", shadowOf(shadowOf(notifications()).getNotification(19)).getContentTitle());

        // two of three other users report snow: it outvotes the rain
        for (String condition : new String[] {"Snow", "Rain", "Snow"}) {
            // Three reports sit near the notification place. Each gets a unique install_id through
            // nanoTime, so each counts as a separate user, and feels_like 28 yields the "28°"
            // expected later.
            ConditionsStub.addCondition(new JSONObject().put("latitude", 39.75).put("longitude", -105.0).put("time_sent", System.currentTimeMillis())
                    .put("condition_name", condition).put("feels_like", 28).put("icon", condition.toLowerCase()).put("submitted_weather_icon_state", 5)
                    .put("install_id", "install-" + condition + System.nanoTime()).put("device_id", "another-device"));
        }
        // Keeps the last scheduled alarm whose operation targets the persistent service. If there
        // is none, refresh stays null and the next assertion fails with a NullPointerException.
        ScheduledAlarm refresh = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            refresh = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(PersistentNotificationService.class.getName()) ? alarm : refresh;
        }
        // The refresh must fire about 70 minutes (4,200,000 ms) ahead, with one minute of
        // tolerance.
        assertEquals(70 * 60000L, refresh.getTriggerAtMs() - System.currentTimeMillis(), 60000L);
        // Start id 2 hands the alarm's intent to the running instance, as the host does when the
        // alarm fires.
        service.withIntent(shadowOf(refresh.operation).getSavedIntent()).startCommand(0, 2);
        assertTrue(AppHost.runUntil(() -> "28°, Snow".equals(text(19))));

        // turned off: the menu sends "stop"
        service.withIntent(new Intent(app(), PersistentNotificationService.class).putExtra("stop", "true")).startCommand(0, 3);
        // The stop request both removes notification 19 and makes the service stop itself.
        assertNull(shadowOf(notifications()).getNotification(19));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void thePersistentNotificationShowsTheStationsConditionsWhenTheReportsServerFails() throws Exception {
        AppHost.startServersWithWeather();
        // a report the server can't read: it answers 500
        ConditionsStub.addCondition(new JSONObject().put("condition_name", "Snow"));
        prefs().edit().putBoolean("notificationPersistent", true).commit();
        // The expected text is the same one the reports server gave in the test above, even though
        // every reports request now fails.
        Robolectric.buildService(PersistentNotificationService.class, new Intent(app(), PersistentNotificationService.class)
                .putExtra("latitude", AppHost.LATITUDE).putExtra("longitude", AppHost.LONGITUDE).putExtra("locationName", "Denver")).create().startCommand(0, 1);
        assertTrue(AppHost.runUntil(() -> "35°, Partly cloudy".equals(text(19))));
    }

    @Test
    public void bootSetsTheSavedAlarmsAgainAndRestartsTheWidgetsSensorsAndPersistentNotification() throws Exception {
        // Evening and persistent are on, severe is off, and morning is never written. Boot is
        // still expected to set the morning alarm.
        saveNotificationPlace(AppHost.LATITUDE, AppHost.LONGITUDE, "Current location");
        prefs().edit().putBoolean("notificationEvening", true).putBoolean("notificationSevere", false)
                .putBoolean("notificationPersistent", true).putBoolean("sensorsActive", true).commit();
        // Registers a widget id whose place is saved under keys built from "widget" plus that id.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        prefs().edit().putFloat("widget" + widget + "latitude", (float) AppHost.LATITUDE).putFloat("widget" + widget + "longitude", (float) AppHost.LONGITUDE).commit();
        // Empties the queue so that only the starts caused by the broadcasts are counted.
        shadowOf(app()).clearStartedServices();

        // another broadcast is ignored
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY));

        // The broadcast reaches the receiver through the main looper, which idle() runs.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(FORECAST, 10, AlarmManager.INTERVAL_DAY));
        assertNotNull(alarm(FORECAST, 30, AlarmManager.INTERVAL_DAY));
        assertNull(alarm(FORECAST, 20, AlarmManager.INTERVAL_DAY));
        assertNull(alarm(SEVERE, 44, 90 * 60000L));
        List<String> started = new ArrayList<>();
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            // getShortClassName gives a name relative to the app's package when the class lies
            // inside it, which is why only the sensor library service appears in full. A start
            // without extras adds nothing after the name.
            started.add(intent.getComponent().getShortClassName() + (intent.getExtras() == null ? "" : " " + intent.getExtras().get("latitude")));
        }
        // The order is widgets, then sensors, then the persistent notification. The widget's
        // latitude extra prints as a float, while the persistent one is a double widened from the
        // float preference, so their string forms differ.
        assertEquals(Arrays.asList(".widget.WeatherWidgetUpdateService " + (float) AppHost.LATITUDE, "com.welvanor.sensorlibrary.SensorForegroundService",
                ".service.PersistentNotificationService " + (double) (float) AppHost.LATITUDE), started);
    }

    @Test
    public void theSensorSwitchRecordsTheSensorsAndTheGraphsShowViewAndShareWhatWasRecorded() throws Exception {
        // The parallel arrays line up by index: 0 is pressure, 1 is temperature, 2 is humidity and
        // 3 is light.
        int[] types = {Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT};
        String[] features = {PackageManager.FEATURE_SENSOR_BAROMETER, PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE,
                PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY, PackageManager.FEATURE_SENSOR_LIGHT};
        int[] graphs = {R.id.graph_pressure_data, R.id.graph_temperature_data, R.id.graph_humidity_data, R.id.graph_light_data};
        float[] readings = {1009.5f, 20f, 40f, 820f};
        double[] shown = {1009.5, 20, 40, 820};
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor[] sensor = new Sensor[4];
        for (int i = 0; i < 4; i++) {
            sensor[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(sensors).addSensor(sensor[i]);
            // Each sensor is both added to the shadow SensorManager and declared as a system
            // feature.
            shadowOf(app().getPackageManager()).setSystemFeature(features[i], true);
        }
        // Celsius makes the current temperature read "20 °C".
        prefs().edit().putString("tempPref", "c").commit();
        final MainActivity activity = startAndUseMyLocation();
        activity.findViewById(R.id.button_menu_sensors).performClick();
        activity.findViewById(R.id.check_sensors_go).performClick();
        assertTrue(prefs().getBoolean("sensorsActive", false));
        // Built without an intent, so handOn feeds it the start intents the app queued.
        ServiceController<SensorForegroundService> service = Robolectric.buildService(SensorForegroundService.class).create();
        handOn(service);
        // no reading yet: each graph stays hidden behind the code's message
        for (int i = 0; i < 4; i++) {
            assertTrue(shadowOf(sensors).hasListener(service.get(), sensor[i]));
            assertEquals(View.GONE, activity.findViewById(graphs[i]).getVisibility());
        }
        // With no reading yet, the humidity graph's placeholder message is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_humidity_graph).getVisibility());

        for (int i = 0; i < 4; i++) {
            // Sends one event per sensor, each carrying its single reading.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor[i], new float[] {readings[i]}).build());
        }
        assertEquals("Current Pressure: 1009.5 mb", ((TextView) activity.findViewById(R.id.text_menu_sensors_current_pressure)).getText().toString());
        assertEquals("Current Temperature: 20 °C", ((TextView) activity.findViewById(R.id.text_menu_sensors_current_temperature)).getText().toString());
        // Waits until the app queues a service start after the readings, then hands it on.
        assertTrue(AppHost.runUntil(() -> shadowOf(app()).peekNextStartedService() != null));
        handOn(service);
        for (int i = 0; i < 4; i++) {
            GraphView graph = activity.findViewById(graphs[i]);
            assertEquals("graph " + i, View.VISIBLE, graph.getVisibility());
            // Each graph's highest point must equal the one reading sent, within 0.01.
            assertEquals(shown[i], graph.getSeries().get(0).getHighestValueY(), 0.01);
        }

        activity.findViewById(R.id.button_view_pressure_data).performClick();
        handOn(service);
        // The started activity wraps the view intent in EXTRA_INTENT, so the test unwraps it.
        Intent view = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI's last segment names the recorded file in the app's files directory.
        String recorded = new String(Files.readAllBytes(app().getFileStreamPath(view.getData().getLastPathSegment()).toPath()), "UTF-8");
        // The record begins with a "Pressure" header line and ends with the single reading.
        assertTrue(recorded, recorded.startsWith("Pressure\n") && recorded.endsWith(", 1009.5\n"));

        activity.findViewById(R.id.button_view_pressure_graph).performClick();
        // The share is started from the activity, so the test waits on the activity's queue, not
        // the application's.
        assertTrue(AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second click turns recording off.
        activity.findViewById(R.id.check_sensors_go).performClick();
        handOn(service);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(shadowOf(sensors).hasListener(service.get()));
        assertFalse(prefs().getBoolean("sensorsActive", true));
    }

    /**
     * The host's part for the sensor service: hands it the intents the app started it with, then
     * runs the main looper (frames included) while the data it broadcasts is delivered.
     */
    private static void handOn(ServiceController<SensorForegroundService> service) {
        // Only intents for the sensor service are handed on. Others taken from the queue are
        // dropped, and each handed-on intent is delivered under start id 2.
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(SensorForegroundService.class.getName())) {
                service.withIntent(intent).startCommand(0, 2);
            }
        }
        // Advancing the main looper's clock by 500 ms runs the tasks posted with a delay,
        // including frame callbacks, so broadcast data reaches the views before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
