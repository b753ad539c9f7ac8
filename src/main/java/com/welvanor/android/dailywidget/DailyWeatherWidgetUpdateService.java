/*
 * Refreshes one home-screen daily forecast widget per run. Each run reads the widget's saved
 * location and size from default preferences, fetches the point forecast from the api.weather.gov
 * points endpoint, parses its periods into DailyForecast objects and writes names, conditions,
 * temperatures and icons into RemoteViews. Work arrives either through enqueueWork and
 * onHandleWork or through a direct start via onStartCommand, and both paths run startWork, which
 * first arms a one-shot alarm an hour ahead so the chain of updates continues. Responses are
 * cached in preferences per coordinate key behind a five-minute throttle, and empty or failed
 * fetches are retried after five seconds at slightly shifted coordinates. The service holds a
 * minimal-priority foreground notification that is dropped once the widget is drawn or no request
 * can be made.
 */
package com.welvanor.android.dailywidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.util.WeatherUtil;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JobIntentService that can also be started as an ordinary or foreground service from the alarm
 * built in setNextAlarm. All per-run state lives in instance fields, so the network callback, the
 * delayed retry runnable and the display step all read and write the same fields on whichever
 * instance is alive. Every chain of work starts in startWork and ends either in
 * stopForeground(true) or in showForecastData, which stops the service.
 */
public class DailyWeatherWidgetUpdateService extends JobIntentService {
    /**
     * The same id is passed to the NotificationChannel and to both notification builders; on API
     * 26 and later a notification whose channel id has no registered channel is not shown, so
     * these must stay equal.
     */
    private static final String CHANNEL_ID = "com.welvanor.android.dailywidget.channel";
    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes. It is the minimum gap between network fetches for
     * one cache key, measured against lastDailyCall in getForecastByLocation.
     */
    private static final int API_CALL_LIMIT_FORECAST = 1000 * 60 * 5;
    /**
     * Raw JSON body of the last successful forecast. getForecastByLocation reloads it from
     * preferences under the current coordinate key, falling back to whatever this field already
     * holds, which is null on a fresh service instance.
     */
    private String lastDailyResults;
    /**
     * Wall-clock ms of the last fetch for the current coordinate key. It is loaded from
     * preferences, set to now on success, and pushed more than five minutes into the past when the
     * cache is empty so the next attempt passes the throttle.
     */
    private long lastDailyCall;
    /**
     * The most recently created retry runnable. getForecastByLocation removes it from the handler
     * before starting a new attempt, so a queued retry does not fire on top of a fresh one.
     */
    private DailyRetryForecastDownloader dailyRetryForecastDownloader;
    /**
     * Handler that runs delayed retries. startWork tries to create it on the calling thread;
     * retryLastDailyCallNearby falls back to the main looper when it is still null.
     */
    private Handler delayedRetryHandler = null;
    /**
     * Counts executions of the retry runnable. run() increments it first and only fetches while it
     * is below 5, so four retry fetches follow one another before the fifth run just logs.
     * onResponse resets it to 0, so the cap counts runs since the last HTTP response of any
     * status.
     */
    private int delayedForecastRetries = 0;
    /**
     * Periods from the most recent parse on this instance. It stays null until parseForecast first
     * runs, and the failure handlers in getForecastByLocation retry only when it exists and is
     * empty.
     */
    private ArrayList<DailyForecast> allForecasts;

