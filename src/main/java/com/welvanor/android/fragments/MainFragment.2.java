package com.welvanor.android.fragments;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.receivers.SensorNotificationReceiver;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for the main weather screen. It is its own spinner selection listener and its own
 * hardware sensor listener, so those callbacks land on this instance and change its fields
 * directly.
 */
public class MainFragment
        extends Fragment
        implements
        AdapterView.OnItemSelectedListener,
        SensorEventListener {

    @BindView(R.id.layout_onboarding_weather)
    RelativeLayout layoutOnboardingWeather;
    @BindView(R.id.layout_observation_station_info)
    RelativeLayout layoutObsStationInfo;
    @BindView(R.id.layout_notification_choices)
    LinearLayout layoutNotificationChoices;
    @BindView(R.id.scroll_notifications_menu)
    ScrollView scrollNotificationsMenu;
    @BindView(R.id.layout_menu_notification_failure)
    LinearLayout layoutMenuNotificationsFailure;
    @BindView(R.id.layout_menu_notification_success)
    LinearLayout layoutMenuNotificationsSuccess;
    @BindView(R.id.spinner_menu_notification_location)
    Spinner spinnerNotificationLocations;
    @BindView(R.id.layout_main_menu)
    LinearLayout layoutMainMenu;
    @BindView(R.id.scroll_main_menu)
    ScrollView scrollMainMenu;

    @BindView(R.id.layout_share_my_weather)
    RelativeLayout layoutShareMyWeather;
    @BindView(R.id.layout_main_top)
    LinearLayout layoutMainTop;

    @BindView(R.id.layout_temp_top)
    RelativeLayout layoutTempTop;
    @BindView(R.id.layout_weather_view)
    ConstraintLayout layoutWeatherView;
    @BindView(R.id.layout_middle_user_messages_no_data_for_location)
    RelativeLayout layoutNoDataForLocation;
    @BindView(R.id.layout_menu_sensors_contents_success)
    LinearLayout layoutMenuSensorsSuccess;
    @BindView(R.id.scroll_sensors_menu)
    ScrollView scrollSensorsMenu;
    @BindView(R.id.layout_main_backgoround)
    LinearLayout layoutMainBackground;
    @BindView(R.id.layout_main_container)
    LinearLayout layoutMainContainer;

    @BindView(R.id.loading_panel)
    RelativeLayout loadingPanel;
    @BindView(R.id.layout_top_user_messages)
    RelativeLayout layoutTopUserMessages;
    @BindView(R.id.scroll_main_view)
    ScrollView scrollMainView;
    @BindView(R.id.layout_middle_user_messages_no_network)
    RelativeLayout layoutMiddleUserMessagesNoNetwork;
    @BindView(R.id.layout_middle_user_messages)
    RelativeLayout layoutMiddleUserMessages;
    @BindView(R.id.layout_severe_notice)
    LinearLayout layoutSevereNotice;
    @BindView(R.id.loading_panel_today_forecast)
    LinearLayout layoutLoadingPanelTodayForecast;
    @BindView(R.id.layout_morning_notification_prompt)
    ConstraintLayout layoutMorningNotificationPrompt;
    @BindView(R.id.layout_weather_sun)
    ConstraintLayout layoutWeather;
    @BindView(R.id.text_current_conditions)
    TextView textCurrentConditions;
    @BindView(R.id.text_feels_like)
    TextView textConditionsFeelsLike;
    @BindView(R.id.text_current_temp)
    TextView textCurrentTemp;
    @BindView(R.id.text_forecast_description_top)
    TextView textForecastDescriptionTop;
    @BindView(R.id.layout_weather_bottom)
    LinearLayout layoutWeatherBottom;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.swipe_container_pictures)
    SwipeRefreshLayout swipeContainerPictures;
    @BindView(R.id.text_loading_conditions)
    TextView textLoadingConditions;
    @BindView(R.id.progress_loading_conditions)
    ProgressBar progressLoadingConditions;
    @BindView(R.id.text_loading_forecast)
    TextView textLoadingForecast;
    @BindView(R.id.progress_loading_today_forecast)
    ProgressBar progressLoadingTodayForecast;
    @BindView(R.id.layout_loading_conditions)
    LinearLayout layoutLoadingConditions;
    @BindView(R.id.layout_radar)
    LinearLayout layoutRadar;
    @BindView(R.id.layout_radar_header)
    RelativeLayout layoutRadarHeader;
    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.layout_radar_scrubs)
    RelativeLayout layoutRadarScrubs;
    @BindView(R.id.seek_radar)
    SeekBar seekRadar;
    @BindView(R.id.spinner_radar_type)
    Spinner spinnerRadarType;
    /**
     * There are six snow containers, numbered 1 to 6, and six snow animations (snowAnimation to
     * snowAnimation6). Keep the two sets the same size when adding or removing one.
     */
    @BindView(R.id.layout_snow6_container)
    LinearLayout layoutSnow6Container;
    @BindView(R.id.layout_snow5_container)
    LinearLayout layoutSnow5Container;
    @BindView(R.id.layout_snow4_container)
    LinearLayout layoutSnow4Container;
    @BindView(R.id.layout_snow3_container)
    LinearLayout layoutSnow3Container;
    @BindView(R.id.layout_snow2_container)
    LinearLayout layoutSnow2Container;
    @BindView(R.id.layout_snow1_container)
    LinearLayout layoutSnow1Container;
    /**
     * There are seven sleet containers, matching the seven sleetAnimation fields and the seven
     * sleetNYInit values.
     */
    @BindView(R.id.layout_sleet7_container)
    LinearLayout layoutSleet7Container;
    @BindView(R.id.layout_sleet6_container)
    LinearLayout layoutSleet6Container;
    @BindView(R.id.layout_sleet5_container)
    LinearLayout layoutSleet5Container;
    @BindView(R.id.layout_sleet4_container)
    LinearLayout layoutSleet4Container;
    @BindView(R.id.layout_sleet3_container)
    LinearLayout layoutSleet3Container;
    @BindView(R.id.layout_sleet2_container)
    LinearLayout layoutSleet2Container;
    @BindView(R.id.layout_sleet1_container)
    LinearLayout layoutSleet1Container;
    @BindView(R.id.layout_hail6_container)
    LinearLayout layoutHail6Container;
    @BindView(R.id.layout_hail5_container)
    LinearLayout layoutHail5Container;
    @BindView(R.id.layout_hail4_container)
    LinearLayout layoutHail4Container;
    @BindView(R.id.layout_hail3_container)
    LinearLayout layoutHail3Container;
    @BindView(R.id.layout_tornado_container)
    RelativeLayout layoutTornadoContainer;
    @BindView(R.id.layout_main_header)
    RelativeLayout layoutMainHeader;
    @BindView(R.id.text_empty_conditions_notice)
    TextView textEmptyConditionsNotice;
    @BindView(R.id.layout_main_menu_top_items)
    RelativeLayout layoutMainMenuTopItems;
    @BindView(R.id.recycler_hourly)
    RecyclerView recyclerHourly;
    /**
     * This is the only bound view declared public, so code outside the fragment can reach it. It
     * is still null until binding has run.
     */
    @BindView(R.id.layout_subscription_main)
    public LinearLayout layoutSubscriptionMain;
    @BindView(R.id.layout_submit_weather)
    LinearLayout layoutSubmitWeather;
    @BindView(R.id.layout_submit_clear)
    LinearLayout layoutSubmitClear;
    @BindView(R.id.layout_submit_partly_cloudy)
    LinearLayout layoutSubmitPartlyCloudy;
    @BindView(R.id.layout_submit_cloudy)
    LinearLayout layoutSubmitCloudy;
    @BindView(R.id.layout_submit_rainy)
    LinearLayout layoutSubmitRainy;
    @BindView(R.id.layout_submit_thunderstorm)
    LinearLayout layoutSubmitThunderstorm;
    @BindView(R.id.layout_submit_fog)
    LinearLayout layoutSubmitFog;
    @BindView(R.id.layout_submit_snowy)
    LinearLayout layoutSubmitSnowy;
    @BindView(R.id.layout_submit_sleet)
    LinearLayout layoutSubmitSleet;
    @BindView(R.id.layout_submit_hail)
    LinearLayout layoutSubmitHail;
    @BindView(R.id.layout_submit_windy)
    LinearLayout layoutSubmitWindy;
    @BindView(R.id.layout_submit_tornado)
    LinearLayout layoutSubmitTornado;
    @BindView(R.id.layout_submit_rainbow)
    LinearLayout layoutSubmitRainbow;
    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;
    @BindView(R.id.layout_picture_submit_header)
    RelativeLayout layoutPictureSubmitHeader;
    @BindView(R.id.layout_picture_submit_content)
    LinearLayout layoutPictureSubmitContent;
    @BindView(R.id.layout_picture_submit)
    LinearLayout layoutPictureSubmit;
    @BindView(R.id.text_all_clear_condition_info)
    TextView textAllClearConditionInfo;
    @BindView(R.id.layout_menu_sensors_location)
    LinearLayout layoutMenuSensorsLocation;
    @BindView(R.id.recycler_cloud_pictures)
    RecyclerView recyclerCloudPictures;
    @BindView(R.id.cloud_picture_title)
    TextView textCloudPictureTitle;
    @BindView(R.id.cloud_picture_description)
    TextView textCloudPictureDescription;
    @BindView(R.id.text_conditions_humidity)
    TextView textConditionsHumidity;
    @BindView(R.id.text_conditions_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_conditions_wind_chill)
    TextView textConditionsWindChill;
    @BindView(R.id.text_conditions_heat_index)
    TextView textConditionsHeatIndex;
    @BindView(R.id.text_conditions_sunrise)
    TextView textConditionsSunrise;
    @BindView(R.id.text_conditions_sunset)
    TextView textConditionsSunset;
    @BindView(R.id.text_current_conditions_time)
    TextView textCurrentConditionsTime;
    @BindView(R.id.text_current_conditions_time_ago)
    TextView textCurrentConditionsTimeAgo;
    @BindView(R.id.text_condition_source)
    TextView textConditionsSource;
    @BindView(R.id.layout_location_autocomplete)
    RelativeLayout layoutLocationAutocomplete;
    @BindView(R.id.seek_feelslike)
    SeekBar seekFeelsLike;
    @BindView(R.id.autocomplete_location)
    TextView textAutocompleteLocation;
    @BindView(R.id.layout_hourly_watch_tip)
    RelativeLayout layoutHourlyWatchTip;
    @BindView(R.id.text_hourly_watch_tip)
    TextView textHourlyWatchTip;
    @BindView(R.id.layout_saved_locations)
    LinearLayout layoutSavedLocations;
    @BindView(R.id.text_location_name)
    TextView textLocationName;

    @BindView(R.id.layout_location_main_controls)
    LinearLayout layoutLocationMainControls;
    @BindView(R.id.text_advanced_off)
    TextView textAdvancedOff;
    @BindView(R.id.text_advanced_on)
    TextView textAdvancedOn;
    @BindView(R.id.text_location_on)
    TextView textLocationOn;
    @BindView(R.id.text_location_off)
    TextView textLocationOff;
    @BindView(R.id.text_animations_on)
    TextView textAnimationsOn;
    @BindView(R.id.text_animations_off)
    TextView textAnimationsOff;
    @BindView(R.id.text_animations_slow)
    TextView textAnimationsSlow;
    @BindView(R.id.layout_sensors_header_expand)
    LinearLayout layoutSensorsHeaderExpand;
    @BindView(R.id.layout_temperature_sensor_data)
    LinearLayout layoutTemperatureSensorData;
    @BindView(R.id.layout_humidity_sensor_data)
    LinearLayout layoutHumiditySensorData;
    @BindView(R.id.layout_pressure_sensor_data)
    LinearLayout layoutPressureSensorData;
    @BindView(R.id.layout_light_sensor_data)
    LinearLayout layoutLightSensorData;
    @BindView(R.id.layout_temperature_export)
    LinearLayout layoutTemperatureExport;
    @BindView(R.id.layout_humidity_export)
    LinearLayout layoutHumidityExport;
    @BindView(R.id.layout_pressure_export)
    LinearLayout layoutPressureExport;
    @BindView(R.id.layout_light_export)
    LinearLayout layoutLightExport;
    @BindView(R.id.text_humidity_graph_dates)
    TextView textHumidityGraphDates;
    @BindView(R.id.text_light_graph_dates)
    TextView textLightGraphDates;
    @BindView(R.id.layout_hourly_subscribe)
    RelativeLayout layoutHourlySubscribe;
    @BindView(R.id.text_menu_sensors_description)
    TextView textMenuSensorsDescription;
    @BindView(R.id.text_menu_sensors_header)
    TextView textMenuSensorsHeader;
    @BindView(R.id.text_menu_sensors_current_pressure)
    TextView menuSensorsCurrentPressure;
    /**
     * Each animation is kept as a field so the same instance can be reached again once it has been
     * started.
     */
    private AnimationSet sunAnimationSet;
    private Animation sunBounceAnim;

    private RotateAnimation rotateAnimation1;
    private RotateAnimation rotateAnimation2;
    private RotateAnimation rotateAnimation3;
    private RotateAnimation rotateAnimation4;
    private RotateAnimation rotateAnimation5;
    private RotateAnimation rotateAnimation6;

    /**
     * This is a package-private counter, separate from the radarAnimationActive flag below.
     */
    int radarThisAnimationCount;

    private TranslateAnimation snowAnimation;
    private TranslateAnimation snowAnimation2;
    private TranslateAnimation snowAnimation3;
    private TranslateAnimation snowAnimation4;
    private TranslateAnimation snowAnimation5;
    private TranslateAnimation snowAnimation6;

    /**
     * Each snowNYInit holds the starting Y for its numbered snow item, so the numbers must line up
     * with layoutSnowNContainer and the matching snowAnimation field.
     */
    float snow1YInit;
    float snow2YInit;
    float snow3YInit;
    float snow4YInit;
    float snow5YInit;
    float snow6YInit;

    private TranslateAnimation sleetAnimation;
    private TranslateAnimation sleetAnimation2;
    private TranslateAnimation sleetAnimation3;
    private TranslateAnimation sleetAnimation4;
    private TranslateAnimation sleetAnimation5;
    private TranslateAnimation sleetAnimation6;
    private TranslateAnimation sleetAnimation7;

    /**
     * Each sleetNYInit holds the starting Y for its numbered sleet item, numbered 1 to 7 like the
     * sleet containers.
     */
    float sleet1YInit;
    float sleet2YInit;
    float sleet3YInit;
    float sleet4YInit;
    float sleet5YInit;
    float sleet6YInit;
    float sleet7YInit;

    private TranslateAnimation rainAnimation;
    private TranslateAnimation rainAnimation2;
    private TranslateAnimation rainAnimation3;
    private TranslateAnimation rainAnimation4;
    private TranslateAnimation rainAnimation5;
    private TranslateAnimation rainAnimation6;
    private TranslateAnimation rainAnimation7;

    /**
     * Each rainNYInit holds the starting Y for its numbered rain item, 1 to 7, matching
     * rainAnimation to rainAnimation7.
     */
    float rain1YInit;
    float rain2YInit;
    float rain3YInit;
    float rain4YInit;
    float rain5YInit;
    float rain6YInit;
    float rain7YInit;

    private boolean radarAnimationActive;

    Handler textHandler;

    /**
     * These visibility flags are public, so other classes can read or set them. Nothing in this
     * class keeps them tied to the actual view state.
     */
    public boolean mainMenuVisible;
    public boolean radarVisible;
    public boolean submitWeatherVisible;
    boolean longFormDetails;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * A Sensor field stays null when the device lacks that sensor type, so check each one before
     * registering this fragment as its listener.
     */
    private SensorManager mSensorManager;
    private Sensor mTemperature;
    private Sensor mHumidity;
    private Sensor mPressure;
    private Sensor mLight;

    private Runnable sensorRunnable;

    private int secondsSinceForecast;
    private String newConditionName;
    private int newFeelsLike;

    private RecyclerView.LayoutManager mLayoutManagerCloudPictures;

    private boolean snowyVisible;
    private boolean sleetVisible;
    private boolean rainyVisible;
    private boolean rainbowVisible;
    private Animator rainbowAnimation;


    private ArrayList<RelativeLayout> layoutsLocationItems;
    private UserLocation primaryLocation;

    /**
     * Handlers and runnables are kept in pairs so the same Runnable instance can be passed to
     * removeCallbacks. A new instance would not cancel the posting already queued.
     */
    private Handler secondHandler;
    private Runnable secondRunnable;

    private String prefDistance;

    private String prefPressure;
    private String tempPref;

    private boolean prefNotificationMorning;
    private boolean prefNotificationAfternoon;
    private boolean prefNotificationEvening;
    private boolean prefNotificationSevere;
    private boolean prefNotificationPersistent;

    private boolean submitClearEnabled;
    private boolean submitPartlyCloudyEnabled;
    private boolean submitCloudyEnabled;
    private boolean submitRainyEnabled;
    private boolean submitThunderstormEnabled;
    private boolean submitFogEnabled;
    private boolean submitSnowyEnabled;
    private boolean submitSleetEnabled;
    private boolean submitHailEnabled;
    private boolean submitWindyEnabled;
    private boolean submitTornadoEnabled;
    private boolean submitRainbowEnabled;

    private boolean tempAdvancedConditionsVisible;


    /**
     * Keyed by String. A later put with the same key replaces the earlier Button.
     */
    private HashMap<String, Button> makeDefButtons;

    /**
     * Location updates are requested with mLocationRequest and delivered to mLocationCallback. To
     * stop them, the same callback instance must be removed, which is why it is kept as a field.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private boolean requestingLocationUpdates;
    private LocationCallback mLocationCallback;

    private Handler shareHandler;
    private Runnable shareRunnable;
    boolean returningFromCancelledOperation;

    private Runnable lightGraphRunnable;
    private Runnable temperatureGraphRunnable;
    private Runnable pressureGraphRunnable;

    private boolean locationPref;
    private boolean locationEmpty;
    private boolean onboardingVisible;
    private boolean newLocation;
    boolean partlyCloudyVisible;

    private View.OnClickListener showSubmitWeatherClickListener;
    private View.OnClickListener showLocationErrorSubmitWeatherClickListener;

    private Handler rainbowHandler;
    private Runnable rainbowRunnable;

    /**
     * This is a typed runnable field, so it can be removed from retryStationHandler by reference.
     */
    private Handler retryStationHandler;
    private StationRetryRunnable retryStationRunnable;

    private boolean networkAvailable;

    /**
     * SharedPreferences are cached here. The pref* fields below hold values taken from them and do
     * not follow later changes on their own.
     */
    private SharedPreferences prefs;

    private Handler sensorHandler;

    private RadarAnimationRunnable radarAnimationRunnable;

    private boolean sensorsActive;

    /**
     * Two receivers are kept as fields, so the exact instance that was registered can be
     * unregistered.
     */
    SensorDataReceiver sensorDataReceiver;
    SensorNotificationReceiver sensorNotificationReceiver;

    private boolean shouldShowRationale;

    UserLocation oldLocation;

    private boolean menuSensorsDescriptionVisible;

    private boolean obsStationVisible;

    /**
     * This receiver handles graph data broadcasts. It is an inner class, so it holds a reference
     * to this fragment and calls its display methods directly.
     */
    public class SensorDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action and component are logged for every broadcast that arrives, including ones
            // with no graph extra.
            InternalConfig.log(attachedContext, "action: " + intent.getAction());
            InternalConfig.log(attachedContext, "component: " + intent.getComponent());
            InternalConfig.log(attachedContext, "onreceive graph data");
            // The checks run in a fixed order: pressure, temperature, humidity, light. Only the
            // first extra found is drawn. If an intent carries both dataSetPressure and
            // dataSetLight, only the pressure graph is shown, so each data set needs its own
            // broadcast. An intent with none of these extras is logged and then ignored.
            if (intent.hasExtra("dataSetPressure")) {
                displayPressureGraph(intent);
            } else if (intent.hasExtra("dataSetTemperature")) {
                displayTemperatureGraph(intent);
            } else if (intent.hasExtra("dataSetHumidity")) {
                displayHumidityGraph(intent);
            } else if (intent.hasExtra("dataSetLight")) {
                displayLightGraph(intent);
            }

        }
    }

}
