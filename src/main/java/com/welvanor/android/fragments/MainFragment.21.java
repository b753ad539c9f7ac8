package com.welvanor.android.fragments;
import static com.welvanor.android.InternalConfig.log;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.receivers.SensorNotificationReceiver;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.android.util.TimeUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen fragment: shows conditions for the active location and decides, on each resume,
 * whether to reload data, reopen a panel or leave the screen as it was.
 */
public class MainFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        SensorEventListener {

    public boolean mainMenuVisible;
    private boolean onboardingVisible;
    public boolean autocompleteVisible;
    public boolean submitWeatherVisible;
    public boolean cloudPicturesVisible;
    public boolean hourlyVisible;
    boolean firstResume;
    boolean fromExport;
    boolean goingToThreeDays;
    boolean fromAutocomplete;
    boolean fromCloudPictureTaken;
    boolean fromLargePicture;
    boolean returningFromCancelledOperation;
    boolean actualResume;
    public boolean sharePreviewModeActive = false;
    private boolean fromSensors;

    private ArrayList<UserLocation> userLocations;
    private UserLocation primaryLocation;

    private double userLatitude;
    private double userLongitude;

    private double activeLatitude;
    private double activeLongitude;
    private String activePlaceName;

    private boolean locationEmpty;
    private boolean newLocation;

    private SharedPreferences prefs;

    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private boolean requestingLocationUpdates;
    private LocationCallback mLocationCallback;

    private boolean locationPref;
    private HashMap<Long, HourlyForecast> watchedHours;

    private MainActivity attachedContext;
    private ConnectivityChangeReceiver connectionChangeReceiver;
    SensorNotificationReceiver sensorNotificationReceiver;
    SensorDataReceiver sensorDataReceiver;

    @BindView(R.id.layout_severe_notice)
    LinearLayout layoutSevereNotice;
    @BindView(R.id.text_current_temp)
    TextView textCurrentTemp;
    @BindView(R.id.text_current_conditions)
    TextView textCurrentConditions;
    @BindView(R.id.text_forecast_description_top)
    TextView textForecastDescriptionTop;
    @BindView(R.id.text_conditions_wind_chill)
    TextView textConditionsWindChill;
    @BindView(R.id.text_conditions_heat_index)
    TextView textConditionsHeatIndex;
    @BindView(R.id.text_conditions_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_conditions_humidity)
    TextView textConditionsHumidity;
    @BindView(R.id.text_today_high)
    TextView textTodayHigh;
    @BindView(R.id.text_today_low)
    TextView textTodayLow;
    @BindView(R.id.text_conditions_sunrise)
    TextView textConditionsSunrise;
    @BindView(R.id.text_conditions_sunset)
    TextView textConditionsSunset;
    @BindView(R.id.text_feels_like)
    TextView textConditionsFeelsLike;
    @BindView(R.id.text_current_conditions_time)
    TextView textCurrentConditionsTime;
    @BindView(R.id.text_current_conditions_time_ago)
    TextView textCurrentConditionsTimeAgo;

    @BindView(R.id.text_obs_station_name)
    TextView textObsStationName;
    @BindView(R.id.text_obs_station_distance)
    TextView textObsStationDistance;
    @BindView(R.id.layout_observation_station_info)
    RelativeLayout layoutObsStationInfo;
    @BindView(R.id.button_three_days)
    Button buttonThreeDays;
    @BindView(R.id.layout_main_container)
    LinearLayout layoutMainContainer;
    @BindView(R.id.layout_share_my_weather)
    RelativeLayout layoutShareMyWeather;