    /**
     * Preferences and editor are created in onCreate and shared by getForecastByLocation and its
     * network callback; writes through the editor are committed with apply().
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Assigned only on API 26 and later inside createNotificationChannel; it is not read anywhere
     * else in this class.
     */
    private NotificationManager notificationManager;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        startWork(intent);
    }

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService requires one fixed job id per service class, here 0. The intent should
        // carry an int "widgetId" extra; without it startWork logs and drops the foreground
        // notification without fetching anything.
        enqueueWork(context, DailyWeatherWidgetUpdateService.class, 0, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before the notification is built so that, on API 26 and later,
        // startForeground posts into a channel that already exists.
        createNotificationChannel();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this
                , CHANNEL_ID)
                .setSmallIcon(R.drawable.partclouds)
                .setContentTitle("All Clear")
                .setContentText("Updating widgets...")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        // Created here because onCreate runs before either onStartCommand or onHandleWork, and
        // getForecastByLocation reads prefs and its callback writes through editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        Notification notification = notificationBuilder.build();
        // Notification id 17 is shared with onStartCommand, so a second startForeground call
        // replaces the same notification rather than adding another one. A service launched
        // through PendingIntent.getForegroundService must call startForeground soon after it
        // starts, and this covers the first start.
        startForeground(17, notification);

    }

    /**
     * Builds an intent that restarts this service for one widget and arms it as a one-shot alarm
     * one hour from now. Because every run with a valid widget id calls this again, the hourly
     * updates continue only as long as runs keep reaching startWork with that id.
     */
    private void setNextAlarm(int widgetId) {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), DailyWeatherWidgetUpdateService.class);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Size comes from AppWidgetManager's options for this widget and is put into the intent,
        // but startWork reads only the widgetId extra and takes size and location from the
        // "widget<id>..." preference keys instead.
        final Bundle options = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetOptions(widgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // Keys are "widget" + widgetId + "latitude"; for widget 42 the key is "widget42latitude".
        // A missing key yields 0, which startWork treats as no saved location.
        float latitude = sharedPrefs.getFloat("widget" + widgetId + "latitude", 0);
        float longitude = sharedPrefs.getFloat("widget" + widgetId + "longitude", 0);

        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("minWidth", minWidth);
        intent.putExtra("minHeight", minHeight);
        intent.putExtra("widgetId", widgetId);

        PendingIntent pendingIntent;

        // On API 26 and later an alarm cannot reliably start a plain background service, so a
        // foreground-service PendingIntent is used and the started service must then call
        // startForeground, which onStartCommand does. The request code is the widget id, so each
        // widget has its own PendingIntent and its own alarm slot.
        if(Build.VERSION.SDK_INT>=26){
            pendingIntent = PendingIntent.getForegroundService(getApplicationContext(), widgetId, intent, 0);
        }
        else{
            pendingIntent = PendingIntent.getService(getApplicationContext(), widgetId, intent, 0);
        }

        if(alarmManager!=null){
            InternalConfig.log(getApplicationContext(), "setting repeating alarm");
            // 1000 * 60 * 60 * 1 = 3,600,000 ms, so the next run is due one hour after now.
            registerOneTimeAlarm(alarmManager, pendingIntent, 1000*60*60*1);
        }
        else{
            InternalConfig.log(getApplicationContext(), "not setting repeating alarm, manager is null");
            // Only the notification is removed here; startWork keeps going and still fetches data
            // for this widget afterwards.
            stopForeground(true);
        }
    }

    /**
     * Converts a relative delay into an absolute RTC_WAKEUP time, which wakes the device when due.
     * For a delay of 3,600,000 ms and a current time T, the alarm is set for T + 3,600,000. The
     * call used depends on the API level, because each newer level changes how loosely set() is
     * allowed to batch alarms.
     */
    void registerOneTimeAlarm(AlarmManager manager, PendingIntent alarmIntent, long triggerMillis) {
            int apiVersion = android.os.Build.VERSION.SDK_INT;
            long triggerAt = System.currentTimeMillis() + triggerMillis;

            manager.set(AlarmManager.RTC_WAKEUP, 0, alarmIntent);
            // Below KitKat, set() fires at the exact time given.
            if (apiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                manager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
            } else if (android.os.Build.VERSION_CODES.KITKAT <= apiVersion && apiVersion < android.os.Build.VERSION_CODES.M) {
                // From KitKat, set() may be deferred for batching, so setExact keeps the hour
                // precise; this branch covers KitKat up to, but not including, Marshmallow.
                manager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
            } else if (apiVersion >= android.os.Build.VERSION_CODES.M) {
                // From Marshmallow, setAndAllowWhileIdle also lets the alarm fire while the device
                // is in Doze, which setExact alone does not. The system limits how often such
                // alarms fire.
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
            }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Crash reporting is started on this entry path before the notification and the work; the
        // onHandleWork path does not call it.
        Fabric.with(this, new Crashlytics());
        InternalConfig.log(getApplicationContext(), "daily weather widget service onstartcommand");
        createNotificationChannel();
        // Repeated from onCreate because a service already created for an earlier start gets no
        // new onCreate call, yet every foreground-service start must be answered with
        // startForeground.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this
                , CHANNEL_ID)
                .setSmallIcon(R.drawable.partclouds)
                .setContentTitle("All Clear")
                .setContentText("Updating widgets...")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        Notification notification = notificationBuilder.build();
        startForeground(17, notification);

        // Runs on the main thread here, so the new Handler() in startWork binds to the main looper
        // on this path.
        startWork(intent);
        // The return value comes from JobIntentService's own onStartCommand, after the work above
        // has already been started.
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "All Clear Daily Widget Update";
            String description = "Daily Widget Updates";
            // IMPORTANCE_MIN on the channel matches PRIORITY_MIN on the builders, keeping the
            // notification as unobtrusive as the platform allows on both old and new API levels.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not fail; only its name and
            // description are refreshed. That makes calling this from both onCreate and
            // onStartCommand harmless. Any exception is printed, and the notification is still
            // built afterwards.
            try {
                notificationManager.createNotificationChannel(channel);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shared entry point for both start paths. It reads widgetId, defaulting to -1 when the extra
     * is absent, re-arms the alarm, prepares the retry handler and loads the widget's saved
     * settings. Every path through it ends either in getForecastByLocation or in
     * stopForeground(true).
     */
    private void startWork(Intent intent) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int widgetId = intent.getIntExtra("widgetId", -1);

        if (widgetId != -1) {
            // The alarm is armed before any fetch, so the next hourly run is scheduled even when
            // this run's fetch fails or is skipped because no location is saved.
            setNextAlarm(widgetId);
        }

        try{
            // new Handler() binds to the calling thread's Looper. From onStartCommand that is the
            // main looper. On JobIntentService's worker thread, which has no Looper, the
            // constructor throws a RuntimeException; the catch then leaves the field as it was,
            // and retryLastDailyCallNearby creates a main-looper handler if it is still null.
            delayedRetryHandler = new Handler();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        if (widgetId != -1) {
            InternalConfig.log(getApplicationContext(), "daily  service widget id " + widgetId);
            // Defaults of 180 by 110 apply when no size was saved. They choose the layout in
            // DailyWidgetUtil.getRemoteViews and the cell counts used for the subscription rows.
            int minWidth = sharedPrefs.getInt("widget" + widgetId + "minWidth", 180);
            int minHeight = sharedPrefs.getInt("widget" + widgetId + "minHeight", 110);

            float latitude = sharedPrefs.getFloat("widget" + widgetId + "latitude", 0);
            float longitude = sharedPrefs.getFloat("widget" + widgetId + "longitude", 0);

            // An empty string is the fallback and is written to the place-name text view
            // unchanged.
            String placeName = sharedPrefs.getString("widget" + widgetId + "placeName", "");

            // Latitude 0 is the getFloat default and so stands for no saved location. A saved
            // location exactly on the equator takes this branch too.
            if (latitude != 0) {
                Analytics.logContentView("Widget - Updating Forecast");

                InternalConfig.log(getApplicationContext(), "daily widget service location looks good, let's go get data");

                getForecastByLocation(latitude,
                        longitude, placeName, minWidth, minHeight, widgetId);
            } else {
                InternalConfig.log(getApplicationContext(), " daily  widget service latitude is 0, not getting data");
                stopForeground(true);
            }
        } else {
            InternalConfig.log(getApplicationContext(), "daily  service widget id -1, not getting data");
            stopForeground(true);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Schedules one retry five seconds later at coordinates shifted slightly from the given ones.
     * Each offset is WeatherAnimation.randomInt(1, 10) divided by 1000, and its sign flips when a
     * separate draw from randomInt(0, 100) is 50 or less. For example, latitude 38.9 with a draw
     * of 4 and a direction draw of 30 becomes 38.896.
     */
    private void retryLastDailyCallNearby(double latitude, double longitude, String placeName, int minWidth, int minHeight, int widgetId) {
        float latitudePlusMinus = (float)WeatherAnimation.randomInt(1, 10) / 1000;
        float longitudePlusMinus = (float)WeatherAnimation.randomInt(1, 10) / 1000;
        int randomLatitudeDirection = WeatherAnimation.randomInt(0, 100);
        int randomLongitudeDirection = WeatherAnimation.randomInt(0, 100);
        if (randomLatitudeDirection <= 50) {
            latitudePlusMinus = latitudePlusMinus * -1;
        }
        if (randomLongitudeDirection <= 50) {
            longitudePlusMinus = longitudePlusMinus * -1;
        }
        // The logged sum is computed in double from a double coordinate and a float offset, so the
        // printed value can show float rounding digits.
        InternalConfig.log(getApplicationContext(), "going to retry with " + (latitude + latitudePlusMinus) + " and " + (longitude + longitudePlusMinus));

        // A new runnable is built for every retry, and it carries the already shifted coordinates
        // together with the widget's place name, size and id.
        dailyRetryForecastDownloader = new DailyRetryForecastDownloader();

        dailyRetryForecastDownloader.setLatitude(latitude + latitudePlusMinus);
        dailyRetryForecastDownloader.setLongitude(longitude + longitudePlusMinus);
        dailyRetryForecastDownloader.setPlaceName(placeName);
        dailyRetryForecastDownloader.setMinHeight(minHeight);
        dailyRetryForecastDownloader.setMinWidth(minWidth);
        dailyRetryForecastDownloader.setWidgetId(widgetId);

        // Reached when startWork ran on a thread without a Looper; retries are then posted to the
        // main thread.
        if (delayedRetryHandler == null) {
            delayedRetryHandler = new Handler(Looper.getMainLooper());
        }
        delayedRetryHandler.removeCallbacks(dailyRetryForecastDownloader);
        // The retry runs 5000 ms later on the handler's thread and then shifts the coordinates a
        // second time before fetching.
        delayedRetryHandler.postDelayed(dailyRetryForecastDownloader, 5000);
    }

    /**
     * Runnable holding the arguments of one delayed retry. As an inner class it reads and
     * increments the outer delayedForecastRetries field and calls the outer getForecastByLocation,
     * so retry state is shared with the service instance that created it.
     */
    class DailyRetryForecastDownloader implements Runnable {
        private double latitude;
        private double longitude;
        private String placeName;
        private int minWidth;
        private int minHeight;
        private int widgetId;

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public int getMinWidth() {
            return minWidth;
        }

        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        public int getMinHeight() {
            return minHeight;
        }

        public void setMinHeight(int minHeight) {
            this.minHeight = minHeight;
        }

        public int getWidgetId() {
            return widgetId;
        }

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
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

        @Override
        public void run() {
            // Each run counts as one retry attempt, whether or not it goes on to fetch.
            InternalConfig.log(getApplicationContext(), "running daily widget delayed That data, as previous contents were empty");
            delayedForecastRetries = delayedForecastRetries + 1;
            InternalConfig.log("running " + delayedForecastRetries + " retry for forecasts");
            // One random boolean sets a single sign for both offsets, with true meaning negative,
            // so latitude and longitude always move in the same direction in this step.
            boolean direction = new Random().nextBoolean();
            int posOrNeg = 1;
            if(direction){
                posOrNeg = -1;
            }
            // Counter values 1 to 4 fetch again. For example, a retry at latitude 38.896 with a
            // draw of 3 and a negative sign fetches at 38.893. The fifth consecutive run only logs
            // and stops the chain.
            if (delayedForecastRetries < 5) {
                getForecastByLocation(latitude + ((float)WeatherAnimation.randomInt(1, 10) * posOrNeg/ 1000.0), longitude + ((float)WeatherAnimation.randomInt(1, 10) * posOrNeg/ 1000), placeName, minWidth, minHeight, widgetId);
            } else {
                InternalConfig.log("not running daily retry, too many");
            }
        }
    }

    /**
     * Decides between a network fetch, a cached result and a delayed retry for one widget and
     * coordinate pair. It first cancels any queued retry, then compares the stored last-call time
     * for this coordinate key with the five-minute limit. A fetch parses and displays inside the
     * callback; a cache hit parses immediately. Empty or failed results lead to
     * retryLastDailyCallNearby.
     */
    public void getForecastByLocation(final double latitude, final double longitude, final String placeName, final int minWidth, final int minHeight, final int widgetId) {
        String url;
        long timeStarted = System.currentTimeMillis();
        // Removing the runnable held in the field stops a queued retry from firing after this
        // fresh attempt has started. A retry that is already running is not affected.
        if (delayedRetryHandler != null) {
            if (dailyRetryForecastDownloader != null) {
                InternalConfig.log(getApplicationContext(), "daily widget removing any callbacks from the delayed handler");
                delayedRetryHandler.removeCallbacks(dailyRetryForecastDownloader);
            }
        }
        // For latitude 0 this call only logs; no fetch, cache read or retry happens.
        if (latitude != 0) {
            InternalConfig.log(getApplicationContext(), "daily widget getforecastbylocation");

            // The key joins WeatherApi.roundAvoid(latitude, 2) and roundAvoid(longitude, 2) after
            // "lastDailyCall". With no stored value, the default is now minus 301,000 ms, so the
            // first check below sees a gap of at least 301,000 ms, which is above the 300,000 ms
            // limit.
            lastDailyCall = prefs.getLong("lastDailyCall" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000);
            // Same coordinate key with the "lastDailyResults" prefix. When nothing is stored, the
            // field keeps its current value, which is null on a new instance.
            lastDailyResults = prefs.getString("lastDailyResults" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyResults);

            // Example: a stored call 200,000 ms ago gives 200,000 < 300,000 and takes the cache
            // path; one 400,000 ms ago fetches again.
            if (timeStarted - lastDailyCall >= API_CALL_LIMIT_FORECAST) {
                // US symbols keep '.' as the decimal separator under locales that write decimal
                // commas, which the URL needs. The "##.####" pattern keeps up to four fraction
                // digits and drops trailing zeros, so -77.036547 becomes "-77.0365" and 38.9
                // becomes "38.9".
                DecimalFormat dfSemi = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
                // For example, latitude 38.9 and longitude -77.036547 give a path of
                // points/38.9,-77.0365/forecast.
                url = "https://api.weather.gov/points/" + dfSemi.format(latitude) + "," + dfSemi.format(longitude) + "/forecast";
                InternalConfig.log(getApplicationContext(), url);
                try {
                    // The response is handled inside this okhttp3 Callback, so parsing, caching
                    // and widget drawing all run from the callback rather than from this method.
                    WeatherApi.runJSONHeaders(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A retry is scheduled only when a previous parse on this instance
                            // produced an empty list. While allForecasts is still null, or already
                            // holds periods, the failure is only logged.
                            if (allForecasts != null) {
                                if (allForecasts.size() == 0) {
                                    InternalConfig.log(getApplicationContext(), "daily widget call onfailure, try again");
                                    retryLastDailyCallNearby(latitude, longitude, placeName, minWidth, minHeight, widgetId);
                                } else {
                                    InternalConfig.log(getApplicationContext(), "daily widget call onfailure, not trying again, already loaded a forecast");
                                }
                            } else {
                                InternalConfig.log(getApplicationContext(), "daily widget call onfailure, not trying again, already loaded a forecast 2");
                            }
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // Any HTTP response, successful or not, resets the retry counter, so
                            // the cap of five in DailyRetryForecastDownloader.run applies only to
                            // retries since the last response.
                            delayedForecastRetries = 0;
                            if (response.isSuccessful()) {
                                InternalConfig.log(getApplicationContext(), "success daily widget onresponse of forecast, parsing and showing");
                                // string() reads the whole body once; the body cannot be read
                                // again afterwards, so the text is kept in the field for both
                                // caching and parsing.
                                lastDailyResults = response.body().string();
                                lastDailyCall = System.currentTimeMillis();

                                // The cache is written under the key for this call's coordinates.
                                // A retry uses shifted coordinates and so reads and writes its own
                                // keys, not the original widget's.
                                editor.putString("lastDailyResults" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyResults);
                                editor.putLong("lastDailyCall" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyCall);
                                // apply() saves asynchronously; the in-memory preferences see the
                                // new values at once, so a later read on this instance finds them.
                                editor.apply();

                                // fromCache is false because the JSON just came from the network.
                                parseForecast(lastDailyResults, latitude, longitude, false, placeName, minWidth, minHeight, widgetId);
                            } else {
                                if (allForecasts != null) {
                                    if (allForecasts.size() == 0) {
                                        InternalConfig.log(getApplicationContext(), "daily widget response message" + response.message() + " " + response.code());
                                        InternalConfig.log(getApplicationContext(), "daily widget call onresponse but failure, try again");
                                        // Same rule as onFailure: a non-success status is retried
                                        // only when an earlier parse on this instance left an
                                        // empty list.
                                        retryLastDailyCallNearby(latitude, longitude, placeName, minWidth, minHeight, widgetId);
                                    } else {
                                        InternalConfig.log(getApplicationContext(), "daily widget call onresponse but failure, not trying  again");
                                    }
                                } else {
                                    InternalConfig.log(getApplicationContext(), "daily widget call onresponse but failure, not trying  again 2");
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // An IOException thrown while starting the request is only printed; no retry
                    // is scheduled and the callback will not run for this attempt.
                    e.printStackTrace();
                }

            } else {
                // Within the five-minute window a non-empty cached body is reused instead of
                // fetching; null and empty bodies both fall through to a forced retry.
                if (lastDailyResults != null) {
                    if (!lastDailyResults.equals("")) {
                        InternalConfig.log(getApplicationContext(), "daily widget using last daily results, not getting more");
                        lastDailyResults = prefs.getString("lastDailyResults" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyResults);
                        // fromCache is true here, but parseForecast displays cached and fresh data
                        // the same way.
                        parseForecast(lastDailyResults, latitude, longitude, true, placeName, minWidth, minHeight, widgetId);
                    } else {
                        InternalConfig.log(getApplicationContext(), "daily widget last daily results were empty");
                        // Moving the stored time 301,000 ms into the past makes the next call for
                        // this key pass the 300,000 ms throttle. It is saved to preferences so a
                        // new service instance also sees it.
                        lastDailyCall = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000;
                        editor.putLong("lastDailyCall" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyCall);
                        editor.apply();
                        // An empty stored body is treated like no data: a retry is scheduled at
                        // nearby coordinates after five seconds.
                        retryLastDailyCallNearby(latitude, longitude, placeName, minWidth, minHeight, widgetId);
                    }
                } else {
                    // Reached when neither preferences nor this instance hold a body for this key
                    // inside the throttle window, typically on a new instance; the throttle is
                    // reset and a retry scheduled as in the empty case.
                    InternalConfig.log(getApplicationContext(), "last widget daily results null, try delayed ");
                    lastDailyCall = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000;
                    editor.putLong("lastDailyCall" + WeatherApi.roundAvoid(latitude, 2) + WeatherApi.roundAvoid(longitude, 2), lastDailyCall);
                    editor.apply();
                    retryLastDailyCallNearby(latitude, longitude, placeName, minWidth, minHeight, widgetId);
                }
            }
        } else {
            InternalConfig.log(getApplicationContext(), "daily widget not running getforecastbylocation, latitude is 0");
        }
    }

    /**
     * Rebuilds allForecasts from the body's properties.periods array in the API's order. Each
     * field is read only when present and inside its own try, so one bad or mistyped field leaves
     * that value at DailyForecast's default while the other fields still load. Every period is
     * appended even if all its reads fail. The resulting list then goes to showForecastData.
     */
    private void parseForecast(String json, double latitude, double longitude, boolean fromCache, String placeName, int minWidth, int minHeight, int widgetId) {
        // A fresh list replaces the old one before parsing begins. Body text that is not valid
        // JSON therefore leaves an empty list, which makes the failure handlers in
        // getForecastByLocation willing to retry on a later failure.
        allForecasts = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);

            // Without "properties" the list stays empty and is still handed to showForecastData,
            // which logs zero forecasts and stops the service.
            if(root.has("properties")){
                JSONObject properties = root.getJSONObject("properties");
                if(properties.has("periods")){
                    JSONArray periods = properties.getJSONArray("periods");
                    // Each element of periods becomes one DailyForecast; the first ten fill the
                    // widget's slots 1 to 10.
                    for(int i = 0; i < periods.length(); i++){
                        DailyForecast dailyForecast = new DailyForecast();
                        JSONObject period = periods.getJSONObject(i);
                        if(period.has("name")){
                            try{
                                dailyForecast.setDayName(period.getString("name"));
                            }
                            catch (Exception ex){
                                //use default value for day name
                            }
                        }
                        // getInt converts numeric JSON values, so a value such as 72.6 is
                        // truncated to 72. A non-numeric value throws and is ignored.
                        if(period.has("temperature")){
                            try{
                                dailyForecast.setTemperature(period.getInt("temperature"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("number")){
                            try{
                                dailyForecast.setNumber(period.getInt("number"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("icon")){
                            try{
                                dailyForecast.setIcon(period.getString("icon"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("windSpeed")){
                            try{
                                dailyForecast.setWindSpeed(period.getString("windSpeed"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("windDirection")){
                            try{
                                dailyForecast.setWindDirection(period.getString("windDirection"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("shortForecast")){
                            try{
                                dailyForecast.setShortForecastText(period.getString("shortForecast"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("detailedForecast")){
                            try{
                                dailyForecast.setLongForecastText(period.getString("detailedForecast"));
                            }
                            catch (Exception ex){
                            }
                        }
                        // isDaytime later picks the day or night variant of each icon and, for the
                        // first period, the widget's background gradient.
                        if(period.has("isDaytime")){
                            try{
                                dailyForecast.setDaytime(period.getBoolean("isDaytime"));
                            }
                            catch (Exception ex){
                            }
                        }
                        if(period.has("startTime")){
                            try{
                                String dateString1 = period.getString("startTime");
                                try{
                                    // The pattern expects the zone as Z, so the colon of an offset
                                    // such as -05:00 is dropped first. A string it cannot parse
                                    // leaves the day and month unset for that period.
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                                    Date date = sdf1.parse(dateString1.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(date.getTime());
                                    // The calendar is moved to the zone that TimeZoneMapper
                                    // returns for the forecast point, so the day of month is the
                                    // day at that place rather than on the device. For example, an
                                    // instant of 23:30 at offset -05:00 stays on the same day in a
                                    // zone at -05:00 but becomes the next day at 00:30 in a zone
                                    // at -04:00.
                                    calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude, longitude)));
                                    // The month abbreviation uses the same zone as the day so the
                                    // two stay consistent at month boundaries; US locale gives
                                    // English abbreviations.
                                    SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.US);
                                    format.setTimeZone(calendar.getTimeZone());
                                    try{
                                        String month = format.format(new Date(calendar.getTimeInMillis()));
                                        dailyForecast.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                        dailyForecast.setMonthName(month);
                                    }
                                    catch (Exception ex){
                                    }
                                }
                                catch (Exception ex){
                                }
                            }
                            catch (Exception ex){
                            }
                        }
                        allForecasts.add(dailyForecast);
                    }
                }
                else{
                    InternalConfig.log(getApplicationContext(), "can't find forecast data");
                }
            }

            // Both branches pass the list to showForecastData; only the log line differs between
            // fresh and cached data.
            if (!fromCache) {
                InternalConfig.log(getApplicationContext(), "got daily results, parsing for display");
                showForecastData(allForecasts, latitude, longitude, placeName, minWidth, minHeight, widgetId);
            } else {
                showForecastData(allForecasts, latitude, longitude, placeName, minWidth, minHeight, widgetId);
            }
        } catch (JSONException e) {
            // JSONException means the root or the periods structure could not be read. The
            // exception is printed, nothing is displayed, and the widget keeps its previous
            // content. Any other exception, including one thrown while drawing, ends here
            // silently.
            e.printStackTrace();
        } catch (Exception ex) {
        }
    }

    private void showErrorScreen() {
        InternalConfig.log("daily widget show error screen");
    }

    /**
     * Draws up to ten periods into the widget. A null list only logs and returns; an empty list
     * only logs; otherwise text, temperatures and icons are filled slot by slot. For any non-null
     * list the method ends by removing the notification and stopping the service.
     */
    private void showForecastData(ArrayList<DailyForecast> allForecasts, double latitude, double longitude, String placeName, int minWidth, int minHeight, int widgetId) {
        if (allForecasts == null) {
            showErrorScreen();
            return;
        }

        if (allForecasts.size() > 0) {
            InternalConfig.log(getApplicationContext(), "daily widget displaying new daily forecasts");
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The "##" pattern prints no fraction digits. A whole number prints as is; a
            // fractional value rounds half to even, so 72.5 gives "72" and 73.5 gives "74".
            final DecimalFormat df = new DecimalFormat("##");

            // Two RemoteViews are built from the same layout. rv carries only the click intent and
            // is applied in full first; remoteViews carries the data and is merged afterwards.
            RemoteViews remoteViews = DailyWidgetUtil.getRemoteViews(getApplicationContext(), minWidth, minHeight);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

            RemoteViews rv = DailyWidgetUtil.getRemoteViews(getApplicationContext(), minWidth, minHeight);

            // Tapping the widget opens MainActivity in single-top mode with the widget's saved
            // coordinates and id. The request code is the widget id, so each widget gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when one already exists.
            Intent clickIntent = new Intent(getApplicationContext(), MainActivity.class);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            clickIntent.putExtra("fromDailyWidget", "");
            clickIntent.putExtra("latitude", sharedPrefs.getFloat("widget" + widgetId + "latitude", 0));
            clickIntent.putExtra("longitude", sharedPrefs.getFloat("widget" + widgetId + "longitude", 0));
            clickIntent.putExtra("widgetId", widgetId);
            PendingIntent clickPI = PendingIntent.getActivity(getApplicationContext(), widgetId,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_main_layout, clickPI);
            // The full update installs the layout and the click handler before any data is
            // written.
            appWidgetManager.updateAppWidget(widgetId, rv);

            // Slots 1 to 3 are filled outside any try. A list shorter than three throws
            // IndexOutOfBoundsException here, which reaches parseForecast's catch-all and leaves
            // the widget as it was.
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_1, getPeriodName(allForecasts.get(0)));
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_2, getPeriodName(allForecasts.get(1)));
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_3, getPeriodName(allForecasts.get(2)));

            try {
                // Slots 4 to 10 share one try. A list of six periods, for example, fills slots 4
                // to 6, and the exception at get(6) leaves slots 7 to 10 with their layout text.
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_4, getPeriodName(allForecasts.get(3)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_5, getPeriodName(allForecasts.get(4)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_6, getPeriodName(allForecasts.get(5)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_7, getPeriodName(allForecasts.get(6)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_8, getPeriodName(allForecasts.get(7)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_9, getPeriodName(allForecasts.get(8)));
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_day_10, getPeriodName(allForecasts.get(9)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Conditions follow the same split: three fixed slots, then slots 4 to 10 inside one
            // try that stops at the first missing period.
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_1, allForecasts.get(0).getShortForecastText());
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_2, allForecasts.get(1).getShortForecastText());
            remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_3, allForecasts.get(2).getShortForecastText());
            try {
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_4, allForecasts.get(3).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_5, allForecasts.get(4).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_6, allForecasts.get(5).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_7, allForecasts.get(6).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_8, allForecasts.get(7).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_9, allForecasts.get(8).getShortForecastText());
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_condition_10, allForecasts.get(9).getShortForecastText());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Fahrenheit is the default and applies only when the stored value is exactly "f"; any
            // other stored value converts through WeatherUtil.convertFToC and shows °C.
            if (sharedPrefs.getString("tempPref", "f").equals("f")) {
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_1, df.format(allForecasts.get(0).getTemperature()) + " °F");
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_2, df.format(allForecasts.get(1).getTemperature()) + " °F");
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_3, df.format(allForecasts.get(2).getTemperature()) + " °F");
                try {
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_4, df.format(allForecasts.get(3).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_5, df.format(allForecasts.get(4).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_6, df.format(allForecasts.get(5).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_7, df.format(allForecasts.get(6).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_8, df.format(allForecasts.get(7).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_9, df.format(allForecasts.get(8).getTemperature()) + " °F");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_10, df.format(allForecasts.get(9).getTemperature()) + " °F");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_1, df.format(WeatherUtil.convertFToC(allForecasts.get(0).getTemperature())) + " °C");
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_2, df.format(WeatherUtil.convertFToC(allForecasts.get(1).getTemperature())) + " °C");
                remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_3, df.format(WeatherUtil.convertFToC(allForecasts.get(2).getTemperature())) + " °C");
                try {
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_4, df.format(WeatherUtil.convertFToC(allForecasts.get(3).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_5, df.format(WeatherUtil.convertFToC(allForecasts.get(4).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_6, df.format(WeatherUtil.convertFToC(allForecasts.get(5).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_7, df.format(WeatherUtil.convertFToC(allForecasts.get(6).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_8, df.format(WeatherUtil.convertFToC(allForecasts.get(7).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_9, df.format(WeatherUtil.convertFToC(allForecasts.get(8).getTemperature())) + " °C");
                    remoteViews.setTextViewText(R.id.text_widget_daily_weather_temp_10, df.format(WeatherUtil.convertFToC(allForecasts.get(9).getTemperature())) + " °C");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Sets the base icon from the period's icon string and day flag. The block below may
            // replace it with a more specific chance or slight-chance image.
            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(0).getIcon(), allForecasts.get(0).isDaytime()));

            try {
                // The icon string is checked for "tsra" before "rain", so a storm icon never
                // reaches the rain branch. The override applies only when the lowercased short
                // text contains "chance", and a "slight" match then replaces that choice. For
                // example, an icon containing "rain" with short text "Slight Chance Rain Showers"
                // ends on slight_chance_rain_day for a daytime period. A null icon or short text
                // throws, and the catch keeps the base image.
                if (allForecasts.get(0).getIcon().contains("tsra")) {
                    if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(0).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.cloudy_stormy_day_slight_chance);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.cloudy_stormy_night_slight_chance);
                        }
                        if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(0).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.cloudy_stormy_day_slight_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                }
                else if (allForecasts.get(0).getIcon().contains("rain")) {
                    if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(0).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.chance_rain_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.chance_rain_night);
                        }
                        if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(0).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.slight_chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                }
                else if (allForecasts.get(0).getIcon().contains("snow")) {
                    if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(0).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.chance_snow_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.chance_snow_night);
                        }
                        if (allForecasts.get(0).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(0).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.slight_chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_1, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
            }


            // Slot 2 follows the same base-then-override rule as slot 1, using the second period.
            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(1).getIcon(), allForecasts.get(1).isDaytime()));

            try {
                if (allForecasts.get(1).getIcon().contains("tsra")) {
                    if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(1).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.cloudy_stormy_day_slight_chance);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.cloudy_stormy_night_slight_chance);
                        }
                        if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(1).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.cloudy_stormy_day_slight_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                }
                else if (allForecasts.get(1).getIcon().contains("rain")) {
                    if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(1).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.chance_rain_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.chance_rain_night);
                        }
                        if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(1).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.slight_chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                }
                else if (allForecasts.get(1).getIcon().contains("snow")) {
                    if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(1).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.chance_snow_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.chance_snow_night);
                        }
                        if (allForecasts.get(1).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(1).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.slight_chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_2, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
            }

            // Slot 3 follows the same rule with the third period; its storm branch first picks the
            // chance image and then the slight-chance image when "slight" also appears.
            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(2).getIcon(), allForecasts.get(2).isDaytime()));

            try {
                if (allForecasts.get(2).getIcon().contains("tsra")) {
                    if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(2).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.cloudy_stormy_day_chance);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.cloudy_stormy_night_chance);
                        }
                        if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(2).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.cloudy_stormy_day_slight_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                }
                else if (allForecasts.get(2).getIcon().contains("rain")) {
                    if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(2).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.chance_rain_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.chance_rain_night);
                        }
                        if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(2).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.slight_chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                }
                else if (allForecasts.get(2).getIcon().contains("snow")) {
                    if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("chance")) {
                        if (allForecasts.get(2).isDaytime() == true) {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.chance_snow_day);
                        }
                        else {
                            remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.chance_snow_night);
                        }
                        if (allForecasts.get(2).getShortForecastText().toLowerCase().contains("slight")) {
                            if (allForecasts.get(2).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.slight_chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_3, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
            }

            // One try wraps slots 4 to 10 and the subscription rows. With a list of four periods,
            // slot 4 is drawn, get(4) throws at slot 5, and the remaining icons and the
            // row-visibility settings are skipped.
            try{
                // Slot 4 base icon. Its override block below follows the same storm, rain and snow
                // checks as the earlier slots.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(3).getIcon(), allForecasts.get(3).isDaytime()));

                try {
                    if (allForecasts.get(3).getIcon().contains("tsra")) {
                        if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(3).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(3).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(3).getIcon().contains("rain")) {
                        if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(3).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(3).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(3).getIcon().contains("snow")) {
                        if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(3).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(3).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(3).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_4, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }

                // Slot 5 base icon. Unlike the overrides, this call sits outside an inner try, so
                // a missing fifth period ends the whole block here.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(4).getIcon(), allForecasts.get(4).isDaytime()));

                try {
                    if (allForecasts.get(4).getIcon().contains("tsra")) {
                        if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(4).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(4).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(4).getIcon().contains("rain")) {
                        if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(4).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(4).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(4).getIcon().contains("snow")) {
                        if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(4).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(4).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(4).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_5, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }
                // Defaults to false, so the subscription-gated layout applies unless the flag was
                // saved as true.
                boolean isSubscribed = sharedPrefs.getBoolean("isSubscribed", false);

                // DailyWidgetUtil.getCellsForSize turns the minimum height and width into cell
                // counts that decide whether the second row of days is shown at all.
                int rows = DailyWidgetUtil.getCellsForSize(minHeight);
                int columns = DailyWidgetUtil.getCellsForSize(minWidth);

                InternalConfig.log("daily widget rows " + rows + " cols " + columns);

                // Only widgets at least 2 rows by 4 columns carry the subscription gating. For
                // example, a 1-row widget skips both visibility calls and keeps its layout's
                // defaults.
                if (!(rows >= 2 && columns >= 4)) {
                    //we don't need to hide the 7 days... 
                }
                else {
                    // Without a subscription, the subscribe prompt replaces the second row of
                    // days. With one, the row is shown and the prompt hidden.
                    if (!isSubscribed) {
                        remoteViews.setViewVisibility(R.id.layout_6_days_subscribe_daily_widget, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.layout_widget_daily_container_row_2, View.GONE);
                    }
                    else {
                        remoteViews.setViewVisibility(R.id.layout_6_days_subscribe_daily_widget, View.GONE);
                        remoteViews.setViewVisibility(R.id.layout_widget_daily_container_row_2, View.VISIBLE);
                    }
                }

                // Slot 6 is drawn even when the second row is hidden, so switching the
                // subscription on only needs a visibility change on the next update.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(5).getIcon(), allForecasts.get(5).isDaytime()));

                try {
                    if (allForecasts.get(5).getIcon().contains("tsra")) {
                        if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(5).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(5).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(5).getIcon().contains("rain")) {
                        if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(5).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(5).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(5).getIcon().contains("snow")) {
                        if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(5).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(5).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(5).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_6, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }

                // Slot 7 base icon, followed by the same storm, rain and snow overrides as the
                // other slots.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(6).getIcon(), allForecasts.get(6).isDaytime()));

                try {
                    if (allForecasts.get(6).getIcon().contains("tsra")) {
                        if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(6).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(6).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(6).getIcon().contains("rain")) {
                        if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(6).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(6).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(6).getIcon().contains("snow")) {
                        if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(6).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(6).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(6).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_7, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }

                // Slot 8 base icon; its overrides follow the same pattern.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(7).getIcon(), allForecasts.get(7).isDaytime()));

                try {
                    if (allForecasts.get(7).getIcon().contains("tsra")) {
                        if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(7).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(7).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(7).getIcon().contains("rain")) {
                        if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(7).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(7).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(7).getIcon().contains("snow")) {
                        if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(7).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(7).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(7).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_8, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }

                // Slot 9 base icon; its overrides follow the same pattern.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(8).getIcon(), allForecasts.get(8).isDaytime()));

                try {
                    if (allForecasts.get(8).getIcon().contains("tsra")) {
                        if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(8).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(8).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(8).getIcon().contains("rain")) {
                        if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(8).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(8).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(8).getIcon().contains("snow")) {
                        if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(8).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(8).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(8).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_9, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }

                // Slot 10 is the last drawn; an eleventh or later period is parsed but never
                // shown.
                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, WeatherUtil.weatherDrawableFromNewIcon(allForecasts.get(9).getIcon(), allForecasts.get(9).isDaytime()));

                try {
                    if (allForecasts.get(9).getIcon().contains("tsra")) {
                        if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(9).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.cloudy_stormy_day_chance);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(9).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.cloudy_stormy_day_slight_chance);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(9).getIcon().contains("rain")) {
                        if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(9).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.chance_rain_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.chance_rain_night);
                            }
                            if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(9).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.slight_chance_rain_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    }
                    else if (allForecasts.get(9).getIcon().contains("snow")) {
                        if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("chance")) {
                            if (allForecasts.get(9).isDaytime() == true) {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.chance_snow_day);
                            }
                            else {
                                remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.chance_snow_night);
                            }
                            if (allForecasts.get(9).getShortForecastText().toLowerCase().contains("slight")) {
                                if (allForecasts.get(9).isDaytime() == true) {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.slight_chance_snow_day);
                                }
                                else {
                                    remoteViews.setImageViewResource(R.id.image_widget_daily_weather_condition_10, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }


            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The background gradient follows only the first period's day flag, so the whole
            // widget turns to night colours once the current period is a night period.
            if (allForecasts.get(0).isDaytime()) {
                remoteViews.setInt(R.id.widget_main_layout, "setBackgroundResource", R.drawable.day_gradient_background_rounded);
            }
            else {
                remoteViews.setInt(R.id.widget_main_layout, "setBackgroundResource", R.drawable.night_gradient_background_rounded);
            }

            // The place name comes from the saved widget settings passed down from startWork, not
            // from the forecast response.
            remoteViews.setTextViewText(R.id.text_widget_daily_place_name, placeName);

            // On Lollipop and later, partiallyUpdateAppWidget merges the data into the views
            // applied at the earlier full update, so the click handler set through rv stays in
            // place. Older versions apply remoteViews as a full update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }else{
            //didn't have any new days
            InternalConfig.log(getApplicationContext(), "daily widget counted 0 new forecasts. should try again later");
        }
        // Reached for every non-null list, both drawn and empty, and removes the notification
        // before the service stops itself.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Shows the period name from the API, such as the name field.
     */
    private String getPeriodName(DailyForecast dailyForecast){
        return dailyForecast.getDayName();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
