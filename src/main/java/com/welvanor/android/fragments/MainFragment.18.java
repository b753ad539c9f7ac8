package com.welvanor.android.fragments;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.util.Installation;
import com.welvanor.android.util.WeatherUtil;
import java.text.DecimalFormat;

/**
 * Fragment that shows current conditions, the submit-weather panel and the on-device sensor
 * readings. It also takes starts from widget, notification and sensor intents. The four sensors
 * feed onSensorChanged through this class's SensorEventListener.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {
    private MainActivity attachedContext;

    private double userLatitude;

    private String activePlaceName;
    private double activeLatitude;
    private double activeLongitude;

    private boolean locationEmpty;
    private boolean newLocation;
    private boolean shouldShowRationale;
    private boolean locationPref;
    private boolean allClearConditionInfoVisible;

    /**
     * Index of the selected submit icon, as used by selectIconState. -1 means no icon is selected.
     * 9 and values above 12 match no branch.
     */
    private int weatherIconState;

    private ConnectivityChangeReceiver connectionChangeReceiver;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefPressure;
    boolean hasShownDenied;
    public boolean mainMenuVisible;
    private boolean fromWeatherNotificationForTomorrow = false;
    private SensorManager mSensorManager;
    private Sensor mPressure, mTemperature, mHumidity, mLight;
    private boolean hasHumiditySensor, hasTemperatureSensor, hasBarometer, hasLightSensor;
    public boolean hourlyVisible, submitWeatherVisible;

    private boolean fromSensors;
    private boolean hourlyAnimationPlaying;
    String installId;

    private boolean submitClearEnabled;
    private boolean submitCloudyEnabled;
    private boolean submitFogEnabled;
    private boolean submitHailEnabled;
    private boolean submitPartlyCloudyEnabled;
    private boolean submitRainbowEnabled;
    private boolean submitSleetEnabled;
    private boolean submitRainyEnabled;
    private boolean submitSnowyEnabled;
    private boolean submitThunderstormEnabled;
    private boolean submitTornadoEnabled;

    @BindView(R.id.text_submit_weather_header) TextView textSubmitweatherHeader;
    @BindView(R.id.image_submit_weather_header_arrow) ImageView imageSubmitWeatherHeaderArrow;
    @BindView(R.id.layout_all_clear_condition_info) LinearLayout layoutAllClearConditionInfo;
    @BindView(R.id.layout_radar_header) RelativeLayout layoutRadarHeader;
    @BindView(R.id.layout_share_my_weather) RelativeLayout layoutShareMyWeather;
    @BindView(R.id.layout_submit_weather) LinearLayout layoutSubmitWeather;
    @BindView(R.id.layout_temp_top) RelativeLayout layoutTempTop;
    @BindView(R.id.layout_top_user_messages) RelativeLayout layoutTopUserMessages;
    @BindView(R.id.layout_view_hourly_header) RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.scroll_main_view) ScrollView scrollMainView;
    @BindView(R.id.text_menu_sensors_current_pressure) TextView menuSensorsCurrentPressure;
    @BindView(R.id.text_menu_sensors_current_temperature) TextView textSensorsCurrentTemperature;
    @BindView(R.id.text_menu_sensors_current_humidity) TextView textSensorsCurrentHumidity;
    @BindView(R.id.text_menu_sensors_current_light) TextView textSensorsCurrentLight;



    //------------------------ HIDE / SHOW LAYOUT ON EACH VIEW METHODS -------------------------//

    public void hideSubmitWeather(){
        // The condition info is shown again only if it was visible before. The submit panel hid it
        // through hideAllClearConditionInfo.
        if (allClearConditionInfoVisible) {
            layoutAllClearConditionInfo.setVisibility(View.VISIBLE);
        }
        layoutRadarHeader.setVisibility(View.VISIBLE);
        layoutShareMyWeather.setVisibility(View.VISIBLE);
        layoutTempTop.setVisibility(View.VISIBLE);
        layoutRadarHeader.setVisibility(View.VISIBLE);
        layoutRadarHeader.setVisibility(View.VISIBLE);
        layoutViewHourlyHeader.setVisibility(View.VISIBLE);
        // The icon state is restored before the panel is hidden. A remembered weatherIconState
        // keeps its highlight the next time the panel opens.
        restoreIconState();
        layoutSubmitWeather.setVisibility(View.GONE);
        submitWeatherVisible = false;
        textSubmitweatherHeader.setText(attachedContext.getString(R.string.submit_weather_header_normal));
        imageSubmitWeatherHeaderArrow.setImageResource(R.drawable.ic_arrow_down_24dp);
        // A Handler created with no Looper binds to the calling thread's Looper. This method must
        // run on a thread that has one, normally the UI thread.
        final Handler handler = new Handler();
        // Scrolling stays disabled until the delayed animation has run. If hourly is visible, no
        // animation is posted, so scrolling stays disabled here.
        scrollMainView.setEnabled(false);
        if (!hourlyVisible) {
            // The 200 ms delay lets the restored layouts go through layout first, so the scroll to
            // the top runs on their final heights.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        attachedContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This animates scrollY from its current value to 0 over 200 ms.
                                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollMainView, "scrollY", 0).setDuration(200);
                                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                objectAnimator.start();
                                scrollMainView.setEnabled(true);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }, 200);
        } else {
            InternalConfig.log(attachedContext, "not scrolling to top, hourly visible");
        }
    }

    /**
     * The panel opens only once a location is known. This mirrors hideSubmitWeather: the sibling
     * sections are hidden and the open menus and animations are closed.
     */
    private void showSubmitWeather() {
    if (!locationEmpty) {
        closeRadar();
        hideHourly();
        hideAllClearConditionInfo();
        layoutShareMyWeather.setVisibility(View.GONE);
        layoutTempTop.setVisibility(View.GONE);
        layoutRadarHeader.setVisibility(View.GONE);
        layoutViewHourlyHeader.setVisibility(View.GONE);
        layoutSubmitWeather.setVisibility(View.VISIBLE);
        submitWeatherVisible = true;
        textSubmitweatherHeader.setText(R.string.submit_weather_header_expanded);
        imageSubmitWeatherHeaderArrow.setImageResource(R.drawable.ic_close_black_24dp);
        // With animate and resetColor false, the saved icon is highlighted right away. Both flags
        // are ignored inside selectIconState.
        selectIconState(false, false);
        if (hourlyAnimationPlaying) {
            cancelHourlyAnimation();
        }
        if (mainMenuVisible) {
            closeMainMenu();
        }
        // The jump to the top is immediate, with no animation, because the other sections have
        // just collapsed.
        scrollMainView.scrollTo(0, 0);
    } else {
        InternalConfig.log(attachedContext, "not showing submit weather, location is empty");
            }
        }

    /**
     * Re-selecting the saved icon only makes sense for a real state. -1 means the user has picked
     * nothing.
     */
    private void restoreIconState() {
        if (weatherIconState != -1) {
            InternalConfig.log(attachedContext, "restore icon state for icon " + weatherIconState + " calling select icon state instead");
            selectIconState(true, true);
        } else {
            InternalConfig.log(attachedContext, "not selecting icon state, is -1");
            }
        }

    /**
     * Each branch clears the icon's enabled flag first and then calls its setter with true. The
     * setters appear to toggle from that flag, so clearing it first makes the call switch the icon
     * on. Both parameters are unused. States 1 and 5 both select cloudy.
     */
    private void selectIconState(boolean animate, boolean resetColor){
        InternalConfig.log(attachedContext, "select icon state for icon " + weatherIconState);
        if (weatherIconState == 0) {
            submitClearEnabled = false;
            setClearSubmit(true);
        } else if (weatherIconState == 1) {
            submitCloudyEnabled = false;
            setCloudySubmit(true);
        } else if (weatherIconState == 2){
            submitRainyEnabled = false;
            setRainySubmit(true);
        } else if (weatherIconState == 3){
            submitSnowyEnabled = false;
            setSnowySubmit(true);
        } else if (weatherIconState == 4){
            submitPartlyCloudyEnabled = false;
            setPartlyCloudySubmit(true);
        } else if (weatherIconState == 5){
            submitCloudyEnabled = false;
            setCloudySubmit(true);
        } else if (weatherIconState == 6){
            submitThunderstormEnabled = false;
            setThunderstormSubmit(true);
        } else if (weatherIconState == 7){
            submitHailEnabled = false;
            setHailSubmit(true);
        } else if (weatherIconState == 8){
            submitTornadoEnabled = false;
            setTornadoSubmit(true);
        } else if (weatherIconState == 10){
            submitFogEnabled = false;
            setFogSubmit(true);
        } else if (weatherIconState == 11){
            submitSleetEnabled = false;
            setSleetSubmit(true);
        } else if (weatherIconState == 12){
            submitRainbowEnabled = false;
            setRainbowSubmit(true);
        } else if (weatherIconState == -1){
            InternalConfig.log(attachedContext, "icon state -1");
        }
    }


    /**
     * The install id is persisted under "installId", so other code can read it from the default
     * preferences.
     */
    private void setInstallId() {
        installId = Installation.id(attachedContext);
        editor.putString("installId", installId);
        editor.apply();

        InternalConfig.log(attachedContext, "got install id " + installId);
    }

    /**
     * Sets the active location from the start intent. The branches are checked in this order:
     * widget, daily widget, weather notification, action notification, sensor notification. Only
     * the first matching extra is handled.
     */
    public void setInitFromIntent(Intent intent) {
        if (attachedContext == null) {
            InternalConfig.log("attachedContext is null, trying to get it");
            // This runs before onAttach has set attachedContext. It can still be null if the
            // fragment has no host yet, and the calls that follow would then fail.
            attachedContext = (MainActivity) getContext();
        }
            if (intent.hasExtra("fromWidget")){
                InternalConfig.log(attachedContext, "fromWidget initfromIntent");
                if (intent.hasExtra("widgetId")){
                    InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent ");
                    hideCloudPictures();
                    int oldWidgetId = -1;
                    double latitude = 0;
                    double longitude = 0;
                    String placeName = "";

                    // The intent's latitude is only a presence check. The coordinates themselves
                    // are read from preferences keyed by widget id, for example
                    // "widget42latitude".
                    if (intent.getFloatExtra("latitude", 0) != 0){
                        oldWidgetId = intent.getIntExtra("widgetId", -1);
                        if (oldWidgetId != -1){
                            if (prefs == null) {
                                prefs = PreferenceManager.getDefaultSharedPreferences(attachedContext);
                            }
                            latitude = prefs.getFloat("widget" + oldWidgetId + "latitude", 0);
                            longitude = prefs.getFloat("widget" + oldWidgetId  + "longitude", 0);
                            placeName = prefs.getString("widget" + oldWidgetId  + "placeName", "");
                            // 0 is the missing-value default, so a stored latitude of exactly 0
                            // counts as absent.
                            if (latitude != 0) {
                                InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent success for " + placeName + " at " + latitude + "," + longitude);
                                newLocation = true;
                                activePlaceName = placeName;
                                activeLatitude = latitude;
                                activeLongitude = longitude;
                                getStationsNearby(latitude, longitude, placeName, false, false, true);
                                // Page 0 of the pager is assumed to hold this fragment.
                                attachedContext.getmPager().setCurrentItem(0, true);
                            } else {
                                InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure 0 latitude");
                            }
                        }
                    } else {
                        InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure");
                    }
                }
            } else if (intent.hasExtra("fromDailyWidget")){
                    InternalConfig.log(attachedContext, "fromWeatherWidget initfromIntent");
                    if (intent.hasExtra("widgetId")){
                        InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent ");
                        hideCloudPictures();
                        int oldWidgetId = -1;
                        double latitude = 0;
                        double longitude = 0;
                        String placeName = "";

                        // Unlike the plain widget branch, this extra is read as a float here. A
                        // sender that puts a double would read as 0 and reach the failure log.
                        if (intent.getFloatExtra("latitude", 0) != 0){
                            oldWidgetId = intent.getIntExtra("widgetId", -1);
                            if (oldWidgetId != -1){
                                if (prefs == null) {
                                    try {
                                        if (attachedContext == null) {
                                            attachedContext = (MainActivity) getActivity();
                                        }
                                    } catch (Exception e) {
                                    }
                                    prefs = PreferenceManager.getDefaultSharedPreferences(attachedContext);
                                }
                                latitude = prefs.getFloat("widget" + oldWidgetId + "latitude", 0);
                                longitude = prefs.getFloat("widget" + oldWidgetId  + "longitude", 0);
                                placeName = prefs.getString("widget" + oldWidgetId  + "placeName", "");
                                if (latitude != 0) {
                                    InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent success for " + placeName + " at " + latitude + "," + longitude);
                                    newLocation = true;
                                    activePlaceName = placeName;
                                    activeLatitude = latitude;
                                    activeLongitude = longitude;
                                    // For the tap-to-subscribe extra, the menu and the purchase
                                    // screen open after the stations load. Otherwise the three-day
                                    // view opens.
                                    boolean fromWidgetDailyTapToSubscribe = intent.getBooleanExtra("widgetDailyTapToSubscribe", false);
                                    getStationsNearby(latitude, longitude, placeName, false, false, true);
                                    try {
                                        if (fromWidgetDailyTapToSubscribe) {
                                            // The 200 ms delay lets the main view settle before
                                            // menus or pages switch. Exceptions are swallowed in
                                            // case the host has gone.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        showMainMenu();
                                                        showMainPrefsMenu();
                                                        // This guard stops a second purchase screen from
                                                        // opening when one is already visible.
                                                        if (!attachedContext.purchaseFragmentVisible) {
                                                            attachedContext.onPurchaseButtonClicked();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 200);
                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        goToThreeDays();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 200);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure 0 latitude");
                                }
                            }
                        } else {
                            InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure");
                        }
                }
            } else if (intent.hasExtra("fromWeatherNotification")){
            handleFromWeatherNotification(intent, false);
        } else if (intent.hasExtra("fromWeatherActionNotification")) {
            handleFromWeatherNotification(intent, true);

        } else if (intent.hasExtra("fromSensorNotification")){
            InternalConfig.log(attachedContext, "fromsensornotification initfromIntent");
            InternalConfig.log(attachedContext, "intent is from sensor notification");
            hideCloudPictures();
            // A sensor-notification start hides the weather content, and fromSensors records the
            // mode.
            hideMainScrollContent();
            fromSensors = true;
        } else {
                InternalConfig.log(attachedContext, "setinitfromintent is not from widget");
            }
        }

        /**
         * openSubmitWeather is passed on to getStationsNearby. The action-notification path uses
         * it to open the submit panel once the location loads.
         */
        private void handleFromWeatherNotification(Intent intent, boolean openSubmitWeather) {
            InternalConfig.log(attachedContext, "fromweathernotification initfromintent");
            hideCloudPictures();
            if (intent.hasExtra("latitude")) {
                InternalConfig.log(attachedContext, "from weather notification oncreate/resume setinitfromintent ");
                double latitude = 0;
                double longitude = 0;
                String placeName = "";
                // Here the coordinates are doubles, unlike the float extras in the widget path. A
                // latitude of exactly 0 counts as absent.
                if (intent.getDoubleExtra("latitude", 0) != 0) {
                    latitude = intent.getDoubleExtra("latitude", 0);
                    longitude = intent.getDoubleExtra("longitude", 0);
                    // placeName may be null if the extra is missing. It is stored as is.
                    placeName = intent.getStringExtra("placeName");
                    if (latitude != 0) {
                        // The tomorrow flag is only ever set to true here, never reset. A later
                        // non-tomorrow start keeps an earlier true.
                        if (intent.hasExtra("tomorrow")) {
                            boolean tomorrow = intent.getBooleanExtra("tomorrow", false);
                            if (tomorrow) {
                                fromWeatherNotificationForTomorrow = true;
                                InternalConfig.log("coming from tomorrow notification");
                            }
                        } else {
                            InternalConfig.log("not coming from tomorrow notification");
                        }
                        newLocation = true;
                        activePlaceName = placeName;
                        activeLatitude = latitude;
                        activeLongitude = longitude;
                        getStationsNearby(latitude, longitude, placeName, false, openSubmitWeather, true);
                        InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent success " + placeName + "," + latitude + "," + longitude);
                    } else {
                        InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure 0 latitude");
                    }
                } else {
                    InternalConfig.log(attachedContext, "oncreate/resume setinitfromintent failure");
                }
            }
        }

        private void setAlarmsByPrefs(){
            InternalConfig.log(attachedContext, "set alarms on app start");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(attachedContext);
            WeatherNotifications.setAllAlarmsByPreferences(sharedPref, attachedContext);
    }

    /**
     * This looks up the sensor objects and records which sensor features exist. A missing sensor
     * leaves its field null.
     */
    private void setUpSensors(){
        try {
            mSensorManager = (SensorManager) attachedContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null){
                mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                mHumidity = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }

            PackageManager packageManager = attachedContext.getPackageManager();
            // From Lollipop on, the hardware feature flags are used. Before that, presence is
            // taken from whether getDefaultSensor returns a sensor. The locals shadow the member
            // fields, so only the has* flags change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                hasHumiditySensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY);
                hasTemperatureSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE);
                hasBarometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
                hasLightSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
            } else {
                SensorManager sensorManager = (SensorManager) attachedContext.getSystemService(Context.SENSOR_SERVICE);
                Sensor mHumidity = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) : null;
               hasHumiditySensor = mHumidity != null;
                Sensor mTemperature = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) : null;
                hasTemperatureSensor = mTemperature != null;
                Sensor mPressure = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) : null;
                hasBarometer = mPressure != null;
                Sensor mLight = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
                hasLightSensor = mLight != null;
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
            catch (Exception e){
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // values[0] holds the reading for all four sensor types, despite the variable name: hPa
        // (mb), lux, % humidity or °C.
        float millibars_of_pressure = event.values[0];
        // The pattern "##.##" keeps at most two decimals and never truncates the integer part. For
        // example, 1013.257 formats as "1013.26".
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE){
            // prefPressure must be set before any sensor is registered, or this throws. Readings
            // are in hPa, so they are shown unconverted for "mb".
            if (prefPressure.equals("mb")) {
                menuSensorsCurrentPressure.setText("Current Pressure: " + decimalFormat.format(millibars_of_pressure) + " mb");
            } else {
                menuSensorsCurrentPressure.setText("Current Pressure: " + decimalFormat.format(WeatherUtil.convertMbToHg(millibars_of_pressure)) + " hg");
            }
        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT){
            textSensorsCurrentLight.setText("Current Light: " + decimalFormat.format(millibars_of_pressure) + " lx");
        } else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
            textSensorsCurrentHumidity.setText("Current Humidity: " + decimalFormat.format(millibars_of_pressure) + "%");
        } else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){

            // The temperature unit is chosen by the same prefPressure value, compared against "c".
            // The sensor reports °C, so any other value is converted to °F.
            if (prefPressure.equals("c")) {
                textSensorsCurrentTemperature.setText("Current Temperature: " + decimalFormat.format(millibars_of_pressure) + " °C");
            } else {
                textSensorsCurrentTemperature.setText("Current Temperature: " + decimalFormat.format(WeatherUtil.convertCToF(millibars_of_pressure))+ " °F");

            }
        }
    }

    private void setUpReceivers(){
        connectionChangeReceiver = new ConnectivityChangeReceiver();
    }

    /**
     * Only when the location preference is on, fine location is granted and location services are
     * on: fetch a fix if none is held. A userLatitude of 0 means no fix.
     */
    private void setLocationDefault(){
        if (locationPref) {
            int permissionCheck = ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if (isLocationEnabled(attachedContext)) {
                    if (userLatitude != 0) {
                        InternalConfig.log(attachedContext, "used to set active location here, now taking no action");
                    } else {
                        getLastKnownLocation(false, false);
                    }
                }
            }
        }
    }

    /**
     * Without the permission, the UI switches to location-off mode first. The rationale path shows
     * the in-app request, and the other path asks the system with request code 1. With the
     * permission already granted, the preference is turned on and the prompt banner is hidden.
     */
    private void requestLocationPermission(boolean shouldPromptToEnableLocation){
        InternalConfig.log(attachedContext, "requestlocationpermission");
        int permissionCheck = ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            updateUIForLocationOff();
            if (shouldShowRationale){
                InternalConfig.log(attachedContext, "requestlocationpermission shouldshowrationale");
                showCustomLocationRequest(shouldPromptToEnableLocation);
            } else {
                InternalConfig.log(attachedContext, "requestlocationpermission should not showrationale");
                ActivityCompat.requestPermissions(attachedContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
    } else {
            InternalConfig.log(attachedContext, "location access already granted");
            layoutTopUserMessages.setVisibility(View.GONE);
            turnOnLocationPref(true, true);
        }
    }

    private void promptToEnableAppLocation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
        builder.setTitle("Location has been disabled");
        builder.setMessage("Enable Location to access current location?");
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                turnOnLocationPref(true, false);
            }
        });

        builder.show();
    }

    /**
     * The in-app banner is shown until "hasShownLocationDenied" is set. After that, the only route
     * is app settings, and only when the caller asks for a prompt.
     */
    private void showCustomLocationRequest(boolean shouldPromptToEnableLocation){
        hasShownDenied = prefs.getBoolean("hasShownLocationDenied", false);
        if (!hasShownDenied){
            layoutTopUserMessages.setVisibility(View.VISIBLE);
        } else {
            if (shouldPromptToEnableLocation) {
                AlertDialog.Builder builder = new AlertDialog.Builder(attachedContext);
                builder.setTitle("Location permissions have been disabled");
                builder.setMessage("Let's go to Settings -> Permissions to turn on Location?");
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme URI opens this app's own details page in system
                            // settings.
                            Uri uri = Uri.fromParts("package",attachedContext.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });

                builder.show();
            }
        }
    }




    //--------------------------------- INNER CLASSES -----------------------------------------//

   public class ConnectivityChangeReceiver extends BroadcastReceiver {
        /**
         * Any "noConnectivity" extra shows the failure screen and returns at once, whatever its
         * value. Otherwise the network is re-tested, unless onboarding is showing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            InternalConfig.log(attachedContext, "action: " + intent.getAction());
            InternalConfig.log(attachedContext, "component: " + intent.getComponent());
            Bundle extras = intent.getExtras();

            if (extras != null) {
                for (String key: extras.keySet()) {
                    InternalConfig.log(attachedContext, "key [" + key + "]: " +
                            extras.get(key));

                    if(key.equals("noConnectivity")){
                        displayNetworkFailureScreen();
                        return;
                    }

                }
                boolean onboarding = onboardingVisible;
                if (!onboarding) {
                    testForNetwork();
                }


            } else {
                InternalConfig.log(attachedContext, "no extras");
            }

        }


    }
}
