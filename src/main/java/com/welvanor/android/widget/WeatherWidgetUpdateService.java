/*
 * Keeps home-screen weather widgets up to date. A run for a valid widget id reads that widget's
 * stored location and size from shared preferences and schedules the next run one hour ahead with
 * an alarm. It then fetches the hourly forecast for that point, or reuses the stored copy if the
 * same rounded point was fetched less than five minutes earlier. The JSON periods become
 * HourlyForecast items, up to twenty of which fill the widget's hour, condition, temperature and
 * icon slots before the service leaves the foreground and stops. Both onStartCommand and
 * onHandleWork lead to startWork, which must run first because it sets the preference fields that
 * the fetch and its callback use. A failed or unsuccessful request is retried after five seconds
 * at a slightly shifted point, with at most three retries per service instance.
 */
package com.welvanor.android.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.util.TimeUtils;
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
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs both as a JobIntentService and as a started foreground service. Because onCreate runs for
 * either entry point, the service always shows notification id 17 in the foreground before
 * startWork begins.
 */
public class WeatherWidgetUpdateService extends JobIntentService {

    /**
     * Channel used by both the onCreate and onStartCommand notifications. On Android O and later a
     * notification is only shown if its channel is registered, so createNotificationChannel runs
     * before each builder.
     */
    private static final String CHANNEL_ID = "com.welvanor.android.widget.channel";
    /**
     * Set by startWork on every run and read by getHourlyForecastByLocation and its response
     * callback. Calling either of those before startWork has run would call methods on a null
     * field.
     */
    SharedPreferences prefs;
    /**
     * Editor for prefs, created in startWork. The success callback writes the cached response and
     * its fetch time through it and then calls apply.
     */
    SharedPreferences.Editor editor;

    /**
     * Raw JSON of the hourly forecast. It is loaded from the per-location cache at the start of
     * getHourlyForecastByLocation, replaced by the body of a successful response, and then handed
     * to parseHourlyForecast. An empty string means nothing was cached for that key.
     */
    private String lastHourlyResponse;
    /**
     * Posts delayed retries. It stays null if the Handler constructor in startWork throws on a
     * first run; in that case delayedRetryForGetHourlyForecastByLocation builds the retry runnable
     * but does not post it.
     */
    private Handler delayedRetryHandler=null;
    /**
     * Number of retry runs on this service instance. It starts at 0 and is only ever incremented,
     * in DelayedForecastHourlyRunnable.run, which fetches only while the count is below 4.
     */
    private int delayedForecastHourlyRetries;
    /**
     * The most recently scheduled retry. Each retry call replaces it with a new instance, so
     * earlier runnables that are still pending are held only by the Handler's queue.
     */
    private DelayedForecastHourlyRunnable delayedForecastHourlyDownloader;

    /**
     * Minimum gap in milliseconds between network calls for one rounded location: 300000 ms is
     * five minutes. It is also the default when no timestamp is stored. Since the current epoch
     * time minus 300000 is far above the limit, a location that was never fetched always takes the
     * network path.
     */
    private static final int API_CALL_LIMIT = 300000;

    /**
     * Assigned by createNotificationChannel only on Android O and later, so on older devices it
     * stays null.
     */
    private NotificationManager notificationManager;

