package com.welvanor.android.fragments;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.animations.UIAnimations;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.MetarObs;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.util.WeatherUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainFragment extends Fragment
        implements
        AdapterView.OnItemSelectedListener,
        SensorEventListener {

    private long lastConditionsCall;
    private String lastConditionsResponse;
    private long lastDailyCall;
    private String lastDailyResults;
    private ArrayList<CurrentCondition> foundLocalRecentConditions;
    private StationRetryRunnable retryStationRunnable;
    private Handler retryStationHandler;
    private boolean locationEmpty;
    private boolean doneInternalConditionsUpdate;
    private boolean doneExternalConditionsUpdate;
    private MainActivity attachedContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    public CurrentCondition activeCondition;
    public CurrentCondition displayedCondition;
    public boolean mainMenuVisible;
    public boolean hourlyVisible;
    public boolean autocompleteVisible;

    @BindView(R.id.layout_all_weather_condition_data) LinearLayout layoutAllWeatherData;
    @BindView(R.id.layout_middle_user_messages_no_data_for_location) RelativeLayout layoutNoDataForLocation;
    @BindView(R.id.button_three_days) Button buttonThreeDays;
    @BindView(R.id.text_current_conditions) TextView textCurrentConditions;


    /**
     * Finds the weather stations near the given coordinates, using the cached stations
     * response for the area when there is one, and then loads their conditions.
     */
    private void getStationsNearby(
            final double latitude,
            final double longitude,
            final String locationName,
            final boolean silent,
            final boolean openSubmitWeather,
            final boolean showLoadingAnimation) {

        boolean sameLocation = false;

        if (displayedCondition != null) {

            sameLocation = WeatherUtil.locationsAreClose(
                    displayedCondition.getLocation().getLatitude(),
                    displayedCondition.getLocation().getLongitude(),
                    latitude,
                    longitude);
            // A non-empty location name overrides the coordinate closeness test in either
            // direction. An empty name keeps the closeness result, and a null name always counts
            // as a new location.
            if (locationName != null) {
                if (!locationName.equals("")) {
                    InternalConfig.log("locationname was " + locationName + " in getstationsnearby");
                    if (locationName.equals(displayedCondition.getLocationDisplayName())) {
                        sameLocation = true;
                    } else {
                        sameLocation = false;
                    }
                }
            } else {
                InternalConfig.log("locationname was null in getstationsnearby");
                sameLocation = false;
            }

            // The weather UI is cleared only for a visibly new location. Silent refreshes and the
            // same place keep the current display while loading.
            if (!sameLocation && !silent) {
                clearAndHideWeatherUI(showLoadingAnimation, true);
            }
        }

        // A latitude of exactly 0.0 is taken to mean no location fix, so nothing is fetched. A
        // real position on the equator is skipped too.
        if (latitude == 0.0) {
            InternalConfig.log(attachedContext, "get stations nearby latitude 0, returning early");
            return;
        }

        //if there is a cached stations call for the same area, use that.
        String contents = getStationCacheContents(latitude, longitude);
        // A cache hit skips the network entirely and starts at station index 0, the same as a
        // fresh response.
        if (!contents.equals("")) {
            InternalConfig.log(attachedContext, "cache hit, using cache stations, calling handleparsedstations");
            handleParsedStations(latitude, longitude, locationName, silent, WeatherStation.parseStationResponse(contents), 0, openSubmitWeather);
            return;
        }

        //otherwise, make a new stations call and add to the cache when done
        InternalConfig.log("cache miss, getting stations from api");

        // The coordinates are rounded to four decimals for the points URL. Because of the "##"
        // pattern, negative values keep their sign and are not zero-padded, for example -77.03654
        // becomes "-77.0365".
        DecimalFormat decimal = new DecimalFormat("##.####");
        String weatherUrlStation = "https://api.weather.gov/points/" + decimal.format(latitude) + "," + decimal.format(longitude) + "/stations";
        InternalConfig.log(attachedContext, "making stations call " + weatherUrlStation);
        try {

            locationEmpty = false;
            boolean resetLocation = !(sameLocation);
            clearTopValuesForReset(showLoadingAnimation, resetLocation);
            WeatherApi.runJSONHeaders(weatherUrlStation, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    InternalConfig.log(attachedContext, "stations api failure onfailure call");
                    //clear the stations cache and retry
                    clearStationCache(prefs.getString("allStationsCache", ""));

                    try {
                        attachedContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created inside runOnUiThread so it binds to the
                                // main looper. A new Handler() on OkHttp's callback thread would
                                // fail without a looper.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getStationsNearby(latitude, longitude, locationName, silent, openSubmitWeather, showLoadingAnimation);
                                        } catch (Exception e3) {
                                            //do nothing
                                        }
                                    }
                                }, 200);
                            }
                        });
                    } catch (Exception e2) {
                        //do nothing
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {

                            // The response body can be read only once, so this string is both
                            // parsed and cached.
                            String stationResponseString = response.body().string();
                            if (stationResponseString != null) {

                                ArrayList<WeatherStation> parsedStations = WeatherStation.parseStationResponse(stationResponseString);
                                if (parsedStations != null) {

                                    //add response to cache for this location
                                    setStationCacheContents(latitude, longitude, stationResponseString);

                                    //now we have a json result, so begin to call the conditions endpoints
                                    handleParsedStations(latitude, longitude, locationName, silent, parsedStations, 0, openSubmitWeather);
                                } else {
                                    InternalConfig.log(attachedContext, "stations api returned null");
                                    retryNearbyStation(latitude, longitude, locationName, silent, openSubmitWeather, showLoadingAnimation);
                                }

                            } else {
                                InternalConfig.log(attachedContext, "reponsestring null");
                                retryNearbyStation(latitude, longitude, locationName, silent, openSubmitWeather, showLoadingAnimation);
                            }

                        } else {
                            // A non-success HTTP status only triggers the no-data message and a
                            // retry when a condition is already displayed. On first load the
                            // failure is silently dropped.
                            if (displayedCondition != null) {
                                //if we already have a condition for the area and it fails to find a new station or condition, then show appropriate message in UI
                                handleLocationDataNotAvailable();
                                InternalConfig.log(attachedContext, "stations api failure onresponse but failure call. retry");
                                retryNearbyStation(latitude, longitude, locationName, silent, openSubmitWeather, showLoadingAnimation);
                            }
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This removes only pending posts of the shared runnable. A retry already running is not
     * affected.
     */
    private void cancelRetryNearbyStation() {
        if (retryStationRunnable != null && retryStationHandler != null) {
            retryStationHandler.removeCallbacks(retryStationRunnable);
        }
    }

    /**
     * All retries share one runnable, so each call overwrites its parameters, and any post that
     * has not run yet picks up the newest values. Throws inside run() if retryStationRunnable or
     * retryStationHandler is null, which the outer catch does not cover.
     */
    private void retryNearbyStation(
            final double latitude,
            final double longitude,
            final String locationName,
            final boolean silent,
            final boolean openSubmitWeather,
            final boolean showLoadingAnimation
    ) {
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //try again via the handler
                    retryStationRunnable.setLatitude(latitude);
                    retryStationRunnable.setLongitude(longitude);
                    retryStationRunnable.setLocationName(locationName);
                    retryStationRunnable.setShowLoadingAnimation(showLoadingAnimation);
                    retryStationRunnable.setSilent(silent);
                    retryStationRunnable.setOpenSubmitWeather(openSubmitWeather);
                    // The retry waits 2000 ms and has no attempt limit.
                    retryStationHandler.postDelayed(retryStationRunnable, 2000);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }


    private void clearStationCache (String allCacheKeys) {
        try {
            //remove every cached stations entry
            String[] keys = allCacheKeys.split(",");
            InternalConfig.log("clearing cache keys, count " + keys.length);
            for (int x = 0; x < keys.length; x++) {
                try {
                    String key = keys[x];
                    editor.remove(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //apply removals
            editor.apply();
        } catch (Exception e) {
            //do nothing
        }

        //clear values to defaults
        editor.putLong("allStationsCacheStart", System.currentTimeMillis());
        editor.putString("allStationsCache", "");

        //apply values
        editor.apply();
    }

    private String getStationCacheContents(double latitude, double longitude) {
        String cacheResults = "";

        //shared preferences for cache
        if (prefs == null) {
            if (attachedContext != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(attachedContext);
            } else {
                attachedContext = ((MainActivity) getContext());
            }
        }

        //set cache key
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        String cacheKey = decimalFormat.format(latitude) + decimalFormat.format(longitude);
        InternalConfig.log("stations cache key " + cacheKey);

        //get cache
        try {
            cacheResults = prefs.getString(cacheKey, "");
        } catch (Exception e) {
            //do nothing
        }

        return cacheResults;
    }

    private void setStationCacheContents(double latitude, double longitude, String contents) {

        //variables for cache key
        String allCacheKeys = prefs.getString("allStationsCache", "");
        long allCacheStart = prefs.getLong("allStationsCacheStart", 0);
        // 24 * 60 * 60 * 1000 = 86400000 ms, which is one day.
        long cacheMaxTime = 24 * (60 * (60 * 1000));

        //clear cache if over time limit
        if (System.currentTimeMillis() - allCacheStart > cacheMaxTime) {
            clearStationCache(allCacheKeys);
        }

        //set cache key
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        String cacheKey = decimalFormat.format(latitude) + decimalFormat.format(longitude);
        InternalConfig.log("stations cache key " + cacheKey);

        //add to cache
        editor.putString(cacheKey, contents);
        //add to all cache keys so we can wipe it once a day
        if (allCacheKeys.equals("")) {
            // The key list is appended without checking for duplicates, so a location that is
            // re-cached after expiry can appear more than once. Removing a key twice is harmless.
            allCacheKeys = allCacheKeys + cacheKey;
        } else {
            allCacheKeys = allCacheKeys + "," + cacheKey;
        }
        editor.putString("allStationsCache", allCacheKeys);

        //actually save the values
        editor.apply();
    }

    private void handleParsedStations(
            double latitude,
            double longitude,
            String locationName,
            boolean silent,
            ArrayList<WeatherStation> parsedStations,
            int stationsIndex,
            boolean openSubmitWeather) {

        if (parsedStations != null) {
            // An empty station list is only logged, so no conditions call is made and the UI is
            // left in its loading state.
            if (parsedStations.size() >= 1) {

                InternalConfig.log(attachedContext, "stations api successful, making conditions call");

                try {
                    attachedContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //stations were found, so hide the no data message
                            layoutNoDataForLocation.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    //do nothing
                }

                //now we have a json result, so begin to call the conditions endpoints
                getConditionsByLocation(latitude, longitude, locationName, silent, parsedStations, stationsIndex, openSubmitWeather);
            } else {
                InternalConfig.log(attachedContext, "no station data received");
            }
        }
    }

    private void handleLocationDataNotAvailable() {
        //time to hide stuff and show a no data available for this location view
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonThreeDays.setVisibility(View.GONE);
                    layoutNoDataForLocation.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }

    public void processNewMetarConditions(
            final File tempFile,
            final String tempFileContents,
            final MetarObs metarObs,
            final ArrayList<WeatherStation> stations,
            final double latitude, final double longitude, final int station_index, final boolean silent, final boolean recent_local_condition, String locationName, final boolean openSubmitWeather) {

        InternalConfig.log("process new metar conditions for " + tempFileContents + " : " + metarObs.getWeather() + ", " + metarObs.getSkyConditions() + ", " + metarObs.getTemperature());

        // A location of "ERROR" means this station yielded no usable observation, so the next
        // station in the list is tried. There is no bounds check, so if this is the last station,
        // stations.get(station_index + 1) throws IndexOutOfBoundsException.
        if (metarObs.getLocation().equals("ERROR")) {
            InternalConfig.log("metar processed, main activity sees location name ERROR so try another station");
            MainActivity act = attachedContext;
            WeatherApi.getMETARStation(act,
                    stations.get(station_index + 1).getStationId(),
                    stations,
                    latitude,
                    longitude,
                    station_index + 1,
                    silent,
                    recent_local_condition,
                    locationName,
                    null,
                    openSubmitWeather,
                    this
            );
            return;
        }

        String condition = WeatherApi.getDisplayConditionFromWeatherAndSky(metarObs.getWeather(), metarObs.getSkyConditions(), metarObs);

        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textCurrentConditions.setText(condition);
                }
            });
        } catch (Exception e) {
            //do nothing
        }

        doneExternalConditionsUpdate = true;

        CurrentCondition parsedObs = new CurrentCondition();
        parsedObs.setWeatherCondition(condition);

        try {
            if (!locationName.equals("")) {
                parsedObs.setLocationDisplayName(locationName);
            } else {
                parsedObs.setLocationDisplayName(metarObs.getLocation());
            }
        } catch (Exception e) {
            //do nothing
        }

        try {
            parsedObs.setIcon(WeatherApi.getIconFromWeatherAndSky(metarObs.getWeather(), metarObs.getSkyConditions(), metarObs));
        } catch (Exception e) {
            //do nothing
        }

        //see if we got a good temp
        if (metarObs.getTempParsed() != 0.0) {

            InternalConfig.log("metar parsed temp that is not 0.0, looks good");

            parsedObs.setTempF(metarObs.getTempParsed());
            //lat/lng
            UserLocation location = new UserLocation();
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            // locationName was already dereferenced above inside a try, so a null there was
            // swallowed. It is normalised here before the equals call below.
            if (locationName == null) {
                //use an empty string when no location name was given
                locationName = "";
            }

            if (!locationName.equals("")) {
                parsedObs.setLocationDisplayName(locationName);
            }

            updateStationUI(stations.get(station_index), locationName);

            parsedObs.setLocation(location);

            //wind speed in mph
            try {
                // The wind value is parsed as whole knots and multiplied by 1.15 to give mph, then
                // truncated. For example, 10 kt gives 11.5, stored as 11 mph. Non-numeric wind,
                // such as a variable report, throws and leaves the wind unset.
                double windMph = Integer.parseInt(metarObs.getWind());
                windMph *= 1.15;
                parsedObs.setWindMph((int) windMph);
            } catch (Exception e) {
                //do nothing
            }

            //set time
            try {

                // The observation time must match this pattern exactly (for example "Mar 05, 2024
                // - 02:15 PM UTC"). If parsing fails, the catch leaves both epoch fields unset.
                SimpleDateFormat formatUTC = new SimpleDateFormat("MMM dd, yyyy - hh:mm aaa z", Locale.US);
                SimpleDateFormat formatz = new SimpleDateFormat("z", Locale.US);
                InternalConfig.log("metar about to parse time " + metarObs.getTime());
                Date obsTime = formatUTC.parse(metarObs.getTime());
                Calendar obsTimeLocalCal = Calendar.getInstance();
                obsTimeLocalCal.setTimeInMillis(obsTime.getTime());

                String localTimeString = TimeZoneMapper.latLngToTimezoneString(latitude, longitude);
                TimeZone convertTimezone = TimeZone.getTimeZone(localTimeString);

                InternalConfig.log("metar local time " + localTimeString);

                // Changing the calendar's time zone does not change its instant, so obsEpoch and
                // obsEpochLocal receive the same millisecond value. Only field reads such as the
                // hour differ by zone.
                obsTimeLocalCal.setTimeZone(convertTimezone);

                Calendar obsTimeCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                obsTimeCal.setTimeInMillis(obsTime.getTime());

                parsedObs.setObsEpoch(obsTimeCal.getTimeInMillis());
                parsedObs.setObsEpochLocal(obsTimeLocalCal.getTimeInMillis());

            } catch (Exception e) {
                //do nothing
            }

            try {
                parsedObs.setWeatherCondition(condition);
            } catch (Exception e) {
                //do nothing
            }

            //dew point
            try {
                parsedObs.setDewPointF(metarObs.getDewPointParsed());
            } catch (Exception e) {
                //do nothing
            }

            //humidity
            try {
                parsedObs.setRelativeHumidity(metarObs.getHumidity());
            } catch (Exception e) {
                //do nothing
            }

            parsedObs.setFeelsLikeF(WeatherUtil.getFeelsLike(parsedObs) + "");

            //hide stuff
            if (!silent) {
                if (autocompleteVisible) {
                    closeAutocomplete();
                }
                if (mainMenuVisible) {
                    closeMainMenu();
                }
                if (hourlyVisible) {
                    hideHourly();
                }
            }

            activeCondition = parsedObs;

            // showFinalConditions runs only when the internal update has already finished.
            // Otherwise activeCondition is stored here and left for the internal side to display.
            if (doneInternalConditionsUpdate) {
                InternalConfig.log(attachedContext, "done external and internal (first) so showing data now");
                doneInternalConditionsUpdate = true;
                if (doneExternalConditionsUpdate) {
                    showFinalConditions(recent_local_condition, stations, station_index, openSubmitWeather);
                }
            } else {
                InternalConfig.log(attachedContext, "External conditions done but internal is not done. save our data and wait to show it.");
            }
        } else {
            InternalConfig.log("metar parsed temp was 0, trying another station");

            //expire the cached call times
            lastConditionsCall = System.currentTimeMillis() - 36000000L;
            lastDailyCall = System.currentTimeMillis() - 36000000L;
            editor.putString("lastConditionsResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastConditionsResponse);
            editor.putLong("lastConditionsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastConditionsCall);
            editor.putLong("lastDailyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastDailyCall);
            editor.apply();

            //retry on the next station in the list
            MainActivity act = attachedContext;
            // This moves on to the next station with the same arguments. It has the same bounds
            // limit as the ERROR branch: when the current station is the last one,
            // get(station_index + 1) throws.
            WeatherApi.getMETARStation(act,
                    stations.get(station_index + 1).getStationId(),
                    stations,
                    latitude,
                    longitude,
                    station_index + 1,
                    silent,
                    recent_local_condition,
                    locationName,
                    null, openSubmitWeather,
                    this
            );
        }

    }

    public void getConditionsByLocation(
            final double latitude,
            final double longitude,
            final String locationName,
            final boolean silent,
            final ArrayList<WeatherStation> stations,
            final int station_index,
            final boolean openSubmitWeather) {

        // The same 0.0 latitude rule as in getStationsNearby applies here. locationEmpty records
        // that nothing was loaded because there was no network or no position.
        if (stations == null) {
            InternalConfig.log(attachedContext, "getconditionsbylocation returning early, station is null");
            return;
        }

        //validate data
        if (!isNetworkAvailable()) {
            InternalConfig.log(attachedContext, "getconditions no network available, returning");
            locationEmpty = true;
            return;
        } else {
            if (latitude == 0.0) {
                InternalConfig.log(attachedContext, "getconditions no location available, returning");
                locationEmpty = true;
                return;
            }
        }

        // The recent-conditions list and both completion flags are reset before the METAR request
        // starts, so that a callback from this request sees a fresh state.
        foundLocalRecentConditions.clear();

        doneInternalConditionsUpdate = false;
        doneExternalConditionsUpdate = false;

        //button stays hidden until api response
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIAnimations.hideCircularReveal(layoutAllWeatherData);
                }
            });
        } catch (Exception e) {
            //do nothing
        }

        InternalConfig.log(attachedContext, "getconditionsbylocation " + latitude + ", " + longitude + " silent=" + silent);

        long nowMillis = System.currentTimeMillis();

        if (!silent) {
            clearHourlyForRefresh();
        }

        //exact station get
        WeatherApi.getMETARStation(
                attachedContext,
                stations.get(station_index).getStationId(),
                stations,
                latitude,
                longitude,
                station_index,
                silent,
                false,
                locationName,
                null, openSubmitWeather,
                this
        );

        //get the 3 day forecast
        lastDailyCall = prefs.getLong("lastDailyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - 300000L - 1000);

        lastDailyResults = prefs.getString("lastDailyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastDailyResults);
        if (nowMillis - lastDailyCall >= 300000L) {
            InternalConfig.log(attachedContext, "was not within time limit, going to get more daily forecasts");
            getForecastData(latitude, longitude);
        } else {
            if (lastDailyResults == null) {
                lastDailyResults = "";
            }
            InternalConfig.log(attachedContext, "was within time limit,  so not getting new daily forecast");
            lastDailyResults = prefs.getString("lastDailyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastDailyResults);
            getForecastData(latitude, longitude);
        }

        //load the last conditions call for this location
        lastConditionsCall = prefs.getLong("lastConditionsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - 300000L - 1000);
        lastConditionsResponse = prefs.getString("lastConditionsResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        checkForRecentLocalConditions(latitude, longitude, openSubmitWeather);
    }

}
