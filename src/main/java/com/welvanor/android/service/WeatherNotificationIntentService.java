/*
 * Posts two kinds of notifications for a coordinate: a forecast summary and a severe weather
 * alert. onHandleIntent sets up the notification manager and channel, then dispatches by action.
 * Forecast intents pass through handleActionWeatherNotification and getForecastByLocation to the
 * api.weather.gov points forecast; parseForecast turns the JSON into DailyForecast periods, and
 * sendForecastNotification shows one of them. Severe intents go to checkForSevereAlerts, which
 * either requests active alerts or reuses a cached body before sendSevereNotification. Default
 * SharedPreferences hold the unit settings, a per-location alert timestamp and response cache, and
 * a flag for each alert id already shown.
 */
package com.welvanor.android.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.model.SevereAlert;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, each delivered intent is handed to onHandleIntent on a worker thread, one
 * at a time.
 */
public class WeatherNotificationIntentService extends IntentService {

    /**
     * Reassigned to the default preferences by checkForSevereAlerts and parseForecast before each
     * use, so it never carries state between intents.
     */
    SharedPreferences prefs;
    /**
     * Assigned at the start of every onHandleIntent and used by both send methods to register the
     * channel and post, so it must be set before either of them runs.
     */
    NotificationManager notificationManager;

    /**
     * Rebuilt from scratch on each parseForecast call, so it only holds the periods of the latest
     * response, in response order.
     */
    private ArrayList<DailyForecast> allForecasts;
    /**
     * One channel id shared by createNotificationChannel and both send methods, so forecast and
     * alert notifications land in the same channel.
     */
    private static final String CHANNEL_ID = "com.welvanor.android.channel";
    /**
     * Minimum gap in milliseconds between alert requests for one rounded location, compared
     * against differences of System.currentTimeMillis: 300000 ms is five minutes.
     */
    private static final int API_CALL_LIMIT_ALERTS = 300000;

    public static final String ACTION_WEATHER_NOTIFICATIONS = "com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION";
    public static final String ACTION_WEATHER_NOTIFICATIONS_SEVERE = "com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION_SEVERE";

    /**
     * Extra keys read by onHandleIntent; a missing coordinate reads as 0, which
     * getForecastByLocation treats as no location.
     */
    public static final String LATITUDE = "com.welvanor.android.service.extra.LATITUDE";
    public static final String LONGITUDE = "com.welvanor.android.service.extra.LONGITUDE";
    public static final String HOUR_OF_DAY = "com.welvanor.android.service.extra.HOUR_OF_DAY";
    public static final String MINUTE = "com.welvanor.android.service.extra.MINUTE";
    /**
     * Carries the type code that sendForecastNotification branches on: 10, 20, 30 or any other
     * value.
     */
    public static final String GENERAL_TIME = "com.welvanor.android.service.extra.TIME";
    public static final String PLACE_NAME = "com.welvanor.android.service.extra.PLACE_NAME";

    public WeatherNotificationIntentService() {
        super("WeatherNotificationIntentService");
    }

