package com.welvanor.android.fragments;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.SevereAlert;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.receivers.SensorNotificationReceiver;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main fragment where we display the weather.
 */

public class MainFragment extends androidx.fragment.app.Fragment
        implements AdapterView.OnItemSelectedListener, SensorEventListener {


    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @BindView(R.id.button_make_current_location_default)
    Button buttonMakeCurrentDefault;
    @BindView(R.id.image_onboarding_cloud)
    ImageView imageOnboardingCloud;
    @BindView(R.id.image_onboarding_sun)
    ImageView imageOnboardingSun;
    @BindView(R.id.layout_background_first_launch)
    LinearLayout layoutBackgroundFirstLaunch;
    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;
    @BindView(R.id.layout_main_top)
    LinearLayout layoutMainTop;
    @BindView(R.id.layout_middle_user_messages)
    RelativeLayout layoutMiddleUserMessages;
    @BindView(R.id.layout_middle_user_messages_no_network)
    RelativeLayout layoutMiddleUserMessagesNoNetwork;
    @BindView(R.id.layout_onboarding_weather)
    RelativeLayout layoutOnboardingWeather;
    @BindView(R.id.layout_top_user_messages)
    RelativeLayout layoutTopUserMessages;

    private UserLocation primaryLocation;

    private boolean newLocation;

    private double userLatitude;
    private double userLongitude;
    private boolean shouldShowRationale;
    SensorDataReceiver sensorDataReceiver;
    SensorNotificationReceiver sensorNotificationReceiver;
    private String tempPref;
    private ArrayList<SevereAlert> activeLocationSevereAlerts;
    private boolean locationEmpty;
    private boolean requestingLocationUpdates;

    private boolean allClearConditionInfoVisible;
    private boolean onboardingVisible;
    private boolean firstLaunch;
    private boolean hasClosedHourlyWatchTip;
    boolean returningFromCancelledOperation;
    boolean fromLargePicture;
    boolean fromExport;
    private boolean hasSeenRatingsNag;
    private boolean cloudPictureDescriptionVisible;
    boolean fromCloudPictureTaken;
    private String cloudPhotoJustTakenPath;
    public boolean cloudPicturesVisible;

    private int delayedForecastRetries;
    private int delayedForecastHourlyRetries;
    private int emptyTextRetries;
    private boolean locationPref;
    private boolean animationPref;
    private boolean advancedMode;
    private String prefDistance;
    private String prefPressure;

    private MainActivity attachedContext;
    UserLocation oldLocation;
    private boolean doneInternalConditionsUpdate;
    private boolean doneExternalConditionsUpdate;
    private String activePlaceName;
    private boolean prefNotificationMorning;
    private boolean prefNotificationAfternoon;
    private boolean prefNotificationEvening;
    private boolean prefNotificationSevere;
    private boolean prefNotificationPersistent;
    private boolean sensorsActive;

    public boolean isSubscribed;
    private boolean clearVisible;
    boolean partlyCloudyVisible;
    private boolean cloudyVisible;
    private boolean rainyVisible;
    private boolean thunderstormVisible;
    private boolean hailVisible;
    private boolean snowyVisible;
    private boolean windyVisible;
    private boolean tornadoVisible;
    boolean fromAutocomplete;

    public static int sunRotateDuration = 20000;
    boolean after;
    boolean firstResume;
    boolean goingToThreeDays;
    boolean actualResume;

    private boolean animationsSlow;
    private boolean isDevice24HourMode;
    boolean longFormDetails;

    public CurrentCondition displayedCondition;

    private HashMap<Long, HourlyForecast> watchedHours;
    private ArrayList<CurrentCondition> foundLocalRecentConditions;

    /**
     * Provides the entry point to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    private ArrayList<UserLocation> userLocations;

    private HashMap<String, Button> makeDefButtons;
    private ArrayList<RelativeLayout> layoutsLocationItems;

    private RotateAnimation onboardingSunAnimator = null;
    private ViewPropertyAnimator onboardingCloudAnimator = null;
    public int cloudDuration2 = 10000;

    private void prepareLocation(boolean silent, boolean thenGetConditions) {
        InternalConfig.log(attachedContext, "preparelocation");
        // Permissions check
        if (ContextCompat.checkSelfPermission(attachedContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            InternalConfig.log(attachedContext, "permission is not granted");
            updateUIForLocationOff();
            requestLocationPermission(false);
        } else { // We have permission, let's proceed.
            InternalConfig.log(attachedContext, "permission granted");
            updateUIForLocationOn();
            System.currentTimeMillis();
            getLastKnownLocation(thenGetConditions, silent);
        }
    }


    private void getLastKnownLocation(final boolean thenGetConditions, final boolean silent) {
        InternalConfig.log(attachedContext, "getlastknownlocation getconditions " + thenGetConditions);

        mFusedLocationClient = LocationServices
                .getFusedLocationProviderClient(attachedContext);

        // The permission is checked again here because this method can be reached without going
        // through prepareLocation's check.
        if (ContextCompat.checkSelfPermission(attachedContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(attachedContext, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                InternalConfig.log(attachedContext, "ggetlastknownlocation about to updateappwithnewlocation, andthengetconditions " + thenGetConditions);
                                updateAppWithNewLocation(location, thenGetConditions, true);
                                // With no saved locations yet, the current location becomes the default.
                                if (userLocations.size() == 0) {
                                    UserLocation gpsLocation = new UserLocation();
                                    gpsLocation.setLatitude(location.getLatitude());
                                    gpsLocation.setLongitude(location.getLongitude());
                                    gpsLocation.setLocationName(attachedContext.getString(R.string.current_location));
                                    makeDefaultLocation(gpsLocation, buttonMakeCurrentDefault);
                                }
                            } else {
                                InternalConfig.log(attachedContext, "getlastknownlocation is null");
                                // No last location: fall back to the saved default when location
                                // services are off, otherwise request fresh updates.
                                if (!isLocationEnabled(attachedContext)) {
                                    loadDefaultUserLocation(false, thenGetConditions);
                                } else {
                                    getLocationUpdates();
                                }
                            }
                        }
                    });
        } else {
            InternalConfig.log(attachedContext, "can't get last known location, no permission");
        }
    }

    private void updateAppWithNewLocation(final Location location, boolean thenGetConditions, boolean silent) {
        InternalConfig.log(attachedContext, "updateappwithnewlocation");
        layoutTopUserMessages.setVisibility(View.GONE);
        InternalConfig.log(attachedContext, "updateappwithnewlocation, getlastknownlocation success; " + locationEmpty
                + " location empty,  thengetconditions " + thenGetConditions);
        // Always saves the coordinates to prefs first, even when no station lookup follows.
        assignUserLocation(location);


        // locationEmpty is cleared only when conditions are also requested, so a fix taken with
        // thenGetConditions false leaves the next fix to run the station lookup again.
        if (locationEmpty) {
            if (thenGetConditions) {
                setActiveLocation(location.getLatitude(), location.getLongitude(), attachedContext.getString(R.string.current_location));
                getStationsNearby(location.getLatitude(), location.getLongitude(), attachedContext.getString(R.string.current_location), silent, false, true);
                locationEmpty = false;
            } else {
                InternalConfig.log(attachedContext, "update app with no location not getting new stations nearby");
            }
        } else {
            if (thenGetConditions) {
                InternalConfig.log(attachedContext, "and thengetconditions is true, silently (but don't do it)");
            } else {
                InternalConfig.log(attachedContext, "getlastknownlocation, not getting new location, restoreiconstate");
                restoreIconState();
            }
        }
    }




    /**
     * A 10 s interval with a 5 s fastest interval at high accuracy; startLocationUpdates runs only
     * after the settings check succeeds.
     */
    private void getLocationUpdates() {
        InternalConfig.log(attachedContext, "getlocationUpdates");
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(attachedContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(attachedContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(attachedContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not resolvable, and a failure to send the dialog intent, end
                // here with no fallback location being loaded.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Request code 2 is what the host activity receives in onActivityResult
                        // after the user answers the settings dialog.
                        resolvable.startResolutionForResult(attachedContext, 2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.

                    }
                }
            }
        });
    }

    private void assignUserLocation(Location location) {
        userLatitude = location.getLatitude();
        // Coordinates are stored as floats, so about seven significant digits survive; the
        // in-memory doubles keep full precision until the fragment reloads them from prefs.
        userLongitude = location.getLongitude();


        editor.putFloat("userLatitude", (float) userLatitude);
        editor.putFloat("userLongitude", (float) userLongitude);
        editor.apply();
        InternalConfig.log(attachedContext, "put " + (float) userLongitude + " as userlongitude in prefs");
    }

    private void showOnboarding() {
        // Hides the main content and starts the first-launch onboarding animations.
        disableMainPager();
        layoutTopUserMessages.setVisibility(View.GONE);
        layoutMiddleUserMessagesNoNetwork.setVisibility(View.GONE);
        layoutMiddleUserMessages.setVisibility(View.GONE);
        layoutFrameSwipeRefresh.setVisibility(View.GONE);
        layoutMainTop.setVisibility(View.GONE);
        layoutBackgroundFirstLaunch.setVisibility(View.VISIBLE);

        onboardingVisible = true;
        editor.putBoolean("onboardingVisible", true);
        editor.apply();
        // Onboarding animations run three times slower than the normal sun and cloud durations,
        // e.g. 20000 * 3 = 60000 ms for one sun rotation.
        onboardingSunAnimator = WeatherAnimation.smallRotateSun(imageOnboardingSun,
                sunRotateDuration * 3);
        imageOnboardingSun.startAnimation(onboardingSunAnimator);
        onboardingCloudAnimator = WeatherAnimation.moveBackAndForth(imageOnboardingCloud,
                layoutOnboardingWeather,
                cloudDuration2 * 3,
                attachedContext);
        imageOnboardingSun.startAnimation(onboardingSunAnimator);
    }

    private void getUserPrefs() {
        longFormDetails = prefs.getBoolean("longFormDetails", true);
        isDevice24HourMode = DateFormat.is24HourFormat(attachedContext);
        isSubscribed = prefs.getBoolean("isSubscribed", false);
        allClearConditionInfoVisible = false;
        hasClosedHourlyWatchTip = false;
        returningFromCancelledOperation = false;
        fromLargePicture = false;
        fromExport = false;
        cloudPictureDescriptionVisible = prefs.getBoolean("cloudPictureDescriptionVisible", false);
        fromCloudPictureTaken = false;
        cloudPhotoJustTakenPath = "";
        cloudPicturesVisible = false;
        newLocation = false;
        sensorDataReceiver = new SensorDataReceiver();
        animationsSlow = prefs.getBoolean("animationsSlow", true);
        // This overwrites the false assigned to hasClosedHourlyWatchTip above, so the stored value
        // is what takes effect.
        hasClosedHourlyWatchTip = prefs.getBoolean("hasClosedHourlyWatchTip", false);
        activePlaceName = "";
        sensorNotificationReceiver = new SensorNotificationReceiver();
        try {
            // This checks if we are in the US to decide which temp unit to use by default
            // Other countries get Celsius.
            if ((Locale.getDefault().getCountry()).equals("US")) {
                tempPref = prefs.getString("tempPref", "f");
            } else {
                tempPref = prefs.getString("tempPref", "c");
            }
        } catch (Exception e) {
            // Falls back to Fahrenheit if reading the locale country throws, unlike the Celsius
            // default used for non-US locales.
            tempPref = prefs.getString("tempPref", "f");
        }
        doneInternalConditionsUpdate = false;
        doneExternalConditionsUpdate = false;
        // Set retries starting points
        delayedForecastRetries = 0;
        delayedForecastHourlyRetries = 0;
        emptyTextRetries = 0;
        fromAutocomplete = false;
        locationPref = prefs.getBoolean("locationPref", true);
        animationPref = prefs.getBoolean("animationPref", true);
        advancedMode = false;
        // Distance and pressure units
        prefDistance = prefs.getString("prefDistance", "mi");
        prefPressure = prefs.getString("prefPressure", "mb");
        // Placeholder coordinates until a location is known.
        userLatitude = 0.0;
        userLongitude = 0.0;
        locationEmpty = true;
        requestingLocationUpdates = false;
        activeLocationSevereAlerts = new ArrayList<>();
        sensorsActive = prefs.getBoolean("sensorsActive", false);
        prefNotificationMorning = prefs.getBoolean("notificationMorning", true);
        prefNotificationAfternoon = prefs.getBoolean("notificationAfternoon", false);
        prefNotificationEvening = prefs.getBoolean("notificationEvening", false);
        prefNotificationSevere = prefs.getBoolean("notificationSevere", true);
        prefNotificationPersistent = prefs.getBoolean("notificationPersistent", false);
        foundLocalRecentConditions = new ArrayList<>();
        watchedHours = new HashMap<>();
        oldLocation = null;
        clearVisible = false;
        partlyCloudyVisible = false;
        cloudyVisible = false;
        rainyVisible = false;
        thunderstormVisible = false;
        hailVisible = false;
        snowyVisible = false;
        windyVisible = false;
        tornadoVisible = false;
        shouldShowRationale = false;
        after = false;
        firstResume = true;
        goingToThreeDays = false;
        actualResume = false;
        displayedCondition = null;
        primaryLocation = null;
        makeDefButtons = new HashMap<>();
        layoutsLocationItems = new ArrayList<>();
        hasSeenRatingsNag = prefs.getBoolean("hasSeenRatingsNag", false);
        // First launch also forces the cloud picture description on and persists it, overriding
        // whatever was read into cloudPictureDescriptionVisible a few lines earlier.
        if (prefs.getBoolean("firstLaunch", true)) {
            firstLaunch = true;
            cloudPictureDescriptionVisible = true;
            editor.putBoolean("cloudPictureDescriptionVisible", true);
            editor.apply();
            // This needs the editor to exist and the bound views to be attached, so setUpPrefs and
            // view binding must both happen before getUserPrefs.
            showOnboarding();
        } else {
            firstLaunch = false;
            onboardingVisible = prefs.getBoolean("onboardingVisible", false);
        }
        // Runs on every call, so onboarding is triggered only by the very first getUserPrefs after
        // install; onboardingVisible is what carries that state across later launches.
        editor.putBoolean("firstLaunch", false);
        editor.apply();
        updatePrefButtonStates();
    }

    private void updatePrefButtonStates() {
        updateUIForTempPref();
        updateUIForPressurePref();
        updateUIForDistancePref();

        if (locationPref) {
            updateUIForLocationOn();
        } else {
            updateUIForLocationOff();
        }

        if (animationPref) {
            updateUIForAnimationOn();
        } else {
            updateUIForAnimationOff();
        }

        if (advancedMode) {
        } else {
        }

        // Sets both the button state and the actual animation durations, so a change to
        // animationsSlow must go through here to stay consistent.
        if (animationsSlow) {
            updateUIForAnimationsSlowOn();
            setAnimationSpeedsSlow();
        } else {
            updateUIForAnimationsSlowOff();
            setAnimationSpeedsNormal();
        }
    }


    /**
     * The cast of the deserialized object is unchecked; only the type of the list is checked at
     * run time, not its elements.
     */
    @SuppressWarnings("unchecked")
    private void loadUserLocations() {
        // These locations are created by the user choosing their default location and/or adding saved locations.
        userLocations = new ArrayList<>();
        // Any read or deserialization error, including a missing file on first run, leaves
        // userLocations as an empty list, so later code can rely on it being non-null.
        try {
            FileInputStream fis = attachedContext.openFileInput("user_locations.dat");
            ObjectInputStream is = new ObjectInputStream(fis);
            ArrayList<UserLocation> temp;
            temp = (ArrayList<UserLocation>) is.readObject();
            is.close();
            userLocations = temp;
        } catch (Exception e) {
        }
        processAndAddButtons();
        // if the default location name isn't the current location
        // show the button to allow tapping to become default
        if (!prefs.getString("defaultLocationName", "")
                .equals(attachedContext.getString(R.string.current_location))) {
            buttonMakeCurrentDefault.setVisibility(View.VISIBLE);
        } else {
            buttonMakeCurrentDefault.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds one button per saved location and does not remove existing ones, so calling it twice
     * without clearing duplicates the buttons.
     */
    private void processAndAddButtons() {

        if (!prefs.getString("defaultLocationName", "")
                .equals(attachedContext.getString(R.string.current_location))) {
            buttonMakeCurrentDefault.setVisibility(View.VISIBLE);
        } else {
            buttonMakeCurrentDefault.setVisibility(View.INVISIBLE);
        }

        // Create appropriate button for user saved locations.
        for (UserLocation location : userLocations) {
            addSavedLocationButton(location);
        }
    }

    /**
     * Overwrites the whole file with the current list; it is the file loadUserLocations reads
     * back. Write failures are only printed, so the in-memory list and the file can drift apart.
     */
    private void saveUserLocations() {
        try {
            FileOutputStream fos = attachedContext.
                    openFileOutput("user_locations.dat", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(userLocations);
            os.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before getUserPrefs or any method that writes through editor. A single Editor is
     * reused, and apply() commits asynchronously.
     */
    private void setUpPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(attachedContext);
        editor = prefs.edit();
    }

}
