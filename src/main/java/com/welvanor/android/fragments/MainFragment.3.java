package com.welvanor.android.fragments;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.Radar;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.Installation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Runs the weather animations and drives the subscription, location-permission and cloud-picture
 * upload UI. The static durations below are shared by every instance, so a speed change made
 * through one fragment applies to all of them.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {
    /**
     * Durations are in milliseconds. setAnimationSpeedsNormal and setAnimationSpeedsSlow overwrite
     * these, so the starting values only last until one of those runs.
     */
    public static int smallCloudDurationEnd = 3000;
    public static int smallCloudDurationStart = 3000;
    public static int smallFogDurationEnd = 3000;
    public static int smallFogDurationStart = 1000;
    public static int smallRaindropDurationEnd1 = 1200;
    public static int smallRaindropDurationEnd2 = 1600;
    public static int smallRaindropDurationEnd3 = 2000;
    public static int smallRaindropDurationStart1 = 800;
    public static int smallRaindropDurationStart2 = 1200;
    public static int smallRaindropDurationStart3 = 1500;
    public static int smallSnowflakeDropDurationEnd = 4000;
    public static int smallSnowflakeDropDurationStart = 3000;
    public static int sunRotateDuration = 20000;

    private ValueAnimator tornadoAnimator;
    private ValueAnimator tornadoAnimatorClip;
    private ViewPropertyAnimator viewPropCloudRainAnim = null;
    private ViewPropertyAnimator viewPropCloudRainAnimMiddle = null;

    private RotateAnimation sunRotate = null;

    private RotateAnimation snowRotate = null;


    private ViewPropertyAnimator cloudAnimator1 = null;
    private ViewPropertyAnimator cloudAnimator2 = null;
    private ViewPropertyAnimator cloudAnimator3 = null;
    private ViewPropertyAnimator cloudAnimator4 = null;
    private ViewPropertyAnimator cloudAnimator5 = null;

    private ViewPropertyAnimator airplaneAnimator = null;
    private RotateAnimation rotateStar1 = null;
    private RotateAnimation rotateStar2 = null;
    private RotateAnimation rotateStar3 = null;
    private RotateAnimation rotateStar4 = null;

    private RotateAnimation onboardingSunAnimator = null;
    private ViewPropertyAnimator onboardingCloudAnimator = null;

    public boolean autocompleteVisible;
    public boolean mainMenuVisible;
    public boolean hourlyVisible;
    public boolean isSubscribed;
    public boolean userIsInteracting;

    private String lastDailyResults;
    private String activePlaceName;


    private ViewPropertyAnimator fogAnimator1 = null;
    private ViewPropertyAnimator fogAnimator2 = null;


    private int rainMeasuredHeight = 0;

    public CurrentCondition displayedCondition;

    private File cloudPhotoJustTaken = null;

    boolean after;
    private MainActivity attachedContext;
    @BindView(R.id.button_send_cloud_picture)
    Button buttonSendCloudPicture;
    @BindView(R.id.button_three_days)
    Button buttonThreeDays;
    private SharedPreferences.Editor editor;
    boolean hasShownDenied;
    @BindView(R.id.layout_cloud_picture_subscribe)
    RelativeLayout layoutCloudPicturesSubscribe;
    @BindView(R.id.layout_hourly_subscribe)
    RelativeLayout layoutHourlySubscribe;
    @BindView(R.id.layout_subscription_main)
    public LinearLayout layoutSubscriptionMain;
    @BindView(R.id.layout_top_user_messages)
    RelativeLayout layoutTopUserMessages;
    private SharedPreferences prefs;
    private boolean shouldShowRationale;
    @BindView(R.id.text_morning_notification_prompt_no)
    Button textMorningNotificationPromptNo;
    @BindView(R.id.text_morning_notification_prompt_yes)
    Button textMorningNotificationPromptYes;
    @BindView(R.id.text_no_humidity_graph)
    TextView textNoHumidityGraph;
    @BindView(R.id.text_no_light_graph)
    TextView textNoLightGraph;
    @BindView(R.id.text_no_pressure_graph)
    TextView textNoPressureGraph;
    @BindView(R.id.text_no_temperature_graph)
    TextView textNoTemperatureGraph;
    @BindView(R.id.text_notification_afternoon_time)
    TextView textNotificationAfternoonTime;
    @BindView(R.id.text_notification_evening_time)
    TextView textNotificationEveningTime;
    @BindView(R.id.text_notification_morning_time)
    TextView textNotificationMorningTime;
    @BindView(R.id.text_obs_station_distance)
    TextView textObsStationDistance;
    @BindView(R.id.text_obs_station_name)
    TextView textObsStationName;
    @BindView(R.id.text_pref_c)
    TextView textPrefC;
    @BindView(R.id.text_pref_distance_km)
    TextView textPrefDistanceKm;
    @BindView(R.id.text_pref_distance_mi)
    TextView textPrefDistanceMi;
    @BindView(R.id.text_pref_f)
    TextView textPrefF;
    @BindView(R.id.text_pref_pressure_hg)
    TextView textPrefPressureHg;
    @BindView(R.id.text_pref_pressure_mb)
    TextView textPrefPressureMb;
    @BindView(R.id.text_conditions_pressure)
    TextView textPressure;
    @BindView(R.id.text_pressure_graph_dates)
    TextView textPressureGraphDates;
    @BindView(R.id.text_radar_header)
    TextView textRadarHeader;
    @BindView(R.id.text_radar_time)
    TextView textRadarTime;
    private Runnable textRevertRunnable;
    @BindView(R.id.text_seek_feels_label)
    TextView textSeekFeelsLabel;
    @BindView(R.id.text_menu_sensors_location_required)
    TextView textSensorLocationRequired;
    @BindView(R.id.text_menu_sensors_current_humidity)
    TextView textSensorsCurrentHumidity;
    @BindView(R.id.text_menu_sensors_current_light)
    TextView textSensorsCurrentLight;
    @BindView(R.id.text_menu_sensors_current_temperature)
    TextView textSensorsCurrentTemperature;
    @BindView(R.id.text_severe_notice_text)
    TextView textSevereNotice;
    @BindView(R.id.text_share_description)
    TextView textShareDescription;
    @BindView(R.id.text_submit_weather_header)
    TextView textSubmitweatherHeader;
    @BindView(R.id.text_temperature_graph_dates)
    TextView textTemperatureGraphDates;
    @BindView(R.id.text_today_high)
    TextView textTodayHigh;
    @BindView(R.id.text_today_low)
    TextView textTodayLow;
    @BindView(R.id.text_user_info_background)
    TextView textUserInfoBackground;
    @BindView(R.id.text_user_info_no_network)
    TextView textUserInfoNoNetwork;
    @BindView(R.id.text_user_message_location_is_better)
    TextView textUserMessageLocationIsBetter;
    @BindView(R.id.text_view_hourly_header)
    TextView textViewHourlyHeader;
    @BindView(R.id.text_conditions_wind)
    TextView textWind;
    private boolean thunderstormVisible;
    private boolean tornadoVisible;
    private double userLatitude;
    private ArrayList<UserLocation> userLocations;
    private double userLongitude;
    private HashMap<Long, HourlyForecast> watchedHours;
    private int weatherIconState;
    private TranslateAnimation windAnimation;
    private TranslateAnimation windAnimation2;
    private boolean windyVisible;
    private float x1;
    private float x2;
    /**
     * The per-instance durations are also in milliseconds and are overwritten by the speed setters
     * below.
     */
    public int rainbowDuration = 3000;
    public int tornadoDuration = 200;
    public int thunderstormDuration = 300;
    public int sleetDuration1 = 500;
    public int sleetDuration2 = 700;
    public int sleetDuration3 = 300;
    public int sleetDuration4 = 400;
    public int sleetDuration5 = 900;
    public int sleetDuration6 = 730;
    public int sleetDuration7 = 550;
    public int rainDuration1 = 400;
    public int rainDuration2 = 450;
    public int rainDuration3 = 350;
    public int rainDuration4 = 310;
    public int rainDuration5 = 415;
    public int rainDuration6 = 325;
    public int rainDuration7 = 250;
    public int hailDuration1 = 1000;
    public int hailDuration2 = 3000;
    public int hailDuration3 = 2000;
    public int hailDuration4 = 2400;
    public int hailDuration5 = 800;
    public int hailDuration6 = 900;
    public int windDuration1 = 2000;
    public int windDuration2 = 3000;
    public int snowDuration1 = 6000;
    public int snowDuration2 = 4000;
    public int snowDuration3 = 8000;
    public int snowDuration4 = 3000;
    public int snowDuration5 = 2000;
    public int snowDuration6 = 6000;
    public int snowRotationDuration1 = 9000;
    public int snowRotationDuration2 = 7000;
    public int snowRotationDuration3 = 14000;
    public int snowRotationDuration4 = 10000;
    public int snowRotationDuration5 = 8000;
    public int snowRotationDuration6 = 9000;
    public int cloudDuration1 = 7500;
    public int cloudDuration2 = 10000;
    public int cloudDuration3 = 8500;
    public int cloudDuration4 = 6000;
    public int cloudDuration5 = 9000;
    public int fogDuration1 = 20000;
    public int fogDuration2 = 15000;
    public int cloudRainDuration = 5000;
    /**
     * An empty string is the starting value, before any menu name is assigned.
     */
    private String visibleMenu = "";
    public boolean sharePreviewModeActive = false;
    /**
     * Starting radar mode string, kept as given.
     */
    String radarUrlMode = "N0Z";
    private boolean legendVisible = false;
    boolean loadingRadarAnimationImages = false;
    int radarFrame = 0;
    Radar activeRadar = null;
    RelativeLayout layoutSubscribeLocations = null;
    private boolean hasSeenLocationSubscribe = false;
    private boolean fromWeatherNotificationForTomorrow = false;
    AppCompatActivity activity = null;
    private boolean loadingForecastsInProgress = false;




    public String getLastDailyResults() {
        return lastDailyResults;
    }

    public void setLastDailyResults(String lastDailyScheme) {
        lastDailyResults = lastDailyScheme;
    }

    public String getActivePlaceName() {
        return activePlaceName;
    }

    public void setActivePlaceName(String activePlaceName) {
        this.activePlaceName = activePlaceName;
    }

    public CurrentCondition getDisplayedCondition() {
        return displayedCondition;
    }

    public void setDisplayedCondition(CurrentCondition displayedCondition) {
        this.displayedCondition = displayedCondition;
    }

    /**
     * Syncs the subscription-dependent labels and banners with the "isSubscribed" preference. Any
     * exception, such as a view not yet bound or no context attached, is swallowed, so the call
     * can be made at any lifecycle point without crashing.
     */
    public void updateUIForPurchasedStatus() {
        try {
            // Picks up the context lazily, because this can run before attachedContext was set
            // elsewhere. The cast assumes the host is a MainActivity.
            if (attachedContext == null) {
                attachedContext = (MainActivity) getContext();
            }
            // Reads the preference again on every call, so a purchase recorded elsewhere shows up
            // the next time this runs.
            prefs = PreferenceManager.getDefaultSharedPreferences(attachedContext);
            isSubscribed = prefs.getBoolean("isSubscribed", false);
            InternalConfig.log("updateUIForPurchasedStatus " + isSubscribed);
            if (isSubscribed) {
                // Subscribers get the 6-day hourly range and every subscribe banner is hidden.
                buttonThreeDays.setText("6 days");
                textViewHourlyHeader.setText(attachedContext.getString(R.string.view_hourly_forecast_6_days));
                layoutSubscriptionMain.setVisibility(View.GONE);
                layoutHourlySubscribe.setVisibility(View.GONE);
                layoutCloudPicturesSubscribe.setVisibility(View.GONE);
            }
            else {
                // Non-subscribers see the 3-day range and the main subscribe banner.
                buttonThreeDays.setText("3 days");
                textViewHourlyHeader.setText(attachedContext.getString(R.string.view_hourly_forecast_3_days));

                layoutSubscriptionMain.setVisibility(View.VISIBLE);
                checkShowPicturesMessageOnly();
                // The hourly subscribe notice appears only while the hourly view is open and only
                // if the user has never closed it. Closing it is stored in
                // "hasClosedHourlySubscribeNotice".
                if (hourlyVisible) {
                    boolean hasClosedHourlySubscribeNotice = prefs.getBoolean("hasClosedHourlySubscribeNotice", false);
                    if (!hasClosedHourlySubscribeNotice) {
                        layoutHourlySubscribe.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception cuiModeExBlah) {

        }
    }

    /**
     * The main menu is shown first. The purchase screen opens only if it is not already visible,
     * so repeated taps do not open it twice.
     */
    public void openSubscribeFromDaily() {
        showMainMenu();
        if (!attachedContext.purchaseFragmentVisible) {
            attachedContext.onPurchaseButtonClicked();
        }
    }

    /**
     * Slow mode is roughly twice the normal durations. For example, the sun rotation goes from
     * 20000 ms to 40000 ms and the rainbow from 3000 ms to 6000 ms.
     */
    private void setAnimationSpeedsSlow() {
        sunRotateDuration = 40000;
        rainbowDuration = 6000;
        tornadoDuration = 400;
        thunderstormDuration = 600;
        sleetDuration1 = 1000;
        sleetDuration2 = 1400;
        sleetDuration3 = 600;
        sleetDuration4 = 800;
        sleetDuration5 = 1800;
        sleetDuration6 = 1460;
        sleetDuration7 = 1100;
        rainDuration1 = 1600;
        rainDuration2 = 1800;
        rainDuration3 = 1400;
        rainDuration4 = 1240;
        rainDuration5 = 1660;
        rainDuration6 = 1300;
        rainDuration7 = 1000;
        hailDuration1 = 2000;
        hailDuration2 = 6000;
        hailDuration3 = 4000;
        hailDuration4 = 4800;
        hailDuration5 = 1600;
        hailDuration6 = 1800;
        windDuration1 = 4000;
        windDuration2 = 6000;
        snowDuration1 = 12000;
        snowDuration2 = 8000;
        snowDuration3 = 16000;
        snowDuration4 = 6000;
        snowDuration5 = 4000;
        snowDuration6 = 12000;
        snowRotationDuration1 = 18000;
        snowRotationDuration2 = 14000;
        snowRotationDuration3 = 28000;
        snowRotationDuration4 = 20000;
        snowRotationDuration5 = 16000;
        snowRotationDuration6 = 18000;
        cloudDuration1 = 15000;
        cloudDuration2 = 20000;
        cloudDuration3 = 17000;
        cloudDuration4 = 14000;
        cloudDuration5 = 18000;
        fogDuration1 = 40000;
        fogDuration2 = 30000;
        cloudRainDuration = 10000;
        smallCloudDurationStart = 6000;
        smallCloudDurationEnd = 6000;
        smallRaindropDurationStart1 = 1600;
        smallRaindropDurationEnd1 = 2400;
        smallRaindropDurationStart2 = 3600;
        smallRaindropDurationEnd2 = 4400;
        // Slow third raindrop runs 1600 * 6 = 9600 ms to start and 2400 * 5 = 12000 ms to end.
        smallRaindropDurationStart3 = 1600 * 6;
        smallRaindropDurationEnd3 = 2400 * 5;
        smallSnowflakeDropDurationStart = 6000;
        smallSnowflakeDropDurationEnd = 8000;
        smallFogDurationStart = 2000;
        smallFogDurationEnd = 6000;
    }

    /**
     * Restores the normal-speed durations. Every field changed by setAnimationSpeedsSlow is reset
     * here, so any new duration field has to be added to both methods.
     */
    private void setAnimationSpeedsNormal() {
        sunRotateDuration = 20000;
        rainbowDuration = 3000;
        tornadoDuration = 200;
        thunderstormDuration = 300;
        sleetDuration1 = 500;
        sleetDuration2 = 700;
        sleetDuration3 = 300;
        sleetDuration4 = 400;
        sleetDuration5 = 900;
        sleetDuration6 = 730;
        sleetDuration7 = 550;
        rainDuration1 = 800;
        rainDuration2 = 900;
        rainDuration3 = 700;
        rainDuration4 = 620;
        rainDuration5 = 830;
        rainDuration6 = 650;
        rainDuration7 = 500;
        hailDuration1 = 1000;
        hailDuration2 = 3000;
        hailDuration3 = 2000;
        hailDuration4 = 2400;
        hailDuration5 = 800;
        hailDuration6 = 900;
        windDuration1 = 2000;
        windDuration2 = 3000;
        snowDuration1 = 6000;
        snowDuration2 = 4000;
        snowDuration3 = 8000;
        snowDuration4 = 3000;
        snowDuration5 = 2000;
        snowDuration6 = 6000;
        snowRotationDuration1 = 9000;
        snowRotationDuration2 = 7000;
        snowRotationDuration3 = 14000;
        snowRotationDuration4 = 10000;
        snowRotationDuration5 = 8000;
        snowRotationDuration6 = 9000;
        cloudDuration1 = 7500;
        cloudDuration2 = 10000;
        cloudDuration3 = 8500;
        cloudDuration4 = 7000;
        cloudDuration5 = 9000;
        fogDuration1 = 20000;
        fogDuration2 = 15000;
        cloudRainDuration = 5000;
        smallCloudDurationStart = 3000;
        smallCloudDurationEnd = 3000;
        smallRaindropDurationStart1 = 800;
        smallRaindropDurationEnd1 = 1200;
        smallRaindropDurationStart2 = 1800;
        smallRaindropDurationEnd2 = 2200;
        // Normal third raindrop runs 800 * 6 = 4800 ms to start and 1200 * 5 = 6000 ms to end.
        smallRaindropDurationStart3 = 800 * 6;
        smallRaindropDurationEnd3 = 1200 * 5;
        smallSnowflakeDropDurationStart = 3000;
        smallSnowflakeDropDurationEnd = 4000;
        smallFogDurationStart = 1000;
        smallFogDurationEnd = 3000;
    }

    /**
     * Forwarded from the activity's permission callback. Only request code 1, the location
     * request, is handled. Other codes do nothing.
     */
    public void customOnRequestPermissionResult(int requestCode,
                                                String[] permissions,
                                                int[] grantResults, MainActivity context) {

        switch (requestCode) {
            case 1: {
                // An empty result array, as happens when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Any open overlay is closed before the location UI is switched on, so the
                    // updated location view is not hidden behind it.
                    if (autocompleteVisible) {
                        closeAutocomplete();
                    }
                    if (mainMenuVisible) {
                        closeMainMenu();
                    }
                    updateUIForLocationOn();
                    getLastKnownLocation(true, false);
                } else {
                    // After a denial, a false value here means the system will not show the prompt
                    // again, for example when "don't ask again" was chosen. In that case the
                    // denial is remembered and an explanatory message is shown.
                    after = ActivityCompat.shouldShowRequestPermissionRationale(context,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (after) {
                        InternalConfig.log(attachedContext, "after is true");
                    } else {
                        InternalConfig.log(attachedContext, "after is false");
                        shouldShowRationale = true;
                        hasShownDenied = true;
                        // Stored as a preference so the denied state survives restarts. The editor
                        // must already be initialised before this runs.
                        editor.putBoolean("hasShownLocationDenied", true);
                        editor.apply();
                        textUserMessageLocationIsBetter.setText("Location permissions denied. Okay,\nyou can change " +
                                "this in Settings later. Tap to close.");
                        // Tapping the message switches the UI to location-off and dismisses the
                        // message banner.
                        textUserMessageLocationIsBetter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateUIForLocationOff();
                                layoutTopUserMessages.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Both denial branches turn the location preference off and fall back to the
                    // in-app location request.
                    turnOffLocationPref();
                    showCustomLocationRequest(false);


                }
                return;
            }
        }
    }

    /**
     * Posts the photo as multipart form data. The upload runs asynchronously, and the method
     * always returns null, even on success. The outcome is reported only through the callbacks
     * below, which update the UI.
     */
    public JSONObject uploadImage(File file, String description, Context context, double latitude, double longitude) {
        try {
            String postReceiverUrl = "https://api.forecast-service.example/upload/";
            MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("tags", description)
                    .addFormDataPart("upload_time", "" + System.currentTimeMillis())
                    .addFormDataPart("install_id", Installation.id(context))
                    .addFormDataPart("device_id", Installation.getID(context))
                    .addFormDataPart("latitude", "" + roundAvoid(latitude, 2))
                    .addFormDataPart("longitude", "" + roundAvoid(longitude, 2))
                    .addFormDataPart("image_file", file.getName(),
                            RequestBody.create(MEDIA_TYPE_JPEG, file))
                    .build();

            Request request = new Request.Builder()
                    .url(postReceiverUrl)
                    .post(requestBody)
                    .build();

            // A new client is built for each upload.
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                // OkHttp calls these callbacks on a background thread, so every view and Toast
                // change is posted to the UI thread. The try/catch covers a detached activity.
                public void onFailure(Call call, IOException e) {
                    InternalConfig.log(attachedContext, "failure to upload image ");
                    try {
                        attachedContext.runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(attachedContext, "Couldn't upload image, try again?", Toast.LENGTH_LONG).show();
                                // Re-enables the Send button so the user can retry after a failed
                                // upload.
                                buttonSendCloudPicture.setEnabled(true);
                                buttonSendCloudPicture.setTextColor(Color.WHITE);
                                buttonSendCloudPicture.setText("Send");
                                Analytics.logContentView("Cloud Picture UI - Send Failed");
                            }
                        });
                    } catch (Exception uiException) {
                    }
                }

                public void onResponse(Call call, final Response response) {
                    // Any non-2xx status is treated like a failure: the Send button is restored
                    // and an error Toast is shown.
                    if(response.isSuccessful()){
                        try {
                            // The response body can be read only once. It is consumed here, for
                            // logging only.
                            String responseStringk = response.body().string();
                            InternalConfig.log(attachedContext, "success uploading, " + responseStringk);
                            attachedContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    // On success the send UI is hidden and the picture list is
                                    // downloaded again.
                                    Toast.makeText(context, "Successfully uploaded image for review!", Toast.LENGTH_LONG).show();
                                    hideSendCloudPictureUI();
                                    downloadCloudPictures();
                                    Analytics.logContentView("Cloud Picture UI - Send Successful");
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Reading the error body consumes it. If reading it throws, the UI is
                            // not restored and the exception is only printed.
                            InternalConfig.log(attachedContext, "Unable to upload photo, " + response.body().string());
                            attachedContext.runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(attachedContext, "Couldn't upload image, try again?", Toast.LENGTH_LONG).show();
                                    buttonSendCloudPicture.setEnabled(true);
                                    buttonSendCloudPicture.setTextColor(Color.WHITE);
                                    buttonSendCloudPicture.setText("Send");
                                }
                            });

                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                }

            });

            return null;
        } catch (Exception e) {
            InternalConfig.log(attachedContext, "Other Error: " + e.getLocalizedMessage());
            return null;
        }
    }
}
