package com.welvanor.android.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.CloudPicture;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.RadarImage;
import com.welvanor.android.model.SevereAlert;
import com.jjoe64.graphview.GraphView;
import java.util.ArrayList;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    // Request code for location permission
    private static final int PERMISSION_LOCATION = 1;

    // Minimum interval between API calls, in milliseconds
    private static final int API_CALL_LIMIT = 5 * 60000;

    private MainActivity attachedContext;

    //most up-to-date hourly forecast
    private ArrayList<HourlyForecast> hourlyForecasts;

    private boolean clearVisible;
    private boolean cloudyVisible;
    private boolean fogVisible;
    private boolean hailVisible;

    // create an adapter to internal forecast cards
    private HourlyForecastAdapter adapter;

    // create an adapter to internal cloud pictures
    private CloudPicturesAdapter cloudPicturesAdapter;

    private String activePlaceName;

    /**
     * Coordinates of the active location.
     */

    private double activeLatitude;
    /**
     * Coordinates passed to the data requests for the active location.
     */
    private double activeLongitude;


    /**
     * Whether a city name is shown for the current location.
     */
    boolean cityDisplay;



    // Tornado animations
    private Animation animationTornado1;
    private Animation animationTornado2;







    /**
     * Set once the starting icon positions have been recorded, so they are not recaptured.
     */
    private boolean initialIconPositionsSet;


    private boolean isWindy;

    private ArrayList<DailyForecast> allForecasts;

    // Store cloud pictures here for display
    private ArrayList<CloudPicture> cloudPictures;

    /**
     * Flags used to tell the first onResume apart from later ones.
     */
    boolean actualResume;
    boolean firstResume;





    private Handler currentConditionsHandler;
    private Runnable currentConditionsRunnable;

    private Runnable humidityGraphRunnable;

    /**
     * Starting Y positions of the six hail images, one per hailAnimation field below.
     */
    float hail1YInit;
    float hail2YInit;
    float hail3YInit;
    float hail4YInit;
    float hail5YInit;
    float hail6YInit;

    // Hail animations
    private TranslateAnimation hailAnimation1;
    private TranslateAnimation hailAnimation2;
    private TranslateAnimation hailAnimation3;
    private TranslateAnimation hailAnimation4;
    private TranslateAnimation hailAnimation5;
    private TranslateAnimation hailAnimation6;


    /**
     * displayedCondition is what the screen shows; activeCondition belongs to the active location.
     * The two may differ.
     */
    public CurrentCondition displayedCondition;
    public CurrentCondition activeCondition;
    private ArrayList<CurrentCondition> foundLocalRecentConditions;


    /**
     * Request codes used to tell apart results returned to this fragment. Each use needs a code
     * not shared with another request routed to the same result handler.
     */
    private static final int REQUEST_3DAYS = 1;
    private static final int REQUEST_CHECK_SETTINGS = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 4;

    private static final int REQUEST_LARGE_PICTURE = 5;
    private static final int REQUEST_EXPORT = 6;

    /**
     * Same five-minute window (300000 ms) as API_CALL_LIMIT, kept separate so forecast calls can
     * be throttled independently.
     */
    private static final int API_CALL_LIMIT_FORECAST = 5 * 60000;
    /**
     * Same five-minute window (300000 ms), applied to severe alert requests.
     */
    private static final int API_CALL_LIMIT_ALERTS = 5 * 60000;

    /**
     * Whether times are shown in 24-hour format, following the device setting.
     */
    private boolean isDevice24HourMode;

    // listens for connectivity changes to catch network failure
    private ConnectivityChangeReceiver connectionChangeReceiver;

    private ArrayList<SevereAlert> activeLocationSevereAlerts;

    /**
     * Time of the last call of each kind. Together with the API_CALL_LIMIT constants, these gate
     * how often each request is repeated.
     */
    private long lastConditionsCall;
    private long lastHourlyCall;
    private long lastDailyCall;
    private long lastSevereCallForLocation;
    /**
     * Last raw response of each kind, kept next to the matching timestamp above.
     */
    private String lastConditionsResponse;
    private String lastHourlyResponse;
    private String lastDailyResults;
    private String lastSevereResultsForLocation;

    /**
     * Pending retry tasks. They are kept as fields so the same instance can have its coordinates
     * updated and be re-posted.
     */
    private DailyRetryForecastDownloader dailyRetryForecastDownloader;
    private DelayedForecastHourlyRunnable delayedForecastHourlyDownloader;

    private boolean advancedMode;


    /**
     * Flags recording which screen or flow the fragment is returning from.
     */
    boolean fromExport;

    boolean fromAutocomplete;

    private boolean fromSensors;


    public boolean autocompleteVisible;


    public boolean cloudPicturesVisible;


    boolean fromCloudPictureTaken;
    /**
     * File path of the cloud picture just taken, kept for the preview and submission steps.
     */
    private String cloudPhotoJustTakenPath;

    boolean fromLargePicture;
    private boolean cloudPictureDescriptionVisible;

    /**
     * Counts retries made after an empty response was received.
     */
    private int emptyTextRetries;

    private boolean firstLaunch;
    private boolean hasSeenRatingsNag;

    private SharedPreferences.Editor editor;

    String installId;
    public boolean isSubscribed;

    /**
     * Retry counters for the delayed hourly and daily downloads.
     */
    private int delayedForecastHourlyRetries;

    private boolean hasClosedHourlyWatchTip;
    private int delayedForecastRetries;

    private boolean allClearConditionInfoVisible;

    public boolean hourlyVisible;


    /**
     * Separate flags for the internally and externally sourced condition updates, so each can be
     * tracked on its own.
     */
    private boolean doneInternalConditionsUpdate;
    private boolean doneExternalConditionsUpdate;

    // Generate timer impulses for hourly weather animation
    private Handler hourlyAnimationHandler;
    private Runnable animationHourlyWeather;
    private boolean hourlyAnimationPlaying;
    private int animationHourlyFrame;

    Handler handlerRadarAnimation;

    private Handler delayedRetryHandler;


    boolean animationLoopEnabled;
    boolean after;
    private boolean animationsSlow;
    private boolean animationPref;
    private boolean animationRadarSelected;
    ArrayList<RadarImage> activeRadarImages;
    boolean hasShownDenied;
    String activeStationId;
    boolean goingToThreeDays;

    // device sensors available
    private boolean hasBarometer;
    private boolean hasHumiditySensor;
    private boolean hasLightSensor;
    private boolean hasTemperatureSensor;

    /**
     * Re-requests forecast data for the coordinates stored on this object. Both coordinates must
     * be set before the runnable is posted; unset fields stay at 0.0, so the request would go to
     * latitude 0, longitude 0.
     */
    class DailyRetryForecastDownloader implements Runnable {

        private double latitude;
        private double longitude;

        public void setLatitude(double latitude) {
            this.latitude=latitude;
            return;
        }
        public double getLatitude() {
            return this.latitude;
        }
        public void setLongitude(double longitude) {
            this.longitude =longitude;
            return;
        }
        public double getLongitude() {
            return this.longitude;
        }

        /**
         * Reads the coordinates when the runnable runs, not when it is posted. Changing them with
         * the setters after posting but before it runs changes which location is fetched.
         */
        public void run() {

            InternalConfig.log(MainFragment.this.attachedContext, "running delayed That data, as previous contents were empty");
            double delayedDataLatitude = this.getLatitude();
            double delayedDataLongitude = this.getLongitude();
            getForecastData(delayedDataLatitude, delayedDataLongitude);

        }

    }

    // monitor network connectivity
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Logging goes through the attached activity, so it must be set before this receiver
            // gets broadcasts.
            InternalConfig.log(MainFragment.this.attachedContext, "action: " + intent.getAction());
            InternalConfig.log(MainFragment.this.attachedContext, "component: " + intent.getComponent());

            Bundle extras = intent.getExtras();

            if (extras != null) {
                for (String key: extras.keySet()) {
                    InternalConfig.log(MainFragment.this.attachedContext, "key [" + key + "]: " + extras.get(key));
                    // Only the presence of the "noConnectivity" key is checked, not its value.
                    // Once found, the failure screen is shown and the remaining extras are neither
                    // logged nor examined.
                    if (key.equals("noConnectivity")) {
                        displayNetworkFailureScreen();
                        return;
                    }
                }
                // Reached only when no "noConnectivity" key was found. The network check is
                // skipped while onboarding is on screen.
                if (!onboardingVisible) {
                    testForNetwork();
                }
            } else {
                InternalConfig.log(MainFragment.this.attachedContext, "no extras");
            }
        }
    }



    @BindView(R.id.layout_clouds_rain)
    ConstraintLayout layoutCloudsRain;

    @BindView(R.id.layout_all_clouds)
    ConstraintLayout layoutAllClouds;

    @BindView(R.id.layout_clouds2_container)
    ConstraintLayout layoutClouds2Container;

    @BindView(R.id.layout_cloud_picture_header)
    LinearLayout layoutCloudPictureHeader;

    @BindView(R.id.layout_cloud_picture_content)
    LinearLayout layoutCloudPictureContent;

    @BindView(R.id.layout_cloud_picture_subscribe)
    RelativeLayout layoutCloudPicturesSubscribe;

    @BindView(R.id.layout_cloud_pictures_header_expand)
    LinearLayout layoutCloudPicturesHeaderExpand;

    @BindView(R.id.image_open_cloud_pictures)
    ImageView imageOpenCloudPictures;

    @BindView(R.id.image_cloud_pictures_expand_description)
    ImageView imageCloudPicturesExpandDescription;

    @BindView(R.id.layout_condition_source)
    RelativeLayout layoutConditionSource;


    @BindView(R.id.image_cloud_pictures_subscribe_close)
    ImageView imageCloudPicturesSubscribeClose;

    @BindView(R.id.layout_background_first_launch)
    LinearLayout layoutBackgroundFirstLaunch;

    @BindView(R.id.layout_conditions_details)
    RelativeLayout layoutConditionDetails;

    @BindView(R.id.image_close_hourly_watch_tip)
    ImageView imageCLoseHourlyWatchTip;

    @BindView(R.id.image_close_morning_notification_prompt)
    ImageView imageCloseMorningNotificationPrompt;

    @BindView(R.id.button_take_cloud_picture)
    Button buttonTakeCloudPicture;

    @BindView(R.id.image_main_menu)
    ImageView imageMainMenu;

    @BindView(R.id.image_my_location)
    Button imageMyLocation;

    @BindView(R.id.image_view_hourly_header_arrow)
    ImageView imageViewHourlyHeaderArrow;

    @BindView(R.id.layout_advanced_main_conditions)
    RelativeLayout layoutAdvancedMainConditions;

    @BindView(R.id.image_conditions_source_arrow)
    ImageView imageConditionsSourceArrow;

    @BindView(R.id.image_user_message_close)
    ImageView imageUserMessageClose;

    @BindView(R.id.button_send_cloud_picture)
    Button buttonSendCloudPicture;

    @BindView(R.id.image_cancel_cloud_picture_submit)
    Button imageCancelCloudPictureSubmit;

    @BindView(R.id.image_cloud_picture_preview)
    ImageView imageCloudPicturePreview;

    @BindView(R.id.edit_cloud_picture_tags)
    EditText editCloudPictureTags;

    @BindView(R.id.button_close_cloud_picture)
    ImageButton buttonCloseCloudPicture;

    @BindView(R.id.layout_all_weather_condition_data)
    LinearLayout layoutAllWeatherData;

    @BindView(R.id.layout_all_clear_condition_info)
    LinearLayout layoutAllClearConditionInfo;

    @BindView(R.id.button_make_current_location_default)
    Button buttonMakeCurrentDefault;

    @BindView(R.id.button_onboarding_location_yes)
    Button buttonOnboardingLocationYes;

    @BindView(R.id.button_onboarding_location_no)
    Button buttonOnboardingLocationNo;

    @BindView(R.id.image_rain)
    ImageView imageRain;

    @BindView(R.id.image_rain2)
    ImageView imageRain2;

    @BindView(R.id.image_rain3)
    ImageView imageRain3;

    @BindView(R.id.image_rain4)
    ImageView imageRain4;

    @BindView(R.id.image_rain5)
    ImageView imageRain5;

    @BindView(R.id.image_rain6)
    ImageView imageRain6;

    @BindView(R.id.image_rain7)
    ImageView imageRain7;

    @BindView(R.id.image_hail1)
    ImageView imageHail1;

    @BindView(R.id.layout_hail1_container)
    LinearLayout layoutHail1Container;

    @BindView(R.id.image_hail2)
    ImageView imageHail2;

    @BindView(R.id.layout_hail2_container)
    LinearLayout layoutHail2Container;

    @BindView(R.id.image_airplane)
    ImageView imageAirplane;

    @BindView(R.id.image_hail3)
    ImageView imageHail3;

    @BindView(R.id.image_hail4)
    ImageView imageHail4;

    @BindView(R.id.image_hail5)
    ImageView imageHail5;

    @BindView(R.id.image_hail6)
    ImageView imageHail6;

    @BindView(R.id.image_star1)
    ImageView imageStar1;

    @BindView(R.id.image_rainbow)
    ImageView imageRainbow;

    @BindView(R.id.image_star2)
    ImageView imageStar2;

    @BindView(R.id.image_thunderstorm)
    ImageView imageThunderstorm;

    @BindView(R.id.image_thunderstorm2)
    ImageView imageThunderstorm2;

    @BindView(R.id.image_sun)
    ImageView imageSun;

    @BindView(R.id.image_onboarding_sun)
    ImageView imageOnboardingSun;

    @BindView(R.id.image_onboarding_cloud)
    ImageView imageOnboardingCloud;

    @BindView(R.id.image_star3)
    ImageView imageStar3;

    @BindView(R.id.image_star4)
    ImageView imageStar4;

    @BindView(R.id.image_tornado)
    ImageView imageTornado;

    @BindView(R.id.image_fog1)
    ImageView imageFog1;

    @BindView(R.id.image_fog2)
    ImageView imageFog2;

    @BindView(R.id.image_cloudsrain)
    ImageView imageCloudsRain;

    @BindView(R.id.image_cloudsrain2)
    ImageView imageCloudsRain2;

    @BindView(R.id.image_cloudsrain3)
    ImageView imageCloudsRain3;

    @BindView(R.id.image_clouds)
    ImageView imageClouds;

    @BindView(R.id.layout_clouds4_container)
    RelativeLayout layoutClouds4Container;

    @BindView(R.id.image_clouds2)
    ImageView imageClouds2;

    @BindView(R.id.image_clouds3)
    ImageView imageClouds3;

    @BindView(R.id.image_clouds4)
    ImageView imageClouds4;

    @BindView(R.id.image_clouds5)
    ImageView imageClouds5;

    @BindView(R.id.image_sleet1)
    ImageView imageSleet1;

    @BindView(R.id.image_sleet2)
    ImageView imageSleet2;

    @BindView(R.id.image_sleet3)
    ImageView imageSleet3;

    @BindView(R.id.image_sleet4)
    ImageView imageSleet4;

    @BindView(R.id.image_sleet5)
    ImageView imageSleet5;

    @BindView(R.id.image_sleet6)
    ImageView imageSleet6;

    @BindView(R.id.image_sleet7)
    ImageView imageSleet7;

    @BindView(R.id.image_snow1)
    ImageView imageSnow1;

    @BindView(R.id.image_snow2)
    ImageView imageSnow2;

    @BindView(R.id.image_snow3)
    ImageView imageSnow3;

    @BindView(R.id.image_snow4)
    ImageView imageSnow4;

    @BindView(R.id.image_snow5)
    ImageView imageSnow5;

    @BindView(R.id.image_wind)
    ImageView imageWind;

    @BindView(R.id.image_wind2)
    ImageView imageWind2;

    @BindView(R.id.image_snow6)
    ImageView imageSnow6;

    @BindView(R.id.image_submit_clear)
    ImageView imageSubmitClear;

    @BindView(R.id.image_submit_partly_cloudy)
    ImageView imageSubmitPartlyCloudy;

    @BindView(R.id.image_submit_weather_header_arrow)
    ImageView imageSubmitWeatherHeaderArrow;

    @BindView(R.id.image_hourly_subscribe_close)
    ImageView imageHourlySubscribeClose;

    @BindView(R.id.button_go_submit)
    Button buttonGoSubmit;

    @BindView(R.id.button_cancel_submit)
    Button buttonCancelSubmit;

    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;

    @BindView(R.id.check_radar_loop)
    CheckBox checkRadarLoop;

    @BindView(R.id.button_radar_play_pause_animation)
    ImageButton buttonPlayPauseRadar;

    @BindView(R.id.button_three_days)
    Button buttonThreeDays;

    @BindView(R.id.button_radar_static_image)
    Button buttonRadarStaticImage;

    @BindView(R.id.button_radar_loop_animation)
    Button buttonRadarLoopAnimation;

    @BindView(R.id.image_radar_arrow)
    ImageView imageRadarArrow;

    @BindView(R.id.image_radar_single)
    ImageView imageRadarSingle;

    @BindView(R.id.image_radar_topo)
    ImageView imageRadarTopo;

    @BindView(R.id.image_radar_cities)
    ImageView imageRadarCities;

    @BindView(R.id.image_radar_legend)
    ImageView imageRadarLegend;

    @BindView(R.id.check_legend)
    CheckBox checkLegend;


    @BindView(R.id.graph_temperature_data)
    GraphView graphTemperatureData;

    @BindView(R.id.graph_pressure_data)
    GraphView graphPressureData;

    @BindView(R.id.graph_humidity_data)
    GraphView graphHumidityData;

    @BindView(R.id.graph_light_data)
    GraphView graphLightData;

    @BindView(R.id.button_view_temperature_data)
    Button buttonViewTemperatureData;

    @BindView(R.id.button_view_pressure_data)
    Button buttonViewPressureData;

    @BindView(R.id.button_view_temperature_graph)
    Button buttonViewTemperatureGraph;

    @BindView(R.id.button_view_pressure_graph)
    Button buttonViewPressureGraph;

    @BindView(R.id.button_view_humidity_data)
    Button buttonViewHumidityData;

    @BindView(R.id.button_view_humidity_graph)
    Button buttonViewHumidityGraph;

    @BindView(R.id.button_view_light_data)
    Button buttonViewLightData;

    @BindView(R.id.button_view_light_graph)
    Button buttonViewLightGraph;


    @BindView(R.id.check_notifications_morning)
    CheckBox checkNotificationsMorning;

    @BindView(R.id.check_notifications_afternoon)
    CheckBox checkNotificationsAfternoon;

    @BindView(R.id.check_notifications_evening)
    CheckBox checkNotificationsEvening;

    @BindView(R.id.check_notifications_persistent)
    CheckBox checkNotificationsPersistent;

    @BindView(R.id.check_notifications_severe)
    CheckBox checkNotificationsSevere;

    @BindView(R.id.button_menu_title_preferences)
    Button buttonMenuTitlePreferences;

    @BindView(R.id.button_menu_notifications)
    Button buttonMenuTitleNotifications;
    @BindView(R.id.button_menu_sensors)
    Button buttonMenuTitleSensors;
    @BindView(R.id.image_expand_sensors_description)
    ImageView imageSensorsExpand;

    @BindView(R.id.check_sensors_go)
    CheckBox checkSensorsGo;

    @BindView(R.id.button_turn_on_location_sensors)
    Button buttonTurnOnLocationSensors;


    @BindView(R.id.image_button_close_prefs)
    ImageButton imageButtonClosePrefs;

    @BindView(R.id.button_share_back)
    ImageButton buttonShareBack;

    @BindView(R.id.button_share_my_weather)
    ImageButton buttonShareMyWeather;

    /**
     * Animation resources
     */
    static final int MIN_DISTANCE = 150;
    /**
     * Animation durations in milliseconds. Each Start/End pair bounds the duration of one
     * animation type; for example, the first raindrop set runs between 800 and 1200 ms.
     */
    public static int     sunRotateDuration=20000;
    public static int     smallFogDurationStart =1000;
    public static int      smallFogDurationEnd =3000;
    public static int      smallCloudDurationStart =3000;
    public static int      smallCloudDurationEnd =3000;
    public static int      smallSnowflakeDropDurationStart=3000;
    public static int      smallSnowflakeDropDurationEnd=4000;
    /**
     * Three raindrop duration ranges (800–1200, 1200–1600 and 1500–2000 ms), so the drops do not
     * fall in step.
     */
    public static int      smallRaindropDurationStart1=800;
    public static int      smallRaindropDurationEnd1=1200;
    public static int      smallRaindropDurationStart2=1200;
    public static int      smallRaindropDurationEnd2=1600;
    public static int      smallRaindropDurationStart3=1500;
    public static int      smallRaindropDurationEnd3=2000;
    /**
     * Menu options
     */
    @BindView(R.id.button_menu_app_email)
    Button buttonMenuAppEmail;
    @BindView(R.id.button_menu_app_invite)
    Button buttonMenuInviteFriends;
    @BindView(R.id.button_menu_follow_twitter)
    Button buttonMenuFollowTwitter;
    @BindView(R.id.button_menu_app_rate_store)
    Button buttonMenuAppRateStore;
    @BindView(R.id.button_menu_privacy_policy)
    Button buttonMenuPrivacyPolicy;
}
