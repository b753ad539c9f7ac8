package com.welvanor.android.fragments;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.activity.SevereAlertActivity;
import com.welvanor.android.animations.WeatherBounceInterpolator;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.SevereAlert;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.util.Haversine;
import com.welvanor.android.util.WeatherUtil;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {


    //UI
    @BindView(R.id.text_obs_station_name) TextView textObsStationName;
    @BindView(R.id.text_obs_station_distance) TextView textObsStationDistance;
    @BindView(R.id.text_severe_notice_text) TextView textSevereNotice;


    @BindView(R.id.layout_weather_sun) ConstraintLayout layoutWeather;
    @BindView(R.id.layout_severe_notice) LinearLayout layoutSevereNotice;

    private int weatherIconState = 0;

    //STATE
    private MainActivity attachedContext;
    public CurrentCondition activeCondition;
    public CurrentCondition displayedCondition;
    private ArrayList<SevereAlert> activeLocationSevereAlerts;

    //prefs
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private boolean locationPref;
    private String prefDistance;

    //user location
    private double userLatitude;
    private double userLongitude;

    private double activeLatitude;
    private double activeLongitude;


    private long lastSevereCallForLocation;
    private String lastSevereResultsForLocation;


    //submits
    private boolean submitClearEnabled = false;
    private boolean submitPartlyCloudyEnabled = false;
    private boolean submitCloudyEnabled = false;
    private boolean submitRainyEnabled = false;
    private boolean submitSnowyEnabled = false;
    private boolean submitHailEnabled = false;
    private boolean submitThunderstormEnabled = false;
    private boolean submitTornadoEnabled = false;
    private boolean submitFogEnabled = false;
    private boolean submitSleetEnabled = false;
    private boolean submitRainbowEnabled = false;


    private void checkForSevereAlerts(final double latitude, final double longitude) {
        DecimalFormat df = new DecimalFormat("##.####");
        // Coordinates are formatted to at most four decimal places for the point query, while the
        // cache key uses two, so the request can be more precise than the cache entry it fills.
        String makeURL = "https://api.weather.gov/alerts?active=1&point=" + df.format(latitude) + "," + df.format(longitude);


        //If we've done it within the past five minutes, use the cache
        lastSevereCallForLocation = prefs.getLong("lastSevereCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - (5 * 60 * 1000) - 1000);
        lastSevereResultsForLocation = prefs.getString("lastSevereResultsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        final long now = System.currentTimeMillis();

        // Only a call older than five minutes goes to the network; otherwise the cached body for
        // this rounded location is reused.
        if (now - lastSevereCallForLocation > (5 * 60 * 1000)) {

            InternalConfig.log("severe alerts past limit! can make new call");

            InternalConfig.log(attachedContext, "mainfragment checkforsevere alerts: " + makeURL);
            try {
                WeatherApi.runJSONHeaders(makeURL, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        InternalConfig.log(attachedContext, "severe alert call failure");
                        try {
                            // Callback runs off the main thread, so view changes are posted to the
                            // UI thread. Exceptions here are swallowed, for example when the
                            // fragment has no attached activity.
                            attachedContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    layoutSevereNotice.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e2) {
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        try {
                            // The body can only be read once, so it is kept in a final local and
                            // used both for the cache and for parsing.
                            final String bodyJSON = response.body().string();

                            //store the call
                            lastSevereCallForLocation = now;
                            lastSevereResultsForLocation = bodyJSON;

                            // Timestamp and body are written under the same rounded key so the
                            // cache check reads back a matching pair; apply() writes them
                            // asynchronously.
                            editor.putLong("lastSevereCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), now);
                            editor.putString("lastSevereResultsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), bodyJSON);
                            editor.apply();


                            // Parsing runs on the OkHttp callback thread; parseSevereAlerts posts
                            // its own view changes to the UI thread.
                            parseSevereAlerts(bodyJSON, latitude, longitude);


                        } catch (Exception e) {
                            //failed to parse somewhere and hide the notice
                            try {
                                attachedContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        layoutSevereNotice.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e2) {
                            }
                        }


                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {


            InternalConfig.log("severe alerts not yet at limit! look in the cache.");
            // An empty cached string means no body was ever stored for this key, so nothing is
            // parsed and the notice is left as it is.
            if (!lastSevereResultsForLocation.equals("")) {
                parseSevereAlerts(lastSevereResultsForLocation, latitude, longitude);
            } else {
                InternalConfig.log("severe alerts cache was empty! Bailing...!!");
            }


        }

    }


    /**
     * Parses an alerts body and shows, hides or opens the severe notice. A null parse result hides
     * the notice; an empty list hides it on the UI thread. The coordinates are the ones the
     * request was made for, used to drop results for a location no longer shown.
     */
    private void parseSevereAlerts(final String bodyJSON, final double latitude, final double longitude) {

        InternalConfig.log("mainfragment parse severe alerts");
        //parse the alerts and store them
        activeLocationSevereAlerts = SevereAlert.parseJSON(bodyJSON);


        if (activeLocationSevereAlerts == null) {
            InternalConfig.log("mainfragment parse severe alerts null, returning");
            // This call touches the view directly, not through runOnUiThread, so it depends on
            // which thread called in.
            layoutSevereNotice.setVisibility(View.GONE);

            return;
        } else {
            InternalConfig.log(attachedContext, "mainfragment found active alerts " + activeLocationSevereAlerts.size());
        }


        //if this is a valid location and we didn't get null (a failure to get) then this is our true list of alerts


        int size = activeLocationSevereAlerts.size();
        try {
            if (size > 0) {
                attachedContext.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Re-checked inside the posted runnable because the field can be
                            // replaced by a later parse before this runs.
                            if (activeLocationSevereAlerts == null) {
                                return;
                            }
                            if (activeLocationSevereAlerts.size() > 0) {

                                // we have an active alert

                                //check that we're still on the same location
                                //blow out if we're not the same location being shown
                                CurrentCondition cd = null;
                                // Prefers the displayed condition over the active one. If both are
                                // null, cd stays null and the next line throws, which the
                                // surrounding catch swallows, so nothing is shown.
                                if (displayedCondition != null) {
                                    cd = displayedCondition;

                                } else if (activeCondition != null) {
                                    cd = activeCondition;
                                }

                                InternalConfig.log("severe alert location checks: " + cd.getLocation().getLatitude() + "," + cd.getLocation().getLongitude() + " -- " + latitude + "," + longitude);

                                // Results are only applied when the shown location is close to the
                                // one the alerts were fetched for, so a slow response for an old
                                // location cannot label the current one.
                                if (WeatherUtil.locationsAreClose(cd.getLocation().getLatitude(), cd.getLocation().getLongitude(), latitude, longitude)) {
                                    //we're good to process this request

                                    textSevereNotice.setText("Severe alerts: " + activeLocationSevereAlerts.get(0).getEvent() + " in effect");
                                    if (activeLocationSevereAlerts.size() > 1) {

                                        // Example: three alerts give "Severe alerts: <first event>
                                        // in effect, +2 more".
                                        textSevereNotice.setText(textSevereNotice.getText() + ", +" + (activeLocationSevereAlerts.size() - 1) + " more");
                                    }


                                    layoutSevereNotice.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(attachedContext, SevereAlertActivity.class);
                                            // The whole response body is passed, so the alert
                                            // screen can show every alert, not only the first.
                                            i.putExtra("alertJSON", bodyJSON);
                                            i.putExtra("latitude", latitude);
                                            i.putExtra("longitude", longitude);
                                            startActivity(i);
                                            attachedContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                        }
                                    });

                                    //show first alert
                                    if (Build.VERSION.SDK_INT <= 18) {
                                        // The seen flag is keyed on the full body text, so any
                                        // change in the response, even for the same alerts, counts
                                        // as new and opens the screen again.
                                        if (!prefs.getBoolean("hasSeen" + bodyJSON, false)) {
                                            Intent i = new Intent(attachedContext, SevereAlertActivity.class);
                                            i.putExtra("alertJSON", bodyJSON);
                                            i.putExtra("latitude", latitude);
                                            i.putExtra("longitude", longitude);
                                            startActivity(i);
                                            attachedContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            editor.putBoolean("hasSeen" + bodyJSON, true);
                                            editor.apply();
                                        }
                                    } else {
                                        layoutSevereNotice.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                attachedContext.runOnUiThread(new Runnable() {
                    public void run() {
                        layoutSevereNotice.setVisibility(View.GONE);

                    }
                });
            }
        } catch (Exception e) {
        }


    }


    /**
     * Shows the station name, and the distance to it only when the location pref is on, location
     * is enabled, a user latitude is known and the place is the current location. A null station
     * returns before any view changes.
     */
    private void updateStationUI(final WeatherStation station, final String locationName) {
        if (station == null) {
            InternalConfig.log(attachedContext, "updatestationui station null, returning early");

            return;
        } else {
            InternalConfig.log(attachedContext, "updatestationui " + station.getStationName());
        }


        try {
            attachedContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        //show distance if applicable
                        textObsStationName.setText(station.getStationName());
                        if (locationPref && isLocationEnabled(attachedContext)) {
                            // A latitude of exactly 0 is treated as no known user location.
                            if (userLatitude != 0) {

                                //want the string to match, if it doesn't i don't know where your location is coming from

                                if (locationName != null) {

                                    // Distance is only meaningful from the device position, so any
                                    // named place other than the current-location string hides it.
                                    if (locationName.equals(attachedContext.getString(R.string.current_location))) {

                                        InternalConfig.log(attachedContext, "showing distance, is current location");

                                        // Distance is truncated to a whole number before display.
                                        double distance = Haversine.distance(station.getLatitude(), station.getLongitude(), userLatitude, userLongitude);
                                        textObsStationDistance.setVisibility(View.VISIBLE);

                                        if (prefDistance.equals("mi")) {
                                            // When the preference is "mi", the truncated value
                                            // goes through WeatherUtil.convertMiToKm and is
                                            // labelled "mi away".
                                            textObsStationDistance.setText(WeatherUtil.convertMiToKm((int) distance) + " mi away");

                                        } else {
                                            textObsStationDistance.setText((int) distance + " km away");

                                        }


                                    } else {

                                        textObsStationDistance.setText("");
                                        textObsStationDistance.setVisibility(View.GONE);
                                        InternalConfig.log(attachedContext, "not showing station distance, location is not current location");
                                    }
                                } else {
                                    InternalConfig.log(attachedContext, "updatestationui not showing distance, active place name was null");
                                    textObsStationDistance.setVisibility(View.GONE);

                                }

                            } else {
                                InternalConfig.log(attachedContext, "updatestationui not showing distance, location is 0");
                                textObsStationDistance.setVisibility(View.GONE);
                            }
                        } else {
                            InternalConfig.log(attachedContext, "updatestationui not showing distance, location pref is off");

                            textObsStationDistance.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Only makes the weather layout visible; no bounce animation runs here.
     */
    private void showAndBounceWeather() {

        layoutWeather.setVisibility(View.VISIBLE);

    }

    private void showAndBounceView(View view) {
        Animation animation = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
        // Bounce interpolator built with 0.2 and 10 for the shared bounce animation.
        WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10);
        animation.setInterpolator(interpolator);

        view.startAnimation(animation);
    }

    /**
     * Picks the weather animation state from substrings of the icon description. Branches are
     * checked in order and the first match wins, so order decides overlaps: "tsra" also contains
     * "ra" but not "rain", while "rainbow" contains "rain" and is taken by the rain branch, so the
     * rainbow branch is never reached. The parameter hides the field of the same name.
     */
    private void changeStateByIcon(final String desc, CurrentCondition displayedCondition) {


        // Each branch sets weatherIconState, turns on one submit flag and stops the animations it
        // does not show before starting its own. The boolean passed to each stop call differs per
        // branch.
        if (desc.contains("ovc")) {

            // States used here: 0 clear, 1 overcast, 2 rain, 3 snow, 4 partly cloudy, 6
            // thunderstorm, 7 hail, 8 tornado, 9 haze, 10 fog, 11 sleet, 12 rainbow; 5 is never
            // set.
            weatherIconState = 1;

            submitCloudyEnabled = true;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showClouds();

        } else if (desc.contains("skc") || desc.contains("hot") || desc.contains("cold")) {

            weatherIconState = 0;
            submitClearEnabled = true;
            hideClouds(false);
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(false);
            stopAndHideHailAnimation(false);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(false);
            stopAndHideSleetAnimation(false);
            stopAndHideFogAnimation();

            showSun();
        } else if (desc.contains("rain") || desc.contains("frza")) {

            weatherIconState = 2;
            submitRainyEnabled = true;
            hideSun();
            stopAndHideSnowAnimation(false);
            stopAndHideHailAnimation(false);
            stopAndHideThunderstormAnimation(true);
            stopAndHideTornadoAnimation(false);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showPartlyClouds();
            startAndShowRainAnimation();


        } else if (desc.contains("snow") || desc.contains("blizzard")) {

            weatherIconState = 3;
            submitSnowyEnabled = true;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showPartlyClouds();
            startAndShowSnowAnimation();

        } else if (desc.contains("few") || desc.contains("sct") || desc.contains("bkn")) {


            weatherIconState = 4;
            submitPartlyCloudyEnabled = true;
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showPartlyClouds();
            showSun();

        } else if (desc.contains("tsra") || desc.contains("hurricane") || desc.contains("tropical_storm")) {


            weatherIconState = 6;
            submitThunderstormEnabled = true;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(false);
            stopAndHideHailAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            startAndShowThunderstormAnimation();
            startAndShowRainAnimation();

        } else if (desc.contains("hail")) {

            weatherIconState = 7;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            submitHailEnabled = true;
            showPartlyClouds();
            startAndShowHailAnimation();


        } else if (desc.contains("tornado")) {


            weatherIconState = 8;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showPartlyClouds();

            startAndShowTornadoAnimation();
            submitTornadoEnabled = true;


        } else if (desc.contains("haze")) {

            weatherIconState = 9;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            showPartlyClouds();
            startAndShowFogAnimation();
        } else if (desc.contains("fog") || desc.contains("dust") || desc.contains("smoke")) {


            weatherIconState = 10;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(false);
            submitFogEnabled = true;


            startAndShowFogAnimation();


        } else if (desc.contains("sleet")) {

            weatherIconState = 11;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            submitSleetEnabled = true;
            showPartlyClouds();

            startAndShowSleetAnimation();
        } else if (desc.contains("rainbow")) {

            weatherIconState = 12;
            stopAndHideSnowAnimation(true);
            stopAndHideHailAnimation(true);
            stopAndHideThunderstormAnimation(false);
            stopAndHideTornadoAnimation(true);
            submitRainbowEnabled = true;
            showSun();
            startAndShowRainAnimation();
            startAndShowRainbowAnimation();


        } else {
            // Unmatched descriptions leave the current state and animations as they were.
            InternalConfig.log(attachedContext, "icon is " + desc);

        }


        // The text condition overrides the icon. Any description whose condition text contains
        // "Thunderstorm" ends in state 6 after the branch above has already run. A null condition
        // text throws here.
        if (displayedCondition.getWeatherCondition().contains("Thunderstorm")) {

            weatherIconState = 6;
            submitThunderstormEnabled = true;
            hideSun();
            stopAndHideRainAnimation();
            stopAndHideSnowAnimation(false);
            stopAndHideHailAnimation(false);
            stopAndHideTornadoAnimation(true);
            stopAndHideSleetAnimation(true);
            stopAndHideFogAnimation();

            startAndShowThunderstormAnimation();
            startAndShowRainAnimation();

            InternalConfig.log(attachedContext, "last second change to thunderstorm icon based on description");

        }

    }

    /**
     * True only when the location pref is on and the user and active coordinates, each rounded to
     * two places, differ by less than 0.75 degrees in both latitude and longitude. Example: 40.12
     * and 40.80 differ by 0.68, which counts as near.
     */
    public boolean isActiveLocationNearUser() {


        if (!locationPref) {
            //location pref was turned off
            return false;
        }

        //is our fixed current location close the the current user location?
        if (Math.abs((roundAvoid(userLatitude, 2)) - roundAvoid(activeLatitude, 2)) < .75 && Math.abs(roundAvoid(userLongitude, 2) - roundAvoid(activeLongitude, 2)) < .75) {
            InternalConfig.log(attachedContext, "isactivelocationnearuser returning true");

            return true;
        } else {
            InternalConfig.log(attachedContext, "isactivelocationnearuser returning false; " + userLatitude + " " + userLongitude + " --- " + activeLatitude + " " + activeLongitude);


            return false;
        }
    }


}