    /**
     * JobIntentService entry point. Each enqueued intent arrives here on the job's background
     * worker thread and follows the same startWork path that onStartCommand uses.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        startWork(intent);
    }


    /**
     * Queues work under job id 0. JobIntentService expects one fixed job id for every enqueue of a
     * given service class, so callers should use this helper rather than pass their own id.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WeatherWidgetUpdateService.class, 0, work);
    }


    /**
     * Puts the service in the foreground as soon as it is created. On Android O and later, a
     * service started through PendingIntent.getForegroundService must call startForeground soon
     * after starting or the system ends it. Doing it here covers both the job path and the started
     * path.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the builder, because on Android O and later the channel passed to
        // NotificationCompat.Builder has to exist for the notification to appear.
        createNotificationChannel();
        // On devices before Android O, where channels do not exist, minimum priority plus the
        // ongoing flag keep this entry low and fixed in the shade. On O and later, the channel's
        // IMPORTANCE_MIN setting governs instead.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.partclouds)  //the status icon
                .setContentTitle("All Clear")  //the label of the entry
                .setContentText("Updating widgets...")  //the contents of the entry
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // Id 17 is reused in onStartCommand, so the second call replaces this notification instead
        // of adding another. Later, stopForeground(true) removes it.
        startForeground(17, notification);

    }
    // create a new alarm for this widget
    private void setNextAlarm(int widgetId) {
        // Builds the intent that will start this service again for widgetId. Its extras carry the
        // stored coordinates, the size AppWidgetManager currently reports for the widget, and the
        // id itself.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(getApplicationContext(), WeatherWidgetUpdateService.class);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int minWidth, minHeight;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        // Bundle.getInt returns 0 when the widget host has not reported a size, so both dimensions
        // can arrive as 0.
        minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // Preference keys follow the pattern widget plus id plus field, such as widget42latitude,
        // which are the same keys startWork reads. A widget with no stored point sends 0.
        serviceIntent.putExtra("latitude", sharedPrefs.getFloat("widget" + widgetId + "latitude",0));
        serviceIntent.putExtra("longitude", sharedPrefs.getFloat("widget" + widgetId + "longitude",0));
        serviceIntent.putExtra("minWidth", minWidth);
        serviceIntent.putExtra("minHeight", minHeight);
        serviceIntent.putExtra("widgetId", widgetId);
        PendingIntent pendingIntentLatest ;
        // Android O and later restrict starting services from the background. The alarm therefore
        // performs a foreground-service start, which the startForeground calls in onCreate and
        // onStartCommand satisfy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The widget id is the request code, so each widget has its own PendingIntent and its
            // own alarm. With flags 0, an existing PendingIntent for the same code and an equal
            // intent is reused and keeps the extras it was first created with, because intent
            // equality ignores extras.
            pendingIntentLatest = PendingIntent.getForegroundService(getApplicationContext(), widgetId, serviceIntent, 0);
        } else{
            pendingIntentLatest = PendingIntent.getService(getApplicationContext(), widgetId, serviceIntent, 0);
        }
        // set next alarm
        // 1 hour from now
        if (alarmManager != null) {
            InternalConfig.log(getApplicationContext(),"setting repeating alarm");
            // AlarmManager.INTERVAL_HOUR is 3,600,000 ms. Each run sets only this single alarm,
            // and the run it triggers sets the next one, so hourly updates continue only while
            // runs for this widget keep reaching setNextAlarm.
            registerOneTimeAlarm(alarmManager, pendingIntentLatest, AlarmManager.INTERVAL_HOUR);



        } else{
            InternalConfig.log(getApplicationContext(),"not setting repeating alarm, manager is null");
            // With no AlarmManager, no follow-up run is scheduled. The notification is removed
            // here, but startWork still goes on to check the location and fetch.
            this.stopForeground(true);
        }

    }

    /**
     * Schedules one wakeup alarm, in wall-clock time, the given number of milliseconds from now,
     * choosing the AlarmManager call by API level. Setting an alarm for a PendingIntent replaces
     * any alarm already set for it. Because exactly one branch below always runs, that final call
     * is the alarm that stays. For 3,600,000 ms and a current time T, the trigger time is T +
     * 3,600,000.
     */
    void registerOneTimeAlarm(AlarmManager alarmManager, PendingIntent alarmIntent, long milliseconds) {
        int api = Build.VERSION.SDK_INT;
        long milliseconds_from_now = System.currentTimeMillis() + milliseconds;
        alarmManager.set(AlarmManager.RTC_WAKEUP, 0, alarmIntent);
        // Before KitKat, plain set fires at the exact time. From KitKat onward set may be batched,
        // so setExact is used. From Marshmallow, setAndAllowWhileIdle also lets the alarm fire
        // while the device is in Doze, although the system can still delay it.
        if (api < android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds_from_now, alarmIntent);
        else if (Build.VERSION_CODES.KITKAT <= api && api < Build.VERSION_CODES.M)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, milliseconds_from_now, alarmIntent);
        else if (api >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds_from_now, alarmIntent);
        }
    }

    /**
     * Started-service entry point, reached when the alarm's PendingIntent fires. It initialises
     * crash reporting, repeats the foreground setup from onCreate, runs startWork on the main
     * thread, and then returns what JobIntentService's own onStartCommand gives for the same
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Crash reporting is set up again on each start, before the notification and the work, so
        // it is in place for everything else in this start.
        Fabric.with(this, new Crashlytics());
        InternalConfig.log(getApplicationContext(),"weather widget service onstartcommand");
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.partclouds)  //the status icon
                .setContentTitle("All Clear")  //the label of the entry
                .setContentText("Updating widgets...")  //the contents of the entry
                .setOngoing(true)  // you can't swipe away
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // Calling startForeground again with the same id updates the existing notification. It
        // also keeps this start in the foreground even when onCreate ran for an earlier start.
        startForeground(17, notification);
        // This runs on the main thread, so the Handler created in startWork binds to the main
        // Looper, and retries can be posted from this path.
        startWork(intent);
        return(super.onStartCommand(intent, flags, startId));
    }

    /**
     * Registers the channel on Android O and later and does nothing on older versions. Creating a
     * channel whose id already exists does not add a second channel, so this can run on every
     * start. An exception is only printed, and the caller goes on to build its notification either
     * way.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance;

            importance = NotificationManager.IMPORTANCE_MIN;
            // Create the NotificationChannel
            CharSequence name = "All Clear Widget Update";
            String description = "Hourly Widget Updates";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            notificationManager = getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e){
                e.printStackTrace();

            }
        }
    }

    /**
     * Per-run routine, reached from both onStartCommand and onHandleWork. It reloads preferences,
     * schedules the next hourly alarm, prepares the retry Handler, and starts the fetch if the
     * widget has a non-zero stored latitude. Otherwise it only leaves the foreground. stopSelf is
     * called only at the end of parseHourlyForecast and in the retry-failure path of the fetch
     * callback.
     */
    private void startWork(Intent intent){
        // Both fields are refreshed on every call, so the editor used by the success callback
        // always belongs to the most recent run.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        // -1 is the default for an intent with no widgetId extra. For such an intent no alarm is
        // set and nothing is fetched.
        int widgetId = intent.getIntExtra("widgetId",-1);

        if (widgetId != -1) {
            // The next alarm is set before the fetch starts, so a failed or slow download still
            // leaves the following hourly run scheduled.
            this.setNextAlarm(widgetId);
        }
        try {
            // new Handler() binds to the calling thread's Looper and throws when that thread has
            // none, which can be the case on a JobIntentService worker thread. The catch then
            // leaves the field as it was, which is null on a first run, and retries from this run
            // are not posted.
            delayedRetryHandler = new Handler();
        } catch (Exception e){
            e.printStackTrace();
        }

        //get location info
        if (widgetId != -1){
            InternalConfig.log(getApplicationContext(),"service widget id "+widgetId);
            // 180 by 110 is the size used when the widget's size was never stored under these
            // keys.
            int minWidth = prefs.getInt("widget"+widgetId+ "minWidth", 180);
            int minHeight = prefs.getInt("widget"+widgetId+ "minHeight", 110);
            float latitude = prefs.getFloat("widget"+widgetId+ "latitude", 0);
            float longitude = prefs.getFloat("widget"+widgetId+ "longitude", 0);
            String placeName = prefs.getString("widget"+widgetId+"placeName","");
            // A latitude of exactly 0 is also what a missing key returns, so it counts as "no
            // location" and nothing is fetched for that widget.
            if (latitude !=0){
                Analytics.logContentView("Widget - Updating Forecast");
                InternalConfig.log(getApplicationContext(),"widget service location looks good, let's go get data");
                // The request is built from latitude and longitude. placeName, the width and the
                // height are passed along so the result can be rendered for this widget.
                getHourlyForecastByLocation("",
                        latitude,longitude, widgetId, placeName, minWidth, minHeight);

            } else{
                InternalConfig.log(getApplicationContext(),"widget service latitude is 0, not getting data");
                // Only the foreground notification is dropped here. The service itself is not
                // stopped on this branch.
                this.stopForeground(true);
            }

        } else{
            InternalConfig.log(getApplicationContext(),"service widget id -1, not getting data");
            this.stopForeground(true);
        }


    }
    /**
     * Schedules one retry five seconds later, at a point shifted by a small random amount, and
     * copies the widget's id, place name and size into a new DelayedForecastHourlyRunnable. Each
     * offset is randomInt(1, 10) divided by 1000. If randomInt returns 7, the offset is 0.007;
     * that is at most 50, so it is negated to -0.007, and a latitude of 40.7128 is retried at
     * 40.7058. The failure callback passes its own, already shifted coordinates back in, so
     * repeated retries add up: -0.007 followed by -0.004 gives -0.011.
     */
    private void delayedRetryForGetHourlyForecastByLocation(final double latitude, final double longitude, int widgetId, String name, int w, int h){
        InternalConfig.log(getApplicationContext(),"service widget starting delayedretry hourly for forecast for widget "+widgetId);
        delayedForecastHourlyDownloader = new DelayedForecastHourlyRunnable();
        //randomly grab some numbers around the center
        float tempLat = (float)WeatherAnimation.randomInt(1, 10)/1000.0f;
        float tempLon = (float)WeatherAnimation.randomInt(1, 10)/1000.0f;
        if (tempLat <= 50){
            tempLat *= -1;
        }
        if (tempLon <= 50){
            tempLon *= -1;
        }
        InternalConfig.log(getApplicationContext(),"service going to retry with "+(latitude + tempLat)+" and "+(longitude + tempLon));
        // A small shift often leaves the two-decimal cache key unchanged. For example, 40.7058 and
        // 40.7128 both round to 40.71, so the retry shares the original point's five-minute
        // throttle and stored response.
        delayedForecastHourlyDownloader.setLatitude((latitude + tempLat));
        delayedForecastHourlyDownloader.setLongitude((longitude + tempLon));
        delayedForecastHourlyDownloader.setMinHeight(h);
        delayedForecastHourlyDownloader.setMinWidth(w);
        delayedForecastHourlyDownloader.setPlaceName(name);
        delayedForecastHourlyDownloader.setWidgetId(widgetId);
        // With no Handler, the runnable is built but never posted, so this failure gets no retry
        // and the run ends here without stopSelf.
        if (delayedRetryHandler!=null) {
            // 5000 ms delay. The runnable executes on the Handler's thread, which is the thread
            // that ran startWork.
            delayedRetryHandler.postDelayed(delayedForecastHourlyDownloader, 5000);
        }
    }
    /**
     * Carries one retry's shifted coordinates, widget id, place name and size from the scheduling
     * call to the delayed run. As an inner class, its run method reads and increments the
     * service's retry counter and calls the service's fetch method directly.
     */
    class DelayedForecastHourlyRunnable implements Runnable {
        /**
         * Every field is set by delayedRetryForGetHourlyForecastByLocation before posting, and run
         * reads the fields directly rather than through the getters below.
         */
        private double latitude;
        private double longitude;
        private int minHeight;
        private int minWidth;
        private String placeName;
        private int widgetId;

        public int getWidgetId() {
            return widgetId;
        }

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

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


        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double lat) {
            this.latitude = lat;
        }


        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double lng) {
            this.longitude = lng;
        }

        /**
         * The shared counter is incremented before it is checked, so the first three runs fetch
         * and any fourth or later run does nothing. The counter is not kept per widget, so all
         * widgets handled by one service instance share this budget of three retries.
         */
        @Override
        public void run() {
            delayedForecastHourlyRetries++;
            if (delayedForecastHourlyRetries < 4){
                InternalConfig.log(getApplicationContext(),"running "+delayedForecastHourlyRetries +" retry for forecasts");
                // A retry goes through the full fetch path. If a success for the same rounded
                // point was stored within the last five minutes, the retry uses that cached body
                // instead of the network.
                getHourlyForecastByLocation("", latitude, longitude,widgetId, placeName,minWidth,minHeight);
            }

        }
    }







    /**
     * Rounds value to places decimals using Math.round, which rounds halves toward positive
     * infinity. For 40.7128 with 2 places: 4071.28 rounds to 4071, which gives 40.71. For
     * -74.0060: -7400.6 rounds to -7401, which gives -74.01. For -0.125: -12.5 rounds to -12,
     * which gives -0.12. The results are concatenated into cache keys, so coordinates that round
     * to the same values share a cache entry.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
    /**
     * Time of the last hourly network call for the current point, in epoch milliseconds. It is
     * read from preferences at the start of each fetch and set again by a successful response.
     * Storage keeps one timestamp per location, but the service has only this one field.
     */
    private long lastHourlyCall;
    /**
     * Fetches the hourly forecast for a point, or reuses the cached one. The cached body and its
     * timestamp live under keys built from the point rounded to two decimals, for example
     * lastHourlyCall40.71-74.01 and lastHourlyResults40.71-74.01. If at least API_CALL_LIMIT ms
     * have passed since the stored call time, a request is sent, and its callback either caches
     * and parses the body or schedules a retry. Otherwise the stored body is parsed immediately.
     */
    public void getHourlyForecastByLocation(final String place,
                                   final double latitude, final double longitude, int widgetId,final String placeName, int minWidth, int minHeight)  {

        // Captured before the request and stored as the call time on success, so the five-minute
        // window is measured from when this request started, not from when its response arrived.
        long now = System.currentTimeMillis();
        //in ms; check if last call is far enough apart
        lastHourlyCall = prefs.getLong("lastHourlyCall"+roundAvoid(latitude,2)+roundAvoid(longitude,2),API_CALL_LIMIT);
        lastHourlyResponse = prefs.getString("lastHourlyResults"+roundAvoid(latitude,2)+roundAvoid(longitude,2),"");
        // Worked case: with a stored time of 1,000,000 and now at 1,200,000, the gap is 200,000,
        // which is below 300,000, so the cached body is used. At now = 1,300,000 the gap equals
        // the limit, and a new request is made.
        if ((now-lastHourlyCall) >= API_CALL_LIMIT){

            // Copied into a final local for the callback. The other parameters are never
            // reassigned, so the callback can capture them as they are.
            final int thisWidgetId = widgetId;
            InternalConfig.log(getApplicationContext(),"widget making new hourly call id"+widgetId);

            // Locale.US fixes the decimal separator to a dot, so a device using a comma locale
            // still builds a valid path. The pattern keeps at most four decimals, rounds half to
            // even, and drops trailing zeros: 40.712776 becomes 40.7128 and -74.0060 becomes
            // -74.006.
            DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));

            // The path places latitude and longitude, separated by a comma, under points and asks
            // for the hourly forecast of that grid point.
            String url = "https://api.weather.gov/points/"+ df.format(latitude)+","+df.format(longitude)+ "/forecast/hourly";
            InternalConfig.log("widget "+url);
            // The catch below covers only an IOException thrown by runJSONHeaders itself. That
            // error is printed and nothing else happens: no retry is scheduled and the service is
            // not stopped. Failures of the request itself arrive in onFailure.
            try {
                WeatherApi.runJSONHeaders(url,new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        InternalConfig.log(getApplicationContext(),"widget service call failure");
                        try {
                            delayedRetryForGetHourlyForecastByLocation(latitude,longitude, widgetId, placeName, minWidth, minHeight);
                        } catch (Exception e2){
                            e2.printStackTrace();
                            stopForeground(true);
                            stopSelf();


                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            InternalConfig.log(getApplicationContext(),"widget response success "+thisWidgetId);
                            // The field gets the time the response arrived, while the stored
                            // timestamp written below uses now, taken before the request.
                            lastHourlyCall = System.currentTimeMillis();
                            // A response body can be read only once, so the string is kept in the
                            // field and used for both the cache and parsing.
                            lastHourlyResponse = response.body().string();
                            editor.putString("lastHourlyResults"+roundAvoid(latitude,2)+roundAvoid(longitude,2),lastHourlyResponse);
                            editor.putLong("lastHourlyCall"+roundAvoid(latitude,2)+roundAvoid(longitude,2),now);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so a later fetch in this process sees the new
                            // cache entry immediately.
                            editor.apply();

                            // Parsing runs in the callback, and it ends the run by leaving the
                            // foreground and calling stopSelf.
                            parseHourlyForecast(lastHourlyResponse, thisWidgetId, latitude, longitude, placeName, minWidth, minHeight);

                        } else {
                            InternalConfig.log(getApplicationContext(),"widget response "+response.message());
                            InternalConfig.log(getApplicationContext(),"widget service call failure");
                            try {
                                // Same retry as in onFailure, but if scheduling throws here, the
                                // exception is only printed and the service is not stopped.
                                delayedRetryForGetHourlyForecastByLocation(latitude,longitude, widgetId, placeName, minWidth, minHeight);
                            } catch (Exception e2){e2.printStackTrace();}
                        }
                    }
                });


            } catch (IOException e){
                // Printed only. This branch neither schedules a retry nor calls stopSelf.
                e.printStackTrace();
            }
        } else{
            //catch it up now with what we have
            parseHourlyForecast(lastHourlyResponse, widgetId, latitude, longitude, placeName, minWidth, minHeight);
        }
    }

    /**
     * Turns forecast JSON into HourlyForecast items and renders them into the widget. It reads
     * properties.periods and converts each startTime into an hour and weekday in the time zone
     * TimeZoneMapper returns for the point. It then fills up to twenty slots with time, condition,
     * temperature and icon, picks the background from the second period, and pushes the views to
     * AppWidgetManager. An empty list leaves the widget as it was. The method's last steps remove
     * the notification and call stopSelf.
     */
    private void parseHourlyForecast(String result, final int thisWidgetId, double latitude, double longitude, String placeName, int minWidth, int minHeight) {
        ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<>();
        try {
            // An empty or malformed string throws JSONException here. The catch below handles it
            // and leaves the list empty, which is also what happens when no cached body exists.
            JSONObject jsonObject = new JSONObject(result);

            // Without a properties object the list stays empty. Items are added in response order.
            // An error reading a period outside the inner try blocks jumps to the outer catch, so
            // items already added are kept and later periods are dropped.
            if (jsonObject.has("properties")) {
                JSONArray hourlyArray = jsonObject.getJSONObject("properties").getJSONArray("periods");
                for (int i = 0; i < hourlyArray.length(); i++) {
                    HourlyForecast item = new HourlyForecast();
                    item.setLatitude(latitude);
                    item.setLongitude(longitude);

                    JSONObject f = hourlyArray.getJSONObject(i);
                    // Without startTime, or when parsing it fails, the item keeps HourlyForecast's
                    // default hour and epoch, and the item is still added.
                    if (f.has("startTime")) {
                        try {
                            String timeString = f.getString("startTime");
                            // The pattern's Z reads a numeric offset such as -0500, so the colon
                            // of -05:00 is dropped first. If parsing fails, hour and epoch stay
                            // unset, but the item is still added to the list.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                            Date val = formatter.parse(timeString.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                            // The instant is set first and the zone second. Changing the zone
                            // keeps the instant and recomputes the fields, so HOUR_OF_DAY is the
                            // hour at the forecast point, not on the device. For example, 18:00 at
                            // offset -0500 is 23:00 UTC, which reads as 18 again for a zone five
                            // hours behind UTC.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(val.getTime());
                            // TimeZone.getTimeZone falls back to GMT for an id it does not
                            // recognise, so an unknown zone string shifts hours to UTC instead of
                            // throwing.
                            cal.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude, longitude)));
                            item.setHourOfDay(cal.get(Calendar.HOUR_OF_DAY));
                            // Weekday names are always in English because Locale.US is passed.
                            item.setWeekdayName(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US));
                            //not local
                            item.setEpoch(cal.getTimeInMillis());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (f.has("temperature")) {
                        // getInt throws if temperature is not a number. Through the outer catch,
                        // that stops all remaining periods.
                        item.setTempF(f.getInt("temperature"));
                    }
                    if (f.has("icon")) {
                        item.setIcon(f.getString("icon"));
                    }
                    if (f.has("shortForecast")) {
                        item.setWeatherCondition(f.getString("shortForecast"));
                    }
                    if (f.has("windSpeed")) {
                        try {
                            // Takes the first space-separated token as the speed. "10 mph" gives
                            // 10, "5 to 10 mph" gives 5, and "7.5 mph" gives 7 after intValue
                            // truncates. Any parse error is ignored, and the speed keeps its
                            // default.
                            item.setWindSpeedMph(Double.valueOf(f.getString("windSpeed").split(" ")[0]).intValue());

                        } catch (Exception e) {
                        }
                    }
                    if (f.has("windDirection")) {
                        item.setWindDirString(f.getString("windDirection"));
                    }
                    // Items are added even when some fields are missing, so a rendered slot can
                    // lack a time, temperature or icon.
                    hourlyForecasts.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InternalConfig.log(getApplicationContext(),"widget parsed "+hourlyForecasts.size()+" hourly forecasts");

        // Only a non-empty list changes the widget. With none, the previous content stays on
        // screen.
        if (hourlyForecasts.size() > 0) {
            InternalConfig.log(getApplicationContext(),"widget displaying new hourly forecasts");
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The pattern ## prints whole numbers and rounds half to even: 22.5 shows as 22 and
            // 23.5 as 24.
            DecimalFormat df = new DecimalFormat("##");
            // Two RemoteViews are built by the same WidgetUtil call for the same size. views
            // carries only the click action and is applied first as a full update. mViews collects
            // all the forecast content and is applied at the end.
            RemoteViews mViews = WidgetUtil.getRemoteViews(getApplicationContext(), minWidth, minHeight);
            // Construct the RemoteViews object
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            RemoteViews views = WidgetUtil.getRemoteViews(getApplicationContext(), minWidth,minHeight);
            // Tapping the widget opens MainActivity with the widget's stored coordinates and id.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes any
            // activities above it.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromWidget", "");
            intent.putExtra("latitude", sharedPrefs.getFloat("widget" + thisWidgetId + "latitude",0));
            intent.putExtra("longitude", sharedPrefs.getFloat("widget" + thisWidgetId + "longitude",0));
            intent.putExtra("widgetId", thisWidgetId);
            // Using thisWidgetId as the request code keeps one PendingIntent per widget.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the coordinates
            // stored at this run are the ones delivered on tap.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),thisWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);
            // This full update installs the click handler. The forecast content is added
            // afterwards through mViews.
            appWidgetManager.updateAppWidget(thisWidgetId,views);
            // Hour labels come from getFormattedTime: hour 0 shows as 12am and hour 15 as 3pm. The
            // first three slots are set before the guarded block.
            mViews.setTextViewText(R.id.text_widget_weather_hour_1, getFormattedTime(hourlyForecasts.get(0)));
            mViews.setTextViewText(R.id.text_widget_weather_hour_2, getFormattedTime(hourlyForecasts.get(1)));
            mViews.setTextViewText(R.id.text_widget_weather_hour_3, getFormattedTime(hourlyForecasts.get(2)));
            // Slots 4 to 20 share one try. With 12 items, slots 4 to 12 are filled, get(12)
            // throws, and the rest of the block is skipped, so this update leaves slots 13 to 20
            // unset.
            try {
                mViews.setTextViewText(R.id.text_widget_weather_hour_4, getFormattedTime(hourlyForecasts.get(3)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_5, getFormattedTime(hourlyForecasts.get(4)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_6, getFormattedTime(hourlyForecasts.get(5)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_7, getFormattedTime(hourlyForecasts.get(6)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_8, getFormattedTime(hourlyForecasts.get(7)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_9, getFormattedTime(hourlyForecasts.get(8)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_10, getFormattedTime(hourlyForecasts.get(9)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_11, getFormattedTime(hourlyForecasts.get(10)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_12, getFormattedTime(hourlyForecasts.get(11)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_13, getFormattedTime(hourlyForecasts.get(12)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_14, getFormattedTime(hourlyForecasts.get(13)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_15, getFormattedTime(hourlyForecasts.get(14)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_16, getFormattedTime(hourlyForecasts.get(15)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_17, getFormattedTime(hourlyForecasts.get(16)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_18, getFormattedTime(hourlyForecasts.get(17)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_19, getFormattedTime(hourlyForecasts.get(18)));
                mViews.setTextViewText(R.id.text_widget_weather_hour_20, getFormattedTime(hourlyForecasts.get(19)));
            } catch (Exception e){e.printStackTrace();}
            // Condition text is each period's shortForecast. Slots 4 to 20 are guarded in the same
            // way as the hour labels, so a shorter list stops at its end.
            mViews.setTextViewText(R.id.text_widget_weather_condition_1, hourlyForecasts.get(0).getWeatherCondition());
            mViews.setTextViewText(R.id.text_widget_weather_condition_2, hourlyForecasts.get(1).getWeatherCondition());
            mViews.setTextViewText(R.id.text_widget_weather_condition_3, hourlyForecasts.get(2).getWeatherCondition());
            try {
                mViews.setTextViewText(R.id.text_widget_weather_condition_4, hourlyForecasts.get(3).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_5, hourlyForecasts.get(4).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_6, hourlyForecasts.get(5).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_7, hourlyForecasts.get(6).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_8, hourlyForecasts.get(7).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_9, hourlyForecasts.get(8).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_10, hourlyForecasts.get(9).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_11, hourlyForecasts.get(10).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_12, hourlyForecasts.get(11).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_13, hourlyForecasts.get(12).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_14, hourlyForecasts.get(13).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_15, hourlyForecasts.get(14).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_16, hourlyForecasts.get(15).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_17, hourlyForecasts.get(16).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_18, hourlyForecasts.get(17).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_19, hourlyForecasts.get(18).getWeatherCondition());
                mViews.setTextViewText(R.id.text_widget_weather_condition_20, hourlyForecasts.get(19).getWeatherCondition());

            } catch (Exception e){e.printStackTrace();}
            // Fahrenheit is used when tempPref is missing. Any stored value other than f selects
            // Celsius.
            if (sharedPrefs.getString("tempPref","f").equals("f")) {
                // Each Fahrenheit value is formatted by df and given the unit suffix; a reading of
                // 72 shows as 72 °F.
                mViews.setTextViewText(R.id.text_widget_weather_temp_1, df.format(hourlyForecasts.get(0).getTempF()) + " °F");
                mViews.setTextViewText(R.id.text_widget_weather_temp_2, df.format(hourlyForecasts.get(1).getTempF()) + " °F");
                mViews.setTextViewText(R.id.text_widget_weather_temp_3, df.format(hourlyForecasts.get(2).getTempF()) + " °F");
                // As with the labels, a list shorter than twenty stops filling at its first
                // missing index, and later temperature slots stay unset.
                try {
                    mViews.setTextViewText(R.id.text_widget_weather_temp_4, df.format(hourlyForecasts.get(3).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_5, df.format(hourlyForecasts.get(4).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_6, df.format(hourlyForecasts.get(5).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_7, df.format(hourlyForecasts.get(6).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_8, df.format(hourlyForecasts.get(7).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_9, df.format(hourlyForecasts.get(8).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_10, df.format(hourlyForecasts.get(9).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_11, df.format(hourlyForecasts.get(10).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_12, df.format(hourlyForecasts.get(11).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_13, df.format(hourlyForecasts.get(12).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_14, df.format(hourlyForecasts.get(13).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_15, df.format(hourlyForecasts.get(14).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_16, df.format(hourlyForecasts.get(15).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_17, df.format(hourlyForecasts.get(16).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_18, df.format(hourlyForecasts.get(17).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_19, df.format(hourlyForecasts.get(18).getTempF()) + " °F");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_20, df.format(hourlyForecasts.get(19).getTempF()) + " °F");
                } catch (Exception e){e.printStackTrace();}

            } else{

                // Celsius is converted from the stored Fahrenheit value and then rounded by df. If
                // convertFToC returns 22.2, the slot shows 22 °C.
                mViews.setTextViewText(R.id.text_widget_weather_temp_1, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(0).getTempF())) + " °C");
                mViews.setTextViewText(R.id.text_widget_weather_temp_2, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(1).getTempF())) + " °C");
                mViews.setTextViewText(R.id.text_widget_weather_temp_3, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(2).getTempF())) + " °C");
                try {
                    mViews.setTextViewText(R.id.text_widget_weather_temp_4, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(3).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_5, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(4).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_6, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(5).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_7, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(6).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_8, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(7).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_9, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(8).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_10, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(9).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_11, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(10).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_12, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(11).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_13, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(12).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_14, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(13).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_15, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(14).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_16, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(15).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_17, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(16).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_18, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(17).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_19, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(18).getTempF())) + " °C");
                    mViews.setTextViewText(R.id.text_widget_weather_temp_20, df.format(WeatherUtil.convertFToC(hourlyForecasts.get(19).getTempF())) + " °C");
                } catch (Exception e){e.printStackTrace();}
            }
            // Each icon slot starts from the drawable WeatherUtil returns for the period's icon
            // string and the isDayForTime flag for that period's epoch. The block after it may
            // then replace that drawable with a chance image.
            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(0).getIcon(), TimeUtils.isDayForTime(getApplicationContext(),  latitude, longitude, hourlyForecasts.get(0).getEpoch())));
            // Chance overrides: the icon string is tested for tsra, then rain, then snow, so an
            // icon naming both thunderstorms and rain takes the tsra branch. Inside a branch, a
            // condition containing chance in any letter case sets a day image when isDayForTime is
            // true and a night image otherwise. If the condition also contains slight, a
            // slight-chance image replaces that. A null icon or condition throws inside this try,
            // is swallowed, and the mapped drawable stays.
            try {
                if (hourlyForecasts.get(0).getIcon().contains("tsra")){
                    if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.cloudy_stormy_day_slight_chance);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.cloudy_stormy_night_slight_chance);
                        }
                        if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.cloudy_stormy_day_slight_chance);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(0).getIcon().contains("rain")){
                    if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.chance_rain_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.chance_rain_night);
                        }
                        if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.slight_chance_rain_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(0).getIcon().contains("snow")){
                    if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.chance_snow_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.chance_snow_night);
                        }
                        if (hourlyForecasts.get(0).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(0).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.slight_chance_snow_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_1, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            } catch (Exception e){}
            // Slot 2 uses index 1, and its flag comes from that period's own epoch. A slot past
            // the flag's change can therefore get the night variant while slot 1 still gets the
            // day one.
            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(1).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(1).getEpoch())));
            // Same override order for index 1. A snow icon with "Chance Light Snow" and a false
            // day flag ends on the chance-snow night image, while "Snow Likely" contains no chance
            // and keeps the mapped drawable.
            try {
                if (hourlyForecasts.get(1).getIcon().contains("tsra")){
                    if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.cloudy_stormy_day_slight_chance);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.cloudy_stormy_night_slight_chance);
                        }
                        if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.cloudy_stormy_day_slight_chance);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(1).getIcon().contains("rain")){
                    if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.chance_rain_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.chance_rain_night);
                        }
                        if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.slight_chance_rain_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(1).getIcon().contains("snow")){
                    if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.chance_snow_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.chance_snow_night);
                        }
                        if (hourlyForecasts.get(1).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(1).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.slight_chance_snow_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_2, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            } catch (Exception e){}
            // Slot 3, index 2, is the last icon set outside the outer try that guards slots 4 to
            // 20.
            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(2).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(2).getEpoch())));
            // From this slot on, a tsra icon with chance in the condition first gets the stormy
            // chance image. "Slight Chance Showers And Thunderstorms" then moves it on to the
            // stormy slight-chance image, because its lowercased text contains both words.
            try {
                if (hourlyForecasts.get(2).getIcon().contains("tsra")){
                    if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.cloudy_stormy_day_chance);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.cloudy_stormy_night_chance);
                        }
                        if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.cloudy_stormy_day_slight_chance);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.cloudy_stormy_night_slight_chance);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(2).getIcon().contains("rain")){
                    if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.chance_rain_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.chance_rain_night);
                        }
                        if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.slight_chance_rain_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.slight_chance_rain_night);
                            }
                        }
                    }
                } else if (hourlyForecasts.get(2).getIcon().contains("snow")){
                    if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("chance")){
                        if (TimeUtils.isDayForTime(getApplicationContext(),
                                latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.chance_snow_day);
                        }else{
                            mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.chance_snow_night);
                        }
                        if (hourlyForecasts.get(2).getWeatherCondition().toLowerCase().contains("slight")) {
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(2).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.slight_chance_snow_day);
                            } else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_3, R.drawable.slight_chance_snow_night);
                            }
                        }
                    }
                }
            } catch (Exception e){}
            // Slots 4 to 20 sit inside one outer try. When the list runs out, the first missing
            // index throws at that slot's base image, and every later slot is skipped. With 8
            // periods, slots 4 to 8 get icons and slots 9 to 20 are not set by this update. Each
            // slot's inner try still guards only its own overrides.
            try {
                // Slot 4, index 3. The base drawable is set first, so a failure in the overrides
                // below still leaves a mapped image in place.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(3).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(3).getEpoch())));
                // Lowercasing makes the tests case-blind: "CHANCE RAIN" and "chance rain" both
                // match. An icon containing both rain and snow takes the rain branch, because snow
                // is tested only when rain is absent.
                try {
                    if (hourlyForecasts.get(3).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(3).getIcon().contains("rain")){
                        if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(3).getIcon().contains("snow")){
                        if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(3).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(3).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_4, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 5, index 4. The day or night choice for the base image and for every
                // override in this slot uses the same epoch, that of index 4.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(4).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(4).getEpoch())));
                // A rain icon with "Slight Chance Light Rain" sets the chance-rain image first and
                // then, because slight is also present, replaces it with the slight-chance rain
                // image. Only the last call counts for the view.
                try {
                    if (hourlyForecasts.get(4).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(4).getIcon().contains("rain")){
                        if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(4).getIcon().contains("snow")){
                        if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(4).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(4).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_5, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 6, index 5. If index 5 is missing, the outer try ends here, and slots 6 to
                // 20 are not updated.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(5).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(5).getEpoch())));
                // "Isolated Showers And Thunderstorms" contains neither chance nor slight, so a
                // tsra icon here keeps the mapped drawable.
                try {
                    if (hourlyForecasts.get(5).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(5).getIcon().contains("rain")){
                        if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(5).getIcon().contains("snow")){
                        if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(5).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(5).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_6, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 7, index 6, with the same base-then-override order as the earlier slots.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(6).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(6).getEpoch())));
                // For a snow icon, "Slight Chance Snow Showers" ends on the slight-chance snow
                // image for the period's day flag. Without the word chance, slight alone changes
                // nothing, because the slight test is nested inside the chance test.
                try {
                    if (hourlyForecasts.get(6).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(6).getIcon().contains("rain")){
                        if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(6).getIcon().contains("snow")){
                        if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(6).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(6).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_7, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 8, index 7. The base image needs a non-null result from isDayForTime's
                // period lookup only through its epoch argument; the coordinates are the method's
                // latitude and longitude.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(7).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(7).getEpoch())));
                // An icon with none of tsra, rain or snow, such as one for clear sky, skips all
                // branches, and the mapped drawable is final.
                try {
                    if (hourlyForecasts.get(7).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(7).getIcon().contains("rain")){
                        if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(7).getIcon().contains("snow")){
                        if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(7).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(7).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_8, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 9, index 8. With exactly nine periods this is the last slot filled; get(9)
                // in the next slot ends the outer try.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(8).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(8).getEpoch())));
                // Override rules as before. With a rain icon, "Chance Rain Showers" and a true day
                // flag, the chance-rain day image is set, and nothing replaces it because slight
                // is absent.
                try {
                    if (hourlyForecasts.get(8).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(8).getIcon().contains("rain")){
                        if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(8).getIcon().contains("snow")){
                        if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(8).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(8).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_9, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
                // Slot 10, index 9, halfway through the twenty slots. The order of
                // setImageViewResource calls matters, because later calls for the same view id
                // overwrite earlier ones.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(9).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(9).getEpoch())));
                // Case example: "CHANCE SNOW" with a snow icon lowercases to contain chance and
                // sets the chance-snow image for the day flag of index 9.
                try {
                    if (hourlyForecasts.get(9).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(9).getIcon().contains("rain")){
                        if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(9).getIcon().contains("snow")){
                        if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(9).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(9).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_10, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 11, index 10. The base image again comes from WeatherUtil for this period's
                // icon and flag.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(10).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(10).getEpoch())));
                // A tsra icon whose condition has chance but not slight ends on the stormy chance
                // image for the day flag.
                try {
                    if (hourlyForecasts.get(10).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(10).getIcon().contains("rain")){
                        if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(10).getIcon().contains("snow")){
                        if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(10).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(10).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_11, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 12, index 11. With twelve periods, this is the final slot updated by this
                // run.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(11).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(11).getEpoch())));
                // A rain icon with "Slight Chance Drizzle" ends on the slight-chance rain image,
                // since both words appear in the lowercased text.
                try {
                    if (hourlyForecasts.get(11).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(11).getIcon().contains("rain")){
                        if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(11).getIcon().contains("snow")){
                        if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(11).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(11).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_12, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 13, index 12. This is the first slot a twelve-period response leaves unset.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(12).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(12).getEpoch())));
                // isDayForTime is called again inside each branch rather than stored, so each call
                // uses the same epoch for index 12 and the same coordinates.
                try {
                    if (hourlyForecasts.get(12).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(12).getIcon().contains("rain")){
                        if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(12).getIcon().contains("snow")){
                        if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(12).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(12).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_13, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 14, index 13, with the same structure as the previous slots.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(13).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(13).getEpoch())));
                // A snow icon with "Chance Rain And Snow" would take the rain branch only if the
                // icon string also contained rain; the branch is chosen from the icon, the chance
                // wording from the condition.
                try {
                    if (hourlyForecasts.get(13).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(13).getIcon().contains("rain")){
                        if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(13).getIcon().contains("snow")){
                        if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(13).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(13).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_14, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 15, index 14. The slot's base drawable, day flag and overrides all use
                // index 14.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(14).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(14).getEpoch())));
                // A null condition for index 14 throws at toLowerCase. The empty catch swallows
                // it, and the mapped drawable stays.
                try {
                    if (hourlyForecasts.get(14).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(14).getIcon().contains("rain")){
                        if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(14).getIcon().contains("snow")){
                        if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(14).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(14).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_15, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 16, index 15, following the same base-then-override pattern.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(15).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(15).getEpoch())));
                // Rain example: "Chance Showers" with a false day flag sets the chance-rain night
                // image, and no slight override follows.
                try {
                    if (hourlyForecasts.get(15).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(15).getIcon().contains("rain")){
                        if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(15).getIcon().contains("snow")){
                        if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(15).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(15).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_16, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 17, index 16.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(16).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(16).getEpoch())));
                // A tsra icon with "Slight Chance Thunderstorms" and a true day flag ends on the
                // stormy slight-chance day image after first passing through the stormy chance day
                // image.
                try {
                    if (hourlyForecasts.get(16).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(16).getIcon().contains("rain")){
                        if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(16).getIcon().contains("snow")){
                        if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(16).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(16).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_17, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 18, index 17. If the list ends before index 17, this line throws and slots
                // 18 to 20 are skipped.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(17).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(17).getEpoch())));
                // Snow example: "Slight Chance Flurries" with a false flag ends on the
                // slight-chance snow night image.
                try {
                    if (hourlyForecasts.get(17).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(17).getIcon().contains("rain")){
                        if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(17).getIcon().contains("snow")){
                        if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(17).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(17).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_18, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 19, index 18, the second-last slot.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(18).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(18).getEpoch())));
                // Overrides follow the same rules as the other slots. "Rain Likely" keeps the
                // mapped drawable, because no chance wording appears.
                try {
                    if (hourlyForecasts.get(18).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(18).getIcon().contains("rain")){
                        if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(18).getIcon().contains("snow")){
                        if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(18).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(18).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_19, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}

                // Slot 20, index 19, the last one. Periods beyond the twentieth are parsed but
                // never shown.
                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, WeatherUtil.weatherDrawableFromNewIcon(hourlyForecasts.get(19).getIcon(), TimeUtils.isDayForTime(getApplicationContext(), latitude, longitude, hourlyForecasts.get(19).getEpoch())));
                // Final override block. After it, the outer catch ends the slot section whether it
                // completed or stopped early at a missing index.
                try {
                    if (hourlyForecasts.get(19).getIcon().contains("tsra")){
                        if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.cloudy_stormy_day_chance);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.cloudy_stormy_night_chance);
                            }
                            if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.cloudy_stormy_day_slight_chance);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.cloudy_stormy_night_slight_chance);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(19).getIcon().contains("rain")){
                        if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.chance_rain_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.chance_rain_night);
                            }
                            if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.slight_chance_rain_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.slight_chance_rain_night);
                                }
                            }
                        }
                    } else if (hourlyForecasts.get(19).getIcon().contains("snow")){
                        if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("chance")){
                            if (TimeUtils.isDayForTime(getApplicationContext(),
                                    latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.chance_snow_day);
                            }else{
                                mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.chance_snow_night);
                            }
                            if (hourlyForecasts.get(19).getWeatherCondition().toLowerCase().contains("slight")) {
                                if (TimeUtils.isDayForTime(getApplicationContext(),
                                        latitude,longitude, hourlyForecasts.get(19).getEpoch())){
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.slight_chance_snow_day);
                                } else{
                                    mViews.setImageViewResource(R.id.image_widget_weather_condition_20, R.drawable.slight_chance_snow_night);
                                }
                            }
                        }
                    }
                } catch (Exception e){}
            } catch (Exception e){e.printStackTrace();}

            // The background follows the second period, index 1, not the first. The day gradient
            // is used when isDayForTime returns true for its epoch, and the night gradient
            // otherwise.
            if (TimeUtils.isDayForTime(getApplicationContext(),  latitude, longitude, hourlyForecasts.get(1).getEpoch())){
                mViews.setInt(R.id.widget_main_layout,
                        "setBackgroundResource", R.drawable.day_gradient_background_rounded);
            } else{
                mViews.setInt(R.id.widget_main_layout,
                        "setBackgroundResource", R.drawable.night_gradient_background_rounded);
            }
            // The place name stored for the widget, which is empty when none was saved.
            mViews.setTextViewText(R.id.text_widget_place_name, placeName);

            // From API 21, the content is merged into the widget with partiallyUpdateAppWidget,
            // keeping the click action installed by the earlier full update. Below API 21, a full
            // update replaces the widget's views with mViews.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                appWidgetManager.partiallyUpdateAppWidget(thisWidgetId, mViews);
            } else {
                appWidgetManager.updateAppWidget(thisWidgetId, mViews);
            }




        } else{
            // Nothing was parsed, so the widget keeps its old content. No retry is scheduled from
            // here; the next attempt is the hourly alarm set in startWork, if one was set.
            InternalConfig.log(getApplicationContext(),"widget counted 0 new forecasts. should try again later");
        }

        //we done
        this.stopForeground(true);
        // stopSelf with no start id stops the service regardless of any later start that has not
        // finished.
        this.stopSelf();

    }
    /**
     * Turns a 24-hour hour into a 12-hour label. Hours 0 to 11 get am and 12 to 23 get pm, and
     * only hours above 12 are reduced. So 12 stays 12 and gives 12pm, 15 gives 3pm, 9 gives 9am,
     * and 0 falls through to the last branch as 12am.
     */
    private String getFormattedTime(HourlyForecast item){
        int hour = item.getHourOfDay();
        String timeAppend = "am";
        if (hour < 12){
            timeAppend = "am";
        } else{
            timeAppend = "pm";
        }
        if (hour > 12) {
            hour = hour - 12;
        }
        // A value of 0 here can only come from midnight, because 12 is never reduced.
        if (hour != 0){
            return hour+timeAppend;
        } else{
            return "12am";
        }
    }

    /**
     * Any bind request receives null, so no caller can hold a binder to this service. The work
     * shown here reaches it through onStartCommand, onHandleWork and the alarm's PendingIntent.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;  // no binding
    }
}