    /**
     * Picks one forecast period by type and posts its long text under id 20. With periods [day,
     * night, day], type 30 skips the night at index 1 and shows index 2, type 20 skips the day at
     * index 0 and shows the night at index 1, and 10 or any other value shows index 0. A list too
     * short for the chosen index throws, and the catch below drops the notification.
     */
    private void sendForecastNotification(ArrayList<DailyForecast> dailyForecasts, double lat, double lng, int type, String placeName) {
        InternalConfig.log(getApplicationContext(), "sending forecast notification for " + placeName + " at " + lat + "," + lng);
        try {
            // These extras let MainActivity open on this location; "tomorrow" is added only for
            // type 30.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromWeatherNotification", true);
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lng);
            intent.putExtra("placeName", placeName);

            Analytics.logContentView("Notifications - Showing Forecast Notification " + type);

            String title = "Today's weather";
            String description;
            DailyForecast dailyForecast;
            // Index 1 when it is a daytime period, otherwise index 2, so a list that starts with
            // tonight still reaches tomorrow's day period.
            if (type == 30) {
                title = "Tomorrow's weather";
                dailyForecast = dailyForecasts.get(1);
                if (dailyForecast.isDaytime()) {
                    description = dailyForecast.getLongForecastText();
                } else {
                    dailyForecast = dailyForecasts.get(2);
                    description = dailyForecast.getLongForecastText();
                }
                intent.putExtra("tomorrow", true);
            } else if (type == 20) {
                dailyForecast = dailyForecasts.get(0);
                if (dailyForecast.isDaytime()) {
                    dailyForecast = dailyForecasts.get(1);
                    if (dailyForecast.isDaytime()) {
                        dailyForecast = dailyForecasts.get(2);
                        description = dailyForecast.getLongForecastText();
                    } else {
                        description = dailyForecast.getLongForecastText();
                    }
                } else {
                    description = dailyForecast.getLongForecastText();
                }
                title = "Tonight's weather";
            } else if (type == 10) {
                dailyForecast = dailyForecasts.get(0);
                description = dailyForecast.getLongForecastText();
            } else {
                dailyForecast = dailyForecasts.get(0);
                description = dailyForecast.getLongForecastText();
            }

            // The period's icon string maps to a drawable, with a day flag from TimeUtils for
            // these coordinates; -1 means no match, so the partclouds drawable is used instead.
            int icon = WeatherUtil.weatherDrawableFromNewIcon(dailyForecast.getIcon(), com.welvanor.android.util.TimeUtils.isDay(getApplicationContext(), lat, lng));
            if (icon == -1) {
                icon = R.drawable.partclouds;
            }

            // With FLAG_UPDATE_CURRENT, a different request code gives a separate PendingIntent,
            // while an equal code would overwrite the extras of the existing one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, WeatherAnimation.randomInt(2, 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(description))
                    .setPriority(0)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // On API 26 and up a channel must exist before notify; creating one with an existing
            // id is allowed, so this can run on every send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "All Clear Weather";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                notificationManager.createNotificationChannel(mChannel);
            }

            // Both send methods post under id 20, so a new forecast or alert notification replaces
            // whichever one is currently showing.
            int notificationId = 20;
            notificationManager.notify(notificationId, notification.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts at most one alert: only the first entry of activeAlerts is used, both for the headline
     * and for the repeat check. An empty list, or an id already marked in preferences, returns
     * without posting.
     */
    private void sendSevereNotification(ArrayList<SevereAlert> activeAlerts, double lat, double lng, String placeName) {
        InternalConfig.log(getApplicationContext(), "sendseverenotification " + activeAlerts.size() + " alerts");
        if (activeAlerts.size() < 1) {
            InternalConfig.log(getApplicationContext(), "activealerts empty, returning early from send severe notification");
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference key is the alert id itself with a default of false, so each id notifies
        // once for as long as its flag stays stored.
        boolean alreadyNotified = sharedPreferences.getBoolean(activeAlerts.get(0).getId(), false);
        if (alreadyNotified) {
            InternalConfig.log(getApplicationContext(), "user has already been notified about this severe alert, return early");
            return;
        }
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromWeatherNotification", true);
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lng);
            intent.putExtra("placeName", placeName);

            PendingIntent contentIntent = PendingIntent.getActivity(this, WeatherAnimation.randomInt(2, 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Analytics.logContentView("Notifications - Showing Severe Alert");

            String headline = activeAlerts.get(0).getHeadline();
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_warning_24dp)
                    .setContentTitle("Severe Alert")
                    .setContentText(headline)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(headline))
                    .setPriority(0)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "All Clear Weather";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The flag is written before notify, so if notify throws the id is still marked. apply
            // updates the in-memory preferences at once, so a later check in this process already
            // reads true.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(activeAlerts.get(0).getId(), true);
            editor.apply();
            int notificationId = 20;
            notificationManager.notify(notificationId, notification.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the shared channel on API 26 and up and reassigns notificationManager from
     * getSystemService; below API 26 the field keeps the value onHandleIntent set. Creation errors
     * are printed and swallowed.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Weather Notifications";
            String description = "Weather Notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Manager and channel are set up before the action check so either branch can post; a null
     * intent or an unknown action does nothing after that setup.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        InternalConfig.log(getApplicationContext(), "weathernotificationintentservice onhandle intent");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_WEATHER_NOTIFICATIONS.equals(action)) {
                // Missing extras default to 0 for numbers and null for placeName.
                final double lat = intent.getDoubleExtra(LATITUDE, 0);
                final double lng = intent.getDoubleExtra(LONGITUDE, 0);
                final int hourOfDay = intent.getIntExtra(HOUR_OF_DAY, 0);
                final int minute = intent.getIntExtra(MINUTE, 0);
                final int type = intent.getIntExtra(GENERAL_TIME, 0);
                final String placeName = intent.getStringExtra(PLACE_NAME);
                handleActionWeatherNotification(lat, lng, hourOfDay, minute, type, placeName);
            } else if (ACTION_WEATHER_NOTIFICATIONS_SEVERE.equals(action)) {
                final double lat = intent.getDoubleExtra(LATITUDE, 0);
                final double lng = intent.getDoubleExtra(LONGITUDE, 0);
                final String placeName = intent.getStringExtra(PLACE_NAME);

                // The application context is handed on so the network callback can reach
                // preferences through it.
                final Context context = getApplicationContext();
                checkForSevereAlerts(lat, lng, placeName, context);
            }
        }
    }


