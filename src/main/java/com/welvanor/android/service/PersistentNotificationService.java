/*
 * Keeps one ongoing, minimum-priority weather notification current for a single point. A start
 * request carrying latitude, longitude and a name first looks up nearby observation stations,
 * either from a preferences cache keyed on rounded coordinates or from api.weather.gov, retrying
 * with a shifted point on failure. It then starts two lookups side by side: a station observation
 * requested through WeatherApi, which is handled in processNewMetarConditions, and a query for
 * recent user reports near the request's point. Two done flags record which lookup has finished,
 * and the one that finishes second chooses between the observation and the reports and posts the
 * result under notification id 19. Each post also sets an alarm that sends the next start request,
 * and a "stop" extra or the notificationPersistent preference being off takes the notification
 * down.
 */
package com.welvanor.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import androidx.core.app.NotificationCompat;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.MetarObs;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.util.Installation;
import com.welvanor.android.util.WeatherUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by start requests, OkHttp callbacks and the main-thread retry handler; each
 * start request resets the user point and the reports list before a new lookup begins.
 */
public class PersistentNotificationService extends Service {

    /**
     * Set by createNotificationChannel on both API branches and used later for notify and for
     * cancel on the stop path.
     */
    private NotificationManager mNotificationManager;
    /**
     * Both notification builders post to this channel, which createNotificationChannel registers
     * on API 26 and above.
     */
    private static final String CHANNEL_ID = "com.welvanor.android.persistent.notifications";

/**
 * Display text built by displayConditionsNotification from the condition it shows, for example
 * "Feels like 72°" or "55.0% humidity".
 */
private String currentConditionName;
    private String currentTemp;
    private String currentFeelsLike;
    private String currentLocationName;
    private String currentHumidity;

    /**
     * Latest candidate for display. Each observation callback sets it, a winning user report can
     * replace it before display, and displayConditionsNotification sets it to whatever it posts.
     * parseConditions carries its weather text forward.
     */
    private CurrentCondition activeCondition;
    private CurrentCondition displayedCondition;
    /**
     * Point and name of the last display, written by setActiveLocation and
     * displayConditionsNotification; a latitude of 0.0 leaves the previous point in place.
     */
    private String activePlaceName;
    private double activeLatitude;
    private double activeLongitude;

    /**
     * Completion flags for the two parallel lookups of one refresh. getConditionsByLocation resets
     * both, and a path that finds the other flag already set does the display. The observation
     * callback and the report-check callbacks hold the service's monitor while they touch these
     * flags.
     */
    private boolean doneInternalConditionsUpdate = false;
    private boolean doneExternalConditionsUpdate = false;
    /**
     * User reports parsed by the internal check for the current refresh. initLoadingNotification
     * replaces the list, and getConditionsByLocation and processSuccessfulConditionCheck clear it.
     */
    private ArrayList<CurrentCondition> foundLocalRecentConditions;

    /**
     * Read from the "tempPref" preference with default "f". getTempDisplay treats any other value
     * as Celsius, and onCreate sets it before any getTempDisplay call.
     */
    private String tempPref;


    /**
     * False once a non-zero latitude reaches getStationsNearby or setActiveLocation; set true when
     * conditions cannot be fetched for lack of network or location.
     */
    private boolean locationEmpty=true;

    /**
     * Cleared on each start request and set from its first stations lookup, so retries with a
     * moved point do not change it. The internal nearby-reports check always uses this point.
     */
    double userLatitude = 0.0;
    double userLongitude = 0.0;


    @Override
    public void onCreate() {

        // The channel must exist before initLoadingNotification posts to CHANNEL_ID, because on
        // API 26 and above a foreground notification for an unregistered channel is rejected.
        createNotificationChannel();
        // Entering the foreground at once shows a loading notification before any network work
        // starts.
        initLoadingNotification();
        super.onCreate();

    }

    private void initLoadingNotification(){
        // The unit preference is read again on every start request, so a change takes effect at
        // the next refresh.
        tempPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("tempPref", "f");
        // Id 19 is also used by displayConditionsNotification and by the stop path, so later posts
        // replace this loading notification instead of adding another.
        int yourNotifyId = 19;
        NotificationCompat.Builder nb = new NotificationCompat.Builder(PersistentNotificationService.this, CHANNEL_ID)
                .setSmallIcon(R.drawable.partclouds)
                .setContentTitle("All Clear")
                .setContentText("Getting current conditions...")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_MIN);


        Notification notification = nb.build();
        startForeground(yourNotifyId, notification);
        // A new list per start request drops the reports of the previous refresh.
        foundLocalRecentConditions = new ArrayList<>();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance keeps the ongoing notification silent and low in the shade.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "All Clear Persistent Notification", importance);
            channel.setDescription("Current Conditions");