    @BindView(R.id.layout_weather_view)
    ConstraintLayout layoutWeatherView;
    @BindView(R.id.layout_middle_user_messages)
    RelativeLayout layoutMiddleUserMessages;
    @BindView(R.id.layout_condition_source)
    RelativeLayout layoutConditionSource;
    @BindView(R.id.layout_conditions_details)
    RelativeLayout layoutConditionDetails;
    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;
    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;
    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.layout_background_first_launch)
    LinearLayout layoutBackgroundFirstLaunch;
    @BindView(R.id.text_location_name)
    TextView textLocationName;

    /**
     * Order matters here: receivers are registered before any early return, so they are registered
     * on every resume, including while onboarding is showing.
     */
    @Override
    public void onResume() {
        super.onResume();

        log(attachedContext, "onresume");
        attachedContext.registerReceiver(sensorDataReceiver, new IntentFilter("com.welvanor.android.ACTION_SENSOR_DATA"));
        attachedContext.registerReceiver(sensorNotificationReceiver, new IntentFilter("com.welvanor.android.SERVICE_FOREGROUND_NOTIFICATION"));
        attachedContext.registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        updateUIForPurchasedStatus();

        locationPref = prefs.getBoolean("locationPref", false);

        hideSoftKeyboard();

        // While onboarding is showing, nothing else on the main screen is reset or loaded.
        if(onboardingVisible) {
            log(attachedContext, "onresume onboarding visible, return early");
            showOnboarding();
            return;
        }

        sharePreviewModeActive = false;
        resetMainUIAfterScreenshotShare();

        hideSubmitWeather();

        setBackgroundMode();

        clearHourlyForRefresh();

        closeRadar();

        watchedHours = AppDataUtil.loadWatchedHours(attachedContext);
        safeNotifyDatasetChanged();

        // Each of these one-shot flags means the user came back from a screen that should leave
        // the current data alone. The flag is cleared so that only this one resume is skipped, and
        // the first match wins, so at most one flag is consumed per resume.
        if (returningFromCancelledOperation) {
            log(attachedContext, "onresume returning from cancelled operation, returning early");
            returningFromCancelledOperation = false;
            return;
        }

        if (fromAutocomplete) {
            log(attachedContext, "onresume fromautocomplete, returning early");
            fromAutocomplete = false;
            return;
        }

        if (fromCloudPictureTaken) {
            log(attachedContext, "onresume from cloud picture, returning early");
            fromCloudPictureTaken = false;
            return;
        }

        if (fromLargePicture) {
            log(attachedContext, "onresume coming from large picture, returning early");
            fromLargePicture = false;
            return;
        }

        if (fromExport) {
            log(attachedContext, "onresume coming from export, returning early");
            fromExport = false;
            return;
        }

        if(autocompleteVisible) {
            closeAutocomplete();
        } else if(this.mainMenuVisible) {
            if (!goingToThreeDays) {
                closeMainMenu();
            }
        } else if(this.cloudPicturesVisible) {
            log(attachedContext, "onresume showing cloud pictures, returning early");
            fromLargePicture = false;
            return;
        }

        showMainScrollContent();

        // Captured before the reload so the value passed to getStationsNearby and
        // loadDefaultUserLocation reflects this resume, even though openSensorsAutomatically
        // clears fromSensors further down.
        boolean sensorAlert = fromSensors;

        // newLocation is one-shot. It is cleared here, so the next resume goes through the normal
        // load path.
        if (newLocation) {
            log(attachedContext, "onresume, processed newLocation already" + activePlaceName);
            // if new location already set, don't do anything else
            newLocation = false;
        } else if(!onboardingVisible){
            testForNetwork();

            layoutBackgroundFirstLaunch.setVisibility(View.GONE);
            boolean loading = false;
            boolean getSmartLocation = false;

            if (locationPref) {
                updateUIForLocationOn();

                if (ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Location is only fetched on the first resume after creation. A smart
                    // location lookup is requested only when no location is stored yet, and in
                    // that case loading is set so the fallback loads below are skipped.
                    if (firstResume) {
                        if(locationEmpty) {

                            loading = true;
                            getSmartLocation = true;
                        }
                        prepareLocation(true, getSmartLocation);
                    }
                    // Reset only when permission is granted; without permission the flag carries
                    // over to the next resume.
                    goingToThreeDays = false;
                } else {
                    requestLocationPermission(false);
                }
            }  else {
                turnOffLocationPref();
            }

            // When prepareLocation has not started a load, fall back to the active location or, if
            // none is stored, to the default user location.
            if(!loading) {
                if (!locationEmpty) {
                    log(attachedContext, "onresume hasn't started loading data, location data is not empty, getting stations nearby");
                    getStationsNearby(activeLatitude, activeLongitude, activePlaceName, sensorAlert, false, true);
                } else {
                    log(attachedContext, "onresume hasn't started loading data, location data is empty, loading a default user location");
                    loadDefaultUserLocation(sensorAlert, true);
                }
            } else {
                log(attachedContext, "onresume has started loading data, don't load anything right now");
            }
        }

        // firstResume is false from here on, so prepareLocation runs at most once per fragment
        // instance.
        actualResume = true;
        firstResume = false;

        startSecondTimerNow();

        // fromSensors is read here, not the sensorAlert copy. openSensorsAutomatically clears it
        // only after this check, so exactly one of the two branches runs.
        if(!fromSensors) {
            closeMainMenu();
        }

        if(fromSensors) {
            openSensorsAutomatically();
        }
    }

    /**
     * Opens the sensor preferences from the main menu. Clearing fromSensors makes this happen for
     * one resume only.
     */
    private void openSensorsAutomatically() {
        showMainMenu();
        showSensorsPrefsMenu();
        fromSensors = false;

        // The main scroll content is hidden 500 ms later, after showMainScrollContent in onResume
        // has already made it visible. Any failure to post the delay is ignored.
        try {
            Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMainScrollContent();
                    }
                }, 500);
        } catch (Exception e) {}
    }

    /**
     * Returns true if any location source is on. From KitKat onward the LOCATION_MODE setting is
     * read, and a missing setting counts as off. Before KitKat, a null or empty list of allowed
     * providers counts as off.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    
    /**
     * Requests fused location updates on the default looper because the Looper argument is null.
     * If updates are already running, the callback is removed and registered again, so at most one
     * registration is active. No request is made when the preference is off, device location is
     * disabled or fine-location permission is missing. All exceptions are swallowed.
     */
    private void startLocationUpdates() {
        try {
            if (locationPref) {
                if(!isLocationEnabled(attachedContext)) {
                    Toast.makeText(attachedContext, "Device location is not enabled. Please enable to use All Clear with location!", Toast.LENGTH_LONG).show();
                } else {
                    if (ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (!requestingLocationUpdates) {
                            // start location updates
                            log(attachedContext, "starting location updates");
                            // requestingLocationUpdates is set only after the request call returns
                            // without throwing.
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback,
                                    null /* Looper */);
                            requestingLocationUpdates = true;
                        } else {
                            // restart location updates
                            log(attachedContext, "already requesting location updates, restarting");
                            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback,
                                    null /* Looper */);
                        }
                    } else {
                        log(attachedContext, "no permission for location updates");
                    }
                }
            } else {
                log(attachedContext, "not starting location updates, location preff off");
            }
        }catch (Exception e) {}
    }

    /**
     * Picks a location to show and starts loading conditions for it. Returns true only when a load
     * or location lookup was started. It returns false when getConditions is false or an empty
     * state is shown instead.
     */
    private boolean loadDefaultUserLocation(final boolean visible, boolean getConditions) {
        if(userLocations != null) {
            if (userLocations.size() > 0) {
                if (getConditions) {
                    log(attachedContext, "load default user location, getting conditions");
                    // A latitude of exactly 0 is treated as "no coordinates stored" for the
                    // primary location.
                    if (primaryLocation != null && primaryLocation.getLatitude() != 0) {
                        setActiveLocation(primaryLocation.getLatitude(), primaryLocation.getLongitude(), primaryLocation.getLocationName());

                        getStationsNearby(primaryLocation.getLatitude(), primaryLocation.getLongitude(), primaryLocation.getLocationName(), visible, false, true);
                    } else {
                        log(attachedContext, "no primary set or primary latitude 0, get the first location available");
                        // With no usable primary location, device location wins when it is on. A
                        // user latitude of 0 means no fix yet, so the last known location is
                        // fetched first. Otherwise the first saved location is used.
                        if(locationPref && isLocationEnabled(attachedContext)) {
                            if(userLatitude == 0) {
                                log(attachedContext, "user pref on, location is 0, get last known location call coming up");
                                getLastKnownLocation(true, false);
                            } else {
                                log(attachedContext, "user pref is on, user location looks good, let's go get stations nearby the user");
                                setActiveLocation(userLatitude, userLongitude, getString(R.string.current_location));
                                getStationsNearby(userLatitude, userLongitude, attachedContext.getString(R.string.current_location), visible, false, true);
                            }
                        } else {
                            setActiveLocation(userLocations.get(0).getLatitude(), userLocations.get(0).getLongitude(), userLocations.get(0).getLocationName());

                            getStationsNearby(userLocations.get(0).getLatitude(), userLocations.get(0).getLongitude(), userLocations.get(0).getLocationName(), visible, false, true);
                        }
                    }
                    return true;
                } else {
                    log(attachedContext, "load default user location, not getting conditions");
                }
            } else {
                // With no saved locations, the device location is the only option, so the
                // preference, permission and device setting must all be on. If any is off, the
                // empty state is shown.
                if (locationPref
                        && ContextCompat.checkSelfPermission(attachedContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && isLocationEnabled(attachedContext)) {
                    log(attachedContext, "loaddefaultuserlocation getting device location and showing data");
                    getLastKnownLocation(true, false);
                    return true;
                } else {
                    showBackgroundEmptyStateForNoLocation();
                }
            }
        } else {
            // A null list shows the empty state only when no location has ever been set.
            if(locationEmpty) {
                log(attachedContext, "user locations null, showing empty state for no locations");
                showBackgroundEmptyStateForNoLocation();
            } else {
                log(attachedContext, "user locations null, not showing empty state for no locations, locationempty");
            }
        }

        return false;
    }

    /**
     * Sets locationEmpty before hiding the weather sections, so the check below always passes.
     * Nothing happens while onboarding is visible.
     */
    private void showBackgroundEmptyStateForNoLocation() {
        if(!onboardingVisible) {
            log(attachedContext, "showbackgroundemptystatefornolocation");
            textLocationName.setText("Locations");

            locationEmpty = true;

            layoutFrameSwipeRefresh.setVisibility(View.GONE);
            layoutConditionDetails.setVisibility(View.GONE);
            layoutSubmitWeatherHeader.setVisibility(View.GONE);
            layoutViewHourlyHeader.setVisibility(View.GONE);
            buttonThreeDays.setVisibility(View.GONE);

            if(locationEmpty) {
                layoutMiddleUserMessages.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only undoes the empty state when a location now exists. The hidden detail, header and button
     * views stay hidden here.
     */
    private void hideBackgroundStateForNoLocation() {
        if(!locationEmpty) {
            layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);

            layoutMiddleUserMessages.setVisibility(View.GONE);
        }
    }

    /**
     * The hourly and submit panels are closed only for non-silent loads. clearHourlyForRefresh
     * runs on the calling thread between the two posted UI blocks.
     */
    private void setPreconditionsForConditions(final boolean silent) {
        attachedContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!silent) {
                    if (hourlyVisible) {
                        hideHourly();
                    }
                    if (submitWeatherVisible) {
                        hideSubmitWeather();
                    }
                }
            }
        });
        clearHourlyForRefresh();
        attachedContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutWeatherView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Resets every condition field so no values from the previous location remain while the new
     * one loads. Alpha 0.01 keeps the container laid out but almost invisible. The work is posted
     * to the UI thread, and any failure is ignored.
     */
    private void clearAndHideWeatherUI(final boolean showLoadingAnimation, final boolean clearLocationText) {
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(clearLocationText) {
                        textLocationName.setText("");
                    }
                    // activePlaceName is cleared even when the location label is kept.
                    activePlaceName = "";
                    layoutMainContainer.setAlpha(.01f);

                    // set properties back to hidden for condition details
                    buttonThreeDays.setVisibility(View.GONE);
                    layoutSevereNotice.setVisibility(View.GONE);
                    layoutConditionSource.setVisibility(View.GONE);
                    layoutShareMyWeather.setVisibility(View.GONE);

                    layoutWeatherView.setVisibility(View.INVISIBLE);
                    textConditionsFeelsLike.setText("");
                    textConditionsHeatIndex.setText("");
                    textConditionsHumidity.setText("");
                    textConditionsSunrise.setText("");
                    textDewPoint.setText("");
                    textConditionsSunset.setText("");
                    textConditionsWindChill.setText("");
                    textTodayHigh.setText("");
                    textTodayLow.setText("");
                    textForecastDescriptionTop.setText("");
                    textForecastDescriptionTop.setVisibility(View.GONE);
                    textCurrentConditionsTimeAgo.setText("");
                    textCurrentConditionsTime.setText("");
                    textCurrentTemp.setText("");
                    textCurrentConditions.setText("");
                    layoutConditionDetails.setBackgroundColor(Color.TRANSPARENT);

                    clearAllIcons();

                    textObsStationName.setText("");
                    textObsStationDistance.setText("");
                    layoutObsStationInfo.setVisibility(View.GONE);

                    layoutSubmitWeatherHeader.setVisibility(View.INVISIBLE);
                    layoutViewHourlyHeader.setVisibility(View.INVISIBLE);
                    buttonThreeDays.setVisibility(View.GONE);

                    closeRadar();
                    clearRadarLocationChange();

                    if (showLoadingAnimation) {
                        showLoadingAnimation();
                    } else {
                        hideLoadingAnimation();
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * The day or night background follows the active coordinates, not the device location.
     */
    private void showWeatherUI() {
        if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            layoutConditionDetails.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background));
        } else {
            layoutConditionDetails.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background_dark));
        }
        hideLoadingAnimation();
        setSubmitHeaderState();
    }

    /**
     * The submit-weather header is shown only when the active location is near the user and device
     * location is usable. When offline, the header is left in whatever state it already has.
     */
    private void setSubmitHeaderState() {
        if (locationEmpty) {
            layoutSubmitWeatherHeader.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                return;
            } else {
                if (locationPref && isLocationEnabled(attachedContext)) {
                    if (isActiveLocationNearUser()) {
                        fadeInSubmitWeatherHeader();
                    } else {
                        fadeOutSubmitWeatherHeader();
                    }
                } else {
                    fadeOutSubmitWeatherHeader();
                }
            }
        }
    }

    /**
     * Paging is disabled while conditions load, and the location label reads "Locations" until
     * data arrives.
     */
    private void showLoadingAnimation() {
        log(attachedContext, "show loading animation");
        textLocationName.setText("Locations");
        layoutLoadingConditions.setVisibility(View.VISIBLE);
        disableMainPager();
    }

    /**
     * Re-enables paging, matching showLoadingAnimation.
     */
    private void hideLoadingAnimation() {

        layoutLoadingConditions.setVisibility(View.GONE);
        log(attachedContext, "hide loading animation");
        enableMainPager();
    }
}
