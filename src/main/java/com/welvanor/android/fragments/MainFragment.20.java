package com.welvanor.android.fragments;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.CloudPictureUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.util.ArrayList;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    private MainActivity attachedContext;
    private SharedPreferences.Editor editor;
    private boolean networkAvailable;
    private boolean locationEmpty;
    private boolean locationPref;
    private boolean onboardingVisible;

    public boolean hourlyVisible;
    public boolean mainMenuVisible;
    public boolean autocompleteVisible;
    public boolean radarVisible;
    public boolean submitWeatherVisible;

    private RotateAnimation onboardingSunAnimator = null;
    private ViewPropertyAnimator onboardingCloudAnimator = null;

    private boolean requestingLocationUpdates;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private Handler rainbowHandler;
    Handler textHandler;
    private Runnable textRevertRunnable;
    private Handler delayedRetryHandler;
    private DailyRetryForecastDownloader dailyRetryForecastDownloader;


    private Handler retryStationHandler;
    private StationRetryRunnable retryStationRunnable;
    Handler handlerRadarAnimation;
    private RadarAnimationRunnable radarAnimationRunnable;
    private Handler shareHandler;
    private Runnable shareRunnable;

    private Handler sensorHandler;
    private Runnable sensorRunnable;

    private Handler currentConditionsHandler;
    private Runnable currentConditionsRunnable;

    private int secondsSinceForecast;
    private Handler secondHandler;
    private Runnable secondRunnable;

    public boolean sharePreviewModeActive = false;
    private Runnable pressureGraphRunnable;
    private Runnable temperatureGraphRunnable;
    private Runnable humidityGraphRunnable;
    private Runnable lightGraphRunnable;

    public CurrentCondition activeCondition;

    private ArrayList<UserLocation> userLocations;


    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;

    @BindView(R.id.layout_middle_user_messages_no_network)
    RelativeLayout layoutMiddleUserMessagesNoNetwork;

    @BindView(R.id.layout_main_top)
    LinearLayout layoutMainTop;
    @BindView(R.id.layout_background_first_launch)
    LinearLayout layoutBackgroundFirstLaunch;

    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;
    @BindView(R.id.text_submit_weather_header)
    TextView textSubmitweatherHeader;

    @BindView(R.id.layout_conditions_details)
    RelativeLayout layoutConditionDetails;

    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.text_current_conditions_time_ago)
    TextView textCurrentConditionsTimeAgo;
    @BindView(R.id.button_make_current_location_default)
    Button buttonMakeCurrentDefault;

    @BindView(R.id.button_three_days)
    Button buttonThreeDays;

    @BindView(R.id.layout_pressure_export)
    LinearLayout layoutPressureExport;
    @BindView(R.id.layout_pressure_sensor_data)
    LinearLayout layoutPressureSensorData;
    @BindView(R.id.layout_temperature_export)
    LinearLayout layoutTemperatureExport;
    @BindView(R.id.layout_temperature_sensor_data)
    LinearLayout layoutTemperatureSensorData;
    @BindView(R.id.layout_humidity_export)
    LinearLayout layoutHumidityExport;
    @BindView(R.id.layout_humidity_sensor_data)
    LinearLayout layoutHumiditySensorData;
    @BindView(R.id.layout_light_export)
    LinearLayout layoutLightExport;
    @BindView(R.id.layout_light_sensor_data)
    LinearLayout layoutLightSensorData;

    private void setUpHandlers() {

        retryStationHandler = new Handler();
        retryStationRunnable = new StationRetryRunnable();

        handlerRadarAnimation = new Handler();
        radarAnimationRunnable = new RadarAnimationRunnable();

        shareHandler = new Handler();
        shareRunnable = new Runnable() {
            @Override
            public void run() {
                delayedShareWeather();
            }
        };

        pressureGraphRunnable = new Runnable() {
            @Override
            public void run() {
                delayedSharePressureGraph();
            }
        };

        temperatureGraphRunnable = new Runnable() {
            @Override
            public void run() {
                delayedShareTemperatureGraph();
            }
        };

        humidityGraphRunnable = new Runnable() {
            @Override
            public void run() {
                delayedShareHumidityGraph();
            }
        };

        lightGraphRunnable = new Runnable() {
            @Override
            public void run() {
                delayedShareLightGraph();
            }
        };

        sensorHandler = new Handler();
        sensorRunnable = new Runnable() {
            @Override
            public void run() {
                requestSensorDataFromService();
            }
        };


        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    InternalConfig.log("mLocationCallback is null");
                    return;
                }

                // Every location in the batch is handled, but requestingLocationUpdates is only
                // cleared three seconds later by stopLocationUpdates, so several locations in one
                // batch may each call updateAppWithNewLocation.
                for (Location location : locationResult.getLocations()) {

                    InternalConfig.log("got a location");

                    // Only do this if there are no user locations yet
                    if (userLocations.size() == 0) {

                        // Make this the default location
                        UserLocation primaryLocation = new UserLocation();
                        primaryLocation.setLatitude(location.getLatitude());
                        primaryLocation.setLongitude(location.getLongitude());
                        makeDefaultLocation(primaryLocation, buttonMakeCurrentDefault);
                    }

                    // Cache this before sending it in
                    boolean wasEmpty = locationEmpty;
                    if (requestingLocationUpdates) {
                        InternalConfig.log(attachedContext, "location callback requestion location updates updateappwithnewlocation andthengetconditions " + wasEmpty);
                        updateAppWithNewLocation(location, wasEmpty, true);
                        stopLocationUpdates();

                    }

                }
            }

        };

        rainbowHandler = new Handler();
        textHandler = new Handler();
        textRevertRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable may fire after the fragment has detached; the exception from a null
                // attachedContext is swallowed.
                try {
                    attachedContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Left as is while the submit weather panel is open, so its header
                            // text is not overwritten.
                            if (!submitWeatherVisible) {
                                textSubmitweatherHeader.setText(R.string.submit_weather_header_normal);
                            }
                        }
                    });
                } catch (Exception ex) {
                    //
                }

            }
        };
        delayedRetryHandler = new Handler();
        dailyRetryForecastDownloader = new DailyRetryForecastDownloader();
        currentConditionsHandler = new Handler();
        currentConditionsRunnable = new Runnable() {
            @Override
            public void run() {
                updateConditionsTimeAgo();
            }
        };

        // Start the second timer at one; after 300 seconds a silent refresh is attempted
        secondsSinceForecast = 1;
        secondHandler = new Handler();
        secondRunnable = new Runnable() {
            @Override
            public void run() {

                try {

                    // Each tick adds one and reposts itself one second later, so the value tracks
                    // elapsed seconds while the loop runs.
                    if (secondsSinceForecast > 0) {
                        secondsSinceForecast = secondsSinceForecast + 1;

                        // removeCallbacks first keeps at most one pending tick, so a second start
                        // does not double the counting rate.
                        if (secondRunnable != null && secondHandler != null) {
                            // Delete the old one
                            secondHandler.removeCallbacks(secondRunnable);

                            // Set up a new run (restart)
                            secondHandler.postDelayed(secondRunnable, 1000L);
                        }

                    }

                    // After about 300 ticks (five minutes) a refresh is due; it is held back while
                    // hourly, radar, submit weather, share preview or main menu is open.
                    if (secondsSinceForecast > 300) {

                        if (!hourlyVisible && !radarVisible && !submitWeatherVisible && !sharePreviewModeActive && !mainMenuVisible) {

                            InternalConfig.log(attachedContext, "it has been a long time, tested in the runnable, trigger a new call " + secondsSinceForecast);

                            updateTimeUI();

                            // Do we have an activecondition
                            if (activeCondition != null) {

                                InternalConfig.log(attachedContext, "secondtimer getting new conditions by stations call, has been a minute, do it silently");

                                // Get the new info
                                secondsSinceForecast = 1;

                                // The location comes from activeCondition, so a refresh always
                                // targets the conditions already on screen.
                                getStationsNearby(activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), activeCondition.getLocationDisplayName(), true, false, true);


                            } else {
                                InternalConfig.log(attachedContext, "secondtimer would gett new conditions by stations call, has been a minute, but won't, activecondition is null");
                            }

                        } else {
                            // Resetting here postpones the check a further 300 seconds instead of
                            // retrying every second while something stays open.
                            secondsSinceForecast = 1;
                            InternalConfig.log(attachedContext, "it has been a long time, would trigger a new call, but something is open, so not doing it right now");
                        }

                    }
                } catch (Exception ex) {
                    //
                }

            }
        };


    }


    /*
    Delayed runnables for exports
     */

    private void delayedSharePressureGraph() {

        // Get the view
        Bitmap bitmap = screenShot(layoutPressureSensorData);
        // A null file means the screenshot could not be saved; the user then gets a toast and no
        // share sheet.
        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);
        if (file != null) {
            // The authority string has to match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(attachedContext, "com.welvanor.android.fileprovider", file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This pressure graph was recorded with the barometer in my phone and All Clear: http://share.example/app \u2600\ufe0f\u2600\ufe0f");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pressure graph from All Clear Weather");
            // A wildcard type lets both image and text targets show up in the chooser.
            sendIntent.setType("*/*");

            // Log it
            Answers.getInstance().logShare(new ShareEvent().putContentName("Pressure Graph"));

            // Show it again
            layoutPressureExport.setVisibility(View.VISIBLE);

            // Load the chooser
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), 6);

        } else {
            Toast.makeText(attachedContext, "Sorry, unable to export graph", Toast.LENGTH_LONG).show();
        }
    }

    private void delayedShareHumidityGraph() {

        // Get the view
        Bitmap bitmap = screenShot(layoutHumiditySensorData);
        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(attachedContext, "com.welvanor.android.fileprovider", file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This humidity graph was recorded with the hygrometer in my phone and All Clear: http://share.example/app \u2600\ufe0f\u2600\ufe0f");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Humidity graph from All Clear Weather");
            sendIntent.setType("*/*");
            // Log it
            Answers.getInstance().logShare(new ShareEvent().putContentName("Humidity Graph"));
            // Show it again
            layoutHumidityExport.setVisibility(View.VISIBLE);

            // Load the chooser
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), 6);

        } else {
            Toast.makeText(attachedContext, "Sorry, unable to export graph", Toast.LENGTH_LONG).show();
        }
    }

    private void delayedShareLightGraph() {

        // Get the view
        Bitmap bitmap = screenShot(layoutLightSensorData);
        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(attachedContext, "com.welvanor.android.fileprovider", file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This light graph was recorded with the light meter in my phone and All Clear: http://share.example/app \u2600\ufe0f\u2600\ufe0f");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Light graph from All Clear Weather");
            sendIntent.setType("*/*");
            // Log it
            Answers.getInstance().logShare(new ShareEvent().putContentName("Light Graph"));
            // Show it again
            layoutLightExport.setVisibility(View.VISIBLE);

            // Load the chooser
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), 6);

        } else {
            Toast.makeText(attachedContext, "Sorry, unable to export graph", Toast.LENGTH_LONG).show();
        }

    }

    private void delayedShareTemperatureGraph() {

        // Get the view
        Bitmap bitmap = screenShot(layoutTemperatureSensorData);
        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(attachedContext, "com.welvanor.android.fileprovider", file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This temperature graph was recorded with the thermometer in my phone and All Clear: http://share.example/app \u2600\ufe0f\u2600\ufe0f");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Temperature graph from All Clear Weather");
            sendIntent.setType("*/*");
            // Log it
            Answers.getInstance().logShare(new ShareEvent().putContentName("Temperature Graph"));
            // Show it again
            layoutTemperatureExport.setVisibility(View.VISIBLE);

            // Load the chooser
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), 6);

        } else {
            Toast.makeText(attachedContext, "Sorry, unable to export graph", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the status of the custom conditions
     */
    private void updateConditionsTimeAgo() {

        try {
            updateCustomConditionStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Method to trigger the stop location updates request after a few seconds
     */
    private void stopLocationUpdates() {

        final Handler handler = new Handler();
        try {
            class StopLocationRunnable implements Runnable {
                @Override
                public void run() {
                    try {
                        InternalConfig.log("stopping location updates");
                        requestingLocationUpdates = false;
                        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    } catch (Exception ex) {
                        //
                    }
                }
            }
            // Uses a fresh Handler per call, so this posting cannot be cancelled from elsewhere;
            // repeated calls queue repeated removals.
            handler.postDelayed(new StopLocationRunnable(), 3000);

        } catch (Exception ex) {
            //
        }
    }

    private void updateTimeAgo(long intervalSeconds) {

        if (intervalSeconds >= 60 && intervalSeconds <= 3600) {
            // More than 60 seconds, less than 1hr, work off min
            // divide by 60
            double minutes = intervalSeconds / 60.00;
            int min = (int) Math.floor(minutes);
            long remainderSeconds = intervalSeconds % 60;
            textCurrentConditionsTimeAgo.setText(min + "m ago");

        } else if (intervalSeconds > 3600 && intervalSeconds <= 86400) {
            // More than an hour, less than a day, work off min
            double seconds = intervalSeconds / 60.00;
            // Minutes past the hour, e.g. 3725 s gives 62 whole minutes, 62 % 60 = 2, shown as
            // "1h, 2m ago" with hour = floor(3725 / 3600) = 1.
            int minutes = (int) Math.floor(seconds) % 60;
            double hours = intervalSeconds / 3600.00;
            int hour = (int) Math.floor(hours);
            // Always true in this branch since intervalSeconds exceeds 3600, so hour is at least
            // 1.
            if (hour > 0) {
                textCurrentConditionsTimeAgo.setText(hour + "h, " + minutes + "m ago");
            } else {
                textCurrentConditionsTimeAgo.setText(minutes + "m ago");
            }
        } else {
            // Basically handle by seconds
            textCurrentConditionsTimeAgo.setText(intervalSeconds + "s ago");
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) attachedContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts connecting networks as available, so a link still coming up is not treated as
        // offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Shows the failure screen when offline; when online it refreshes the visible content only if
     * the network was already marked available, then marks it available.
     */
    private void testForNetwork() {

        InternalConfig.log(attachedContext, "testfornetwork");

        // Does this have a network connection
        boolean isNetworkAvailable = isNetworkAvailable();

        if (!isNetworkAvailable) {
            // Does not
            // Set this global variable
            networkAvailable = false;

            // Show the network failure screen
            displayNetworkFailureScreen();

        } else {

            // If the network was already marked available, refresh the visible content
            if (networkAvailable) {
                hideNetworkFailureScreen(true);
            }

            // Now set it to true, we have network
            networkAvailable = true;
        }
    }

    /**
     * showingPrevious true restores the hidden condition views; false reloads the default
     * location, but only when the location data was cleared.
     */
    private void hideNetworkFailureScreen(boolean showingPrevious) {

        // Rechecked here so the failure screen is never hidden while still offline.
        if (!isNetworkAvailable()) {
            InternalConfig.log(attachedContext, "hidenetworkfailurescreen returning early, network is off");
            return;
        }

        // Now always hide the failure screen
        layoutMiddleUserMessagesNoNetwork.setVisibility(View.GONE);

        if (!showingPrevious) {

            if (locationEmpty) {
                // Load the saved default location
                InternalConfig.log(attachedContext, "hidenetworkfailurescreen location empty, making API call");
                loadDefaultUserLocation(true, true);
            } else {
                // Do nothing
                InternalConfig.log(attachedContext, "hidenetworkfailurescreen location not empty, not making API call");
            }

        } else {
            // Show conditions
            layoutConditionDetails.setVisibility(View.VISIBLE);
            layoutViewHourlyHeader.setVisibility(View.VISIBLE);
            buttonThreeDays.setVisibility(View.VISIBLE);
            layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
        }

        // If the use has enabled locations
        if (locationPref) {
            // Handle UI around report
            boolean locationNearby = isActiveLocationNearUser();

            // If the activecondition is close to the user's location
            if (locationNearby) {
                // Show the submit weather button
                layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
                // Alpha is forced to full before the fade in, so the header shows even if an
                // earlier fade out left it transparent.
                layoutSubmitWeatherHeader.setAlpha(1.0f);
                fadeInSubmitWeatherHeader();
            } else {
                fadeOutSubmitWeatherHeader();
            }
        } else {
            fadeOutSubmitWeatherHeader();
        }
    }

    private void displayNetworkFailureScreen() {

        // Check for onboarding
        if (onboardingVisible) {
            InternalConfig.log(attachedContext, "not displaying network failure screen, onboarding visible");
            return;
        }

        InternalConfig.log(attachedContext, "display network failure screen");

        // Reset these network based variables from the just in time load
        locationEmpty = true;

        // Clear the hourly data
        clearHourlyForRefresh();

        if (autocompleteVisible) {
            // Close that immediately
            closeAutocomplete();
        }

        if (mainMenuVisible) {
            // Close main menu
            closeMainMenu();
        }

        if (hourlyVisible) {
            // Check if we are open, close
            hideHourly();
        }

        // Only when we're in no network mode, hide these things
        layoutConditionDetails.setVisibility(View.GONE);
        layoutSubmitWeatherHeader.setVisibility(View.GONE);
        layoutViewHourlyHeader.setVisibility(View.GONE);
        buttonThreeDays.setVisibility(View.GONE);
        layoutFrameSwipeRefresh.setVisibility(View.GONE);

        // Now display the network failure view
        layoutMiddleUserMessagesNoNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * Runnable for delayedRetryHandler that downloads the forecast again for the stored
     * coordinates; set the latitude and longitude before posting it.
     */
    class DailyRetryForecastDownloader implements Runnable {
        private double latitude;
        private double longitude;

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
            InternalConfig.log(attachedContext, "running delayed That data, as previous contents were empty");
            getForecastData(latitude, longitude);
        }
    }

    /**
     * This is when the user selects an onboarding option
     */
    private void closeOnboardingNoLocation() {

        enableMainPager();

        // If we don't have the internet
        if (!isNetworkAvailable()) {
            // Show a toast
            Toast.makeText(attachedContext, "Please make sure you're online!", Toast.LENGTH_LONG).show();

        } else {

            // Set up the main screen
            layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
            layoutMainTop.setVisibility(View.VISIBLE);
            layoutBackgroundFirstLaunch.setVisibility(View.GONE);
            locationPref = false;
            editor.putBoolean("locationPref", false);

            // Turn off onboarding
            onboardingVisible = false;
            editor.putBoolean("onboardingVisible", false);
            // Applied twice; the second apply also stores finishedOnboarding so onboarding is not
            // shown again.
            editor.apply();

            if (onboardingCloudAnimator != null) {
                onboardingCloudAnimator.cancel();
            }

            if (onboardingSunAnimator != null) {
                onboardingSunAnimator.cancel();
            }

            updateUIForLocationOff();

            // Now set this so we don't come back on onboarding again
            editor.putBoolean("finishedOnboarding", true);
            editor.apply();

            // Show a toast indicating default location was set up
            Toast toast = Toast.makeText(attachedContext, "Default location: New York City", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

            // Build the default user location
            UserLocation primaryLocation = new UserLocation();
            // The fixed fallback coordinates here must stay equal to the ones passed to
            // getStationsNearby below and match the toast text.
            primaryLocation.setLatitude(40.78290d);
            primaryLocation.setLongitude(-73.96540d);
            primaryLocation.setLocationName("New York");

            // Save that as the default location
            addSavedLocation(primaryLocation);
            addSavedLocationButton(primaryLocation);
            makeDefaultLocation(primaryLocation, buttonMakeCurrentDefault);

            // Get the data for that location
            getStationsNearby(40.78290d, -73.96540d, "New York", false, false, true);

        }
    }


    /**
     * This is when the user selects an onboarding option
     */
    private void closeOnboardingWithLocation() {

        enableMainPager();

        // If we don't have the internet
        if (!isNetworkAvailable()) {
            // Show a toast
            Toast.makeText(attachedContext, "Please make sure you're online!", Toast.LENGTH_LONG).show();

        } else {

            // Set up the main screen
            layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
            layoutMainTop.setVisibility(View.VISIBLE);
            layoutBackgroundFirstLaunch.setVisibility(View.GONE);
            locationPref = true;
            editor.putBoolean("locationPref", true);

            // Turn off onboarding
            editor.putBoolean("onboardingVisible", false);
            onboardingVisible = false;

            // Now set this so we don't come back on onboarding again
            editor.putBoolean("finishedOnboarding", true);
            editor.apply();

            updateUIForLocationOn();

            // Request location permission
            requestLocationPermission(false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Custom handling runs before the superclass, so it sees each result first.
        onActivityResultCustom(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