// Register the channel with the system; you can't change the importance
// or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            mNotificationManager = notificationManager;
            // A failure to register is only logged; startForeground is still called afterwards.
            try {
                notificationManager.createNotificationChannel(channel);
            }catch (Exception e){
                e.printStackTrace();
            }
        }  else {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a service whose last onStartCommand
        // returned START_STICKY, and no refresh is started for it.
        if(intent==null){
            InternalConfig.log("onstartcommand persistent notification intent is null, returning redeliver intent");
            return START_REDELIVER_INTENT;
        }
        boolean isDisplayOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notificationPersistent", false);
        // With the preference off, the foreground notification is removed; stopSelf is not called
        // here, and START_NOT_STICKY keeps the system from restarting the service on its own.
        if(!isDisplayOn){
            stopForeground(true);

            return START_NOT_STICKY;
        }
        if(intent.getExtras()!=null) {
            // Extras without a "stop" key are treated as a refresh request. Missing latitude or
            // longitude read as 0.0, which getStationsNearby turns into a stop.
            if (!intent.getExtras().containsKey("stop")) {
                double lat = intent.getExtras().getDouble("latitude");
                double lng = intent.getExtras().getDouble("longitude");

                String locationName = intent.getExtras().getString("locationName");
                // Posting the loading notification again also re-reads the unit preference and
                // replaces the reports list before the new lookup.
                initLoadingNotification();
                userLatitude = 0.0;
                userLongitude = 0.0;

                getStationsNearby(lat, lng,locationName, false, 0);
                // START_STICKY asks the system to recreate the service if it is killed; that
                // restart arrives with a null intent and is handled at the top of this method.
                return START_STICKY;
            }else {
                try {
                    // Only a String extra equal to "true" matches, since a Boolean true does not
                    // equal the string. A "stop" key mapped to null throws here, and the catch
                    // below handles it.
                    if (intent.getExtras().get("stop").equals("true")) {
                        stopForeground(true);
                        mNotificationManager.cancel(19);
                        // The shared id 19 is cancelled after leaving the foreground, then the
                        // service stops itself.
                        stopSelf();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Intents without extras, and "stop" values other than "true", get the default Service
        // return value.
        return super.onStartCommand(intent, flags, startId);
    }

    private void getStationsNearby(final double latitude, final double longitude, final String locationName, final boolean viewOnly, final int retry) {
        // A latitude of exactly 0.0 stands for no location here, so the service leaves the
        // foreground and stops instead of querying.
        if(latitude == 0.0){
            InternalConfig.log(this.getApplicationContext(), "persistent notification service get stations nearby latitude 0, returning early");
            stopForeground(true);
            stopSelf();
            return;
        }
        locationEmpty = false;

        if(userLongitude ==0.0){
            userLatitude=latitude;
            userLongitude=longitude;
        }
        // Cache example: latitude 40.7128 and longitude -74.006 format with "##.##" to "40.71" and
        // "-74.01", giving the key "40.71-74.01", so points that round to the same hundredths
        // share one stored response.
        String stationCache = getStationCacheContents(latitude,longitude);
        // A cache hit skips the network and starts the conditions lookup at station index 0; the
        // cached body is parsed again on every hit.
        if(!stationCache.equals("")){
            InternalConfig.log(this.getApplicationContext(), "persistent notification service stations cache hit, using cache stations, calling handleparsedstations");
            handleParsedStations(latitude,longitude,locationName,viewOnly, WeatherStation.parseStationResponse(stationCache), 0);
            return;
        }
        InternalConfig.log("persistent notification service stations cache miss, getting stations from api");
        // The doubles are joined with Java's default formatting, so 40.7128 and -74.006 give the
        // path segment "40.7128,-74.006".
        String endpoint = "https://api.weather.gov/points/"+latitude+","+longitude+"/stations";

        InternalConfig.log(this.getApplicationContext(),"persistent notification service " +
                " making stations call " + endpoint);

        try {
            locationEmpty = false;
            WeatherApi.runJSONHeaders( endpoint,new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    InternalConfig.log(getApplicationContext(), "persistent notification service stations api failure onfailure call");
                    retryNearbyStation(latitude,longitude, locationName,viewOnly, retry+1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // An OkHttp response body can be read only once, so this one string is
                            // used both for parsing and for the cache.
                            String responseString = response.body().string();

                            if (responseString != null) {
                                final ArrayList<WeatherStation> stationsFromAPI = WeatherStation.parseStationResponse(responseString);
                                //successful call, cache this response
                                if(stationsFromAPI!=null){
                                    // Only responses that parse into a non-null list are cached.
                                    // The key comes from the point that was queried, which on a
                                    // retry is the shifted point.
                                    setStationCacheContents(latitude, longitude, responseString);
                                    handleParsedStations(latitude,longitude,locationName,viewOnly, stationsFromAPI, 0);
                                }else{
                                    InternalConfig.log(getApplicationContext(), "stations api returned null");
                                    // Unparseable, null or unsuccessful responses all go to
                                    // retryNearbyStation with the count raised by one, as does a
                                    // network-level failure in onFailure.
                                    retryNearbyStation(latitude,longitude, locationName,viewOnly, retry+1);

                                }
                            }else {
                                InternalConfig.log(getApplicationContext(), "reponsestring null");
                                retryNearbyStation(latitude,longitude, locationName,viewOnly, retry+1);
                            }

                        }else {
                            InternalConfig.log(getApplicationContext(),"persistent notification service stations api failure onresponse but failure call. retry");
                            InternalConfig.log(getApplicationContext(),"stations api failure onresponse but failure call. retry");

                            retryNearbyStation(latitude,longitude, locationName,viewOnly, retry+1);
                        }
                    }catch (Exception e){

                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Retry example: the first call runs with retry 0, and each failure calls here with the count
     * raised by one. Counts 1 and 2 pass the check retry < 3 and 3 does not, so a start request
     * makes at most three attempts.
     */
    private void retryNearbyStation(final double lat, final double lng,final String locationName, final boolean viewOnly, final int retry) {
        try {
            if (retry < 3) {
                final double latitude;
                final double longitude;
                // Each retry moves the point by WeatherAnimation.randomInt(-100, 100) hundredths
                // of a degree on each axis, starting from the failed attempt's point, so offsets
                // add up across retries and the cache key changes too.
                latitude = lat + WeatherAnimation.randomInt(-100, 100) / 100.0;
                longitude = lng + WeatherAnimation.randomInt(-100, 100) / 100.0;

                // The next attempt runs 500 ms later on the main thread instead of the thread that
                // reported the failure.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InternalConfig.log("persistent notification retrying nearby station");

                            getStationsNearby(latitude, longitude,locationName, viewOnly, retry);

                        }catch (Exception e){
                        }
                    }
                }, 500);
            } else {
                // After the last allowed attempt nothing more is tried, and the loading
                // notification stays up.
                InternalConfig.log("not retrying, hit max limit");
            }
        }catch (Exception e){

        }
    }
    /**
     * Station responses are stored in the default shared preferences, alongside the app's
     * settings, under the rounded-coordinate key; apply writes them asynchronously.
     */
    private void setStationCacheContents(double latitude, double longitude, String stationResults){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        DecimalFormat df = new DecimalFormat("##.##");
        String val = df.format(latitude) + df.format(longitude);


        InternalConfig.log("set stations cache key " + val);
        editor.putString(val, stationResults);
        editor.apply();
    }

    /**
     * Builds the key exactly as setStationCacheContents does. When no entry exists, the default ""
     * is returned, which getStationsNearby treats as a miss.
     */
    private String getStationCacheContents(double latitude, double longitude){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DecimalFormat df = new DecimalFormat("##.##");
        String val = df.format(latitude) + df.format(longitude);

        InternalConfig.log("get stations cache key " + val);

        String stationResponse = prefs.getString(val, "");
        return stationResponse;
    }

    /**
     * The retry argument is passed on as the first station index, and both callers pass 0, so the
     * lookup starts with the first station in the list. A null or empty list is only logged, and
     * the loading notification stays up.
     */
    private void handleParsedStations(double lat,
                                      double lng,String locationName, boolean viewOnly,
                                      ArrayList<WeatherStation> stationsFromAPI, int retry){
        if(stationsFromAPI!=null){
            if(stationsFromAPI.size()>=1){
                InternalConfig.log(getApplicationContext(),"persistent notification service stations api successful, making conditions call");

                getConditionsByLocation(lat,lng, locationName,viewOnly,stationsFromAPI,retry);
            }else{
                InternalConfig.log(getApplicationContext(),"persistent notification service no station data received");

            }
        }else{
            InternalConfig.log(getApplicationContext(),"persistent notification service stations api returned null");
        }
    }
    /**
     * Uses the older NetworkInfo API; a network that is still connecting counts as available, so a
     * request can still fail later in its callback.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Starts one refresh: it resets both done flags and the reports list, starts the reports
     * check, then requests the observation for the station at stationArrayIndex. Being
     * synchronized, the reset cannot interleave with a callback that holds the same monitor.
     */
    public synchronized void getConditionsByLocation(final double lat,
                                        final double lng,final String locationName, final boolean viewOnly,
                                        final ArrayList<WeatherStation> station,
                                        final int stationArrayIndex) {

        if (station == null) {
            InternalConfig.log(getApplicationContext(), "persistent notification getconditionsbylocation returning early, station is null");

            return;
        }
        // These checks run before the reset below, so an offline refresh leaves the previous state
        // and notification untouched.
        if (!isNetworkAvailable()) {
            InternalConfig.log(getApplicationContext(), "persistent notification getconditions no network available, returning");

            locationEmpty = true;
            return;
        }
        if(lat==0.0){
            InternalConfig.log(getApplicationContext(), "persistent notification getconditions no location available, returning");

            locationEmpty = true;
            return;
        }
        // Resetting before either lookup starts keeps flags from an earlier refresh from
        // triggering an early display.
        foundLocalRecentConditions.clear();
        doneInternalConditionsUpdate = false;
        doneExternalConditionsUpdate = false;
        InternalConfig.log(getApplicationContext(), "persistent notification getconditionsbylocation " + lat + ", " + lng);

        // The internal check uses the location of the current start request (userLatitude and
        // userLongitude), not lat and lng.
        checkForRecentLocalConditions(userLatitude,userLongitude);


        InternalConfig.log(getApplicationContext(), "persistent notification  making new aPI call for conditions");

        // The whole station list and the index are passed along with this service, so a later step
        // can move on to station index + 1.
        WeatherApi.getMETARStation(null,station.get(stationArrayIndex).getStationId(), station,lat,lng, stationArrayIndex, viewOnly,false, locationName, this,false,null);

    }

    /**
     * Callback for a station observation. A location of "ERROR", or a parsed temperature of
     * exactly 0.0, moves on to the next station in the list when there is one, and an "ERROR" on
     * the last station is dropped. Otherwise the observation becomes the active condition and is
     * displayed if the internal check has already finished.
     */
    public synchronized void processNewMetarConditions(File file, String results, MetarObs metarObs, ArrayList<WeatherStation> station, double lat, double lng, int stationArrayIndex, boolean viewOnly, boolean refreshSameLocation, String locationName){
                // metarObs is dereferenced at once, so a null observation throws here before any
                // station fallback.
                InternalConfig.log("process new metar conditions for " + results + " : " +metarObs.getWeather() +", " + metarObs.getSkyConditions() + ", " + metarObs.getTemperature());
         if(metarObs.getLocation().equals("ERROR")){
            InternalConfig.log("metar processed, main activity sees location name ERROR so try another station");

            // Example: with three stations and an ERROR at index 2, size 3 is not greater than 3,
            // so no further request is made.
            if(station.size()>(stationArrayIndex+1)) {
            WeatherApi.getMETARStation(null,station.get(stationArrayIndex+1).getStationId(), station,lat,lng, stationArrayIndex+1, viewOnly,refreshSameLocation, locationName, this,false,null);
            }

                return;

            }
            // The display text comes from the METAR weather and sky groups, with the observation
            // passed along for any further detail.
            String conditionName = WeatherApi.getDisplayConditionFromWeatherAndSky(metarObs.getWeather(), metarObs.getSkyConditions(), metarObs);

            // Marks the observation side as finished; the report-check paths test this flag to
            // decide whether they finish last.
            doneExternalConditionsUpdate =true;
            CurrentCondition newCondition = new CurrentCondition();
            try {
                newCondition.setLocation(new UserLocation());
                newCondition.setLocationDisplayName(locationName);
            } catch (Exception e) {
            }
            try {
                newCondition.setIcon(WeatherApi.getIconFromWeatherAndSky(metarObs.getWeather(), metarObs.getSkyConditions(), metarObs));
            } catch (Exception e) {
            }
                // A reading of exactly 0.0 is treated as missing, so a true reading of 0 °F is
                // also skipped in favour of the next station, unless this is the last station.
                if (metarObs.getTempParsed() != 0.0 || station.size() <= (stationArrayIndex+1)) {
                    InternalConfig.log("metar parsed temp that is not 0.0, looks good");
                // The parsed value is stored as Fahrenheit, and feels-like gets the display string
                // for the same value; with tempPref "f", 71.6 becomes "71°".
                newCondition.setTempF(metarObs.getTempParsed());
                    newCondition.setFeelsLikeF(getTempDisplay(metarObs.getTempParsed()));
            }else{
                InternalConfig.log("metar parsed temp was 0, trying another station");

                WeatherApi.getMETARStation(null,station.get(stationArrayIndex+1).getStationId(), station,lat,lng, stationArrayIndex+1, viewOnly,refreshSameLocation, locationName, this,false,null);

                    return;

                }
                // The stored point is the lat and lng passed in with the station list, so unless a
                // user report wins, the display and the next refresh alarm use it.
                UserLocation userLocation = new UserLocation();
                userLocation.setLatitude(lat);
                userLocation.setLongitude(lng);
                if (locationName == null) {
                    locationName = "";
                }
                if (!locationName.equals("")) {
                    newCondition.setLocationDisplayName(locationName);
                }
                newCondition.setLocation(userLocation);
            try {
                // The time text is expected as a month abbreviation, day, year, a dash, a 12-hour
                // time with AM or PM, and a zone name; text that does not parse leaves both epochs
                // unset.
                String myPattern = "MMM dd, yyyy - hh:mm aaa z";
                SimpleDateFormat formatter = new SimpleDateFormat(myPattern, Locale.US);
                InternalConfig.log("metar about to parse time " + metarObs.getTime());
                Date date = formatter.parse(metarObs.getTime());
                Calendar myCal = Calendar.getInstance();
                myCal.setTimeInMillis(date.getTime());

                // Calendar.getTimeInMillis does not depend on the calendar's zone, so obsEpoch and
                // obsEpochLocal both receive the same instant in milliseconds even though myCal
                // carries the local zone.
                String timezoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
                TimeZone tz = TimeZone.getTimeZone(timezoneString);
                InternalConfig.log("metar local time "  + timezoneString );

                myCal.setTimeZone(tz);

                Calendar externalCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                externalCal.setTimeInMillis(date.getTime());
                newCondition.setObsEpoch(externalCal.getTimeInMillis());
                newCondition.setObsEpochLocal(myCal.getTimeInMillis());
            } catch (Exception e) {
            }

          try {
            newCondition.setWeatherCondition(conditionName);
          } catch (Exception e) {
            }
        try {
            newCondition.setDewPointF(metarObs.getDewPointParsed());
        } catch (Exception e) {
        }
        // A heat index that cannot be read is stored as -100, the same value parseConditions uses.
        try {
            newCondition.setHeatIndexF(metarObs.getHeatIndexParsed());
        } catch (Exception e) {
            InternalConfig.log(getApplicationContext(), "fix this json parse error");
            newCondition.setHeatIndexF(-100);
        }
        try {
            newCondition.setRelativeHumidity(metarObs.getHumidity());
        } catch (Exception e) {
        }
            // The observation replaces activeCondition even while the reports check is still
            // running; that check reads it when it finishes.
            activeCondition = newCondition;

            // If the reports check finished first, this callback is the last one and displays
            // through showFinalNotification, which weighs the saved reports. Otherwise the reports
            // callback displays using activeCondition.
            if (doneInternalConditionsUpdate) {
                InternalConfig.log(getApplicationContext(), "done external and internal (first) so showing data now");
                doneInternalConditionsUpdate = true;
                if(doneExternalConditionsUpdate) {
                    showFinalNotification();
                }

            } else {

                InternalConfig.log(getApplicationContext(), "External conditions done but internal is not done. save our data and wait to show it.");



            }







    }



    /**
     * Builds a condition from a response with a "features" array, taking the reading from the
     * properties of the first feature. For a fallback it calls getConditionsByLocation with the
     * next station's own coordinates, which resets the flags and starts a whole new refresh.
     */
    private void parseConditions(String response, final double lat,final double lng,
                                 final boolean viewOnly,String locationName, final ArrayList<WeatherStation> station,
                                 final int stationArrayIndex, boolean refreshSameLocation) {

        // The flag is set before parsing, so it is already true when this response falls back to
        // another station; the fallback's getConditionsByLocation then resets it.
        doneExternalConditionsUpdate =true;
        CurrentCondition newCondition = new CurrentCondition();
        try {
            JSONObject obj = new JSONObject(response);
            if(obj.has("features")) {
                // An empty features array moves on to the next station if there is one; otherwise
                // nothing is displayed for this response.
                if (obj.getJSONArray("features").length() < 1) {
                    InternalConfig.log(getApplicationContext(), "persistent notification parseconditions failure, unable to get observation data, try another station");
                    if(station.size()>(stationArrayIndex+1)) {
                        getConditionsByLocation(station.get(stationArrayIndex+1).getLatitude(), station.get(stationArrayIndex+1).getLongitude(),locationName, false, station, stationArrayIndex + 1);
                    }
                    return;
                }

                JSONObject json = obj.getJSONArray("features").getJSONObject(0);
                JSONObject forecastObj = null;
                try {
                    forecastObj = obj.getJSONArray("features").getJSONObject(1).getJSONObject("properties");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject properties = json.getJSONObject("properties");
                try {
                    newCondition.setIcon(properties.getString("icon"));
                } catch (Exception e) {
                }
                try {
                    // The value is read with getInt, which truncates: 21.7 in degC becomes 21
                    // before WeatherUtil.convertCToF. Feels-like is set to the integer part of the
                    // converted temperature.
                    String tempUnit = properties.getJSONObject("temperature").getString("unitCode");
                    if (tempUnit.contains("degC")) {
                        newCondition.setTempF(WeatherUtil.convertCToF(properties.getJSONObject("temperature").getInt("value")));
                        newCondition.setFeelsLikeF(String.valueOf(((int) newCondition.getTempF())));

                    } else {
                        newCondition.setTempF(properties.getJSONObject("temperature").getInt("value"));
                        newCondition.setFeelsLikeF(String.valueOf(((int) newCondition.getTempF())));

                    }
                } catch (Exception e) {

                    // Any failure while reading the temperature, such as a null value in the JSON,
                    // moves straight to the next station.
                    getConditionsByLocation(station.get(stationArrayIndex+1).getLatitude(), station.get(stationArrayIndex+1).getLongitude(), locationName,false, station, stationArrayIndex + 1);

                    return;
                }
                UserLocation userLocation = new UserLocation();
                userLocation.setLatitude(lat);
                userLocation.setLongitude(lng);
                if (locationName == null) {
                    locationName = "";
                }
                if (!locationName.equals("")) {
                    newCondition.setLocationDisplayName(locationName);
                }
                newCondition.setLocation(userLocation);
                // getString throws on a missing timestamp; that escapes to the outer JSONException
                // catch and ends parsing without a display.
                String obsTime = properties.getString("timestamp");
                newCondition.setObsTime(obsTime);
                try {
                    // The Z pattern letter reads offsets written like +0000; as in
                    // processNewMetarConditions, both epochs end up as the same instant.
                    String myPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
                    SimpleDateFormat formatter = new SimpleDateFormat(myPattern, Locale.US);
                    Date date = formatter.parse(obsTime);

                    Calendar myCal = Calendar.getInstance();
                    myCal.setTimeInMillis(date.getTime());

                    String timezoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
                    TimeZone tz = TimeZone.getTimeZone(timezoneString);
                    myCal.setTimeZone(tz);

                    Calendar externalCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    externalCal.setTimeInMillis(date.getTime());
                    newCondition.setObsEpoch(externalCal.getTimeInMillis());
                    newCondition.setObsEpochLocal(myCal.getTimeInMillis());


                    // Age check: now is the current time shifted by the zone's offset at the
                    // observation instant, and the reading counts as old when now minus obsEpoch
                    // exceeds 7,200,000 ms (two hours). With an offset of 0, a reading three hours
                    // old gives 10,800,000 and moves on to the next station.
                    long offset = tz.getOffset(date.getTime());
                    long now = System.currentTimeMillis() + offset;


             if((now - newCondition.getObsEpoch())> (3600000L*2)){
                 InternalConfig.log(getApplicationContext(), "time looks OLD! time is" + newCondition.getObsEpoch() + ",,,," + "now is " + now);

                 if(station.size()>(stationArrayIndex+1)) {
                     getConditionsByLocation(station.get(stationArrayIndex + 1).getLatitude(), station.get(stationArrayIndex + 1).getLongitude(), locationName,false, station, stationArrayIndex + 1);
                     return;
                 }else{
                     // With no station left, the old reading is kept and processing continues.
                     InternalConfig.log(getApplicationContext(), "no more stations! going with what we have.");

                 }

             }else{
                 InternalConfig.log(getApplicationContext(), "time looks good! less than limit");

             }

                } catch (Exception e) {
                }
                try {
                    // A non-empty weather text already on activeCondition is carried over in
                    // preference to this response's textDescription.
                    if (activeCondition != null) {
                        if (activeCondition.getWeatherCondition() != null) {
                            if (activeCondition.getWeatherCondition().length() > 0) {
                                InternalConfig.log(getApplicationContext(), "not setting working condition weather condition to " + properties.getString("textDescription") + " has " + activeCondition.getWeatherCondition());
                                newCondition.setWeatherCondition((activeCondition.getWeatherCondition()));
                            } else {
                                InternalConfig.log(getApplicationContext(), "setting working condition weather condition to " + properties.getString("textDescription"));
                                newCondition.setWeatherCondition((properties.getString("textDescription")));
                            }

                        } else {
                            InternalConfig.log(getApplicationContext(), "2setting working condition weather condition to " + properties.getString("textDescription"));
                            newCondition.setWeatherCondition((properties.getString("textDescription")));
                        }
                    } else {
                        InternalConfig.log(getApplicationContext(), "3setting working condition weather condition to " + properties.getString("textDescription"));
                        newCondition.setWeatherCondition((properties.getString("textDescription")));
                    }

                } catch (Exception e) {
                }
                // The dew point is converted from Celsius; any failure leaves it unset.
                try {
                    newCondition.setDewPointF(
                            WeatherUtil.convertCToF(properties.getJSONObject("dewpoint").getDouble("value")));
                } catch (Exception e) {
                }
                try {
                    // Pressures are read with getLong and divided by 100 using integer division,
                    // so 101325 becomes 1013.
                    long pressureMb = properties.getJSONObject("barometricPressure").getLong("value")/100;
                    newCondition.setPressureMb(pressureMb);
                } catch (Exception e) {
                }

                try {
                    long pressureMbSeaLevel = properties.getJSONObject("seaLevelPressure").getLong("value")/100;
                    newCondition.setPressureMbSeaLevel(pressureMbSeaLevel);
                } catch (Exception e) {
                }
                try {
                    newCondition.setPrecip1hrIn("" + properties.getJSONObject("precipitationLastHour").getDouble("value"));
                } catch (Exception e) {
                }
                try {
                    // Heat index and wind chill are cut to whole degrees Celsius before
                    // conversion; only a JSONException, such as one for a null value, stores -100
                    // instead.
                    newCondition.setHeatIndexF(
                            WeatherUtil.convertCToF((int) properties.getJSONObject("heatIndex").getDouble("value")));
                } catch (JSONException e) {
                    InternalConfig.log(getApplicationContext(), "fix this json parse error");
                    newCondition.setHeatIndexF(-100);
                }
                try {
                    newCondition.setWindChillF(
                            WeatherUtil.convertCToF((int) properties.getJSONObject("windChill").getDouble("value")));
                } catch (JSONException e) {
                    InternalConfig.log(getApplicationContext(), "fix this json parse error");
                    newCondition.setWindChillF(-100);
                }
                try {
                    // Humidity is kept as the decimal text of the value, for example "55.0".
                    newCondition.setRelativeHumidity("" + properties.getJSONObject("relativeHumidity").getDouble("value"));
                } catch (Exception e) {
                }

                // As in processNewMetarConditions, the result waits in activeCondition until both
                // lookups have finished.
                activeCondition = newCondition;

                if (doneInternalConditionsUpdate) {
                    InternalConfig.log(getApplicationContext(), "persistent notification done external and internal (first) so showing data now");
                    doneInternalConditionsUpdate = true;
                    if(doneExternalConditionsUpdate) {
                        showFinalNotification();
                    }

                } else {

                    InternalConfig.log(getApplicationContext(), "External conditions done but internal is not done. save our data and wait to show it.");



                }




            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Called when the observation arrives after the reports check. The preference is checked again
     * at display time, and if it is off the service stops instead of posting.
     */
    private void showFinalNotification(){
        boolean isDisplayOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notificationPersistent", false);
        if(!isDisplayOn){
            InternalConfig.log("showFinalNotification just cancelling itself instead, preference is off");
            stopForeground(true);
            stopSelf();
            return;
        }
        // The last element of the winning list replaces the observation; a winner whose tempF is
        // exactly 0 takes the observation's temperature instead.
        List<CurrentCondition> winningConditions = findWinningConditions();
        if(winningConditions!=null){
            if(winningConditions.size()>0){
            CurrentCondition currentCondition = winningConditions.get(winningConditions.size()-1);
            // activeCondition is non-null here because processNewMetarConditions sets it just
            // before calling this method.
            double activeTemp = activeCondition.getTempF();
            double currentTemp = currentCondition.getTempF();
                if(currentTemp == 0){
                    currentCondition.setTempF(activeTemp);
                }
            activeCondition = currentCondition;
        }
        }
        // The display point comes from the chosen condition, so when a report wins, the refresh
        // alarm is set for the report's coordinates.
        displayConditionsNotification(activeCondition,activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(),false,false, null);

    }
    /**
     * Asks the internal server for recent reports near the point. The done flag is set on a
     * network failure and on a successful response. An unsuccessful HTTP status is logged and
     * then handled like a network failure.
     */
    private void checkForRecentLocalConditions(final double latitude, final double longitude) {
        InternalConfig.log(getApplicationContext(), "checking for recent local conditions");
        if(latitude == 0.0){
            InternalConfig.log(getApplicationContext(), "user latitude is 0");

            return;
        }

        try {
            // Both callbacks run under the service's monitor, the same one the synchronized
            // methods hold, so filling foundLocalRecentConditions and testing the done flags
            // cannot interleave with processNewMetarConditions.
            WeatherApi.getNearbyRecentConditions(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    InternalConfig.log(getApplicationContext(), "persistent notification failure to check server for recent nearby conditions");
                    synchronized (PersistentNotificationService.this) {
                    doneInternalConditionsUpdate = true;

                        processSuccessfulConditionCheck(call, null, latitude,longitude,true);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    synchronized (PersistentNotificationService.this) {
                    if(response.isSuccessful()){
doneInternalConditionsUpdate = true;


                        processSuccessfulConditionCheck(call, response, latitude,longitude,false);
                    }else{
                        InternalConfig.log(getApplicationContext(), response.message());
                        processSuccessfulConditionCheck(call, null, latitude,longitude,true);
                    }
                    }
                }
            }, latitude, longitude);
        }catch (Exception e){}

    }
    /**
     * Chooses which user reports to show. Reports from this device come before everything else;
     * otherwise reports are grouped by weather condition text and the largest group wins. Returns
     * null only when there are no reports, and any list it returns is non-empty.
     */
    private List<CurrentCondition> findWinningConditions(){
        if(foundLocalRecentConditions.size()<1){
            return null;
        }
        Set<String> validInstalls = new HashSet<>();

        Map<String, List<CurrentCondition>> perConditionMap = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;//in seconds
        long seconds = 3600 * 24;//24 hours
        long latestTime = seconds;
        ArrayList<CurrentCondition> deviceCondition = new ArrayList<>();
        boolean deviceFound = false;
        InternalConfig.log("persistent notification service checking foundlocalrecentconditions findwinningconditions");
        for(CurrentCondition foundCondition : foundLocalRecentConditions){
            // Grouping example: reports Rain, Rain, Cloudy give a Rain group of 2 and a Cloudy
            // group of 1, so the Rain list is returned in the order received, and callers use its
            // last entry.
            List<CurrentCondition> currentPerConditionList = perConditionMap.get(foundCondition.getWeatherCondition());
            if(perConditionMap.containsKey(foundCondition.getWeatherCondition())){
               InternalConfig.log("map already contains key " + foundCondition.getWeatherCondition());
                validInstalls.add(foundCondition.getInstallId() + foundCondition.getDeviceId());
                currentPerConditionList.add(foundCondition);
            }else{
               InternalConfig.log("map doesn't contain key " + foundCondition.getWeatherCondition());

                List<CurrentCondition> newList = new ArrayList<>();
                perConditionMap.put(foundCondition.getWeatherCondition(),newList);
                validInstalls.add(foundCondition.getInstallId() + foundCondition.getDeviceId());

                currentPerConditionList= newList;
                currentPerConditionList.add(foundCondition);

                long timeSince = now - foundCondition.getObsEpochLocal();
                if(timeSince < latestTime){
                    latestTime = timeSince;
                }
            }

            // A device match needs both the device id from Installation.getID and the install id
            // from Installation.id to equal the report's values. Every matching report is
            // collected, and the loop still runs over the rest.
            if(foundCondition.getDeviceId().equals(Installation.getID(getApplicationContext())) &&
                    foundCondition.getInstallId().equals(Installation.id(getApplicationContext()))){
                InternalConfig.log("adding device local condition");
                deviceCondition.add(foundCondition);
                deviceFound = true;
            }
        }
        // Reports from this device win regardless of how large the other groups are.
        if(deviceFound){
            return deviceCondition;
        }

        int highestNum = 0;
        List<CurrentCondition> finalList = new ArrayList<>();

        for(String key : perConditionMap.keySet()){
            List<CurrentCondition> currentWeatherConditionList = perConditionMap.get(key);
           // The comparison is strictly greater, so among groups of equal size the first one met
           // in HashMap iteration order is kept, and that order does not follow insertion.
           if(currentWeatherConditionList.size()>highestNum){
              highestNum = currentWeatherConditionList.size();
               finalList.clear();
               finalList.addAll(currentWeatherConditionList);
           }

        }
        return finalList;




    }

    /**
     * Handles the end of the reports check; failureBool or a null response means no reports. Both
     * paths record that the reports side is done and, if the observation has already arrived,
     * display at once, since no later callback will.
     */
    private void processSuccessfulConditionCheck(Call call, Response response, double latitude, double longitude, boolean failureBool) {

        if(foundLocalRecentConditions!=null) {
            // Because the list is cleared first, findWinningConditions returns null on the failure
            // path, and activeCondition is shown unchanged.
            foundLocalRecentConditions.clear();
        }
        if (response == null || failureBool) {
            // Reached after a network failure or an unsuccessful HTTP status.
            InternalConfig.log(getApplicationContext(), "persistent notification processsuccessfulconditionscheck failure to do internal check");
            doneInternalConditionsUpdate = true;

            if (doneExternalConditionsUpdate) {
                if (activeCondition != null) {
                    if (activeCondition.getLocation() != null) {

                        List<CurrentCondition> winningConditions = findWinningConditions();
                        if (winningConditions != null) {
                            if (winningConditions.size()> 0) {
                                if (winningConditions.size() > 0) {
                                    CurrentCondition currentCondition = winningConditions.get(winningConditions.size() - 1);
                                    double activeTemp = activeCondition.getTempF();
                                    double currentTemp = currentCondition.getTempF();
                                    if (currentTemp == 0 && activeTemp != 0) {
                                        currentCondition.setTempF(activeTemp);
                                    }
                                    activeCondition = currentCondition;
                                }
                            }
                        }
                        displayConditionsNotification(activeCondition,activeCondition.getLocation().getLatitude(),activeCondition.getLocation().getLongitude(), false,false,null);
                    }else{
                        InternalConfig.log(getApplicationContext(), "persistent notification active condition location is null, not displaying conditions");

                    }
                } else {
                    InternalConfig.log(getApplicationContext(), "persistent notification not displaying conditions, activecondition is null");

                }
            } else {
                InternalConfig.log(getApplicationContext(), "persistent notification not displaying conditions, internal failed, external not done");

            }

        } else {
            InternalConfig.log(getApplicationContext(), "persistent notification processsuccessfulconditionscheck");
            try {
            // The body is a JSON array of objects, each with a "fields" object holding one user
            // report.
            String bodyResults = response.body().string();
            try {
                JSONArray resultsArray = new JSONArray(bodyResults);
                InternalConfig.log(getApplicationContext(), "persistent notification bodyresults "  + bodyResults );
                InternalConfig.log(getApplicationContext(), "persistent notification condition array length "  + resultsArray.length() );

                for(int i=0; i<resultsArray.length(); i++){
                    JSONObject recentConditionJson = resultsArray.getJSONObject(i).getJSONObject("fields");
                    CurrentCondition recentCondition = new CurrentCondition();
                    String conditionName = recentConditionJson.getString("condition_name");
                    recentCondition.setWeatherCondition(conditionName);
                    String icon= recentConditionJson.getString("icon");
                    recentCondition.setIcon(icon);
                    UserLocation loc = new UserLocation();
                    loc.setLatitude(recentConditionJson.getDouble("latitude"));
                    loc.setLongitude(recentConditionJson.getDouble("longitude"));
                    recentCondition.setLocation(loc);
                    // Both the feels-like text and tempF come from feels_like, so a report's shown
                    // temperature is its feels-like value; getInt truncates the text form, so 71.8
                    // gives "71".
                    recentCondition.setFeelsLikeF((recentConditionJson.getInt("feels_like")) + "");
                    recentCondition.setTempF(recentConditionJson.getDouble("feels_like"));
                    // time_sent is divided by 1000, which turns milliseconds into seconds, and
                    // both epochs get the same value.
                    recentCondition.setObsEpoch((recentConditionJson.getLong("time_sent")/1000L));
                    recentCondition.setObsEpochLocal((recentConditionJson.getLong("time_sent")/1000L));
                    recentCondition.setWeatherIconState(recentConditionJson.getInt("submitted_weather_icon_state"));
                    recentCondition.setInstallId(recentConditionJson.getString("install_id"));
                    recentCondition.setDeviceId(recentConditionJson.getString("device_id"));

                    // A malformed entry throws out of the loop; reports added before it are kept
                    // and still count.
                    foundLocalRecentConditions.add(recentCondition);
                }

                InternalConfig.log(getApplicationContext(), "added " + foundLocalRecentConditions.size() + " local recent conditions from internal api");

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){

            }
            } catch (IOException e) {
            e.printStackTrace();

        }

        doneInternalConditionsUpdate = true;
        // If the observation is already in, this is the last step of the refresh and displays now;
        // otherwise the reports wait in foundLocalRecentConditions for showFinalNotification.
        if (doneExternalConditionsUpdate) {
            InternalConfig.log(getApplicationContext(), "persistent notification internal check show the update right now, we're the last one to finish so go ahead and show it ");
            if(foundLocalRecentConditions!=null) {
                if (foundLocalRecentConditions.size()> 0) {
                    List<CurrentCondition> winningConditions = findWinningConditions();
                    // With at least one report, findWinningConditions returns a non-empty list, so
                    // the last winner is shown with its own coordinates and temperature.
                    if(winningConditions!=null){
                        InternalConfig.log(getApplicationContext(), "winning conditions not null, showing the latest one");

                        CurrentCondition winner = winningConditions.get(winningConditions.size() - 1);
                        // Unlike showFinalNotification, this path does not merge the winner's
                        // tempF with the observation.
                        displayConditionsNotification(winner, winner.getLocation().getLatitude(), winner.getLocation().getLongitude(), false,false,null);
                    }else{
                        InternalConfig.log(getApplicationContext(), "winning conditions null, showing the latest foundrecentcondition");

                        CurrentCondition winner = foundLocalRecentConditions.get(foundLocalRecentConditions.size()-1);
                        displayConditionsNotification(winner, winner.getLocation().getLatitude(), winner.getLocation().getLongitude(), false, false,null);
                    }
                } else {
                    // With no reports, the station observation is shown.
                    if (activeCondition != null) {
                        InternalConfig.log(getApplicationContext(), "no found recent conditions, trying active condition");

                        displayConditionsNotification(activeCondition,activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), false, false,null);
                    } else {
                        InternalConfig.log(getApplicationContext(), "no found recent condition, and null active condition!");
                    }
                }
            }else{
                InternalConfig.log(getApplicationContext(), "persistent notification internal condition null, bailing");

            }
        } else {
            InternalConfig.log(getApplicationContext(), "persistent notification internal condition check  saved our data and it'll be read when external is done");

        }
    }
        return;

    }




    /**
     * Posts the conditions in data and schedules the next refresh. The display point drives the
     * active location, the refresh alarm and the MainActivity intents, while sunrise and sunset
     * come from data.getLocation(), so data must carry a location.
     */
    private void displayConditionsNotification(CurrentCondition data, double displayLatitude, double displayLongitude,
                                              boolean fromNewLocation, boolean viewOnly, final WeatherStation closestStation){
        InternalConfig.log(getApplicationContext(), "displayconditions persistent notification");

        WeatherUtil.locationsAreClose(data.getLocation().getLatitude(),data.getLocation().getLongitude(),
                displayLatitude, displayLongitude);


        setActiveLocation(displayLatitude,displayLongitude,data.getLocationDisplayName());





        // Temperatures of -50 or below show as "--" in currentTemp; the notification text further
        // down formats tempF through getTempDisplay either way.
        if (data.getTempF() > -50.0) {

            currentTemp = getTempDisplay(data.getTempF());
        } else {
            currentTemp = "--";
        }


        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        // The refresh intent is a new start request to this service with the display point, so the
        // next cycle runs through onStartCommand again.
        Intent intent = new Intent(getApplicationContext(), PersistentNotificationService.class);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Bundle extras = new Bundle();
        extras.putDouble("latitude",displayLatitude);
        extras.putDouble("longitude",displayLongitude);





        // The name comes from the "locationForNotificationsName" preference, not from data, so the
        // next refresh uses the name the user picked for notifications.
        extras.putString("locationName",sharedPrefs.getString("locationForNotificationsName", ""));
        intent.putExtras(extras);
        // Request code 2 with FLAG_CANCEL_CURRENT cancels the PendingIntent of the previous
        // refresh and replaces it.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // schedule the next refresh of this notification
        if (alarmMgr != null) {
            InternalConfig.log(getApplicationContext(), "persistent notification service starting 30 alarm");
            // 4,200,000 ms is 70 minutes; RTC_WAKEUP wakes the device, and on newer platforms set
            // is inexact, so delivery can come later.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 4200000, pendingIntent);
        }

        try {

            // A null display name throws here and is caught, leaving the previous
            // currentLocationName and activePlaceName in place.
            if(!data.getLocationDisplayName().equals("")){
                currentLocationName=data.getLocationDisplayName();
                activePlaceName=data.getLocationDisplayName();
            }else if(data.getLocation()!=null){
                currentLocationName=data.getLocation().getLocationName();
                activePlaceName=data.getLocation().getLocationName();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data.getWindMph()<15) {
            data.getWindGustMph();
        }

        try {

            currentHumidity = data.getRelativeHumidity() + "% humidity";

        }catch (Exception e){

        }

        try {

            // With tempPref "f", a tempF of 71.6 gives "Feels like 71°"; it is formatted from
            // tempF, not from the feels-like text stored on data.
            currentFeelsLike = "Feels like " + (getTempDisplay(data.getTempF()));


        }catch (Exception e){

        }

        // Sunrise and sunset use data's own location, not the display point.
        Calendar sunrise = com.welvanor.android.util.TimeUtils.getSunriseCalendar(getApplicationContext(), data.getLocation().getLatitude(), data.getLocation().getLongitude());
        Calendar sunset = com.welvanor.android.util.TimeUtils.getSunsetCalendar(getApplicationContext(), data.getLocation().getLatitude(), data.getLocation().getLongitude());


        int hour = sunrise.get(Calendar.HOUR_OF_DAY);
        if(hour>12){
            hour = hour-12;
        }
        String minute = "";
        if(sunrise.get(Calendar.MINUTE)<10){
            minute = "0" + sunrise.get(Calendar.MINUTE);
        }else{
            minute = "" + sunrise.get(Calendar.MINUTE);
        }
        String currentSunrise = hour + ":" + minute + " ";


        hour = sunset.get(Calendar.HOUR_OF_DAY);
        if(hour>12){
            hour = hour-12;
        }
        if(sunset.get(Calendar.MINUTE)<10){
            minute = "0" + sunset.get(Calendar.MINUTE);
        }else{
            minute = "" + sunset.get(Calendar.MINUTE);
        }
        String currentSunset = hour + ":" + minute + " ";





        data.getIcon();



        // Both fields now hold what is on screen, so a later parseConditions run carries its
        // weather text forward.
        displayedCondition = data;
        activeCondition = data;




        // Tapping the notification opens MainActivity with the display point and place name.
        Intent intentView = new Intent(this, MainActivity.class);
        intentView.putExtra("fromWeatherNotification", true);
        intentView.putExtra("latitude", displayLatitude);
        intentView.putExtra("longitude", displayLongitude);
        intentView.putExtra("placeName", data.getLocationDisplayName());

        // PendingIntents that differ only in extras count as the same one, so each gets a random
        // request code from WeatherAnimation.randomInt(2, 10000). Under FLAG_UPDATE_CURRENT, a
        // shared code would make the view and report intents carry the same extras.
        PendingIntent pendingIntentView = PendingIntent.getActivity(this, WeatherAnimation.randomInt (2,10000), intentView, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent intentReport = new Intent(this, MainActivity.class);
        intentReport.putExtra("fromWeatherActionNotification", true);
        intentReport.putExtra("latitude", displayLatitude);
        intentReport.putExtra("longitude", displayLongitude);
        intentReport.putExtra("placeName", data.getLocationDisplayName());

        PendingIntent pendingIntentReport = PendingIntent.getActivity(this, WeatherAnimation.randomInt (2,10000), intentReport, PendingIntent.FLAG_UPDATE_CURRENT);

        // The action icon and the small icon both depend on whether it is day at the display point
        // right now.
        int reportDrawable = WeatherUtil.weatherDrawableFromNewIcon(data.getIcon(), com.welvanor.android.util.TimeUtils.isDayForTime(getApplicationContext(), displayLatitude, displayLongitude, System.currentTimeMillis()));
        NotificationCompat.Action actionReport = new NotificationCompat.Action(reportDrawable, "Conditions different?",
                pendingIntentReport);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(WeatherUtil.weatherDrawableFromNewIcon(data.getIcon(),
                        com.welvanor.android.util.TimeUtils.isDayForTime(getApplicationContext(), displayLatitude, displayLongitude, System.currentTimeMillis())))
                .setContentTitle(data.getLocationDisplayName())
                        .setContentIntent(pendingIntentView)

                .setContentText(getTempDisplay((data.getTempF())) + ", " + data.getWeatherCondition())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_MIN);
        String currentLocation = sharedPrefs.getString("locationForNotificationsName","");
        // The "Conditions different?" action is added only when the notification location
        // preference is exactly "Current location".
        if(currentLocation.equals("Current location")) {
            nb.addAction(actionReport);
        }

        Notification notification = nb.build();

        int yourNotifyId = 19;
        // Posting under id 19 replaces the loading notification from startForeground, so the
        // service stays in the foreground showing the conditions.
        mNotificationManager.notify(yourNotifyId, notification);
        InternalConfig.log(this.getApplicationContext(),"persistent notification notified" );
    }

    private void setActiveLocation(double latitude, double longitude, String placeName){
        // A latitude of 0.0 keeps the previous active point and only marks the location empty; the
        // place name is reset to "" in either case and then set when non-empty.
        if(latitude!=0.0) {
            activeLatitude = latitude;
            activeLongitude = longitude;
            locationEmpty = false;
        }else{
            locationEmpty = true;
        }
        activePlaceName = "";
        if(placeName==null){
            placeName = "";
        }
        if(!placeName.equals("")){
            activePlaceName =(placeName );
        }


    }

    /**
     * Values are truncated, not rounded: 72.9 with tempPref "f" gives "72°", and with any other
     * preference the truncated 72 is passed to WeatherUtil.convertFToC.
     */
    private String getTempDisplay(double temp){
        String tempDisplay = "";
        if(tempPref.equals("f")){
            tempDisplay = (int)temp + "\u00B0";
        }else{
            tempDisplay = WeatherUtil.convertFToC((int)temp) +"\u00B0";
        }
        return tempDisplay;
    }


}