    /**
     * Passes the coordinates, type and place name on to getForecastByLocation.
     */
    private void handleActionWeatherNotification(double lat, double lng, int hourOfDay, int minute, int type, String placeName) {
        InternalConfig.log(getApplicationContext(), "handle action for weather notification for " + lat + " , " + lng + " " + hourOfDay + ":" + minute);

        getForecastByLocation(lat, lng, type, placeName);

    }

    /**
     * Rate-limits alert requests per location: the cache keys append roundAvoid(lat, 2) and
     * roundAvoid(lng, 2) to fixed prefixes, so points sharing both rounded values share one
     * timestamp and one cached body. When the last call for that key is older than the limit a new
     * request runs; otherwise the cached JSON is parsed. Any exception here is swallowed.
     */
    private void checkForSevereAlerts(double lat, double lng, String placeName, Context context) {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // The default is older than the limit by 1000 ms, so a location with no stored
            // timestamp always passes the check below and triggers a request.
            long lastSevereCallTimestamp = prefs.getLong("lastSevereCall" + WeatherApi.roundAvoid(lat, 2) + WeatherApi.roundAvoid(lng, 2), (System.currentTimeMillis() - API_CALL_LIMIT_ALERTS - 1000));
            String lastSevereCallResults = prefs.getString("lastSevereResultsCall" + WeatherApi.roundAvoid(lat, 2) + WeatherApi.roundAvoid(lng, 2), "");
            final long currentTimestamp = System.currentTimeMillis();
            // Example: a stored call at 1,000,000 and now 1,200,000 gives 200,000, not above
            // 300,000, so the cache branch runs; at 1,400,000 the gap is 400,000 and a request is
            // made.
            if ((currentTimestamp - lastSevereCallTimestamp) > API_CALL_LIMIT_ALERTS) {
                InternalConfig.log("weathernotificationintentservice severe alerts past limit! can make new call");

                final double latFinal = lat;
                final double lngFinal = lng;

                InternalConfig.log(getApplicationContext(), "weathernotificationintentservice checkforseverealerts " + lat + "," + lng);
                // At most four fraction digits with a US-locale dot, so device locales that use a
                // comma still produce a valid URL: 38.8976763 formats as 38.8977.
                DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
                final String requestUrl = "https://api.weather.gov/alerts?active=1&point=" + df.format(lat) + "," + df.format(lng);
                InternalConfig.log(getApplicationContext(), requestUrl);

                try {
                    WeatherApi.runJSONHeaders(requestUrl, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            InternalConfig.log(getApplicationContext(), "weather notification service severe alert call failure");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                // The body can be read only once, so the string is kept for both
                                // the cache write and the parse.
                                final String results = response.body().string();

                                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                // Timestamp and body are stored before parsing, so the next five
                                // minutes reuse this body even if parsing below fails; the keys
                                // match those read at the top of this method.
                                prefsEditor.putLong("lastSevereCall" + WeatherApi.roundAvoid(latFinal, 2) + WeatherApi.roundAvoid(lngFinal, 2), currentTimestamp);
                                prefsEditor.putString("lastSevereResultsCall" + WeatherApi.roundAvoid(latFinal, 2) + WeatherApi.roundAvoid(lngFinal, 2), results);
                                prefsEditor.apply();

                                ArrayList<SevereAlert> alertsList = com.welvanor.android.model.SevereAlert.parseJSON(results);
                                InternalConfig.log(getApplicationContext(), "weathernotification intent service found active alerts " + alertsList.size());
                                sendSevereNotification(alertsList, latFinal, lngFinal, placeName);

                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                InternalConfig.log("weathernotificationintentservice  severe alerts not within limit so check cache");
                // An empty cached string means no body was stored for this key, so nothing is
                // parsed or posted.
                if (!lastSevereCallResults.equals("")) {
                    ArrayList<SevereAlert> alertsList = com.welvanor.android.model.SevereAlert.parseJSON(lastSevereCallResults);

                    sendSevereNotification(alertsList, lat, lng, placeName);

                } else {
                    InternalConfig.log("severe alerts cache was empty! Bailing...!!");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stops when lat is exactly 0, which is also what a missing extra yields. Otherwise it builds
     * the points forecast URL and hands a callback to WeatherApi.runJSONHeaders; only a successful
     * response reaches parseForecast.
     */
    private void getForecastByLocation(double lat, double lng, int type, String placeName) {
        InternalConfig.log(getApplicationContext(), "weathernotificationintentservice getforecastbylocation " + placeName);

        if (lat == 0) {
            InternalConfig.log(getApplicationContext(), "not running getforecastbylocation, latitude is 0");
            return;
        }
        // Final copies so the anonymous Callback can capture them.
        final double lat_ = lat;
        final double lng_ = lng;
        final int type_ = type;
        final String placeName_ = placeName;

        DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Same formatting as the alert URL, so -77.0365298 becomes -77.0365.
        final String requestUrl = "https://api.weather.gov/points/" + df.format(lat) + "," + df.format(lng) + "/forecast";
        InternalConfig.log(getApplicationContext(), requestUrl);

        try {
            WeatherApi.runJSONHeaders(requestUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    InternalConfig.log(getApplicationContext(), "weathernotificationintentservice  forecast10day call onfailure, try again");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A non-successful response is only logged and dropped; nothing retries it
                    // here.
                    if (response.isSuccessful()) {
                        InternalConfig.log(getApplicationContext(), "weathernotificationintentservice  success onresponse of forecast, parsing and showing");
                        String responseData = response.body().string();
                        parseForecast(responseData, lat_, lng_, type_, placeName_);
                    } else {
                        InternalConfig.log(getApplicationContext(), response.message());
                        InternalConfig.log(getApplicationContext(), "fweathernotificationintentservice  orecast10day call onresponse but failure, try again");

                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns properties.periods of the forecast JSON into DailyForecast objects in array order.
     * Each field is set only when its key is present, and its own try means a bad value leaves
     * just that field unset. The list goes to sendForecastNotification even when properties or
     * periods is missing; it is then empty, and the lookup fails inside that method's catch.
     */
    private void parseForecast(String response, double lat, double lng, int type, String placeName) {
        allForecasts = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // tempPref defaults to "f" and prefDistance to "mi"; any other stored value is treated as
        // Celsius or as kilometres.
        String prefTemp = prefs.getString("tempPref", "f");

        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj.has("properties")) {
                JSONObject propertiesObject = jObj.getJSONObject("properties");

                if (propertiesObject.has("periods")) {
                    JSONArray periodsArray = propertiesObject.getJSONArray("periods");
                    for (int i = 0; i < periodsArray.length(); i++) {

                        DailyForecast dailyForecast = new DailyForecast();
                        JSONObject dayjObj = periodsArray.getJSONObject(i);

                        if (dayjObj.has("name")) {
                            try {
                                dailyForecast.setDayName(dayjObj.getString("name"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (dayjObj.has("temperature")) {
                            try {
                                dailyForecast.setTemperature(dayjObj.getInt("temperature"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dayjObj.has("number")) {
                            try {
                                dailyForecast.setNumber(dayjObj.getInt("number"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (dayjObj.has("icon")) {
                            try {
                                dailyForecast.setIcon(dayjObj.getString("icon"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (dayjObj.has("windSpeed")) {
                            try {
                                dailyForecast.setWindSpeed(dayjObj.getString("windSpeed"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dayjObj.has("windDirection")) {
                            try {
                                dailyForecast.setWindDirection(dayjObj.getString("windDirection"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dayjObj.has("shortForecast")) {
                            try {
                                dailyForecast.setShortForecastText(dayjObj.getString("shortForecast"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (dayjObj.has("isDaytime")) {
                            try {
                                dailyForecast.setDaytime(dayjObj.getBoolean("isDaytime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Four unit cases: f with mi keeps the text, f with another distance
                        // converts mph to kph, another temperature with mi converts F to C, and
                        // the last case applies both, temperature first.
                        if (dayjObj.has("detailedForecast")) {
                            try {
                                String detailedForecastText = dayjObj.getString("detailedForecast");
                                String prefDistanceUnit = prefs.getString("prefDistance", "mi");
                                if (prefTemp.equals("f")) {
                                    if (prefDistanceUnit.equals("mi")) {
                                        dailyForecast.setLongForecastText(detailedForecastText);
                                    } else { //convert to kph
                                        detailedForecastText = WeatherUtil.changeLongForecastFromMphToKph(detailedForecastText);
                                        dailyForecast.setLongForecastText(detailedForecastText);
                                    }
                                } else { //its celsius, convert
                                    if (prefDistanceUnit.equals("mi")) {
                                        detailedForecastText = WeatherUtil.changeLongForecastFromFToC(detailedForecastText);
                                        dailyForecast.setLongForecastText(detailedForecastText);
                                    } else { //distance is kph
                                        detailedForecastText = WeatherUtil.changeLongForecastFromFToC(detailedForecastText);
                                        detailedForecastText = WeatherUtil.changeLongForecastFromMphToKph(detailedForecastText);
                                        dailyForecast.setLongForecastText(detailedForecastText);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs only when the period has a "date" key. It parses startTime, moves
                        // the calendar into the zone TimeZoneMapper gives for the coordinates, and
                        // reads the day of month and short month name there, so the date follows
                        // the forecast location rather than the device.
                        if (dayjObj.has("date")) {
                            try {
                                String startTime = dayjObj.getString("startTime");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                                Date date = sdf.parse(startTime);
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(date.getTime());
                                cal.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(lat, lng)));
                                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM");
                                sdf2.setTimeZone(cal.getTimeZone());
                                String dateFormatted = sdf2.format(cal.getTime());
                                dailyForecast.setDay(cal.get(Calendar.DAY_OF_MONTH));
                                dailyForecast.setMonthName(dateFormatted);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Every period is added, even one whose fields all failed to parse, so
                        // list indexes match the positions in the response.
                        allForecasts.add(dailyForecast);
                    }
                } else {
                    InternalConfig.log(getApplicationContext(), "weathernotificationintentservice  can't find icon");
                }
            }

            InternalConfig.log(getApplicationContext(), "weathernotificationintentservice got daily results, parsing for display " + placeName);

            // Called after the loop whatever the list holds; a JSON error before this point skips
            // the notification entirely.
            sendForecastNotification(allForecasts, lat, lng, type, placeName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
