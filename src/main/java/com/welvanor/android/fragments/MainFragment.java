package com.welvanor.android.fragments;
import static com.welvanor.android.InternalConfig.log;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.activity.FullScreenImageActivity;
import com.welvanor.android.activity.SevereAlertActivity;
import com.welvanor.android.animations.UIAnimations;
import com.welvanor.android.animations.WeatherBounceInterpolator;
import com.welvanor.android.dailywidget.DailyWeatherWidgetProvider;
import com.welvanor.android.dailywidget.DailyWeatherWidgetUpdateService;
import com.welvanor.android.model.CloudPicture;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.MetarObs;
import com.welvanor.android.model.Radar;
import com.welvanor.android.model.RadarImage;
import com.welvanor.android.model.SevereAlert;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.radar.RadarLoader;
import com.welvanor.android.receivers.SensorNotificationReceiver;
import com.welvanor.android.service.PersistentNotificationService;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.android.util.CloudPictureUtils;
import com.welvanor.android.util.Haversine;
import com.welvanor.android.util.Installation;
import com.welvanor.android.util.RateMeMaybe;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.android.widget.WeatherWidgetUpdateService;
import com.welvanor.sensorlibrary.SensorForegroundService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.PointsGraphSeries;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment that draws the current weather as layered, optionally animated views (sun or stars,
 * clouds, lightning, airplane) and keeps the observation time label ticking. The visibility flags
 * track which layers are up, so each hide method only acts when its layer was shown.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    // Request code for location permission
    private static final int PERMISSION_LOCATION = 1;

    // Minimum interval between API calls, in milliseconds
    private static final int API_CALL_LIMIT = 5 * 60000;


    /**
     * attachedContext is used for theme, resources, day and night checks and UI thread posting, so
     * most methods need the fragment to be attached.
     */
    private MainActivity attachedContext;

    /**
     * hourlyForecasts is the list behind the adapter; change it only together with a notify on the
     * UI thread.
     */
    private ArrayList<HourlyForecast> hourlyForecasts;

    private boolean clearVisible;
    private boolean cloudyVisible;
    private boolean fogVisible;
	private boolean hailVisible = false;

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


    public boolean autocompleteVisible = false;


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

    /**
     * One shared editor is used for all saves; each setter calls apply right after its put so
     * changes are written without blocking.
     */
    private SharedPreferences.Editor editor;

    String installId;
    public boolean isSubscribed;

    /**
     * Retry counters for the delayed hourly and daily downloads.
     */
  private int delayedForecastHourlyRetries = 0;

    private boolean hasClosedHourlyWatchTip;
  private int delayedForecastRetries = 0;

    private boolean allClearConditionInfoVisible;

    public boolean hourlyVisible = false;


    /**
     * Separate flags for the internally and externally sourced condition updates, so each can be
     * tracked on its own.
     */
    private boolean doneInternalConditionsUpdate = false;
    private boolean doneExternalConditionsUpdate = false;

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
	/**
	 * When false, every overlay is shown with static positions instead of looping animations. It
	 * is read at start time only, so changing it has no effect on an overlay that is already
	 * showing until that overlay is stopped and started again.
	 */
	private boolean animationPref = false;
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

    /**
     * Durations are in milliseconds. setAnimationSpeedsNormal and setAnimationSpeedsSlow overwrite
     * these, so the starting values only last until one of those runs.
     */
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
    float rain1YInit = 0;
    float rain2YInit = 0;
    float rain3YInit = 0;
    float rain4YInit = 0;
    float rain5YInit = 0;
    float rain6YInit = 0;
    float rain7YInit = 0;

    private boolean radarAnimationActive;

    Handler textHandler;

    /**
     * These visibility flags are public, so other classes can read or set them. Nothing in this
     * class keeps them tied to the actual view state.
     */
    public boolean mainMenuVisible = false;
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

	private boolean snowyVisible = false;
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

    private boolean submitClearEnabled = false;
    private boolean submitPartlyCloudyEnabled = false;
    private boolean submitCloudyEnabled = false;
    private boolean submitRainyEnabled = false;
    private boolean submitThunderstormEnabled = false;
    private boolean submitFogEnabled = false;
    private boolean submitSnowyEnabled = false;
    private boolean submitSleetEnabled = false;
    private boolean submitHailEnabled = false;
    private boolean submitWindyEnabled;
    private boolean submitTornadoEnabled = false;
    private boolean submitRainbowEnabled = false;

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

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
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
    /**
     * Set outside this class. onItemSelected only writes preferences while this is true, because
     * Spinner.setSelection calls made in code also fire onItemSelected.
     */
    public boolean userIsInteracting;


    private ViewPropertyAnimator fogAnimator1 = null;
    private ViewPropertyAnimator fogAnimator2 = null;


    private int rainMeasuredHeight = 0;

    private File cloudPhotoJustTaken = null;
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

    /*******************/
    /*** Submit View ***/
    /*******************/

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

    /**
     * Maps a combined epoch and location key to a watched forecast. The entries are saved through
     * AppDataUtil on every change.
     */
    private HashMap<Long, HourlyForecast> watchedHours;

    /**
     * Index of the selected submit icon, as used by selectIconState. -1 means no icon is selected.
     * 9 and values above 12 match no branch.
     */
    private int weatherIconState = 0;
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

    /**
     * This is the duration in milliseconds of one pass of the tornado animation.
     */
    public int tornadoDuration = 200;
    public int thunderstormDuration = 300;

    /**
     * Each sleet column has its own period, from 300 to 900 ms, so the columns fall out of step
     * instead of in unison.
     */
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

    public void setLastDailyResults(String lastDailyResults) {
        this.lastDailyResults = lastDailyResults;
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
        } catch (Exception ignored) {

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
            case PERMISSION_LOCATION: {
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
                            String responseString = response.body().string();
                            InternalConfig.log(attachedContext, "success uploading, " + responseString);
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


    /**
     * Returns the picture-submit panel to its initial state: hidden, with the send button
     * re-enabled and relabelled, the tags and preview cleared, and the list and pull-to-refresh
     * restored. Finally it re-checks whether only the pictures message should be shown.
     */
    private void hideSendCloudPictureUI() {
        Analytics.logContentView("Cloud Picture UI - Close");
        layoutPictureSubmit.setVisibility(View.GONE);
        buttonSendCloudPicture.setEnabled(true);
        buttonSendCloudPicture.setText("Send");
        editCloudPictureTags.setText("");
        buttonSendCloudPicture.setTextColor(Color.WHITE);
        imageCloudPicturePreview.setImageResource(android.R.color.transparent);
        recyclerCloudPictures.setVisibility(View.VISIBLE);
        hideSoftKeyboard();
        swipeContainerPictures.setEnabled(true);
        checkShowPicturesMessageOnly();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // attachedContext is only set when the host is a MainActivity, and stays null otherwise.
        // Later uses assume it is set.
        if (context instanceof MainActivity) {
            attachedContext = (MainActivity) context;
        }
    }
    /**
     * For "notifications" or "sensors", hides the other menus and shows the named one. "general"
     * and any other value do nothing.
     */
    private void settingsMoveLeftToRight() {
        if (visibleMenu.equals("general")) {

        } else if (visibleMenu.equals("notifications")) {
            hideMainPrefsMenu();
            hideSensorsPrefsMenu();
            showNotificationsPrefsMenu();
        } else if (visibleMenu.equals("sensors")) {
            hideMainPrefsMenu();
            hideNotificationsPrefsMenu();
            showSensorsPrefsMenu();
        }
    }

    /**
     * Currently performs the same switching as settingsMoveLeftToRight.
     */
    private void settingsMoveRightToLeft() {
        if (visibleMenu.equals("general")) {

        } else if (visibleMenu.equals("notifications")) {
            hideMainPrefsMenu();
            hideSensorsPrefsMenu();
            showNotificationsPrefsMenu();
        } else if (visibleMenu.equals("sensors")) {
            hideMainPrefsMenu();
            hideNotificationsPrefsMenu();
            showSensorsPrefsMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Views annotated with BindView stay null until this bind call runs, so they can only be
        // used after onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Cancels every stored weather animation. The hourly Handler callback is removed first so it
     * cannot post new work while the animations are being cancelled. Each field is null-checked
     * because only the animations for the current conditions have been created.
     */
    private void stopAllAnimators() {
        if (hourlyAnimationHandler != null) {
            if (animationHourlyWeather != null) {
                hourlyAnimationHandler.removeCallbacks(animationHourlyWeather);
            }
        }
        if (hailAnimation1 != null) {
            hailAnimation1.cancel();
        }
        if (hailAnimation2 != null) {
            hailAnimation2.cancel();
        }
        if (hailAnimation3 != null) {
            hailAnimation3.cancel();
        }
        if (hailAnimation4 != null) {
            hailAnimation4.cancel();
        }
        if (hailAnimation5 != null) {
            hailAnimation5.cancel();
        }
        if (hailAnimation6 != null) {
            hailAnimation6.cancel();
        }
        if (snowAnimation != null) {
            snowAnimation.cancel();
        }
        if (snowAnimation2 != null) {
            snowAnimation2.cancel();
        }
        if (snowAnimation3 != null) {
            snowAnimation3.cancel();
        }
        if (snowAnimation4 != null) {
            snowAnimation4.cancel();
        }
        if (snowAnimation5 != null) {
            snowAnimation5.cancel();
        }
        if (snowAnimation6 != null) {
            snowAnimation6.cancel();
        }
        if (rotateAnimation1 != null) {
            rotateAnimation1.cancel();
        }
        if (rotateAnimation2 != null) {
            rotateAnimation2.cancel();
        }
        if (rotateAnimation3 != null) {
            rotateAnimation3.cancel();
        }
        if (rotateAnimation4 != null) {
            rotateAnimation4.cancel();
        }
        if (rotateAnimation5 != null) {
            rotateAnimation5.cancel();
        }
        if (rotateAnimation6 != null) {
            rotateAnimation6.cancel();
        }
        if (windAnimation != null) {
            windAnimation.cancel();
        }
        if (windAnimation2 != null) {
            windAnimation2.cancel();
        }
        if (tornadoAnimator != null) {
            tornadoAnimator.cancel();
        }
        if (tornadoAnimatorClip != null) {
            tornadoAnimatorClip.cancel();
        }
        if (animationTornado1 != null) {
            animationTornado1.cancel();
        }
        if (animationTornado2 != null) {
            animationTornado2.cancel();
        }
        if (viewPropCloudRainAnim != null) {
            viewPropCloudRainAnim.cancel();
        }
        if (viewPropCloudRainAnimMiddle != null) {
            viewPropCloudRainAnimMiddle.cancel();
        }
        if (sunRotate != null) {
            sunRotate.cancel();
        }
        if (snowRotate != null) {
            snowRotate.cancel();
        }
        if (cloudAnimator1 != null) {
            cloudAnimator1.cancel();
        }
        if (airplaneAnimator != null) {
            airplaneAnimator.cancel();
        }
        if (rotateStar1 != null) {
            rotateStar1.cancel();
        }
        if (rotateStar2 != null) {
            rotateStar2.cancel();
        }
        if (rotateStar3 != null) {
            rotateStar3.cancel();
        }
        if (rotateStar4 != null) {
            rotateStar4.cancel();
        }
        if (cloudAnimator2 != null) {
            cloudAnimator2.cancel();
        }
        if (cloudAnimator3 != null) {
            cloudAnimator3.cancel();
        }
        if (cloudAnimator4 != null) {
            cloudAnimator4.cancel();
        }
        if (cloudAnimator5 != null) {
            cloudAnimator5.cancel();
        }
        if (sleetAnimation != null) {
            sleetAnimation.cancel();
        }
        if (sleetAnimation2 != null) {
            sleetAnimation2.cancel();
        }
        if (sleetAnimation2 != null) {
            sleetAnimation2.cancel();
        }
        if (sleetAnimation3 != null) {
            sleetAnimation3.cancel();
        }
        if (sleetAnimation4 != null) {
            sleetAnimation4.cancel();
        }
        if (sleetAnimation5 != null) {
            sleetAnimation5.cancel();
        }
        if (sleetAnimation6 != null) {
            sleetAnimation6.cancel();
        }
        if (sleetAnimation7 != null) {
            sleetAnimation7.cancel();
        }
        if (rainAnimation != null) {
            rainAnimation.cancel();
        }
        if (rainAnimation2 != null) {
            rainAnimation2.cancel();
        }
        if (rainAnimation3 != null) {
            rainAnimation3.cancel();
        }
        if (rainAnimation4 != null) {
            rainAnimation4.cancel();
        }
        if (rainAnimation5 != null) {
            rainAnimation5.cancel();
        }
        if (rainAnimation6 != null) {
            rainAnimation6.cancel();
        }
        if (rainAnimation7 != null) {
            rainAnimation7.cancel();
        }
        if (fogAnimator1 != null) {
            fogAnimator1.cancel();
        }
        if (fogAnimator2 != null) {
            fogAnimator2.cancel();
        }
    }

    /**
     * Shows the rating prompt at most once per launch, and never on the first launch. Any
     * exception thrown while building or running the prompt is printed and ignored.
     */
    private void showRatingsNag() {
        if (hasSeenRatingsNag) {
            InternalConfig.log(attachedContext, "already called showratingsnag this launch, returning");
            return;
        }
        if (firstLaunch) {
            InternalConfig.log(attachedContext, "is first launch, definitely don't show it");
            return;
        }

        try {
            RateMeMaybe rateMeMaybe = new RateMeMaybe(attachedContext);
            // The prompt will not appear until these four thresholds, as interpreted by
            // RateMeMaybe, have been met.
            rateMeMaybe.setPromptMinimums(10, 4, 10, 4);
            rateMeMaybe.setDialogMessage("Rate the app in the Play Store!");
            rateMeMaybe.setDialogTitle("Do you love All Clear?");
            rateMeMaybe.setPositiveBtn("Sure!");
            rateMeMaybe.setNegativeBtn("No thanks");
            rateMeMaybe.setAdditionalListener(new RateMeMaybe.OnRMMUserChoiceListener() {
                @Override
                public void handlePositive() {
                    // Every choice marks the nag as seen, both in memory for this launch and in
                    // preferences through the shared editor. editor must therefore be set before
                    // the user responds.
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                }

                @Override
                public void handleNeutral() {
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                }

                @Override
                public void handleNegative() {
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                    // Declining the rating leads on to the support prompt.
                    showSupport();
                }
            });
            rateMeMaybe.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markHourToWatch(HourlyForecast hourlyForecast) {
        hourlyForecast.setWatched(true);

        // Coordinates are rounded to two decimals in Locale.US, so the formatted text always uses
        // a dot separator and parses back. Multiplying by 100 and casting gives whole hundredths.
        // A latitude of 45.678 becomes "45.68", then 4568.0, then 4568.
        double lat = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLatitude())) * 100;
        double lon = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLongitude())) * 100;

        // The key is the epoch plus the scaled latitude and longitude. For example, epoch 1000
        // with lat 4568 and lon -7512 gives 1000 + 4568 - 7512 = -1944. Distinct hour and location
        // pairs can sum to the same key, and a later put replaces the earlier entry.
        watchedHours.put(hourlyForecast.getEpoch() + (int) lat + (int) lon, hourlyForecast);

        AppDataUtil.saveWatchedHours(watchedHours, attachedContext);
        try {
            // The adapter refresh is posted to the UI thread so that this method can be called
            // from a background thread. Any exception, such as attachedContext being null, is
            // printed rather than propagated.
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unmarkHourToWatch(HourlyForecast hourlyForecast) {
        hourlyForecast.setWatched(false);

        // The key has to be built exactly as in markHourToWatch, or the remove call will not find
        // the entry that was stored.
        double lat = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLatitude())) * 100;
        double lon = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLongitude())) * 100;

        // Removing a key that is not present leaves the map unchanged, but the map is still saved
        // below.
        watchedHours.remove(hourlyForecast.getEpoch() + (int) lat + (int) lon);

        AppDataUtil.saveWatchedHours(watchedHours, attachedContext);
        try {
            // Unlike markHourToWatch, this notifies the adapter directly on the calling thread.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Each key is passed to WeatherUtil.forecastIsAtEpochAndLocation, and the first stored
     * forecast that matches is returned. Returns null when nothing matches or when the loop
     * throws, which includes the case where watchedHours is null.
     */
    private HourlyForecast isForecastWatched(HourlyForecast hourlyForecast) {
        try {
            for (Map.Entry<Long, HourlyForecast> forecastMap : watchedHours.entrySet()) {
                long epoch = forecastMap.getKey();
                HourlyForecast forecast = forecastMap.getValue();
                if (WeatherUtil.forecastIsAtEpochAndLocation(epoch, hourlyForecast)) {
                    return forecast;
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Creates empty backing lists and hands them to new adapters. Replacing hourlyForecasts or
     * cloudPictures afterwards would detach them from their adapter.
     */
    private void initRecyclerView() {
        hourlyForecasts = new ArrayList<>();
        recyclerHourly.setNestedScrollingEnabled(true);
        mLayoutManager = new LinearLayoutManager(attachedContext, LinearLayoutManager.VERTICAL, false);
        recyclerHourly.setLayoutManager(mLayoutManager);
        adapter = new HourlyForecastAdapter(hourlyForecasts, attachedContext);
        recyclerHourly.setAdapter(adapter);
        // Removing the item animator means data-set changes are applied without change animations.
        recyclerHourly.setItemAnimator(null);

        cloudPictures = new ArrayList<>();
        recyclerCloudPictures.setHasFixedSize(false);
        // Nested scrolling is turned off here, so the pictures list does not take part in nested
        // scrolling with its parent the way the hourly list does.
        recyclerCloudPictures.setNestedScrollingEnabled(false);
        mLayoutManagerCloudPictures = new LinearLayoutManager(attachedContext, LinearLayoutManager.VERTICAL, false);
        recyclerCloudPictures.setLayoutManager(mLayoutManagerCloudPictures);
        cloudPicturesAdapter = new CloudPicturesAdapter(cloudPictures);
        recyclerCloudPictures.setAdapter(cloudPicturesAdapter);
    }

    /**
     * Builds a two-line toast that compares a watched hourly forecast before and after a refresh.
     * The first line is the condition change and the second is the temperature change in the
     * user's unit. Both forecasts and their weather conditions must be non-null.
     */
    private void showChangeInWatchedForecast(HourlyForecast oldForecast, HourlyForecast newForecast){

        // The "##" pattern prints whole numbers only, so a fractional Fahrenheit difference is
        // shown rounded.
        DecimalFormat df = new DecimalFormat("##");
        String toastMessage;

        String tempChange;
        // Any preference other than "f" is treated as Celsius, and tempPref must not be null here.
        if (oldForecast.getTempF() == newForecast.getTempF()){
            if (tempPref.equals("f")){
                tempChange = "Still " + oldForecast.getTempF() + " \u00B0F";
            }
            else {
                tempChange = "Still " + WeatherUtil.convertFToC(oldForecast.getTempF()) + " \u00B0C";
            }
        }
        else {
            if (oldForecast.getTempF() < newForecast.getTempF()){
                if (tempPref.equals("f")){
                    tempChange = "Temp has risen by " + (df.format(Math.abs(newForecast.getTempF() - oldForecast.getTempF()))) + " " + "\u00B0F";
                }
                else {
                    // Each side is converted to Celsius before subtracting, so a Fahrenheit change
                    // can round to no Celsius change. For example, if the conversion rounds, 70 °F
                    // and 71 °F both give 21 °C, and the message says "Still" instead of "risen".
                    int tempDeltaC = Math.abs(WeatherUtil.convertFToC(newForecast.getTempF()) - WeatherUtil.convertFToC(oldForecast.getTempF()));
                    if (tempDeltaC == 0){
                        tempChange = "Still " + WeatherUtil.convertFToC(newForecast.getTempF()) + " \u00B0C";
                    }
                    else {
                        tempChange = "Temp has risen by " + df.format(tempDeltaC) + " " + "\u00B0C";
                    }
                }
            }
            else {
                if (tempPref.equals("f")){
                    tempChange = "Temp has fallen by " + (df.format(Math.abs(newForecast.getTempF() - oldForecast.getTempF()))) + " " + "\u00B0F";
                }
                else {
                    // Same per-side rounding as the rising case, so a small Fahrenheit drop can
                    // also report "Still".
                    int tempDeltaC = Math.abs(WeatherUtil.convertFToC(newForecast.getTempF()) - WeatherUtil.convertFToC(oldForecast.getTempF()));
                    if (tempDeltaC == 0){
                        tempChange = "Still " + WeatherUtil.convertFToC(newForecast.getTempF()) + " \u00B0C";
                    }
                    else {
                        tempChange = "Temp has fallen by " + df.format(tempDeltaC) + " " + "\u00B0C";
                    }
                }
            }
        }

        String weatherChange;
        if (oldForecast.getWeatherCondition().equals(newForecast.getWeatherCondition())){
            weatherChange = "Still " + oldForecast.getWeatherCondition() + "!";
        }
        else {
            weatherChange = "Weather changed from " + oldForecast.getWeatherCondition() + " to " + newForecast.getWeatherCondition();
        }

        toastMessage = weatherChange + "\n" + tempChange;
        InternalConfig.log(attachedContext, "changeinweather: " + toastMessage);

        Toast toast = Toast.makeText(attachedContext, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();

    }

    private void setBackgroundMode(){
        // Day and night each set the full set of backgrounds and icons. Any view added to one
        // branch needs a counterpart in the other, or it keeps the previous mode's look after a
        // switch.
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)){
            imageSun.setImageResource(R.drawable.sunny);
            layoutMainBackground.setBackgroundResource(R.drawable.day_gradient_background);
            layoutSubmitWeatherHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background));
            layoutViewHourlyHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background));
            layoutRadarHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background));
            layoutMainTop.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutLocationAutocomplete.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            imageSubmitClear.setImageResource(R.drawable.sunny);
            imageSubmitPartlyCloudy.setImageResource(R.drawable.partclouds);
            layoutSavedLocations.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutMainMenu.setBackgroundResource(R.drawable.fading_transparent_background);
            layoutMainMenuTopItems.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));

            layoutPressureSensorData.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutTemperatureSensorData.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutLightSensorData.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutHumiditySensorData.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            textMenuSensorsDescription.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));

            layoutConditionSource.setBackgroundResource(R.drawable.fading_transparent_background);
            textCloudPictureDescription.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
        }
        else {
            imageSun.setImageResource(R.drawable.moon);
            // At night the running sun animation and the stored rotation are both cancelled so the
            // moon icon does not spin.
            if (imageSun.getAnimation() != null){
                imageSun.getAnimation().cancel();
            }

            if (sunRotate != null){
                sunRotate.cancel();
            }
            layoutMainBackground.setBackgroundResource(R.drawable.night_gradient_background);
            layoutSubmitWeatherHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background_dark));
            layoutRadarHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background_dark));
            layoutViewHourlyHeader.setBackground(getResources().getDrawable(R.drawable.fading_transparent_background_dark));

            imageSubmitClear.setImageResource(R.drawable.moon);
            layoutMainTop.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            imageSubmitPartlyCloudy.setImageResource(R.drawable.partcloudsnight);
            layoutSavedLocations.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutLocationAutocomplete.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutMainMenu.setBackgroundResource(R.drawable.fading_transparent_background_dark);
            layoutMainMenuTopItems.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));

            layoutPressureSensorData.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutTemperatureSensorData.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutLightSensorData.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutHumiditySensorData.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            // The hourly-tip background is set only for night, so after night-to-day it keeps the
            // night colour.
            layoutHourlyWatchTip.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            textMenuSensorsDescription.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));

            layoutConditionSource.setBackgroundResource(R.drawable.fading_transparent_background_dark);
            textCloudPictureDescription.setBackgroundResource(R.drawable.fading_transparent_background_dark);

        }
    }

    /**
     * Saves and refreshes the spinner only when the name is new. Returns false when the name is
     * already saved.
     */
    private boolean addSavedLocation(UserLocation location){
        for (UserLocation userLocation : userLocations){
            // Duplicates are detected by name only. A new location with an existing name but
            // different coordinates is rejected.
            if (userLocation.getLocationName().equals(location.getLocationName())){
                //DO NOT ADD THIS AGAIN
                InternalConfig.log(attachedContext, "location is already saved, not saving again");
                return false;
            }
        }

        userLocations.add(location);
        saveUserLocations();
        populateSpinnerWithLocationOptions();
        return true;
    }

    private void addSavedLocationButton(final UserLocation location){

        // Any failure while building the row is swallowed, so the row can be missing from the
        // screen while the location is still saved.
        try {
            InternalConfig.log(attachedContext, "adding saved location " + location.getLocationName() + " " + location.getLatitude() + "," +
                    location.getLongitude());

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTopValuesForReset(true, true);
                    closeAutocomplete();
                    getStationsNearby(location.getLatitude(), location.getLongitude(),
                            location.getLocationName(), false, false, true);
                }
            };

            // This id is picked before the name button is laid out because the name button's
            // START_OF rule points at it. The make-default button must later receive this same id,
            // or the name button loses its end bound. Ids are random, so two rows can collide.
            int randomMakeDefaultID = WeatherAnimation.randomInt(100,10000);

            boolean isPrimary = false;
            String savedPrimary = prefs.getString("defaultLocationName", "");
            InternalConfig.log(attachedContext, "saveddefaultlocation is " + savedPrimary);
            // Only a non-empty saved default name can match, so with no default stored no row
            // becomes primary.
            if (!savedPrimary.equals("") && savedPrimary.equals(location.getLocationName())){
                // Building the row for the saved default also sets primaryLocation as a side
                // effect.
                primaryLocation = location;
                isPrimary = true;
            }

            final RelativeLayout layoutMain = new RelativeLayout(attachedContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(40,20,20,20);
            layoutMain.setLayoutParams(layoutParams);
            layoutMain.setId(WeatherAnimation.randomInt(1000,10000));
            layoutMain.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            final Button buttonLocationName = new Button(attachedContext);

            buttonLocationName.setId(WeatherAnimation.randomInt(100,10000));

            RelativeLayout.LayoutParams buttonNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonNameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            // This raw integer is passed straight to setGravity and is kept as written.
            buttonLocationName.setGravity(8388627);
            buttonNameParams.setMargins(0,0,0,0);
            // the name button ends where the make default button starts
            buttonNameParams.addRule(RelativeLayout.START_OF, randomMakeDefaultID);
            buttonLocationName.setLayoutParams(buttonNameParams);
            buttonLocationName.setPadding(10,10,10,10);
            buttonLocationName.setText(location.getLocationName());
            buttonLocationName.setAllCaps(false);
            buttonLocationName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            buttonLocationName.setTextColor(Color.WHITE);
            buttonLocationName.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            buttonLocationName.setOnClickListener(listener);
            buttonLocationName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    requestLocationDelete(location, buttonLocationName);
                    return true;

                }
            });

            layoutMain.addView(buttonLocationName);

            InternalConfig.log(attachedContext, "this location is not primary, adding a button to make it default");
            final Button makeDefaultButton = new Button(attachedContext);
            makeDefaultButton.setId(randomMakeDefaultID);
            RelativeLayout.LayoutParams makeDefaultParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            makeDefaultParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Aligns the top with the name button so both sit on one line. This depends on the
            // name button's id being set before this rule is added.
            makeDefaultParams.addRule(RelativeLayout.ALIGN_TOP, buttonLocationName.getId());
            makeDefaultButton.setLayoutParams(makeDefaultParams);
            makeDefaultButton.setPadding(10,10,10,10);
            makeDefaultButton.setText("Make default");
            makeDefaultButton.setAllCaps(false);
            makeDefaultButton.setTextColor(Color.WHITE);
            makeDefaultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            makeDefaultButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            makeDefaultButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makeDefaultLocation(location, makeDefaultButton);
                    }
                }
            );

            // Rows are keyed by location name, so two locations with the same name share one
            // entry, and the last one added wins.
            makeDefButtons.put(location.getLocationName(), makeDefaultButton);

            layoutMain.addView(makeDefaultButton);

            if (!isPrimary){
                makeDefaultButton.setVisibility(View.VISIBLE);
            }
            else {
                InternalConfig.log(attachedContext,"this was the primary location, does not need a make default button");
                // INVISIBLE rather than GONE keeps the button's space, so the name button's
                // START_OF bound stays valid.
                makeDefaultButton.setVisibility(View.INVISIBLE);
            }

            // Rows are appended in the same order as userLocations. removeSavedLocation relies on
            // that shared index to find the view to remove.
            layoutsLocationItems.add(layoutMain);



            layoutSavedLocations.addView(layoutMain);

        }
        catch(Exception e){
        }

    }

    private void makeDefaultLocation(UserLocation makeDefaultLocation, final Button button){
        InternalConfig.log(attachedContext, "make default location " + makeDefaultLocation.getLocationName());
        // The previous default is remembered so its make-default button can be shown again.
        oldLocation = primaryLocation;
        primaryLocation = makeDefaultLocation;

        button.setVisibility(View.INVISIBLE);

        editor.putString("defaultLocationName", makeDefaultLocation.getLocationName());
        editor.apply();

        try {
            // When there was no previous default, oldLocation is null and the exception is
            // swallowed. Nothing is re-shown in that case.
            Button oldDefaultButton = makeDefButtons.get(oldLocation.getLocationName());

            oldDefaultButton.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
        }

        // When the old default was the current-location entry, its dedicated button is shown
        // again.
        if ((oldLocation != null) && (oldLocation.getLocationName() != null)){
            if (oldLocation.getLocationName().equals(attachedContext.getString(R.string.current_location))){
                buttonMakeCurrentDefault.setVisibility(View.VISIBLE);
            }
        }


        try {
            // The current-location entry has its own button, hidden while it is the default. If
            // the name lookup fails, that button is hidden.
            if (makeDefaultLocation.getLocationName().equals(attachedContext.getString(R.string.current_location))){
                buttonMakeCurrentDefault.setVisibility(View.INVISIBLE);
            }
            else {
                buttonMakeCurrentDefault.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e){
            buttonMakeCurrentDefault.setVisibility(View.INVISIBLE);
        }

    }

    private void requestLocationDelete(final UserLocation userLocation, final Button button){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        removeSavedLocation(userLocation, button);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(attachedContext, R.style.myDialog));
        builder.setMessage("Delete saved location?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void removeSavedLocation(UserLocation userLocation, Button button){

        // The location is found by the button's visible text, not by the userLocation argument.
        // The last list entry with that name is chosen.
        String name = button.getText().toString();
        int i = 0;

        int removeIndex = -1;

        for (UserLocation location : userLocations){
            if (location.getLocationName().equals(name)){
                //FOUND THE LOCATION WE NEED
                removeIndex = i;
            }
            i++;
        }

        try {
            // If no entry matched, removeIndex stays -1 and both removals fail silently, leaving
            // the list and the views unchanged.
            RelativeLayout layout = layoutsLocationItems.remove(removeIndex);
            layoutSavedLocations.removeView(layout);
        }
        catch (Exception e){
        }

        //now remove it from userlocations

        try {
            userLocations.remove(removeIndex);
        }
        catch (Exception e){
        }

        if (layoutSubscribeLocations != null){
            layoutSubscribeLocations.setVisibility(View.GONE);
        }

        //SAVE LOCATIONS
        saveUserLocations();
    }


    private void hideSoftKeyboard() {
        // If the keyboard service or the window token is unavailable, for example when detached,
        // this quietly does nothing.
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) attachedContext.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    layoutAllWeatherData.getWindowToken(), 0);
        }
        catch (Exception e){
            // DO NOTHING
        }
    }

    private void setActiveLocation(double activeLatitude, double activeLongitude, String activePlaceName){
        // A latitude of exactly 0 is treated as "no location". It sets locationEmpty and keeps the
        // previous coordinates, so a point on the equator is never accepted.
        if (activeLatitude != 0){
            this.activeLatitude = activeLatitude;
            this.activeLongitude = activeLongitude;
            locationEmpty = false;
        }
        else {
            locationEmpty = true;
        }
        // A null or empty place name keeps the previous name instead of clearing it.
        if (activePlaceName == null){
            activePlaceName = "";
        }
        if (!activePlaceName.equals("")){
            this.activePlaceName = activePlaceName;
        }
    }

    private void turnOnLocationPref(boolean getLocation, boolean locationButtonPressed){
        locationPref = true;

        editor.putBoolean("locationPref", true);
        editor.apply();
        updateUIForLocationOn();

        populateSpinnerWithLocationOptions();

        //Request location permissions
        if (ContextCompat.checkSelfPermission(attachedContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            requestLocationPermission(true);
        }
        else {
            getLastKnownLocation(getLocation, locationButtonPressed);
        }

        setSensorMenuVisibility();
    }

    private void turnOffLocationPref(){
        locationPref = false;

        editor.putBoolean("locationPref", false);
        editor.apply();
        updateUIForLocationOff();

        setSensorMenuVisibility();
    }

    /**
     * Resets the icons and hourly data, then forces a fresh station fetch for the active location.
     */
    private void prepForAnimationsOn() {
        resetWeatherIconPositions();
        restoreIconState();
        hideHourly();
        clearHourlyForRefresh();
        getStationsNearby(activeLatitude, activeLongitude, activePlaceName, true, false, true);
    }

    private void toggleAnimationsSlow(){
        if (animationsSlow){
            //turn it off
            animationsSlow = false;
            editor.putBoolean("animationsSlow", false);
            editor.apply();
            updateUIForAnimationsSlowOff();
            setAnimationSpeedsNormal();
        }
        else {
            // Slow animations require animations to be on, so they are switched on first. This
            // also runs prepForAnimationsOn, and then it runs again below.
            turnOnAnimationPref();//in case it is not currently turned on
            animationsSlow = true;
            editor.putBoolean("animationsSlow", true);
            editor.apply();
            updateUIForAnimationsSlowOn();
            setAnimationSpeedsSlow();
            prepForAnimationsOn();
        }
    }

    private void turnOnAnimationPref(){
        animationPref = true;
        editor.putBoolean("animationPref", true);
        editor.apply();
        updateUIForAnimationOn();
        prepForAnimationsOn();
    }

    private void turnOffAnimationPref(){
        animationPref = false;

        editor.putBoolean("animationPref", false);
        editor.apply();
        updateUIForAnimationOff();

        resetWeatherIconPositions();

        stopAllAnimators();

        clearHourlyForRefresh();

        // Turning animations off also turns slow mode off. toggleAnimationsSlow takes its off
        // branch here because animationsSlow is true.
        if (animationsSlow){
            toggleAnimationsSlow();
        }
    }

    private void turnOnAdvancedPref(){
        advancedMode = true;
        editor.putBoolean("advancedMode", true);
        editor.apply();
        layoutAdvancedMainConditions.setVisibility(View.VISIBLE);
    }



    private void clearHourlyForRefresh(){
        try {
            // Any exception here, including a null list, editor or adapter, is swallowed, so a
            // failed clear leaves the stamp and views untouched without any sign.
            hourlyForecasts.clear();

            //set last hourly call to long ago
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    // Backdates the stamp by 300000 ms plus 1 s, so it sits just over five minutes
                    // before now; e.g. at now = 1000000 it stores 699000. Any five-minute
                    // freshness check on this key therefore treats the hourly data as stale on the
                    // next request.
                    long longAgo = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000L;
                    // The key is "lastHourlyCall" with the coordinates rounded to two places, as
                    // getHourlyForecastByLocation reads it.
                    editor.putLong("lastHourlyCall" + roundAvoid(activeLatitude, 2) + roundAvoid(activeLongitude, 2), longAgo);
                    editor.apply();
                    if (hourlyVisible){
                        hideHourly();
                    }
                    loadingPanel.setVisibility(View.GONE);
                    layoutViewHourlyHeader.setClickable(true);

                }
            });
        }

        catch (Exception e){
        }
    }

    private void turnOffAdvancedPref(){
        advancedMode = false;

        editor.putBoolean("advancedMode", false);
        editor.apply();
        updateUIForAdvancedOff();
        hideTempAdvancedConditions();
        clearHourlyForRefresh();
    }

    // Highlight the location "on" button
    private void updateUIForLocationOn() {
        // This only applies the "on" look and hides the top user messages; it does not start
        // location updates.
        if (locationPref) {
            layoutTopUserMessages.setVisibility(View.GONE);
            textLocationOn.setTypeface(null, Typeface.BOLD);
            textLocationOff.setTypeface(null, Typeface.NORMAL);
            // Day or night is worked out from the active coordinates, so the highlight style
            // follows the shown place, not the device.
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textLocationOn.setBackgroundResource(R.drawable.button_menu_bg_day);
                textLocationOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textLocationOn.setBackgroundResource(R.drawable.button_menu_bg_night);
                textLocationOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    // Highlight the location "off" button
    private void updateUIForLocationOff() {
        // Every updateUIFor method does nothing unless its flag already holds the matching value,
        // so the flag must be set before the call.
        if (!locationPref) {
            textLocationOn.setTypeface(null, Typeface.NORMAL);
            textLocationOff.setTypeface(null, Typeface.BOLD);

            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textLocationOff.setBackgroundResource(R.drawable.button_menu_bg_day);
                textLocationOn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textLocationOff.setBackgroundResource(R.drawable.button_menu_bg_night);
                textLocationOn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // since location services are turned off, stop listening immediately
            stopLocationUpdates();

        }
    }

    // Turn slow client-side animations on
    private void updateUIForAnimationsSlowOn() {
        if (animationsSlow) {
            textAnimationsSlow.setTypeface(null, Typeface.BOLD);
            textAnimationsOff.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAnimationsSlow.setBackgroundResource(R.drawable.button_menu_bg_day);
                textAnimationsOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textAnimationsSlow.setBackgroundResource(R.drawable.button_menu_bg_night);
                textAnimationsOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    // Turn slow client-side animations off

    private void updateUIForAnimationsSlowOff() {
        // Only the slow button is reset here; the off button is left as it is.
        if (!animationsSlow) {
            textAnimationsSlow.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAnimationsSlow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textAnimationsSlow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    // Turn client-side animations on
    private void updateUIForAnimationOn() {
        if (animationPref) {
            textAnimationsOn.setTypeface(null, Typeface.BOLD);
            textAnimationsOff.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAnimationsOn.setBackgroundResource(R.drawable.button_menu_bg_day);
                textAnimationsOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textAnimationsOn.setBackgroundResource(R.drawable.button_menu_bg_night);
                textAnimationsOff.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    // Turn client-side animations off
    private void updateUIForAnimationOff() {
        if (!animationPref) {
            textAnimationsOn.setTypeface(null, Typeface.NORMAL);
            textAnimationsOff.setTypeface(null, Typeface.BOLD);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAnimationsOn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                textAnimationsOff.setBackgroundResource(R.drawable.button_menu_bg_day);
            } else {
                textAnimationsOn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                textAnimationsOff.setBackgroundResource(R.drawable.button_menu_bg_night);
            }
        }
    }

    /**
     * Highlight the advanced "on" button and show the advanced conditions.
     */
    private void updateUIForAdvancedOn() {
        if (advancedMode) {
            textAdvancedOn.setTypeface(null, Typeface.BOLD);
            textAdvancedOff.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAdvancedOn.setBackgroundColor(getResources()
                        .getColor(R.color.color_background_day_accent));
                textAdvancedOff.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
            } else {
                textAdvancedOn.setBackgroundColor(getResources()
                        .getColor(R.color.color_background_night_accent_light));
                textAdvancedOff.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
            }
            // Turning advanced on here also saves advancedMode as true and shows the extra
            // conditions, through showTempAdvancedConditions.
            showTempAdvancedConditions();
        }
    }

    /**
     * Highlight the advanced "off" button.
     */
    private void updateUIForAdvancedOff() {
        // This only restyles the buttons; it does not hide the advanced conditions layout.
        if (!advancedMode) {
            textAdvancedOn.setTypeface(null, Typeface.NORMAL);
            textAdvancedOff.setTypeface(null, Typeface.BOLD);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textAdvancedOn.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
                textAdvancedOff.setBackgroundResource(R.drawable.button_menu_bg_day);
            } else {
                textAdvancedOn.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
                textAdvancedOff.setBackgroundResource(R.drawable.button_menu_bg_night);
            }
        }
    }

    /**
     * Set and save temperature preference. Updates UI and then loads new
     * forecast and, if applicable, persistent notification.
     *
     * @param tempPref String
     */

    private void setTempPref(String tempPref) {

        // Only a real change saves and refreshes, so pressing the already selected button does no
        // network or notification work. tempPref must not be null here, or equals throws.
        if (!this.tempPref.equals(tempPref)) {

            this.tempPref = tempPref;

            // save pref
            editor.putString("tempPref", tempPref);
            editor.apply();

            // update menu buttons
            updateUIForTempPref();

            // The conditions refresh runs before the sensor request and the notification restart,
            // so these later steps follow the new unit.
            getSilentConditionsUpdateForSettingsRefresh();

            requestSensorDataFromService();

            // The persistent notification is stopped and started again so it redraws with the new
            // temperature unit; when it is off, nothing is started.
            if (prefNotificationPersistent) {
                stopPersistentNotification();
                delayedStartPersistentNotification(false);
            }

            updateAllWidgets();

        }

    }

    // Start notification after a delay
    private void delayedStartPersistentNotification(boolean extraTime) {

        int timeToLaunch;
        // With extraTime the notification starts after 4000 ms, otherwise after 200 ms. The short
        // delay lets stopPersistentNotification finish before the restart.
        timeToLaunch = extraTime ? 4000 : 200;

        try {
            // The Handler is bound to the current thread's Looper. If this thread has none, the
            // constructor throws and the catch below starts the notification at once instead.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        InternalConfig.log("running delayed startpersistentnotification");
                        startPersistentNotification();
                    } catch (Exception ignored) { }
                }
            }, timeToLaunch);
        } catch (Exception e) {
            try {
                InternalConfig.log("that failed. trying it not in a thread: running delayed startpersistentnotification");
                startPersistentNotification();
            } catch (Exception ignored) { }
        }

    }

    // notify the adapter on the UI thread
    private void safeNotifyDatasetChanged() {
        try {
            // The adapter may only be touched on the UI thread; callers can run on other threads,
            // so the notify is posted there. If the fragment is detached, attachedContext may be
            // null and the failure is swallowed.
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ignored) { }
    }

    // refresh current conditions and forecast for settings changes
    private void getSilentConditionsUpdateForSettingsRefresh() {
        // activeLatitude of exactly 0 is treated as "no location yet", so nothing is fetched or
        // cleared; a real location on the equator is skipped too.
        if (activeLatitude != 0) {
            // update current conditions and clear forecast
            getStationsNearby(activeLatitude, activeLongitude, activePlaceName, true, false, false);
            // The list is cleared after the stations request is started, and the adapter is told
            // afterwards, so the list never shows forecasts in the old units.
            hourlyForecasts.clear();
            safeNotifyDatasetChanged();

            // mark the hourly forecast as stale so the next check refreshes it
            final long newRefreshTimeMillis = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000L; // just over 5 minutes ago
            // The key joins the coordinates rounded to two places, e.g. "lastHourlyCall" + 45.5 +
            // -73.6 gives "lastHourlyCall45.5-73.6", so each location keeps its own refresh time and
            // the key must be built the same way wherever it is read.
            editor.putLong("lastHourlyCall" + roundAvoid(activeLatitude, 2) + roundAvoid(activeLongitude, 2), newRefreshTimeMillis);
            editor.apply();
        }
    }

    /**
     * Set and save distance units preference as either "mi" for miles, or
     * "km" for kilometers. Updates UI and then loads new forecast.
     *
     * @param prefDistance String
     */
    private void setDistancePref(String prefDistance) {

        // prefDistance must be loaded before this is called; a null value throws here.
        if (!this.prefDistance.equals(prefDistance)) {

            this.prefDistance = prefDistance;

            // save pref
            editor.putString("prefDistance", prefDistance);
            editor.apply();

            // update menu buttons
            updateUIForDistancePref();

            getSilentConditionsUpdateForSettingsRefresh();

        }
    }

    /**
     * Set and save pressure units preference as either "mb" for millibars, or
     * "hg" for inches of mercury. Updates UI, then loads new forecast and
     * requests sensor data.
     *
     * @param prefPressure String
     */
    private void setPressurePref(String prefPressure) {

        // prefPressure must be loaded before this is called; a null value throws here.
        if (!this.prefPressure.equals(prefPressure)) {

            this.prefPressure = prefPressure;

            // save pref
            editor.putString("prefPressure", prefPressure);
            editor.apply();

            // update menu buttons
            updateUIForPressurePref();

            getSilentConditionsUpdateForSettingsRefresh();

            // Unlike the distance setting, a pressure change also asks for fresh sensor data so
            // readings show in the new unit.
            requestSensorDataFromService();

        }
    }

    // Update the UI for Pressure Pref change
    private void updateUIForPressurePref() {
        setPressurePrefButtons();
    }

    // Update the UI for Distance Pref change
    private void updateUIForDistancePref() {
        setDistancePrefButtons();
    }

    private void setPressurePrefButtons() {

        // Only "mb" and "hg" are handled; any other value leaves both buttons as they were.
        if (prefPressure.equals("mb")) {
            textPrefPressureMb.setTypeface(null, Typeface.BOLD);
            textPrefPressureHg.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textPrefPressureMb.setBackgroundResource(R.drawable.button_menu_bg_day);
                textPrefPressureHg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textPrefPressureMb.setBackgroundResource(R.drawable.button_menu_bg_night);
                textPrefPressureHg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        } else if (prefPressure.equals("hg")) {
            textPrefPressureMb.setTypeface(null, Typeface.NORMAL);
            textPrefPressureHg.setTypeface(null, Typeface.BOLD);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textPrefPressureHg.setBackgroundResource(R.drawable.button_menu_bg_day);
                textPrefPressureMb.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textPrefPressureHg.setBackgroundResource(R.drawable.button_menu_bg_night);
                textPrefPressureMb.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

    }

    private void setDistancePrefButtons() {

        // Only "mi" and "km" are handled; any other value leaves both buttons as they were.
        if (prefDistance.equals("mi")) {
            textPrefDistanceMi.setTypeface(null, Typeface.BOLD);
            textPrefDistanceKm.setTypeface(null, Typeface.NORMAL);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textPrefDistanceMi.setBackgroundResource(R.drawable.button_menu_bg_day);
                textPrefDistanceKm.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textPrefDistanceMi.setBackgroundResource(R.drawable.button_menu_bg_night);
                textPrefDistanceKm.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        } else if (prefDistance.equals("km")) {
            textPrefDistanceMi.setTypeface(null, Typeface.NORMAL);
            textPrefDistanceKm.setTypeface(null, Typeface.BOLD);
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                textPrefDistanceKm.setBackgroundResource(R.drawable.button_menu_bg_day);
                textPrefDistanceMi.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                textPrefDistanceKm.setBackgroundResource(R.drawable.button_menu_bg_night);
                textPrefDistanceMi.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

    }

    private void updateUIForTempPref() {
        setTempPrefButtons();
    }

    /**
     * Every image gets its own new animation and interpolator per tap, so taps on different images
     * never share state.
     */
    private void setCloudBounceListeners() {

        imageWind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                // The interpolator takes 0.2 and 10 for every image, so all bounces look the same
                // apart from their length.
                WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation.setInterpolator(interpolator);
                imageWind.startAnimation(bounceAnimation);
            }
        });

        imageWind2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation2 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator2 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation2.setInterpolator(interpolator2);
                imageWind2.startAnimation(bounceAnimation2);
            }
        });

        imageCloudsRain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation3 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator3 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation3.setInterpolator(interpolator3);
                imageCloudsRain.startAnimation(bounceAnimation3);
            }
        });

        imageCloudsRain2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation4 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator4 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation4.setInterpolator(interpolator4);
                imageCloudsRain2.startAnimation(bounceAnimation4);
            }
        });

        imageCloudsRain3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation5 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator5 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation5.setInterpolator(interpolator5);
                imageCloudsRain3.startAnimation(bounceAnimation5);
            }
        });

        imageFog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation6 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator6 = new WeatherBounceInterpolator(0.2, 10);
                // The fog images use an 8000 ms duration in place of the default from
                // R.anim.bounce, so they bounce more slowly than the others.
                bounceAnimation6.setDuration(8000);
                bounceAnimation6.setInterpolator(interpolator6);
                imageFog1.startAnimation(bounceAnimation6);
            }
        });

        imageFog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation7 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator7 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation7.setDuration(8000);
                bounceAnimation7.setInterpolator(interpolator7);
                imageFog2.startAnimation(bounceAnimation7);
            }
        });

        imageRainbow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation8 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator8 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation8.setInterpolator(interpolator8);
                imageRainbow.startAnimation(bounceAnimation8);
            }
        });

        imageClouds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation9 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator9 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation9.setInterpolator(interpolator9);
                imageClouds.startAnimation(bounceAnimation9);
            }
        });

        imageClouds2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation10 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator10 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation10.setInterpolator(interpolator10);
                imageClouds2.startAnimation(bounceAnimation10);
            }
        });

        imageClouds3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation11 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator11 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation11.setInterpolator(interpolator11);
                imageClouds3.startAnimation(bounceAnimation11);
            }
        });

        imageClouds4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation12 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator12 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation12.setInterpolator(interpolator12);
                imageClouds4.startAnimation(bounceAnimation12);
            }
        });

        imageClouds5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation bounceAnimation13 = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                WeatherBounceInterpolator interpolator13 = new WeatherBounceInterpolator(0.2, 10);
                bounceAnimation13.setInterpolator(interpolator13);
                imageClouds5.startAnimation(bounceAnimation13);
            }
        });

    }

    /**
     * Show the extra conditions for advanced mode and save advanced mode as on.
     */
    private void showTempAdvancedConditions() {
        // The view, the in-memory flag and the saved preference change together, so they stay in
        // step across restarts.
        layoutAdvancedMainConditions.setVisibility(View.VISIBLE);
        tempAdvancedConditionsVisible = true;
        editor.putBoolean("advancedMode", true);
        advancedMode = true;
        editor.apply();
    }

    /**
     * This is the reverse of showTempAdvancedConditions and also saves advancedMode as false.
     */
    private void hideTempAdvancedConditions() {
        layoutAdvancedMainConditions.setVisibility(View.GONE);
        tempAdvancedConditionsVisible = false;
        editor.putBoolean("advancedMode", false);
        advancedMode = false;
        editor.apply();
    }

    private void setButtonTransparentBackground(View v) {
        try {
            TypedValue outValue = new TypedValue();
            // The theme's selectableItemBackground gives a transparent background that still shows
            // touch feedback; if it cannot be resolved, the background is left unchanged.
            attachedContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue,
                    true);
            v.setBackgroundResource(outValue.resourceId);
        } catch (Exception e) {
        }
    }

    /**
     * Hide all general prefs.
     */
    private void hideMainPrefsMenu() {
        scrollMainMenu.setVisibility(View.GONE);
        setButtonTransparentBackground(buttonMenuTitlePreferences);
    }

    private void showMainPrefsMenu() {
        // Other menus and the main scroll content are hidden first so only one panel shows at a
        // time.
        hideNotificationsPrefsMenu();
        hideSensorsPrefsMenu();
        hideMainScrollContent();
        // visibleMenu records which panel is open; it starts as an empty string meaning none.
        visibleMenu = "general";
        scrollMainMenu.setVisibility(View.VISIBLE);
        // day or night main menu button
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            buttonMenuTitlePreferences.setBackgroundResource(R.drawable.menu_button_bg);
        } else {
            buttonMenuTitlePreferences.setBackgroundResource(R.drawable.menu_button_bg_night);
        }
    }

    private void hideNotificationsPrefsMenu() {
        scrollNotificationsMenu.setVisibility(View.GONE);
        setButtonTransparentBackground(buttonMenuTitleNotifications);
    }

    /**
     * Hides the other menus and the main content first, so only one menu is visible at a time.
     * visibleMenu records which one is showing.
     */
    private void showNotificationsPrefsMenu() {
        hideMainPrefsMenu();
        hideSensorsPrefsMenu();
        hideMainScrollContent();
        visibleMenu = "notifications";
        scrollNotificationsMenu.setVisibility(View.VISIBLE);
        // Day or night styling follows the active coordinates, not the device location.
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            buttonMenuTitleNotifications.setBackgroundResource(R.drawable.menu_button_bg);
            // setBackgroundTintList exists only from API 21, so older devices keep the default
            // checkbox look.
            if (Build.VERSION.SDK_INT >= 21) {
                checkNotificationsMorning.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_day));
                checkNotificationsAfternoon.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_day));
                checkNotificationsEvening.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_day));
                checkNotificationsSevere.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_day));
                checkNotificationsPersistent.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_day));
            }
        } else {
            buttonMenuTitleNotifications.setBackgroundResource(R.drawable.menu_button_bg_night);
            if (Build.VERSION.SDK_INT >= 21) {
                checkNotificationsMorning.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_night));
                checkNotificationsAfternoon.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_night));
                checkNotificationsEvening.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_night));
                checkNotificationsSevere.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_night));
                checkNotificationsPersistent.setBackgroundTintList(ContextCompat.getColorStateList
                        (attachedContext, R.color.checkbox_night));
            }
        }
        // Rebuilt each time the menu opens, so new user locations and permission changes show up.
        populateSpinnerWithLocationOptions();
    }

    /**
     * Spinner layout: 0 is the placeholder, 1 is current location (or its unavailable label), and
     * 2 onward are userLocations in list order. Any change to these fixed entries must also change
     * the +2 and -2 offsets here and in onItemSelected.
     */
    private void populateSpinnerWithLocationOptions() {
        spinnerNotificationLocations.setSelected(false);
        spinnerNotificationLocations.setSelection(0,true);
        List<String> spinnerLocationNames = new ArrayList<>();
        spinnerLocationNames.add("[Choose a Location]");
        // Current location is offered only if the preference is on, fine location permission is
        // granted and location services are enabled. All three must hold.
        if (locationPref && ContextCompat.checkSelfPermission(attachedContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                isLocationEnabled(attachedContext)) {
            spinnerLocationNames.add(attachedContext.getString(R.string.current_location));
        } else {
            spinnerLocationNames.add("[Current location not available]");
        }

        for(UserLocation userLocation : userLocations) {
            spinnerLocationNames.add(userLocation.getLocationName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(attachedContext,
                R.layout.spinner_item, spinnerLocationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNotificationLocations.setAdapter(adapter);
        // An empty string means no choice was ever saved. This is kept apart from an explicit
        // "[Choose a Location]", which also greys out the checkboxes.
        String receivedLocationName = prefs.getString("locationForNotificationsName", "");
        if (receivedLocationName.equals("")) {
            spinnerNotificationLocations.setSelection(0);
            // Never chosen: the checkboxes stay enabled, but any notifications already scheduled
            // are cancelled.
            enableLayoutNotifications();
            stopPersistentNotification();
            WeatherNotifications.cancelAllNotifications(attachedContext);
        } else {
            enableLayoutNotifications();
            if (receivedLocationName.equals(attachedContext.getString(R.string.current_location))) {
                spinnerNotificationLocations.setSelection(1);
            } else if (!receivedLocationName.equals("[Choose a Location]")) {
                // Finds the saved name among userLocations. Index n maps to spinner position n +
                // 2, e.g. the third location (count 2) is position 4. If no name matches, e.g.
                // after the location was deleted, the selection stays where it was.
                int count = 0;
                for(UserLocation userLocation : userLocations) {
                    if (userLocation.getLocationName().equals(receivedLocationName)) {
                        spinnerNotificationLocations.setSelection(count+2);
                        break;
                    }
                    count++;
                }
            } else {
                spinnerNotificationLocations.setSelection(0);
                disableLayoutNotifications();
                stopPersistentNotification();
                WeatherNotifications.cancelAllNotifications(attachedContext);
            }
        }
        // The listener is attached after the selections above are set. userIsInteracting still
        // guards any selection event dispatched later.
        spinnerNotificationLocations.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Branches compare the displayed text, so the placeholder labels must match the strings
        // added in populateSpinnerWithLocationOptions exactly.
        String selectedLocation = parent.getItemAtPosition(position).toString();
        if (userIsInteracting) {
            if (selectedLocation.equals("[Choose a Location]")) {
                // Saves the placeholder name on purpose, so the next populate call disables the
                // checkboxes instead of treating the choice as never made.
                editor.putString("locationForNotificationsName", "[Choose a Location]");
                // Coordinates 0,0 are saved for "no location" alongside the name.
                editor.putFloat("locationForNotificationsLatitude", 0);
                editor.putFloat("locationForNotificationsLongitude", 0);
                editor.apply();
                disableLayoutNotifications();
                stopPersistentNotification();
                WeatherNotifications.cancelAllNotifications(attachedContext);
            } else if (selectedLocation.equals(attachedContext.getString(R.string.current_location))) {
                editor.putString("locationForNotificationsName", getString(R.string.current_location));
                // Coordinates are stored as floats, since SharedPreferences has no double type, so
                // some precision is lost.
                editor.putFloat("locationForNotificationsLatitude", (float) userLatitude);
                editor.putFloat("locationForNotificationsLongitude", (float) userLongitude);
                editor.apply();
                enableLayoutNotifications();
                assignOrCancelNotifications();
            } else if (selectedLocation.equals("[Current location not available]")) {
                // This choice cannot be used, so the spinner jumps back to the placeholder. The
                // saved name is left as it was; only the coordinates are zeroed.
                spinnerNotificationLocations.setSelection(0);
                editor.putFloat("locationForNotificationsLatitude", 0);
                editor.putFloat("locationForNotificationsLongitude", 0);
                editor.apply();
                disableLayoutNotifications();
                stopPersistentNotification();
                WeatherNotifications.cancelAllNotifications(attachedContext);
            } else {
                enableLayoutNotifications();
                // reduce index by two since first two spinner selection options are not userLocations
                UserLocation userLocation = userLocations.get(position - 2);
                InternalConfig.log(attachedContext, "set user location notification " + userLocation.getLocationName()
                        + " " + userLocation.getLongitude());
                editor.putString("locationForNotificationsName", userLocation.getLocationName());
                editor.putFloat("locationForNotificationsLatitude", (float) userLocation.getLatitude());
                editor.putFloat("locationForNotificationsLongitude", (float) userLocation.getLongitude());
                editor.apply();
                assignOrCancelNotifications();
            }
        } else {
            // Programmatic selections land here and change no preferences.
            InternalConfig.log(attachedContext, "did not onitemselected for spinner, " +
                    "user was not interacting");
        }
    }

    private void disableLayoutNotifications() {
        // The choices are dimmed to half opacity and disabled, so no notification type can be
        // changed without a location.
        layoutNotificationChoices.animate().alpha(0.5f).start();
        checkNotificationsEvening.setEnabled(false);
        checkNotificationsMorning.setEnabled(false);
        checkNotificationsAfternoon.setEnabled(false);
        checkNotificationsSevere.setEnabled(false);
        checkNotificationsPersistent.setEnabled(false);
    }

    private void enableLayoutNotifications() {
        layoutNotificationChoices.animate().alpha(1f).start();
        checkNotificationsEvening.setEnabled(true);
        checkNotificationsMorning.setEnabled(true);
        checkNotificationsAfternoon.setEnabled(true);
        checkNotificationsSevere.setEnabled(true);
        checkNotificationsPersistent.setEnabled(true);
    }

    private void hideSensorsPrefsMenu() {
        scrollSensorsMenu.setVisibility(View.GONE);
        setButtonTransparentBackground(buttonMenuTitleSensors);
        // Any exception from unregistering is ignored, so hiding the menu never throws, even if no
        // listener was registered.
        try {
            mSensorManager.unregisterListener(this);
        } catch (Exception ignore) {}
    }

    /**
     * Reads the pressure data set that the sensor service returns in an intent. A null extra, data
     * of 2 characters or fewer, or any parsing error all show the "no graph" text instead.
     */
    private void displayPressureGraph(Intent intentFromAlarm) {
        InternalConfig.log(attachedContext, "displaypressuregraph");
        String pressureRawData = intentFromAlarm.getStringExtra("dataSetPressure");
        if (pressureRawData != null) {
            // Pressure requires more than 2 characters, while the other graphs accept any
            // non-empty string.
            if (pressureRawData.length() > 2) {
                InternalConfig.log(attachedContext, "good graph data, populating and displaying");
                try {
                    // The date range comes from the generic parser, but the plotted points come
                    // from the pressure-specific parser.
                    String pressureDataRange = TimeUtils.getDateRange(AppDataUtil.getArrayOfData
                            (pressureRawData), isDevice24HourMode);
                    PointsGraphSeries<DataPoint> pressureData = new PointsGraphSeries<>(
                            AppDataUtil.getArrayOfPressureData(pressureRawData, attachedContext));
                    // Time labels on the x axis are hidden; the date range is shown in the text
                    // view below instead.
                    graphPressureData.getGridLabelRenderer().setHorizontalLabelsVisible(false);
                    graphPressureData.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
                    graphPressureData.getGridLabelRenderer().setHorizontalAxisTitle("");
                    graphPressureData.getGridLabelRenderer().setNumVerticalLabels(4);
                    graphPressureData.getGridLabelRenderer().setGridColor(Color.WHITE);
                    textPressureGraphDates.setText(pressureDataRange);
                    pressureData.setColor(Color.WHITE);
                    pressureData.setSize(3);
                    graphPressureData.addSeries(pressureData);
                    graphPressureData.setVisibility(View.VISIBLE);
                    textNoPressureGraph.setVisibility(View.GONE);
                } catch (Exception ignore) {
                    InternalConfig.log(attachedContext, "no graph data, not displaying pressure graph");
                    graphPressureData.setVisibility(View.GONE);
                    textNoPressureGraph.setVisibility(View.VISIBLE);
                }
            } else {
                InternalConfig.log(attachedContext, "no graph data, not displaying pressure graph");
                graphPressureData.setVisibility(View.GONE);
                textNoPressureGraph.setVisibility(View.VISIBLE);
            }
        } else {
            InternalConfig.log(attachedContext, "no graph data, not displaying pressure graph, null");
            graphPressureData.setVisibility(View.GONE);
            textNoPressureGraph.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same flow as the pressure graph. Here the parsed temperature array is used both for the date
     * range and for the plotted points.
     */
    private void displayTemperatureGraph(Intent intentFromAlarm) {
        InternalConfig.log(attachedContext, "displaytemperaturegraph");
        String temperatureRawData = intentFromAlarm.getStringExtra("dataSetTemperature");
        if (temperatureRawData != null) {
            // Any non-empty string is tried; malformed content is handled by the catch below.
            if (temperatureRawData.length() > 0) {
                InternalConfig.log(attachedContext, "good graph data, populating and displaying");
                try {
                    DataPoint[] temperatureArray = AppDataUtil.getArrayOfTemperatureData(
                            temperatureRawData, attachedContext);
                    String temperatureDataRange = TimeUtils.getDateRange(temperatureArray,
                            isDevice24HourMode);
                    PointsGraphSeries<DataPoint> temperatureData = new PointsGraphSeries<>(temperatureArray);
                    graphTemperatureData.getGridLabelRenderer().setHorizontalLabelsVisible(false);
                    graphTemperatureData.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
                    graphTemperatureData.getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
                    graphTemperatureData.getGridLabelRenderer().setNumVerticalLabels(4);
                    graphTemperatureData.getGridLabelRenderer().setGridColor(Color.WHITE);
                    textTemperatureGraphDates.setText(temperatureDataRange);
                    temperatureData.setColor(Color.WHITE);
                    temperatureData.setSize(3);
                    graphTemperatureData.addSeries(temperatureData);
                    graphTemperatureData.setVisibility(View.VISIBLE);
                    textNoTemperatureGraph.setVisibility(View.GONE);
                } catch (Exception ignore) {
                    InternalConfig.log(attachedContext, "no graph data, not displaying temperature graph");
                    graphTemperatureData.setVisibility(View.GONE);
                    textNoTemperatureGraph.setVisibility(View.VISIBLE);
                }
            } else {
                InternalConfig.log(attachedContext, "no graph data, not displaying temperature graph");
                graphTemperatureData.setVisibility(View.GONE);
                textNoTemperatureGraph.setVisibility(View.VISIBLE);
            }
        } else {
            InternalConfig.log(attachedContext, "no graph data, not displaying temperature graph, null");
            graphTemperatureData.setVisibility(View.GONE);
            textNoTemperatureGraph.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the humidity data set from the service intent; the same parsed format feeds both the
     * date range and the points.
     */
    private void displayHumidityGraph(Intent intentFromAlarm) {
        InternalConfig.log(attachedContext, "displayhumiditygraph");
        String humidityRawData = intentFromAlarm.getStringExtra("dataSetHumidity");
        if (humidityRawData != null) {
            if (humidityRawData.length() > 0) {
                InternalConfig.log(attachedContext, "good graph data, populating and displaying");
                try {
                    String humidityDataRange = TimeUtils.getDateRange(AppDataUtil.getArrayOfData
                            (humidityRawData), isDevice24HourMode);
                    PointsGraphSeries<DataPoint> humidityData = new PointsGraphSeries<>(
                            AppDataUtil.getArrayOfData(humidityRawData));
                    graphHumidityData.getGridLabelRenderer().setHorizontalLabelsVisible(false);
                    graphHumidityData.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
                    graphHumidityData.getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
                    graphHumidityData.getGridLabelRenderer().setNumVerticalLabels(4);
                    graphHumidityData.getGridLabelRenderer().setGridColor(Color.WHITE);
                    textHumidityGraphDates.setText(humidityDataRange);
                    humidityData.setColor(Color.WHITE);
                    humidityData.setSize(3);
                    graphHumidityData.addSeries(humidityData);
                    graphHumidityData.setVisibility(View.VISIBLE);
                    textNoHumidityGraph.setVisibility(View.GONE);
                } catch (Exception ignore) {
                    InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph, null");
                    graphHumidityData.setVisibility(View.GONE);
                    textNoHumidityGraph.setVisibility(View.VISIBLE);
                }
            } else {
                InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph");
                graphHumidityData.setVisibility(View.GONE);
                textNoHumidityGraph.setVisibility(View.VISIBLE);
            }
        } else {
            InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph, null");
            graphHumidityData.setVisibility(View.GONE);
            textNoHumidityGraph.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the light data set from the service intent, following the same flow as humidity.
     */
    private void displayLightGraph(Intent intentFromAlarm) {
        InternalConfig.log(attachedContext, "displaylightgraph");
        String lightRawData = intentFromAlarm.getStringExtra("dataSetLight");
        if (lightRawData != null) {
            if (lightRawData.length() > 0) {
                InternalConfig.log(attachedContext, "good graph data, populating and displaying");
                try {
                    String lightDataRange = TimeUtils.getDateRange(AppDataUtil.getArrayOfData
                            (lightRawData), isDevice24HourMode);
                    PointsGraphSeries<DataPoint> lightData = new PointsGraphSeries<>(
                            AppDataUtil.getArrayOfData(lightRawData));
                    graphLightData.getGridLabelRenderer().setHorizontalLabelsVisible(false);
                    graphLightData.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
                    graphLightData.getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
                    graphLightData.getGridLabelRenderer().setNumVerticalLabels(4);
                    graphLightData.getGridLabelRenderer().setGridColor(Color.WHITE);
                    textLightGraphDates.setText(lightDataRange);
                    lightData.setColor(Color.WHITE);
                    lightData.setSize(3);
                    graphLightData.addSeries(lightData);
                    graphLightData.setVisibility(View.VISIBLE);
                    textNoLightGraph.setVisibility(View.GONE);
                } catch (Exception ignore) {
                    InternalConfig.log(attachedContext, "no graph data, not displaying light graph");
                    graphLightData.setVisibility(View.GONE);
                    textNoLightGraph.setVisibility(View.VISIBLE);
                }
            } else {
                InternalConfig.log(attachedContext, "no graph data, not displaying light graph");
                graphLightData.setVisibility(View.GONE);
                textNoLightGraph.setVisibility(View.VISIBLE);
            }
        } else {
            InternalConfig.log(attachedContext, "no graph data, not displaying light graph, null");
            graphLightData.setVisibility(View.GONE);
            textNoLightGraph.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs sensorRunnable after 1000 ms. Exceptions are ignored, so a missing handler does nothing
     * here.
     */
    private void requestSensorDataFromServiceDelayed() {
        try {
            sensorHandler.postDelayed(sensorRunnable, 1000);
        } catch (Exception ignore) {}
    }

    /**
     * Asks the sensor service for each data set separately. The results come back later as intents
     * handled by the display*Graph methods.
     */
    private void requestSensorDataFromService() {
        try {
            // addSeries appends, so the old series are cleared first; otherwise each request would
            // stack new points on top of old ones.
            graphTemperatureData.removeAllSeries();
            graphHumidityData.removeAllSeries();
            graphPressureData.removeAllSeries();
            graphLightData.removeAllSeries();
        } catch (Exception ignore) {}
        try {
            // Each sensor has its own try block, so a failure starting the service for one sensor
            // does not skip the others.
            if (hasBarometer) {
                // One startService call per sensor, each with a single request flag, so every data
                // set is asked for on its own.
                Intent intent = new Intent(attachedContext, SensorForegroundService.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("getPressureData", true);
                attachedContext.startService(intent);
            }
        } catch (Exception ignore) {}
        try {
            if (hasTemperatureSensor) {
                Intent intent = new Intent(attachedContext, SensorForegroundService.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("getTemperatureData", true);
                attachedContext.startService(intent);
            }
        } catch (Exception ignore) {}
        try {
            if (hasLightSensor) {
                Intent intent = new Intent(attachedContext, SensorForegroundService.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("getLightData", true);
                attachedContext.startService(intent);
            }
        } catch (Exception ignore) {}
        try {
            if (hasHumiditySensor) {
                Intent intent = new Intent(attachedContext, SensorForegroundService.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("getHumidityData", true);
                attachedContext.startService(intent);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Hides the other menus and requests fresh sensor data each time the menu opens.
     */
    private void showSensorsPrefsMenu() {
        hideMainPrefsMenu();
        hideMainScrollContent();
        hideNotificationsPrefsMenu();
        // Set to the day background at once, then overwritten below with the day or night
        // background from the active coordinates.
        buttonMenuTitleSensors.setBackgroundResource(R.drawable.menu_button_bg);
        scrollSensorsMenu.setVisibility(View.VISIBLE);
        visibleMenu = "sensors";
        requestSensorDataFromService();
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            buttonMenuTitleSensors.setBackgroundResource(R.drawable.menu_button_bg);
            if (Build.VERSION.SDK_INT >= 21) {
                checkSensorsGo.setBackgroundTintList(ContextCompat.getColorStateList(
                        attachedContext, R.color.checkbox_day));
            }
        } else {
            buttonMenuTitleSensors.setBackgroundResource(R.drawable.menu_button_bg_night);
            if (Build.VERSION.SDK_INT >= 21) {
                checkSensorsGo.setBackgroundTintList(ContextCompat.getColorStateList(
                        attachedContext, R.color.checkbox_night));
            }
        }
        // Called last, after the menu is shown and styled.
        setSensorMenuVisibility();
    }

    private void setSensorMenuVisibility() {
        // The sensor panel is shown only when the location preference is on, fine location
        // permission is granted and location services are enabled; any other case shows the
        // location prompt panel instead.
        if (!locationPref || ContextCompat.checkSelfPermission(attachedContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            layoutMenuSensorsSuccess.setVisibility(View.GONE);
            layoutMenuSensorsLocation.setVisibility(View.VISIBLE);
        } else {
            if (!isLocationEnabled(attachedContext)) {
                layoutMenuSensorsSuccess.setVisibility(View.GONE);
                layoutMenuSensorsLocation.setVisibility(View.VISIBLE);
            } else {
                // Listeners are registered only on this path, so sensor readings arrive only while
                // location is usable and the success panel is visible.
                if (mSensorManager != null) {
                    mSensorManager.registerListener(this, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
                    mSensorManager.registerListener(this, mTemperature, SensorManager.SENSOR_DELAY_NORMAL);
                    mSensorManager.registerListener(this, mHumidity, SensorManager.SENSOR_DELAY_NORMAL);
                    mSensorManager.registerListener(this, mLight, SensorManager.SENSOR_DELAY_NORMAL);
                }
                layoutMenuSensorsSuccess.setVisibility(View.VISIBLE);
                layoutMenuSensorsLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Captures each animated view's starting Y once, so later animation runs can be reset to the
     * same baseline.
     */
    private void setInitialWeatherIconPositions() {
        // Guarded so a second call cannot overwrite the baselines with positions taken
        // mid-animation.
        if (!initialIconPositionsSet) {
            InternalConfig.log(attachedContext, "setting initial weather icon positions");
            // getY() reflects the laid-out position, so this must run after layout; a call before
            // layout stores positions that have not been placed yet.
            snow1YInit = layoutSnow1Container.getY();
            snow2YInit = layoutSnow2Container.getY();
            snow3YInit = layoutSnow3Container.getY();
            snow4YInit = layoutSnow4Container.getY();
            snow5YInit = layoutSnow5Container.getY();
            snow6YInit = layoutSnow6Container.getY();
            sleet1YInit = layoutSleet1Container.getY();
            sleet2YInit = layoutSleet2Container.getY();
            sleet3YInit = layoutSleet3Container.getY();
            sleet4YInit = layoutSleet4Container.getY();
            sleet5YInit = layoutSleet5Container.getY();
            sleet6YInit = layoutSleet6Container.getY();
            sleet7YInit = layoutSleet7Container.getY();
            hail1YInit = layoutHail1Container.getY();
            hail2YInit = layoutHail2Container.getY();
            hail3YInit = layoutHail3Container.getY();
            hail4YInit = layoutHail4Container.getY();
            hail5YInit = layoutHail5Container.getY();
            hail6YInit = layoutHail6Container.getY();

            rain1YInit = imageRain.getY();
            rain2YInit = imageRain2.getY();
            rain3YInit = imageRain3.getY();
            rain4YInit = imageRain4.getY();
            rain5YInit = imageRain5.getY();
            rain6YInit = imageRain6.getY();
            rain7YInit = imageRain7.getY();
        }
        // The flag is set even when the block was skipped, so the baselines stay fixed for the
        // life of this fragment instance.
        initialIconPositionsSet = true;
    }

    /**
     * Moves every snow, sleet, hail and rain view back to the Y captured by
     * setInitialWeatherIconPositions(). Calling this before that method has run moves the views to
     * 0.
     */
    private void resetWeatherIconPositions() {

        InternalConfig.log(attachedContext, "reset icon positions");
        layoutSnow1Container.setY(snow1YInit);
        layoutSnow2Container.setY(snow2YInit);
        layoutSnow3Container.setY(snow3YInit);
        layoutSnow4Container.setY(snow4YInit);
        layoutSnow5Container.setY(snow5YInit);
        layoutSnow6Container.setY(snow6YInit);
        layoutSleet1Container.setY(sleet1YInit);
        layoutSleet2Container.setY(sleet2YInit);
        layoutSleet3Container.setY(sleet3YInit);
        layoutSleet4Container.setY(sleet4YInit);
        layoutSleet5Container.setY(sleet5YInit);
        layoutSleet6Container.setY(sleet6YInit);
        layoutSleet7Container.setY(sleet7YInit);
        layoutHail1Container.setY(hail1YInit);
        layoutHail2Container.setY(hail2YInit);
        layoutHail3Container.setY(hail3YInit);
        layoutHail4Container.setY(hail4YInit);
        layoutHail5Container.setY(hail5YInit);
        layoutHail6Container.setY(hail6YInit);
        imageRain.setY(rain1YInit);
        imageRain2.setY(rain2YInit);
        imageRain3.setY(rain3YInit);
        imageRain4.setY(rain4YInit);
        imageRain5.setY(rain5YInit);
        imageRain6.setY(rain6YInit);
        imageRain7.setY(rain7YInit);

    }

    /**
     * Syncs the checkboxes with the stored preferences, attaches their listeners, then re-arms or
     * cancels each alarm to match the stored state.
     */
    private void setNotificationLabelsAndListeners() {
        // The checked states are set before the listeners are attached, so restoring them here
        // does not fire the toggle handlers.
        checkNotificationsMorning.setChecked(prefNotificationMorning);
        checkNotificationsAfternoon.setChecked(prefNotificationAfternoon);
        checkNotificationsEvening.setChecked(prefNotificationEvening);
        checkNotificationsSevere.setChecked(prefNotificationSevere);
        checkNotificationsPersistent.setChecked(prefNotificationPersistent);

        // Each toggle handler flips its cached preference instead of copying isChecked, so the
        // field stays correct only while it matched the checkbox before the change.
        checkNotificationsPersistent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is written with apply(), which returns at once and saves in the
                // background.
                prefNotificationPersistent = !prefNotificationPersistent;
                editor.putBoolean("notificationPersistent", prefNotificationPersistent);
                editor.apply();
                if (!isChecked) {
                    InternalConfig.log(attachedContext, "persistent notifications, oncheckdchanged, setting persistent to off");
                    // Turning the toggle off stops the ongoing notification right away, not only
                    // the stored preference.
                    stopPersistentNotification();
                    Analytics.logContentView("Persistent Notification - Off");

                } else {
                    InternalConfig.log(attachedContext, "persistent notifications, oncheckdchanged, setting persistent to on");
                    startPersistentNotification();
                    Analytics.logContentView("Persistent Notification - On");

                }

            }
        });

        checkNotificationsSevere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefNotificationSevere = !prefNotificationSevere;
                editor.putBoolean("notificationSevere", prefNotificationSevere);
                editor.apply();
                if (!isChecked) {

                    InternalConfig.log(attachedContext, "severe notifications, oncheckdchanged, setting severe to off");
                    // Notification id 44 is the severe alert slot; the same id is used in the
                    // start-up reconciliation below, so the two must change together.
                    WeatherNotifications.cancelNotification(attachedContext, 44);
                } else {
                    InternalConfig.log(attachedContext, "severe notifications, oncheckdchanged, setting severe to on");
                    // set the alarm and check now
                    WeatherNotifications.setAlarmForSevereAlerts(prefs, attachedContext);
                    // The stored location is a float widened to double; with nothing stored both
                    // values default to 0.
                    double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
                    double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
                    checkForSevereAlerts(latitude, longitude);
                }
            }
        });

        checkNotificationsMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefNotificationMorning = !prefNotificationMorning;
                editor.putBoolean("notificationMorning", prefNotificationMorning);
                editor.apply();
                if (!isChecked) {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting morning notifications to off");
                    // Notification ids 10, 20 and 30 are the morning, afternoon and evening slots,
                    // used in both the handlers and the reconciliation below.
                    WeatherNotifications.cancelNotification(attachedContext, 10);
                } else {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting morning notifications to on");
                    WeatherNotifications.setAlarmForMorningNotifications(prefs, attachedContext);

                }
            }
        });

        checkNotificationsAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefNotificationAfternoon = !prefNotificationAfternoon;
                editor.putBoolean("notificationAfternoon", prefNotificationAfternoon);
                editor.apply();
                if (!isChecked) {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting afternoon notifications to off");
                    WeatherNotifications.cancelNotification(attachedContext, 20);
                } else {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting afternoon notifications to on");
                    WeatherNotifications.setAlarmForAfternoonNotifications(prefs, attachedContext);

                }
            }
        });

        checkNotificationsEvening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefNotificationEvening = !prefNotificationEvening;
                editor.putBoolean("notificationEvening", prefNotificationEvening);
                editor.apply();
                if (!isChecked) {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting evening notifications to off");
                    WeatherNotifications.cancelNotification(attachedContext, 30);
                } else {

                    InternalConfig.log(attachedContext, "oncheckchanged, setting evening notifications to on");
                    WeatherNotifications.setAlarmForEveningNotifications(prefs, attachedContext);

                }
            }
        });


        // Runs after the checkboxes hold their stored states, so the status shown matches the
        // preferences.
        showNotificationUIStatus();

        // The persistent notification is reconciled on every call: started with a delay when
        // enabled, stopped otherwise.
        if (prefNotificationPersistent) {
            delayedStartPersistentNotification(false);
        } else {

            stopPersistentNotification();
        }


        // Each enabled alarm is cancelled before it is set again, so repeated calls leave one
        // alarm per slot and not duplicates.
        if (prefNotificationSevere) {
            //set it
            InternalConfig.log(attachedContext, "setting alarm for severe notifications, cancelling old one and starting new one");
            WeatherNotifications.cancelNotification(attachedContext, 44);
            WeatherNotifications.setAlarmForSevereAlerts(prefs, attachedContext);
        } else {
            //cancel it
            //cancel existing
            WeatherNotifications.cancelNotification(attachedContext, 44);
        }
        if (!prefNotificationMorning) {

            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting morning notifications to off");
            WeatherNotifications.cancelNotification(attachedContext, 10);
        } else {
            //enable it
            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting morning notifications to on");
            WeatherNotifications.cancelNotification(attachedContext, 10);
            WeatherNotifications.setAlarmForMorningNotifications(prefs, attachedContext);
        }
        if (!prefNotificationAfternoon) {
            //disable it
            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting afternoon notifications to off");
            WeatherNotifications.cancelNotification(attachedContext, 20);
        } else {
            //enable it
            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting afternoon notifications to on");
            WeatherNotifications.cancelNotification(attachedContext, 20);
            WeatherNotifications.setAlarmForAfternoonNotifications(prefs, attachedContext);
        }
        if (!prefNotificationEvening) {
            //disable it
            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting evening notifications to off");
            WeatherNotifications.cancelNotification(attachedContext, 30);
        } else {
            //enable it
            InternalConfig.log(attachedContext, "setnotificationlabelsandlisteners, setting evening notifications to on");
            WeatherNotifications.cancelNotification(attachedContext, 30);
            WeatherNotifications.setAlarmForEveningNotifications(prefs, attachedContext);
        }


        // start onclick handlers for time selection fields

        textNotificationMorningTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the stored time, or 7:00 when none is stored; the last
                // argument is false, so the picker uses 12-hour mode whatever the device setting,
                // while the label uses isDevice24HourMode.
                TimePickerDialog dialog = new TimePickerDialog(attachedContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        InternalConfig.log(attachedContext, "setting time for morning notification");
                        // The label updates and the time is saved even when no alarm is set below,
                        // so the new time still applies when the alarm is next armed.
                        textNotificationMorningTime.setText(WeatherUtil.formatTimeSimple(hourOfDay, minute, isDevice24HourMode));
                        editor.putInt("morningNotificationHour", hourOfDay);
                        editor.putInt("morningNotificationMinute", minute);
                        editor.apply();

                        double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
                        double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
                        String storedCity = prefs.getString("locationForNotificationsName", "");
                        // update the alarm directly
                        if (latitude != 0) {
                            // Rescheduling follows the checkbox, not the cached preference, so an
                            // unchecked slot keeps its saved time without arming an alarm.
                            if (checkNotificationsMorning.isChecked()) {
                                // Sets the alarm straight from the picked hour and minute without
                                // reading them back from preferences, so the background apply()
                                // cannot leave it with the old time.
                                WeatherNotifications.setMorningAlarm(attachedContext, latitude, longitude, hourOfDay, minute, storedCity);
                            } else {
                                InternalConfig.log(attachedContext, "not setting morning alarm, check is off");
                            }
                        }
                    }
                }, prefs.getInt("morningNotificationHour", 7), prefs.getInt("morningNotificationMinute", 0), false);
                dialog.show();
            }
        });
        textNotificationAfternoonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(attachedContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        InternalConfig.log(attachedContext, "setting time for afternoon notification");
                        textNotificationAfternoonTime.setText(WeatherUtil.formatTimeSimple(hourOfDay, minute, isDevice24HourMode));
                        editor.putInt("afternoonNotificationHour", hourOfDay);
                        editor.putInt("afternoonNotificationMinute", minute);
                        editor.apply();

                        double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
                        double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
                        String storedCity = prefs.getString("locationForNotificationsName", "");
                        // update the alarm directly
                        if (latitude != 0) {
                            if (checkNotificationsAfternoon.isChecked()) {
                                WeatherNotifications.setAfternoonAlarm(attachedContext, latitude, longitude, hourOfDay, minute, storedCity);
                            } else {
                                InternalConfig.log(attachedContext, "not setting afternoon alarm, not checked");
                            }
                        }
                    }
                }, prefs.getInt("afternoonNotificationHour", 14), prefs.getInt("afternoonNotificationMinute", 0), false);
                dialog.show();
            }
        });
        textNotificationEveningTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(attachedContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        InternalConfig.log(attachedContext, "setting time for evening notification");
                        textNotificationEveningTime.setText(WeatherUtil.formatTimeSimple(hourOfDay, minute, isDevice24HourMode));
                        editor.putInt("eveningNotificationHour", hourOfDay);
                        editor.putInt("eveningNotificationMinute", minute);
                        editor.apply();
                        double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
                        double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
                        String storedCity = prefs.getString("locationForNotificationsName", "");
                        // update the alarm directly
                        if (latitude != 0) {
                            if (checkNotificationsEvening.isChecked()) {
                                WeatherNotifications.setEveningAlarm(attachedContext, latitude, longitude, hourOfDay, minute, storedCity);
                            } else {
                                InternalConfig.log(attachedContext, "not setting evening alarm, is not checked");
                            }
                        }
                    }
                }, prefs.getInt("eveningNotificationHour", 20), prefs.getInt("eveningNotificationMinute", 0), false);
                dialog.show();
            }
        });


    }

    /**
     * Refreshes both the hourly and the daily widgets, in that order.
     */
    private void updateAllWidgets() {
        updateHourlyWidgets();
        updateDailyWidgets();
    }

	
	private void updateHourlyWidgets() {
    	Context context = attachedContext;
    	
    	// check to see if any widgets are listening for this location update and then call an update from here
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		// Each widget stores its own coordinates under a key built from its id, for example
    		// "widget42latitude"; a missing key yields 0.
    		float latitude = prefs.getFloat("widget" + appWidgetIds[i] + "latitude", 0);
	    	float longitude = prefs.getFloat("widget" + appWidgetIds[i] + "longitude", 0);

	    	Intent serviceIntent = new Intent(context, WeatherWidgetUpdateService.class);
	    	serviceIntent.putExtra("latitude", latitude);
	    	serviceIntent.putExtra("longitude", longitude);
	        serviceIntent.putExtra("widgetId", appWidgetIds[i]);
	        
	        // From API 26 a background start must use startForegroundService, and the service then
	        // has to call startForeground soon after.
	        if (Build.VERSION.SDK_INT >= 26) {
	    		ContextCompat.startForegroundService(context, serviceIntent);
	    	} else {
	        	context.startService(serviceIntent);
	    	}

    	}
	}
	
	private void updateDailyWidgets() { 
    	Context context = attachedContext;
    	
    	// check to see if any widgets are listening for this location update and then call an update from here
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DailyWeatherWidgetProvider.class));
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		float latitude = prefs.getFloat("widget" + appWidgetIds[i] + "latitude", 0);
	    	float longitude = prefs.getFloat("widget" + appWidgetIds[i] + "longitude", 0);

	    	Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
	    	serviceIntent.putExtra("latitude",  latitude);
	    	serviceIntent.putExtra("longitude",  longitude);
	        serviceIntent.putExtra("widgetId", appWidgetIds[i]);
	        
	        // Same rule as the hourly widgets: API 26 and up needs a foreground service start.
	        if (Build.VERSION.SDK_INT >= 26) {
	    		ContextCompat.startForegroundService(context, serviceIntent);
	    	} else {
	        	context.startService(serviceIntent);
	    	}

    	}
	}
	
	private void stopPersistentNotification() {
    	// the service stops itself when it receives the "stop" extra
    	try {
	    	Intent serviceToStart = new Intent(attachedContext, PersistentNotificationService.class);
	    	serviceToStart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	Bundle bundle = new Bundle();
	    	// The service reads the "stop" extra as a string and stops itself instead of showing
	    	// the notification.
	    	bundle.putString("stop", "true");
	    	serviceToStart.putExtras(bundle);
	    	
	    	attachedContext.startService(serviceToStart);
    	} catch (Exception e) {
    		
    	}
	}
	
	private void startPersistentNotification() {
		Intent serviceToStart = new Intent(attachedContext, PersistentNotificationService.class);
    	// Coordinates are stored as floats and widened to double here, so they carry float
    	// precision only.
    	double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
    	double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
    	String locationName = prefs.getString("locationForNotificationsName", "");
    	
    	Bundle bundle = new Bundle();
    	bundle.putDouble("latitude", latitude);
    	bundle.putDouble("longitude", longitude);
    	bundle.putString("locationName", locationName);
    	serviceToStart.putExtras(bundle);
    	
    	if (Build.VERSION.SDK_INT >= 26) {
    		InternalConfig.log(attachedContext, "start persistent notification startservice api 26+");
    		ContextCompat.startForegroundService(attachedContext, serviceToStart);
    	} else {
    		InternalConfig.log(attachedContext, "persistent notification starting regular service");
	    	attachedContext.startService(serviceToStart);
    	}

	}
    
    private void showNotificationUIStatus() {
    	int morningAlertHour = prefs.getInt("morningNotificationHour", 7);
		int morningAlertMinute = prefs.getInt("morningNotificationMinute", 0);
		int afternoonAlertHour = prefs.getInt("afternoonNotificationHour", 14);
		int afternoonAlertMinute = prefs.getInt("afternoonNotificationMinute", 0);
		int eveningAlertHour = prefs.getInt("eveningNotificationHour", 20);
		int eveningAlertMinute = prefs.getInt("eveningNotificationMinute", 0);
		
		textNotificationMorningTime.setText(WeatherUtil.formatTimeSimple(morningAlertHour, morningAlertMinute, isDevice24HourMode));
		textNotificationAfternoonTime.setText(WeatherUtil.formatTimeSimple(afternoonAlertHour, afternoonAlertMinute, isDevice24HourMode));
		textNotificationEveningTime.setText(WeatherUtil.formatTimeSimple(eveningAlertHour, eveningAlertMinute, isDevice24HourMode));
    }
    
    private void assignOrCancelNotifications() {
    	showNotificationUIStatus();
    	
		double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
		double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
		
		// A zero latitude is taken to mean no notification location has been chosen, and then
		// every notification is turned off.
		if (latitude != 0) {
	    	if (prefNotificationMorning) {
	    		InternalConfig.log(attachedContext, "setting morning notification");
	        	// Each scheduled notification is cancelled before its alarm is set again, so
	        	// changing a time never leaves the old notification on screen.
	        	WeatherNotifications.cancelNotification(attachedContext, 10);
	        	WeatherNotifications.setAlarmForMorningNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 10);
	        }
	    	if (prefNotificationAfternoon) {
	    		InternalConfig.log(attachedContext, "setting afternoon notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 20);
	        	WeatherNotifications.setAlarmForAfternoonNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 20);
	        }
	    	if (prefNotificationEvening) {
	    		InternalConfig.log(attachedContext, "setting evening notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 30);
	        	WeatherNotifications.setAlarmForEveningNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 30);
	        }
	 	    if (prefNotificationPersistent) {
	    		InternalConfig.log(attachedContext, "setting persistent notification");
	 	    	
	    		// The persistent service is stopped first and started again after a delay, so it
	    		// restarts with the current location and name.
	    		stopPersistentNotification();
	 	    	delayedStartPersistentNotification(false);
	        } else {
	        	stopPersistentNotification();
	        }
	    	if (prefNotificationSevere) {
	    		InternalConfig.log(attachedContext, "setting severe notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 44);
	        	WeatherNotifications.setAlarmForSevereAlerts(prefs, attachedContext);
				
	    		checkForSevereAlerts(latitude, longitude);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 44);
	        }			
		} else {
			// turn off all notifications if the location is not specified
       		stopPersistentNotification();

       		// Cancel any notifications that might alerted
			WeatherNotifications.cancelAllNotifications(attachedContext);

			// Uncheck all boxes
			checkNotificationsMorning.setChecked(false);
			// Only the three timed checkboxes are cleared here; the severe and persistent settings
			// keep their stored values.
			checkNotificationsAfternoon.setChecked(false);
			checkNotificationsEvening.setChecked(false);
		}
    }
    
    private void toggleObsStationVisible() {
    	if (!obsStationVisible) {
    		layoutObsStationInfo.setVisibility(View.VISIBLE);
    	} else {
    		layoutObsStationInfo.setVisibility(View.GONE);
    	}
    	obsStationVisible = !obsStationVisible;
    }
    
    private void showCloudPictures() {

    	// The panel background follows day or night at the active location, not at the user's own
    	// position.
    	if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
    		layoutCloudPictureContent.setBackgroundResource(R.drawable.day_gradient_background);
    		layoutCloudPictureHeader.setBackgroundResource(R.color.day_gradient_end);
    	} else {
    		layoutCloudPictureContent.setBackgroundResource(R.drawable.night_gradient_background);
    		layoutCloudPictureHeader.setBackgroundResource(R.color.night_gradient_end);
    	}
    	
    	// Other overlays are closed first so only the cloud picture panel stays open over the
    	// hidden main content.
    	if (autocompleteVisible) {
    		closeAutocomplete();
    	}
    	if (mainMenuVisible) {
    		closeMainMenu();
    	}
    	if (hourlyVisible) {
    		hideHourly();
    	}
    	if (radarVisible) {
    		closeRadar();
    	}
    	
    	hideMainHeader();
    	hideMainScrollContent();

    	// The download is asynchronous; the list is shown empty right away and is filled once the
    	// reply arrives.
    	downloadCloudPictures();
		Analytics.logContentView("Cloud Picture UI - Open");

    	
    	recyclerCloudPictures.setVisibility(View.VISIBLE);
    	layoutPictureSubmit.setVisibility(View.GONE);
    	layoutCloudPictureContent.setVisibility(View.VISIBLE);
    	cloudPicturesVisible = true;
    	// The list returns to the top each time the panel opens.
    	recyclerCloudPictures.smoothScrollToPosition(0);
    }
    
    private void hideMainHeader() {
    	layoutMainHeader.setVisibility(View.GONE);
    }
    
    private void showMainHeader() {
    	layoutMainHeader.setVisibility(View.VISIBLE);
    }
    
    private void downloadCloudPictures() {
	   	// API call to get pictures
		   	try {
	    		WeatherApi.run("https://api.welvanor.com/images/", new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						InternalConfig.log(attachedContext, "onfailure for download cloud pictures");
						swipeContainerPictures.setRefreshing(false);
					}
	
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							// The body string can be read only once; it is kept here and both
							// logged and parsed from this one copy.
							String jsonData = response.body().string();
							InternalConfig.log(attachedContext, "successful response " + jsonData);
							final ArrayList<CloudPicture> fetchedCloudPictures = parseCloudPictures(jsonData);
			            	try {
			            		// OkHttp calls onResponse off the main thread, so every view and
			            		// adapter change is posted to the UI thread.
			            		attachedContext.runOnUiThread(new Runnable() {
			            			@Override
				                	public void run() {
			            				swipeContainerPictures.setRefreshing(false);

				                		// The list is emptied and the adapter told before
				                		// refilling, so a pull to refresh replaces the pictures
				                		// instead of appending duplicates.
				                		cloudPictures.clear();
				                		cloudPicturesAdapter.notifyDataSetChanged();
				                		InternalConfig.log(attachedContext, "successfully downloaded cloud pictures, count " + fetchedCloudPictures.size() + " notifying adapter");					                   	
				                			                			
				                		checkShowPicturesSubscription(fetchedCloudPictures);
	
				                		cloudPicturesAdapter.notifyDataSetChanged();       
				                	}
			            		});
								
			            	} catch (Exception e) {
			            		
			            	}
						} else {
							InternalConfig.log(attachedContext, "response not successful to download pictures");
						   	swipeContainerPictures.setRefreshing(false);
						}
					}
	    		});
		   	} catch (Exception e) {
		   		e.printStackTrace();
		   	}
    }
    
    private void checkShowPicturesSubscription(ArrayList<CloudPicture> fetchedCloudPictures) {

		if (isSubscribed) {
			// subscribers get full list			
			cloudPictures.addAll(fetchedCloudPictures);	      			
			layoutCloudPicturesSubscribe.setVisibility(View.GONE);
		} else {   	    				
			// but non subscribers only get first 20
			cloudPictures.addAll(fetchedCloudPictures.subList(0, Math.min(fetchedCloudPictures.size(), 20)));
			// show the middle box unless already closed
			if (!prefs.getBoolean("hasClosedCloudPicturesSubscribeNotice", false)) {
   	    			layoutCloudPicturesSubscribe.setVisibility(View.VISIBLE);
  	    			}     	    				
  	    		}   	    		    
    }
    
    private void checkShowPicturesMessageOnly() {
        	// Shows or hides the subscribe notice alone, without touching the picture list.
        	if (isSubscribed) {		    		
        		layoutCloudPicturesSubscribe.setVisibility(View.GONE);
        	} else {  		    		  	    				
        		if (!prefs.getBoolean("hasClosedCloudPicturesSubscribeNotice", false)) {
        			layoutCloudPicturesSubscribe.setVisibility(View.VISIBLE);
        		}          		    			   	    			
        	}		    		    
    }
    
    private ArrayList<CloudPicture> parseCloudPictures(String jsonData) {
		ArrayList<CloudPicture> localCloudPictures = new ArrayList<>();
			
		try {
			JSONArray array = new JSONArray(jsonData);
    		for (int i = 0; i < array.length(); i++) {
    			JSONObject json = array.getJSONObject(i);
    			JSONObject fields = json.getJSONObject("fields");
    			
    			CloudPicture cloudPicture = new CloudPicture();
    			cloudPicture.setPk(json.getInt("pk"));
    			cloudPicture.setFileName(fields.getString("image_file"));
    			cloudPicture.setApproved(fields.getBoolean("approved"));
    			cloudPicture.setTags(fields.getString("tags"));
    			cloudPicture.setUploadTime(fields.getLong("upload_time"));
    			
    			// install and device ids are optional
    			try {
	    			cloudPicture.setInstallId(fields.getString("install_id"));
	    			cloudPicture.setDeviceId(fields.getString("device_id"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			cloudPicture.setLatitude(fields.getDouble("latitude"));
    			cloudPicture.setLongitude(fields.getDouble("longitude"));

    			localCloudPictures.add(cloudPicture);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return localCloudPictures;
	}

    
    public void hideCloudPictures() {
    	// Resets the tags text and preview so the next submission starts empty, then brings the
    	// main views back.
    	try {
    		layoutCloudPictureContent.setVisibility(View.GONE);
    		layoutPictureSubmit.setVisibility(View.GONE);
    		editCloudPictureTags.setText("");
    		imageCloudPicturePreview.setImageResource(android.R.color.transparent);
    		cloudPicturesVisible = false;
    	
    		swipeContainerPictures.setEnabled(true);	
    		
    		showMainHeader();
    		showMainScrollContent();
    	} catch (Exception e) {
    		
    	}
    }
    
    private void getLocationNameGeocoder(final double latitude, final double longitude, final TextView textLocation) {
    	// first hit the cache, keyed by the location rounded to two decimals
    	try {
    		// The cache key joins the two rounded coordinates, so points within the same
    		// two-decimal cell share one cached geocoder reply.
    		String jsonCache = prefs.getString("locationGeocodeCache" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");
     		// An empty string means no cached reply, and the code falls through to the network
     		// call.
     		if (!jsonCache.equals("")) {
     			// read from the cache
     			InternalConfig.log("use the cache for location name geocoder!");
     			parseGeocoder(textLocation, jsonCache);
     			return;
     		} else {
     			InternalConfig.log("no cache, deal with it, call the api for location name geocoder");
     		}
    	} catch (Exception e) {
    		// fall through to the API call
    	}
     	try {    		    		
    		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=" 
    			+ attachedContext.getPackageManager().getApplicationInfo(attachedContext.getPackageName(), 
    					PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
    		
    		// log the url without the API key
    		InternalConfig.log(attachedContext, "location url " + url.substring(0, url.indexOf("&key=")));
     	
    		WeatherApi.run(url, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					InternalConfig.log(attachedContext, "Google place geocoder failure");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
            		// The raw reply is cached even when it holds no results; parseGeocoder then
            		// fails on the missing first result and leaves the text unchanged.
            		String json = response.body().string();
            		
            		// write this into the cache to reduce geocoder API queries
            		editor.putString("locationGeocodeCache" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), json);
            		editor.apply();
            		
            		parseGeocoder(textLocation, json);
				}
     		});
     	} catch (Exception e) {
     		
     	}
    }
    
    private void parseGeocoder(final TextView textLocation, String json) {
		try {
			JSONObject locationObject = new JSONObject(json);
			
			JSONArray resultsArray = locationObject.getJSONArray("results");
			// Only the first result is used; an empty results array throws JSONException, which is
			// swallowed and leaves the label as it was.
			JSONObject resultObject = resultsArray.getJSONObject(0);
			JSONArray addressArray = resultObject.getJSONArray("address_components");
			
			String foundCity = "";
			String foundState = "";
			
			// Once a city is found the remaining components are skipped, so a state is read only
			// from components that come before the city or from the city component itself.
			for (int q = 0; q < addressArray.length(); q++) {
				// the first component of type locality, sublocality or administrative_area_level_2 becomes the city
				if (foundCity.equals("")) {
					JSONObject latestObject = addressArray.getJSONObject(q); 
					JSONArray typesArray = latestObject.getJSONArray("types");
					
					for (int r = 0; r < typesArray.length(); r++) {
						String currentType = typesArray.getString(r);							
						// The state check runs before the city checks, so a component typed both
						// administrative_area_level_1 and a city type sets both values.
						if (currentType.equals("administrative_area_level_1")) {
							foundState = latestObject.getString("short_name");
						} 
						
						if (currentType.equals("locality")) {
							foundCity = latestObject.getString("long_name");
							break;
						} else if (currentType.equals("sublocality")) {
							foundCity = latestObject.getString("long_name");
							break;
						} else if (currentType.equals("administrative_area_level_2")) {
							foundCity = latestObject.getString("long_name");
							break;  						
						}
					}
				}
			}
			
			try {
		    	final String showThisCity = foundCity;
		    	final String showThisState = foundState;
		    	
		    	attachedContext.runOnUiThread(new Runnable() {
		    		public void run() {
		    			String showThis = showThisCity;
		    			
		    			// With no state the label shows the city alone; with a state it reads like
		    			// "Springfield, IL".
		    			if (!showThisState.equals("")) {
		    				showThis += ", " + showThisState;
		    			}
		    			
		    			textLocation.setText(showThis);
		    		}
		   		});
				
		   	} catch (Exception e) {
		   		
		   	}
		} catch (JSONException e) {
			
		}
    }
   
    
    private void takeCloudPicture() {
        if (locationPref && isLocationEnabled(attachedContext)) {	
        	// A zero userLatitude is taken to mean no position fix yet, so no photo is taken.
        	if (userLatitude != 0) {
        		recyclerCloudPictures.setVisibility(View.GONE);
        		dispatchTakePictureIntent();
        	} else {
        		Toast.makeText(attachedContext, "Location unavailable, please activate and try again", Toast.LENGTH_LONG).show();
        	}  
        } else {
        	Toast.makeText(attachedContext, "Location is required to upload photos, please activate and try again", Toast.LENGTH_LONG).show();
        }		
    }
    
    private void hideAllClearConditionInfo() {
    	try {
        	// The arrow scale goes back to 1, undoing the flip done when the info was shown.
        	imageConditionsSourceArrow.animate().scaleY(1);
        	layoutAllClearConditionInfo.setVisibility(View.GONE);
        	allClearConditionInfoVisible = false;
    	} catch (Exception e) {
    		
    	}
    }
    
    private void showAllClearConditionInfo() {
    	try {
    		// flip the arrow
    		imageConditionsSourceArrow.animate().scaleY(-1);
    		layoutAllClearConditionInfo.setVisibility(View.VISIBLE);
    		allClearConditionInfoVisible = true;
    		
    		Handler handler = new Handler();
		
			// disable scrolling for the duration
			scrollMainView.setEnabled(false);
			
    		// The 400 ms delay lets the newly visible info layout be measured before the scroll
    		// target is read.
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				scrollMainView.post(new Runnable() {
    					@Override
    					public void run() {
    						// Scrolls over 500 ms so the top of the weather view reaches the top
    						// of the scroll view.
    						ObjectAnimator animator = ObjectAnimator.ofInt(scrollMainView, "scrollY", layoutWeatherView.getTop()).setDuration(500);
    						animator.setInterpolator(new AccelerateDecelerateInterpolator());
    						
    						animator.addListener(new Animator.AnimatorListener() {
    							@Override
    							public void onAnimationEnd(Animator animator) {
    								scrollMainView.setEnabled(true);
    							}
    							
    							@Override
    							public void onAnimationCancel(Animator animator) {}

    							@Override
    							public void onAnimationRepeat(Animator animator) { }

    							@Override
    							public void onAnimationStart(Animator animator) { }
    						});
    						
    						animator.start();
    					}
    				});
    			}
    		}, 400);
    		
    		
    	} catch (Exception e) {
    		
    	}
		
    }

    /**
     * Runs from the delayed share runnable once the share controls are off screen. If the image
     * cannot be saved, the user gets a toast and no share sheet opens.
     */
    private void delayedShareWeather() {

        Bitmap bitmap = screenShot(layoutMainBackground);

        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);

        if (file != null) {
            // This authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri imageUri =
                    FileProvider.getUriForFile(
                            attachedContext,
                            "com.welvanor.android.fileprovider",
                            file);

            showSharePreviewUI(imageUri);
        } else {
            Toast.makeText(attachedContext, "Sorry, unable to share", Toast.LENGTH_LONG).show();
        }
    }

    public void resetMainUIAfterScreenshotShare() {
        layoutViewHourlyHeader.setVisibility(View.VISIBLE);
        layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
        layoutShareMyWeather.setVisibility(View.VISIBLE);
        buttonThreeDays.setVisibility(View.VISIBLE);
        layoutRadarHeader.setVisibility(View.VISIBLE);

        imageMainMenu.setVisibility(View.VISIBLE);
        imageOpenCloudPictures.setVisibility(View.VISIBLE);

        textShareDescription.setVisibility(View.GONE);
        buttonShareBack.setVisibility(View.GONE);
        buttonShareMyWeather.setVisibility(View.VISIBLE);

        // The tip comes back only if the user has not dismissed it for good and the hourly section
        // was open. hideMainUIForShare hides it unconditionally.
        if (!hasClosedHourlyWatchTip && hourlyVisible) {
            layoutHourlyWatchTip.setVisibility(View.VISIBLE);
        }

        // Restores the normal 40 dp margin set aside while sharing. At density 3.0 this is 120 px.
        float fromBottomPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40,
                getResources().getDisplayMetrics()
        );

        AppDataUtil.setMargins(layoutWeatherBottom, 0, (int) fromBottomPx, 0, 0);

        // Clearing the flag means the next share tap starts a fresh preview instead of capturing
        // straight away.
        sharePreviewModeActive = false;
    }

    private void showSharePreviewUI(Uri imageUri) {
        String shareMessage = "";
        String shareSubject = "";

        // With no displayed condition there is no emoji or location, so only a generic subject is
        // sent and the message text stays empty.
        if (displayedCondition != null) {
            String todayEmoji = WeatherUtil.getWeatherEmojiForIcon(displayedCondition.getIcon(), TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude()));

            String displayLocation = textLocationName.getText().toString();
            String displayLabel = textCurrentConditions.getText().toString();

            // An empty location label switches the wording to "outside" and avoids an empty " in "
            // phrase.
            if (!displayLocation.equals("")) {
                shareSubject = todayEmoji + " in " + displayLocation + "!";
                shareMessage = displayLabel + " " + todayEmoji + " in " + displayLocation + "\n\nThis is All Clear Weather for Android: http://weatherapp.example/get";
            } else {
                shareSubject = todayEmoji + " outside!";
                shareMessage = displayLabel + " " + todayEmoji + " outside!\n\nThis is All Clear Weather for Android: http://weatherapp.example/get";
            }
        } else {
            shareSubject = "Check out this new weather app - All Clear!";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        // A wildcard type leaves the chooser open to apps that take text, images or both, because
        // the intent carries both an image stream and text.
        intent.setType("*/*");

        Answers.getInstance().logShare(new ShareEvent().putContentName("Weather"));

        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void shareMyWeather() {

        // Share is a two-step flow. The first tap only enters preview mode and rearranges the
        // screen; the second tap takes and shares the screenshot.
        if (sharePreviewModeActive) {
            textShareDescription.setVisibility(View.GONE);
            buttonShareBack.setVisibility(View.GONE);
            buttonShareMyWeather.setVisibility(View.GONE);

            // Second tap in preview mode: the share controls are hidden first and the capture runs
            // 40 ms later, so the next frame draws without them and they stay out of the
            // screenshot.
            shareHandler.postDelayed(shareRunnable, 40);
        } else {
            sharePreviewModeActive = true;
            // The button stays disabled until hideMainUIForShare finishes its layout changes, so a
            // quick double tap cannot trigger a capture of a half-rearranged screen.
            buttonShareMyWeather.setEnabled(false);
            hideMainUIForShare();
        }
    }

    private void hideMainUIForShare() {

        // Scrolls to the top first, so the captured layout begins at the current conditions and
        // not at the last scroll position.
        scrollMainView.fullScroll(View.FOCUS_UP);

        layoutViewHourlyHeader.setVisibility(View.INVISIBLE);
        layoutSubmitWeatherHeader.setVisibility(View.INVISIBLE);
        layoutRadarHeader.setVisibility(View.GONE);

        buttonThreeDays.setVisibility(View.GONE);

        imageMainMenu.setVisibility(View.GONE);
        imageOpenCloudPictures.setVisibility(View.GONE);

        layoutHourlyWatchTip.setVisibility(View.GONE);

        // The bottom margin grows to 120 dp in preview mode, against 40 dp in normal mode, which
        // leaves room for the share description and buttons. For example, at density 2.0 this is
        // 240 px, cast down to an int.
        float fromBottomPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                120,
                getResources().getDisplayMetrics()
        );

        AppDataUtil.setMargins(layoutWeatherBottom, 0, (int) fromBottomPx, 0, 0);

        textShareDescription.setVisibility(View.VISIBLE);
        buttonShareBack.setVisibility(View.VISIBLE);
        buttonShareMyWeather.setEnabled(true);

        Handler handler = new Handler();
        // About 200 ms later the share controls are bounced into view and the headers are hidden
        // again. The bounce may restore their visibility, and a later layout pass could undo the
        // first hide. Failures here are swallowed, because the fragment may be gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showAndBounceView(textShareDescription);
                    showAndBounceView(buttonShareBack);
                    showAndBounceView(buttonShareMyWeather);

                    layoutViewHourlyHeader.setVisibility(View.INVISIBLE);
                    layoutSubmitWeatherHeader.setVisibility(View.INVISIBLE);
                    layoutRadarHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

        // These close the expanded sections, so the screenshot shows only the current-conditions
        // area.
        hideSubmitWeather();
        closeRadar();
        hideHourly();
    }

    public Bitmap screenShot(View view) {
        // Captures the view as currently drawn, at its laid-out size; a view not yet laid out has
        // zero width or height, and createBitmap throws for a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Paints the background drawable first, or white when there is none, and then the view on top.
     * This keeps transparent areas from coming out as black or clear pixels in the bitmap.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void showHourlyWatchTip() {
        if (!hasClosedHourlyWatchTip) {
            layoutHourlyWatchTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a deliberate close, with markAsRead true, persists the flag. Hiding it for other
     * reasons leaves it free to show again.
     */
    private void hideHourlyWatchTip(boolean markAsRead) {
        layoutHourlyWatchTip.setVisibility(View.GONE);

        if (markAsRead) {
            editor.putBoolean("hasClosedHourlyWatchTip", true);
            editor.apply();
            hasClosedHourlyWatchTip = true;
        }
    }

    private void loadRadarAnimation() {

        if (activeRadar != null) {
            try {

                // Any running loop is stopped before new frames are requested, so two loops never
                // drive the same image views.
                if (radarAnimationActive) {
                    InternalConfig.log("loading radar animation, one is active, stopping it");

                    if (handlerRadarAnimation != null && radarAnimationRunnable != null) {
                        stopRadarAnimation();
                    }
                }

                RadarLoader.getAnimationFramesById(
                        activeRadar.getStationId(),
                        attachedContext,
                        radarUrlMode,
                        this);

            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(attachedContext, "Unable to load radar image, try again soon!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the latest radar image, with its topo and cities overlays, for the active radar station
     */
    private void showLatestRadarImage() {

        if (radarAnimationActive) {
            InternalConfig.log("showing latest radar image, animation is active, stop it");
            stopRadarAnimation();
        }

        if (activeRadar != null) {
            try {
                String citiesUrl = RadarLoader.getCitiesGraphicForId(activeRadar.getStationId());
                String singleRadar = RadarLoader.getUrlForRadar(activeRadar.getStationId(), radarUrlMode);
                String topoUrl = RadarLoader.getTopoGraphicForId(activeRadar.getStationId());

                InternalConfig.log("showing latest radar image " + singleRadar);

                // A signature of the current time gives every request a new cache key, so Glide
                // fetches fresh radar images instead of serving cached ones. The cities overlay
                // has no signature, so it can come from the cache.
                RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()));
                // Only the radar layer falls back to the "unavailable" drawable on error. The
                // overlays simply stay blank.
                RequestOptions errorOptions = new RequestOptions().error(R.drawable.unavailable).signature(new ObjectKey(System.currentTimeMillis()));

                Glide.with(attachedContext)
                        .load(topoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(imageRadarTopo);

                Glide.with(attachedContext)
                        .load(citiesUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageRadarCities);

                Glide.with(attachedContext)
                        .load(singleRadar)
                        .apply(errorOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageRadarSingle);

                textRadarTime.setText(R.string.radar_just_now);
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(attachedContext, "Unable to load radar image, try again soon!", Toast.LENGTH_LONG).show();
        }
    }

    private void selectStaticRadarImage() {
        try {
            if (displayedCondition != null) {
                if (TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())) {
                    buttonRadarStaticImage.setBackgroundResource(R.drawable.fading_transparent_background);
                    buttonRadarLoopAnimation.setBackgroundResource(android.R.color.transparent);
                } else {
                    buttonRadarStaticImage.setBackgroundResource(R.drawable.fading_transparent_background_dark);
                    buttonRadarLoopAnimation.setBackgroundResource(android.R.color.transparent);
                }

                buttonRadarLoopAnimation.setTypeface(null, Typeface.NORMAL);
                buttonRadarStaticImage.setTypeface(null, Typeface.BOLD);

                checkRadarLoop.setVisibility(View.GONE);
            }
        } catch (Exception doNothing) {
        }
    }

    /**
     * Positions must stay in the same order as the titles in populateRadarChoicesSpinner; position
     * 0 is Base Reflectivity and maps to N0Z. An out-of-range position is logged and keeps the
     * previous mode.
     */
    private void changeRadarToSelection(int position) {
        if (position == 0) {
            radarUrlMode = "N0Z";
        } else if (position == 1) {
            radarUrlMode = "NCR";
        } else if (position == 2) {
            radarUrlMode = "NET";
        } else if (position == 3) {
            radarUrlMode = "NTP";
        } else if (position == 4) {
            radarUrlMode = "N1P";
        } else if (position == 5) {
            radarUrlMode = "N0V";
        } else {
            InternalConfig.log("invalid " + position + " for radar selction");
        }

        // Clears the old product's image at once, so the previous radar type is not shown under
        // the new selection while loading.
        imageRadarSingle.setImageResource(R.drawable.placeholder);

        // The redraw follows whichever mode the user last chose, static image or loop.
        if (!animationRadarSelected) {
            //replace a single radar image
            showLatestRadarImage();
        } else {
            //replace radar loop
            selectRadarLoopImages();
        }

        loadAndShowLegend();
    }

    private void selectRadarLoopImages() {
        try {
            if (displayedCondition != null) {
                if (TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())) {
                    buttonRadarLoopAnimation.setBackgroundResource(R.drawable.fading_transparent_background);
                    buttonRadarStaticImage.setBackgroundResource(android.R.color.transparent);
                } else {
                    buttonRadarLoopAnimation.setBackgroundResource(R.drawable.fading_transparent_background_dark);
                    buttonRadarStaticImage.setBackgroundResource(android.R.color.transparent);
                }

                buttonRadarLoopAnimation.setTypeface(null, Typeface.BOLD);
                buttonRadarStaticImage.setTypeface(null, Typeface.NORMAL);

                checkRadarLoop.setVisibility(View.VISIBLE);
            }

            // This is set even when displayedCondition is null, so later spinner changes reload
            // the loop although the buttons were not restyled.
            animationRadarSelected = true;

            loadRadarAnimation();
        } catch (Exception doNothing) {
        }
    }

    private void populateRadarChoicesSpinner() {

        // Resetting to position 0 with animation keeps the spinner in step with the default
        // radarUrlMode of N0Z. Before the listener is attached, this does not call
        // changeRadarToSelection.
        spinnerRadarType.setSelected(false);
        spinnerRadarType.setSelection(0, true);

        List<String> spinnerTitles = new ArrayList<>();
        spinnerTitles.add("Base Reflectivity");
        spinnerTitles.add("Composite Reflectivity");
        spinnerTitles.add("Echo Tops");
        spinnerTitles.add("Storm Total Precip");
        spinnerTitles.add("1h Precip Total");
        spinnerTitles.add("Base Velocity");

        ArrayAdapter adapter = new ArrayAdapter(attachedContext, R.layout.spinner_item, spinnerTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRadarType.setAdapter(adapter);

        // An anonymous listener is used here, so the fragment's own OnItemSelectedListener methods
        // do not receive events from this spinner.
        spinnerRadarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeRadarToSelection(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    private void markMorningNotifyDismissed() {
        layoutMorningNotificationPrompt.setVisibility(View.GONE);
        editor.putBoolean("hasDismissedMorningNotificationPrompt", true);
        editor.apply();
    }

    /**
     * Saves the displayed location as the notification location. Latitude and longitude are cast
     * to float because SharedPreferences has no double type, which loses some precision.
     */
    private void enableInitialMorningNotifications() {
        if (displayedCondition != null) {
            InternalConfig.log("enabling initial morning notifications");

            enableLayoutNotifications();

            InternalConfig.log(attachedContext, "set user location notification " + displayedCondition.getLocationDisplayName() + " " + displayedCondition.getLocation().getLongitude());

            editor.putString("locationForNotificationsName", displayedCondition.getLocationDisplayName());
            editor.putFloat("locationForNotificationsLatitude", (float) displayedCondition.getLocation().getLatitude());
            editor.putFloat("locationForNotificationsLongitude", (float) displayedCondition.getLocation().getLongitude());
            editor.apply();

            // Scheduling runs only after the location keys are applied, so it reads the new
            // location.
            assignOrCancelNotifications();
        } else {
            InternalConfig.log("not enabling initial morning notifications, displayedcondition is null");
        }
    }

	private void setUpUIListeners(){
		animationRadarSelected = false;
		radarAnimationActive = false;
		radarThisAnimationCount = 0;
		obsStationVisible = false;
		submitWeatherVisible = false;
		hourlyVisible = false;
		radarVisible = false;
		// -1 means no weather icon state has been shown yet.
		weatherIconState = -1;
		// Empty cached responses mean nothing has been fetched yet for this screen.
		lastConditionsResponse = "";
		lastHourlyResponse = "";
		autocompleteVisible = false;
		cityDisplay = true;
		mainMenuVisible = false;
		legendVisible = false;

		// The Handler is created on the thread that calls this method, so hourly animation steps
		// are posted back to that thread's looper.
		hourlyAnimationHandler = new Handler();

		// Looping defaults to on. The checkRadarLoop listener below changes it only when the box
		// is toggled, so the box's initial checked state is not read here.
		animationLoopEnabled = true;

		imageCloseMorningNotificationPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
			}
		});

		textMorningNotificationPromptNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
			}
		});

		// Accepting dismisses the prompt first and then turns notifications on, so the prompt does
		// not come back either way.
		textMorningNotificationPromptYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
				enableInitialMorningNotifications();
			}
		});

		layoutSubscriptionMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the purchase toggle is swallowed, so a tap here can do
				// nothing without any sign of it.
				try {
					if (attachedContext.purchaseFragmentVisible == false) {
						attachedContext.onPurchaseButtonClicked();
					} else {
						attachedContext.hidePurchaseFragment();
					}
				} catch (Exception e){
				}
			}
		});

		populateRadarChoicesSpinner();

		checkRadarLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				animationLoopEnabled = checkRadarLoop.isChecked();
			}
		});

		// The icon shows the action the next tap will take: pause while the animation runs, play
		// while it is stopped.
		buttonPlayPauseRadar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (radarAnimationActive){
					buttonPlayPauseRadar.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					radarAnimationActive = false;
					stopRadarAnimation();
				} else {
					buttonPlayPauseRadar.setImageResource(R.drawable.ic_pause_white_24dp);
					radarAnimationActive = true;
					startRadarFrameAnimation();
				}
			}
		});

		// Only user drags stop the animation and jump to a frame. Progress changes made in code
		// while the animation runs must not stop it.
		seekRadar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser == true) {
					stopRadarAnimation();
				    loadSingleRadarAnimationFrame(seekBar.getProgress());
				}
			}

			// The pager is disabled while the thumb is held, so a horizontal drag scrubs the radar
			// instead of swiping pages. onStopTrackingTouch turns the pager back on.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {disableMainPager();}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {enableMainPager();
			}
		});

		checkLegend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleCheckLegend();
			}
		});

		// Loop and static modes are exclusive. The bold typeface marks the selected one, and the
		// scrub bar is shown only in loop mode.
		buttonRadarLoopAnimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonRadarLoopAnimation.setTypeface(null, Typeface.BOLD);
				buttonRadarStaticImage.setTypeface(null, Typeface.NORMAL);
				selectRadarLoopImages();
				animationRadarSelected = true;
				layoutRadarScrubs.setVisibility(View.VISIBLE);
			}
		});

		buttonRadarStaticImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonRadarLoopAnimation.setTypeface(null, Typeface.NORMAL);
				buttonRadarStaticImage.setTypeface(null, Typeface.BOLD);
				selectStaticRadarImage();
				animationRadarSelected = false;
				showLatestRadarImage();
				layoutRadarScrubs.setVisibility(View.GONE);
			}
		});

		layoutCloudPicturesSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCloudPictures();
				showMainMenu();
				showMainPrefsMenu();

				if (attachedContext.purchaseFragmentVisible == false) {
					attachedContext.onPurchaseButtonClicked();
				}
			}
		});

		swipeContainer.setColorSchemeColors(getResources().getColor(R.color.color_background_night),
				getResources().getColor(R.color.color_background_night_accent),
				getResources().getColor(R.color.color_background_day));

		// A pull-to-refresh forces a fresh fetch for the displayed location. Nothing happens while
		// displayedCondition is null.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetMainUIAfterScreenshotShare();
				clearTopValuesForReset(false, false);

				if (displayedCondition != null) {

					// The station cache for these coordinates is cleared so stations are looked up
					// again.
					setStationCacheContents(displayedCondition.getLocation().getLatitude(),
							displayedCondition.getLocation().getLongitude(), "");

					// The call times are moved back 36,000,000 ms (10 hours), so any freshness
					// check shorter than that treats the cached data as stale.
					lastConditionsCall = System.currentTimeMillis() - 36000000;
					lastDailyCall = System.currentTimeMillis() - 36000000;

					// Cache keys use coordinates rounded to 2 decimals, so for example 40.7128 and
					// -74.0060 give "lastConditionsResults40.71-74.01". Nearby points within that
					// rounding share one entry.
					editor.putString("lastConditionsResults" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastConditionsResponse);
					editor.putLong("lastConditionsCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastConditionsCall);
					editor.putLong("lastDailyCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastDailyCall);
					// All three keys are written in one apply, so they are saved together.
					editor.apply();

					getStationsNearby(displayedCondition.getLocation().getLatitude(),
							displayedCondition.getLocation().getLongitude(),
							displayedCondition.getLocationDisplayName(), false, false, false);
				}
			}
		});

		buttonMenuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy.pdf"));
				startActivityForResult(browserIntent, 6);
			}
		});

		swipeContainerPictures.setColorSchemeColors(getResources().getColor(R.color.color_background_night),
				getResources().getColor(R.color.color_background_night_accent),
				getResources().getColor(R.color.color_background_day));

		swipeContainerPictures.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				downloadCloudPictures();
			}
		});

		// If the Twitter app is installed, the profile opens there. getPackageInfo throws when the
		// app is missing, and the catch falls back to the web URL.
		buttonMenuFollowTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					attachedContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
					intent = new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?screen_name=SampleForecastApp"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleForecastApp"));
				}
				startActivity(intent);

				Analytics.logContentView("Follow on Twitter click");
			}
		});

		buttonMenuInviteFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						"Download All Clear Weather for Android! https://download.example/app ☀️☀️");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Check out this new weather app - All Clear!");
				shareIntent.setType("text/plain");

				//Log to Answers
				Answers.getInstance().logShare(new ShareEvent().putContentName("Weather"));

				startActivityForResult(Intent.createChooser(shareIntent, "Share"), 6);
				Analytics.logContentView("Invite Friends click");
			}
		});

		buttonCloseCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCloudPictures();
			}
		});

		// The dismissal is persisted so the subscribe notice stays hidden on later launches.
		imageCloudPicturesSubscribeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutCloudPicturesSubscribe.setVisibility(View.GONE);
				editor.putBoolean("hasClosedCloudPicturesSubscribeNotice", true);
				editor.apply();
			}
		});

		imageHourlySubscribeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutHourlySubscribe.setVisibility(View.GONE);
				editor.putBoolean("hasClosedHourlySubscribeNotice", true);
				editor.apply();
			}
		});

		layoutHourlySubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideHourly();
				showMainMenu();
				showMainPrefsMenu();

				if (attachedContext.purchaseFragmentVisible == false) {
					attachedContext.onPurchaseButtonClicked();
				}
			}
		});

		buttonMenuAppEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installation id is appended to the feedback email so a message can be
				// matched to one install.
				String installationId = Installation.id(attachedContext);
				String emailBody = "Questions:\n" +
						"- \n" +
						"\n" +
						"I like:\n" +
						"- \n" +
						"\n" +
						"I don't like:\n" +
						"-\n" +
						"\n" +
						installationId;

				// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				Uri data = Uri.fromParts("mailto", "feedback@app.example", null);
				intent.setData(data);
				intent.putExtra(Intent.EXTRA_SUBJECT, "All Clear feedback");
				intent.putExtra(Intent.EXTRA_TEXT, emailBody);
				startActivity(Intent.createChooser(intent, "Send feedback email"));
			}
		});

		buttonMenuAppRateStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=com.welvanor.android"));
				startActivity(viewIntent);
			}
		});

		imageCLoseHourlyWatchTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideHourlyWatchTip(true);
			}
		});

		buttonShareMyWeather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMyWeather();
			}
		});

		buttonShareBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetMainUIAfterScreenshotShare();
			}
		});

		layoutConditionSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allClearConditionInfoVisible) {
					hideAllClearConditionInfo();
				} else {
					showAllClearConditionInfo();
				}
			}
		});

		imageCancelCloudPictureSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSendCloudPictureUI();
			}
		});

		buttonTurnOnLocationSensors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (isLocationEnabled(attachedContext)) {
			        turnOnLocationPref(false, true);
			        showSensorsPrefsMenu();
			    } else {
			        showDeviceLocationDisabledMessage();
			    }

			}
		});

		// Both description panels default to expanded when no preference has been saved.
		cloudPictureDescriptionVisible = prefs.getBoolean("cloudPictureDescriptionVisible", true);
		if (cloudPictureDescriptionVisible) {
			textCloudPictureDescription.setVisibility(View.VISIBLE);
			imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_up_24dp);
		} else {
			textCloudPictureDescription.setVisibility(View.GONE);
			imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
		}

		menuSensorsDescriptionVisible = prefs.getBoolean("menuSensorsDescriptionVisible", true);
		if (menuSensorsDescriptionVisible) {
			textMenuSensorsDescription.setVisibility(View.VISIBLE);
			imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
		} else {
			textMenuSensorsDescription.setVisibility(View.GONE);
			imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
		}

		// The description text and the header both toggle the same flag and save it, so the two
		// stay in sync.
		textMenuSensorsDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuSensorsDescriptionVisible) {
					textMenuSensorsDescription.setVisibility(View.GONE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textMenuSensorsDescription.setVisibility(View.VISIBLE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				menuSensorsDescriptionVisible = !menuSensorsDescriptionVisible;

				editor.putBoolean("menuSensorsDescriptionVisible", menuSensorsDescriptionVisible);
				editor.apply();
			}
		});

		layoutSensorsHeaderExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuSensorsDescriptionVisible) {
					textMenuSensorsDescription.setVisibility(View.GONE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textMenuSensorsDescription.setVisibility(View.VISIBLE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				menuSensorsDescriptionVisible = !menuSensorsDescriptionVisible;

				editor.putBoolean("menuSensorsDescriptionVisible", menuSensorsDescriptionVisible);
				editor.apply();
			}
		});

		layoutCloudPicturesHeaderExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudPictureDescriptionVisible) {
					textCloudPictureDescription.setVisibility(View.GONE);
					imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textCloudPictureDescription.setVisibility(View.VISIBLE);
					imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				cloudPictureDescriptionVisible = !cloudPictureDescriptionVisible;

				editor.putBoolean("cloudPictureDescriptionVisible", cloudPictureDescriptionVisible);
				editor.apply();
			}
		});

		// Tapping the description always hides it, but it flips the flag instead of setting it to
		// false. This only matches the view while the description was visible before the tap.
		textCloudPictureDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textCloudPictureDescription.setVisibility(View.GONE);
				imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
				cloudPictureDescriptionVisible = !cloudPictureDescriptionVisible;

				editor.putBoolean("cloudPictureDescriptionVisible", cloudPictureDescriptionVisible);
				editor.apply();
			}
		});

		// Sending requires non-empty tags. The button is disabled and shows "Sending..." to block
		// repeat taps.
		buttonSendCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editCloudPictureTags.getText().toString().length() > 0) {
					buttonSendCloudPicture.setEnabled(false);
					buttonSendCloudPicture.setText("Sending...");
					buttonSendCloudPicture.setTextColor(Color.GRAY);

					hideSoftKeyboard();

					if (cloudPhotoJustTaken != null) {
						InternalConfig.log(attachedContext, "file nane " + cloudPhotoJustTakenPath + " cloud photo just taken not null, uploading with tags" + editCloudPictureTags.getText().toString());

						// A latitude of exactly 0.0 is treated as "no location yet". In that case
						// the upload is refused and the button is restored so the user can retry.
						if (userLatitude != 0.0d) {
							uploadImage(cloudPhotoJustTaken, editCloudPictureTags.getText().toString(), attachedContext, userLatitude, userLongitude);
						} else {
							InternalConfig.log(attachedContext, "can't upload image, location is null");
							Toast.makeText(attachedContext, "Location is required for uploading cloud photos", Toast.LENGTH_LONG).show();

							buttonSendCloudPicture.setEnabled(true);
							buttonSendCloudPicture.setText("Send");
							buttonSendCloudPicture.setTextColor(Color.WHITE);
						}
					} else {
						InternalConfig.log(attachedContext, "cloud picture was null");
					}
				} else {
					Toast toast = Toast.makeText(attachedContext, "Please enter some tags, thanks!\n\n(ex. clouds, sun, trees)", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
		});

		buttonTakeCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeCloudPicture();
			}
		});

		imageOpenCloudPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloud pictures need the network. Taps while offline are ignored without any
				// message.
				if (!isNetworkAvailable()) return;

				if (!cloudPicturesVisible) {
					showCloudPictures();
				} else {
					hideCloudPictures();
				}
			}
		});

		textCurrentConditionsTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleObsStationVisible();
			}
		});

		textCurrentConditionsTimeAgo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleObsStationVisible();
			}
		});

		textAutocompleteLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAutocompleteData();
			}
		});

		// Two listeners are kept as fields so that other code can switch the submit-weather
		// control between them, depending on whether the user is near the location.
		showSubmitWeatherClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitWeatherVisible) {
					hideSubmitWeather();
				} else {
					showSubmitWeather();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		};

		showLocationErrorSubmitWeatherClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(attachedContext, "You must be close to this location to use this feature! Turn on location access to enable.", Toast.LENGTH_LONG).show();
			}
		};

		initialIconPositionsSet = false;

		animationHourlyFrame = 0;

		longFormDetails = prefs.getBoolean("advancedMode", true);

		if (longFormDetails) {
			tempAdvancedConditionsVisible = true;
			showTempAdvancedConditions();
		} else {
			tempAdvancedConditionsVisible = false;
			hideTempAdvancedConditions();
		}

		setNotificationLabelsAndListeners();

		// This listener is never removed, so the icon positions are recalculated on every layout
		// pass, not just the first one.
		layoutWeatherView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setInitialWeatherIconPositions();
			}
		});

		setCloudBounceListeners();

		// The saved sensorsActive flag restores both the checkbox and the foreground service on
		// startup. Start failures are swallowed.
		sensorsActive = prefs.getBoolean("sensorsActive", false);
		checkSensorsGo.setChecked(sensorsActive);

		if (sensorsActive) {
            try {
            	InternalConfig.log(attachedContext, "sensorsactive true, starting service");
                Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachedContext.startService(serviceIntent);
            } catch (Exception e) {}
		} else {
            InternalConfig.log(attachedContext, "sensorsactive false, doing nothing");
        }

       	// A sensor's data and graph controls get listeners only when the device has that sensor;
       	// otherwise its section is hidden. The has* flags must be set before this method runs.
       	if (hasBarometer) {
            buttonViewPressureData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewPressureData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewPressureGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutPressureExport.setVisibility(View.GONE);
					// The graph is built after a 400 ms delay on shareHandler, which gives the
					// export layout time to hide first.
					shareHandler.postDelayed(pressureGraphRunnable, 400);
                }
            });
        } else {
            layoutPressureSensorData.setVisibility(View.GONE);
        }

        if (hasLightSensor) {
            buttonViewLightData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewLightData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewLightGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutLightExport.setVisibility(View.GONE);
					shareHandler.postDelayed(lightGraphRunnable, 400);
                }
            });
        } else {
            layoutLightSensorData.setVisibility(View.GONE);
        }

        if (hasHumiditySensor) {
            buttonViewHumidityData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewHumidityData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewHumidityGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutHumidityExport.setVisibility(View.GONE);
					shareHandler.postDelayed(humidityGraphRunnable, 400);
                }
            });
        } else {
            layoutHumiditySensorData.setVisibility(View.GONE);
        }

        if (hasTemperatureSensor) {
            buttonViewTemperatureData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewTemperatureData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewTemperatureGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutTemperatureExport.setVisibility(View.GONE);
					shareHandler.postDelayed(temperatureGraphRunnable, 400);
                }
            });
        } else {
            layoutTemperatureSensorData.setVisibility(View.GONE);
        }

        // This runs before the check listener is attached, so setChecked above does not start the
        // service a second time.
        if (checkSensorsGo.isChecked()) {
            showSensorDataUI();
        } else {
            hideSensorDataUI();
        }

		checkSensorsGo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning sensors off sends the service a "stop" extra rather than stopping it
				// directly.
				if (!isChecked) {
					InternalConfig.log(attachedContext, "oncheckchanged, setting sensors to off");
					editor.putBoolean("sensorsActive", false).apply();

					Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
					serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					Bundle bundle = new Bundle();
					bundle.putString("stop", "true");
					serviceIntent.putExtras(bundle);
					attachedContext.startService(serviceIntent);

					sensorsActive = false;

					hideSensorDataUI();
					textMenuSensorsDescription.setVisibility(View.VISIBLE);

					Analytics.logContentView("Turn Off Sensors");
				} else {
					InternalConfig.log(attachedContext, "oncheckchanged, setting sensors to on");

					// The preference is written before the service starts, so it is already saved
					// when the service begins.
					editor.putBoolean("sensorsActive", true).apply();
					sensorsActive = true;

					showSensorDataUI();

					Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
					serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					attachedContext.startService(serviceIntent);

					requestSensorDataFromServiceDelayed();

					Analytics.logContentView("Turn On Sensors");
				}
			}
		});

		buttonMenuTitlePreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainPrefsMenu();
			}
		});

		buttonMenuTitleNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotificationsPrefsMenu();
			}
		});

		buttonMenuTitleSensors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSensorsPrefsMenu();
			}
		});

		buttonMakeCurrentDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLocation userLocation = new UserLocation();
				userLocation.setLatitude(userLatitude);
				userLocation.setLongitude(userLongitude);
				userLocation.setLocationName(attachedContext.getString(R.string.current_location));

				makeDefaultLocation(userLocation, buttonMakeCurrentDefault);
			}
		});

		// Tapping the details area toggles long-form details, saves the choice, and plays a bounce
		// animation.
		layoutConditionDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!tempAdvancedConditionsVisible) {
					longFormDetails = true;
					editor.putBoolean("longFormDetails", longFormDetails);
					showTempAdvancedConditions();
				} else {
					hideTempAdvancedConditions();

					longFormDetails = false;
					editor.putBoolean("longFormDetails", longFormDetails);
				}

				editor.apply();

				// bouncing
                Animation anim = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                // Bounce amplitude 0.2 and frequency 10.0 for the tap feedback.
                WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10.0);
                anim.setInterpolator(interpolator);
                layoutConditionDetails.startAnimation(anim);
			}
		});

		imageButtonClosePrefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMainMenu();
			}
		});

		// Opening the location search first closes hourly and submit-weather, so only one panel is
		// open at a time.
		layoutLocationMainControls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isNetworkAvailable()) return;

				if (hourlyVisible) {
					hideHourly();
				}

				if (submitWeatherVisible) {
					hideSubmitWeather();
				}

				if (autocompleteVisible){
					closeAutocomplete();
				} else {
					showAutocomplete();
				}
			}
		});

		buttonOnboardingLocationNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAndHideWeatherUI(true, true);

				closeOnboardingNoLocation();

				Analytics.logContentView("Onboarding - No Location Continue");
			}
		});

		buttonOnboardingLocationYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAndHideWeatherUI(true, true);

				closeOnboardingWithLocation();

				Analytics.logContentView("Onboarding - Yes Location Continue");
			}
		});

		// Retrying after a network failure clears the cached conditions response and moves the
		// last call 6,000 ms back before reloading from GPS or the default location.
		layoutMiddleUserMessagesNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isNetworkAvailable()) {
					hideNetworkFailureScreen(false);
					lastConditionsResponse = "";
					lastConditionsCall = System.currentTimeMillis() - 6000;

					// Device location is used only when the app preference is on and the device
					// location service is enabled.
					if (locationPref && isLocationEnabled(attachedContext)) {
						getLastKnownLocation(true, false);
					} else {
						loadDefaultUserLocation(false, true);
					}
				}
			}
		});

		// Tapping the top message turns location on: the preference is saved, and then permission
		// is requested.
		layoutTopUserMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//turn on location
				layoutTopUserMessages.setVisibility(View.GONE);
				locationPref = true;
				editor.putBoolean("locationPref", true);
				editor.apply();

				updateUIForLocationOn();
				requestLocationPermission(false);
			}
		});

		imageUserMessageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutTopUserMessages.setVisibility(View.GONE);
			}
		});

		textUserMessageLocationIsBetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestLocationPermission(true);
			}
		});

		layoutFrameSwipeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}

				if (mainMenuVisible) {
					closeMainMenu();
				}
			}
		});

		layoutMainBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}

				if (mainMenuVisible) {
					closeMainMenu();
				}
			}
		});

		textAdvancedOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnAdvancedPref();
			}
		});

		textAdvancedOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffAdvancedPref();
			}
		});

		textAnimationsOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffAnimationPref();

				Analytics.logContentView("Animations Off");
			}
		});

		textAnimationsOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnAnimationPref();

				Analytics.logContentView("Animations On");
			}
		});

		textAnimationsSlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAnimationsSlow();

				Analytics.logContentView("Animations Slow");
			}
		});

		textLocationOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffLocationPref();
			}
		});

		textLocationOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnLocationPref(false, true);
			}
		});

		textPrefC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTempPref("c");
			}
		});

		textPrefF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTempPref("f");
			}
		});

		textPrefPressureHg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPressurePref("hg");
			}
		});

		textPrefPressureMb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPressurePref("mb");
			}
		});

        textPrefDistanceKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistancePref("km");
            }
        });

        textPrefDistanceMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistancePref("mi");
            }
        });

		imageMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mainMenuVisible) {
					showMainMenu();
				} else {
					closeMainMenu();
				}
			}
		});

		// "My location" checks in this order: app preference, then permission, then device
		// location service, then a known fix. Each failed check sends the user to its own prompt.
		imageMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}
				if (mainMenuVisible) {
					closeMainMenu();
				}
				if (locationPref) {
					if (ContextCompat.checkSelfPermission(attachedContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						if (isLocationEnabled(attachedContext)) {
							// A latitude of 0.0 means no fix is cached yet, so a fresh last-known
							// location is requested instead.
							if (userLatitude != 0.0d) {
								setActiveLocation(userLatitude, userLongitude, getString(R.string.current_location));

								clearTopValuesForReset(true, true);
								getStationsNearby(activeLatitude, activeLongitude, attachedContext.getString(R.string.current_location), false, false, true);
							} else {
								getLastKnownLocation(true, false);
							}
						} else {
							showDeviceLocationDisabledMessage();
						}
					} else {
						requestLocationPermission(true);
					}
				} else {
					promptToEnableAppLocation();
				}
			}
		});

		layoutViewHourlyHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!hourlyVisible) {
					showHourly();

					Analytics.logContentView("Conditions Different Outside Open");
				} else {
					Analytics.logContentView("Conditions Different Outside Close");

					hideHourly();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		});

		layoutRadarHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!radarVisible) {
					showRadar();

					Analytics.logContentView("Show Radar");
				} else {
					Analytics.logContentView("Close Radar");

					closeRadar();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		});

		buttonThreeDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToThreeDays();
			}
		});

		//SUBMIT WEATHER PATHS
		setUpSubmitWeatherListeners();
	}

  private void goToThreeDays() {
    attachedContext.getmPager().setCurrentItem(1, true);
  }

  private void toggleCheckLegend() {
    if (legendVisible) {
      imageRadarLegend.setVisibility(View.GONE);
      legendVisible = false;
    } else {
      legendVisible = true;
      loadAndShowLegend();
    }
  }

  private void loadSingleRadarAnimationFrame(int frame) {
    if (radarAnimationActive) {
      InternalConfig.log("load singleradaranimationframe");
      stopRadarAnimation();
    }
    displaySingleRadarImage(frame);
  }

  private void displaySingleRadarImage(int frame) {
    try {
      // The check lets frame == size through; get() then throws and the exception is swallowed,
      // leaving the displayed frame unchanged.
      if (frame <= activeRadarImages.size()) {
        radarFrame = frame;

        RadarImage ri = activeRadarImages.get(radarFrame);

        if (ri != null) {
          String stationId = activeRadarImages.get(radarFrame).getStationId();
          // the radar url uses the station id without its first character
          String stationIdTrimmed = stationId.substring(1, stationId.length());
          String radarUrlBase = RadarLoader.getBaseRadarUrl(stationIdTrimmed, radarUrlMode);
          String staticRadarUrl = radarUrlBase + activeRadarImages.get(radarFrame).getImageUrl();
          // A bitmap stored by the preloader is shown directly; otherwise the frame is fetched
          // over the network.
          if (activeRadarImages.get(radarFrame).getImage() != null) {
            InternalConfig.log("static radar frame url " + staticRadarUrl + " preloaded successfully");
            imageRadarSingle.setImageBitmap(activeRadarImages.get(radarFrame).getImage());
          } else {
            InternalConfig.log("static radar frame url " + staticRadarUrl + " with glide now");
            Glide.with(attachedContext).load(staticRadarUrl).into(imageRadarSingle);
          }
          textRadarTime.setText(activeRadarImages.get(radarFrame).getImageDateTime());
        } else {
          InternalConfig.log("could not load single radar image, ri was null");
        }
      }
    } catch (Exception ee) {
    }
  }

  private void loadAndShowLegend() {
    try {
      String legendUrl;
      String stationId = activeRadar.getStationId();
      String stationIdTrimmed = stationId.substring(1, stationId.length());
      legendUrl = RadarLoader.getLegendGraphicForId(stationIdTrimmed, radarUrlMode);

      Glide.with(attachedContext)
              .load(legendUrl)
              .transition(DrawableTransitionOptions.withCrossFade())
              .into(imageRadarLegend);
      // The legend image is requested even when hidden, but it is made visible only if the toggle
      // is still on.
      if (legendVisible) {
        imageRadarLegend.setVisibility(View.VISIBLE);
      }
    } catch (Exception ee) {
    }
  }

  public void radarAnimationLoadFailure(String s){

    InternalConfig.log("radar animation load failure "+s);

  }

  public void radarAnimationLoadSuccess(String stationId, String result) {
    // Replaces the previous frame list and resets counters so progress and completion are measured
    // against this station's frames only.
    activeRadarImages = new ArrayList<>();
    activeStationId = stationId;
    radarThisAnimationCount = 0;
    animationHourlyFrame = 0;

    // A fresh runnable is created per load; any runnable still posted with the old instance is not
    // removed by later removeCallbacks calls on the new one.
    radarAnimationRunnable = new RadarAnimationRunnable();

    InternalConfig.log("radar animation load success");
    InternalConfig.log(result);
    Document doc = Jsoup.parse(result);
    // Every link whose text contains "gif" becomes one animation frame; the link text is used as
    // both the file name and the URL suffix.
    Elements links = doc.select("a[href]");
    InternalConfig.log(links.size() + " elements for radar animation found");
    // Seek bar and play button stay disabled until all frames report ready in onResourceReady.
    loadingRadarAnimationImages = true;
    seekRadar.setEnabled(false);
    buttonPlayPauseRadar.setEnabled(false);
    buttonPlayPauseRadar.setAlpha(.5f);
    for (Element link : links) {
      String ownText = link.ownText();
      String imageTime = null;
      InternalConfig.log("radar animation link " + ownText);
      if (ownText.contains("gif")) {
        InternalConfig.log("found radar animation frame " + ownText + " for time  station id" + stationId);
        RadarImage radarImage = new RadarImage();
        radarImage.setStationId(stationId);
        radarImage.setImageUrl(ownText);

        imageTime = getTimeFormatRadar(ownText);
        radarImage.setImageDateTime(imageTime);
        radarImage.setEpoch(getEpochFromRadar(ownText));

        activeRadarImages.add(radarImage);
      }
    }
    //sort radar images
    Collections.sort(activeRadarImages);

    //load all radar images
    for (int i = 0; i < activeRadarImages.size(); i++) {
      preloadSingleRadarImage(i, stationId);
    }
    layoutRadarScrubs.setVisibility(View.VISIBLE);
  }

  private void preloadSingleRadarImage(int i, String stationId) {
    try {
      if (activeRadarImages == null) {
        return;
      }
      // Index equal to size passes this check and throws inside get(); the catch below swallows
      // it.
      if (i > activeRadarImages.size()) {
        return;
      }
      RadarImage radarImage = activeRadarImages.get(i);
      if (radarImage == null) {
        InternalConfig.log("returning eaerly from preloadsingleradarimage, radarimage object was null");
        return;
      }
      String stationIdTrimmed = stationId.substring(1, stationId.length());
      String radarUrlBase = RadarLoader.getBaseRadarUrl(stationIdTrimmed, radarUrlMode);
      String staticRadarUrl = radarUrlBase + radarImage.getImageUrl();
      // radarFrame ends up as the last index preloaded, which is size - 1 after the loop in
      // radarAnimationLoadSuccess.
      radarFrame = i;

      Runnable loadSingleRadarImageLoader = new Runnable() {
        @Override
        public void run() {
          final RadarImage radarImageFinal = radarImage;

          RequestOptions requestOptions = new RequestOptions()
                  .error(R.drawable.unavailable)
                  .signature(new ObjectKey(System.currentTimeMillis()));

          Glide.with(attachedContext)
                  .asBitmap()
                  .load(staticRadarUrl)
                  .apply(requestOptions)
                  .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                      InternalConfig.log("onresource ready " + radarImageFinal.getImageUrl());
                      radarImageFinal.setImage(resource);
                      radarThisAnimationCount++;
                      // Progress text is refreshed only on every third loaded frame, and only
                      // while the initial batch is still loading.
                      if (radarThisAnimationCount % 3 == 0 && loadingRadarAnimationImages) {
                        DecimalFormat decimalFormat = new DecimalFormat("##");
                        // Worked example: 6 of 12 frames loaded gives (600 / 1200) * 100 = 50,
                        // shown as "50%"; the two factors of 100 cancel out.
                        double percentDone = (radarThisAnimationCount * 100.0 / (float) (activeRadarImages.size() * 100.0)) * 100.0;
                        String percentDoneString = decimalFormat.format(percentDone);
                        textRadarTime.setText(percentDoneString + "%");
                      }

                      // The animation starts once as many frames have loaded as there are entries
                      // in the list; frames whose load fails never increment the counter, so one
                      // failure keeps the controls disabled.
                      if (loadingRadarAnimationImages && radarThisAnimationCount >= activeRadarImages.size()) {
                        InternalConfig.log("okay almost done loading all radar images, kicking off animation");
                        loadingRadarAnimationImages = false;
                        radarAnimationActive = true;
                        seekRadar.setEnabled(true);
                        buttonPlayPauseRadar.setEnabled(true);
                        buttonPlayPauseRadar.setAlpha(1f);
                        buttonPlayPauseRadar.setImageResource(R.drawable.ic_pause_white_24dp);
                        startRadarFrameAnimation();
                        // Counter is reset so a later reload of the same list counts from zero
                        // again.
                        radarThisAnimationCount = 0;
                      }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                      super.onLoadFailed(errorDrawable);
                    }
                  });
        }
      };
      // The Glide request is posted to the UI thread; each posted loader finishes asynchronously,
      // so the order in which frames complete is not the list order.
      attachedContext.runOnUiThread(loadSingleRadarImageLoader);
    } catch (Exception ee) {
    }
  }

  private String getTimeFormatRadar(String fileName) {
    // timestamp part of the frame file name
    String fileTime = fileName.substring(4, fileName.length() - 8);
    fileTime += " UTC";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMd_HHmm Z", Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    // The display time zone comes from the location of displayedCondition, so this throws if no
    // condition or location is set.
    String timezone = TimeZoneMapper.latLngToTimezoneString(displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude());
    TimeZone timeZoneDisplay = TimeZone.getTimeZone(timezone);
    timeZoneDisplay.getRawOffset();
    long daylightOffset = timeZoneDisplay.getDSTSavings();
    InternalConfig.log("found display time zone " + timeZoneDisplay.getDisplayName() + " offset " + timeZoneDisplay.getRawOffset() + " daylightoffset " + daylightOffset);

    String timeFormatString;
    // date in the format Dec 24
    // and time in the format 13:35 or 1:35 PM
    if (isDevice24HourMode) {
      timeFormatString = "MMM dd HH:mm";
    } else {
      timeFormatString = "MMM dd h:mm a";
    }
    SimpleDateFormat newSdf = new SimpleDateFormat(timeFormatString, Locale.US);
    // Output is rendered in the zone of the displayed location, not the device's zone.
    newSdf.setTimeZone(TimeZone.getTimeZone(timeZoneDisplay.getID()));
    String resultTime;
    Date newDate;
    try {
      // On a parse failure the raw trimmed timestamp text (with " UTC") is returned for display
      // instead of a formatted time.
      newDate = sdf.parse(fileTime);
      resultTime = newSdf.format(newDate);
    } catch (ParseException e) {
      resultTime = fileTime;
    }
    return resultTime;
  }

  private long getEpochFromRadar(String fileName) {
    // timestamp part of the frame file name
    String fileTime = fileName.substring(4, fileName.length() - 8);
    fileTime += " UTC";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMd_HHmm Z", Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    String timezone = TimeZoneMapper.latLngToTimezoneString(displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude());
    TimeZone timeZoneDisplay = TimeZone.getTimeZone(timezone);
    timeZoneDisplay.getRawOffset();
    long daylightOffset = timeZoneDisplay.getDSTSavings();
    InternalConfig.log("found display time zone " + timeZoneDisplay.getDisplayName() + " offset " + timeZoneDisplay.getRawOffset() + " daylightoffset " + daylightOffset);

    String timeFormatString;
    // date in the format Dec 24
    // and time in the format 13:35 or 1:35 PM
    if (isDevice24HourMode) {
      timeFormatString = "MMM dd HH:mm";
    } else {
      timeFormatString = "MMM dd h:mm a";
    }
    SimpleDateFormat newSdf = new SimpleDateFormat(timeFormatString, Locale.US);
    newSdf.setTimeZone(TimeZone.getTimeZone(timeZoneDisplay.getID()));
    Date newDate;
    try {
      // Epoch is in milliseconds UTC; 0 is returned when the name cannot be parsed, which sorts
      // such frames first if ordering uses the epoch.
      newDate = sdf.parse(fileTime);
      newSdf.format(newDate);
      return newDate.getTime();
    } catch (ParseException e) {
      return 0l;
    }
  }

  private void loopOrResetAnimationRadar() {
    // With looping on, a running animation restarts from the start; with looping off, the view
    // rewinds to frame 0 and stays paused.
    if (animationLoopEnabled) {
      if (radarAnimationActive) {
        InternalConfig.log("trying to loop or reset, animation active, stopping");
        stopRadarAnimation();
        startRadarFrameAnimation();
        buttonPlayPauseRadar.setImageResource(R.drawable.ic_pause_white_24dp);
      } else {
        InternalConfig.log("would loop but animation not active");
      }

    } else {
      if (radarAnimationActive) {
        InternalConfig.log("trying to loop or reset, animation active, stopping");
        stopRadarAnimation();
      } else {
        InternalConfig.log("trying to loop or reset, animation not active, not stopping");
      }
      loadSingleRadarAnimationFrame(0);
      seekRadar.setProgress(0);
      buttonPlayPauseRadar.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    }
  }

  private void startRadarFrameAnimation() {
    try {
      // Removing pending callbacks first keeps a second start from running two frame loops on the
      // same handler.
      handlerRadarAnimation.removeCallbacks(radarAnimationRunnable);
      radarAnimationRunnable.setAnimationImages(activeRadarImages);
      // Starting from the last frame (or beyond) restarts at 0 so the animation has frames left to
      // play.
      if (radarFrame >= activeRadarImages.size() - 1) {
        radarFrame = 0;
      }
      seekRadar
              .setProgress(radarFrame);
      // Max is set to size, one past the last valid index, so the seek bar can select a position
      // with no frame.
      seekRadar
              .setMax(activeRadarImages.size());
      radarAnimationActive = true;
      try {
        // Starting at frame 0 shows a toast and waits 2000 ms before the first frame; resuming
        // mid-sequence waits only 200 ms.
        if (radarFrame == 0) {
          Toast.makeText(attachedContext, "Starting animation...", Toast.LENGTH_SHORT).show();
          handlerRadarAnimation.postDelayed(radarAnimationRunnable, 2000);
        } else {
          handlerRadarAnimation.postDelayed(radarAnimationRunnable, 200);
        }
      } catch (Exception ee) {
      }
      seekRadar.setEnabled(true);
      buttonPlayPauseRadar.setEnabled(true);
      buttonPlayPauseRadar.setAlpha(1f);
      buttonPlayPauseRadar.setImageResource(R.drawable.ic_pause_white_24dp);
    } catch (Exception ee) {
    }
  }

  private void stopRadarAnimation() {
    InternalConfig.log("stopRadarAnimation");
    // Guarded because the handler and runnable are null until a radar animation has been set up.
    if (handlerRadarAnimation != null) {
      if (radarAnimationRunnable != null) {
        handlerRadarAnimation.removeCallbacks(radarAnimationRunnable);
      }
    }
    buttonPlayPauseRadar.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    radarAnimationActive = false;
  }

  private void clearRadarLocationChange() {
    if (activeRadarImages != null) {
      activeRadarImages.clear();
    }
    try {
      imageRadarSingle.setImageResource(0);
      imageRadarLegend.setImageResource(0);
      imageRadarCities.setImageResource(0);
      imageRadarTopo.setImageResource(0);
      radarFrame = 0;
      seekRadar.setProgress(radarFrame);
      layoutRadarScrubs.setVisibility(View.GONE);
    } catch (Exception ee) {
    }
  }

  private void showRadar() {
    try {
      hideSubmitWeather();
      hideHourly();
      layoutShareMyWeather.setVisibility(View.GONE);
      layoutConditionSource.setVisibility(View.GONE);
      layoutTempTop.setVisibility(View.GONE);
      layoutAllWeatherData.setVisibility(View.GONE);
      layoutSubmitWeatherHeader.setVisibility(View.GONE);
      layoutViewHourlyHeader.setVisibility(View.GONE);
      layoutRadarHeader.setVisibility(View.VISIBLE);

      Radar closestRadar = RadarLoader.findClosestRadar(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude(), displayedCondition.getLocationDisplayName());
      // When no radar is found the radar panel stays hidden, yet the other sections were already
      // hidden above.
      if (closestRadar != null) {
        activeRadar = closestRadar;
        showLatestRadarImage();
        imageRadarArrow.setImageResource(R.drawable.ic_close_black_24dp);
        layoutRadarScrubs.setVisibility(View.GONE);
        layoutRadar.setVisibility(View.VISIBLE);
        radarVisible = true;
      } else {
        InternalConfig.log("radar was null. not loading");
      }
      Analytics.logContentView("Radar Show");
    } catch (Exception ee) {

    }
  }

  public void closeRadar() {
    stopRadarAnimation();
    layoutAllWeatherData.setVisibility(View.VISIBLE);
    layoutRadarHeader.setVisibility(View.VISIBLE);
    layoutTempTop.setVisibility(View.VISIBLE);
    layoutShareMyWeather.setVisibility(View.VISIBLE);
    layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
    layoutRadarHeader.setVisibility(View.VISIBLE);
    layoutViewHourlyHeader.setVisibility(View.VISIBLE);
    // The radar arrow and panel are reset only when the radar was open; the other sections are
    // restored either way.
    if (radarVisible) {
      imageRadarArrow.setImageResource(R.drawable.ic_arrow_down_24dp);
      layoutRadar.setVisibility(View.GONE);
      radarVisible = false;
    }

    Analytics.logContentView("Radar Hide");
  }

  private void showSensorDataUI() {
    if (hasTemperatureSensor) layoutTemperatureSensorData.setVisibility(View.VISIBLE);
    if (hasBarometer) layoutPressureSensorData.setVisibility(View.VISIBLE);
    if (hasHumiditySensor) layoutHumiditySensorData.setVisibility(View.VISIBLE);
    if (hasLightSensor) layoutLightSensorData.setVisibility(View.VISIBLE);
  }

  private void hideSensorDataUI() {
    layoutPressureSensorData.setVisibility(View.GONE);
    layoutTemperatureSensorData.setVisibility(View.GONE);
    layoutHumiditySensorData.setVisibility(View.GONE);
    layoutLightSensorData.setVisibility(View.GONE);
  }

  private void displayMenuPrefs() {
    setTempPrefButtons();
  }

  private void showDeviceLocationDisabledMessage() {
    Toast toast = Toast.makeText(attachedContext, "Device location services disabled", Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.show();
  }

  private void setTempPrefButtons() {
    // Only "c" and "f" change the buttons; any other value leaves them as they were, and a null
    // preference throws.
    if (tempPref.equals("c")) {
      textPrefC.setTypeface(null, Typeface.BOLD);
      textPrefF.setTypeface(null, 0);
        // Day or night at the active coordinates picks the highlight background of the selected
        // unit.
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
        textPrefC.setBackgroundResource(R.drawable.button_menu_bg_day);
        textPrefF.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      } else {
        textPrefC.setBackgroundResource(R.drawable.button_menu_bg_night);
        textPrefF.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      }
    } else if (tempPref.equals("f")) {
      textPrefC.setTypeface(null, 0);
      textPrefF.setTypeface(null, Typeface.BOLD);
        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
        textPrefF.setBackgroundResource(R.drawable.button_menu_bg_day);
        textPrefC.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      } else {
        textPrefF.setBackgroundResource(R.drawable.button_menu_bg_night);
        textPrefC.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      }
    }
  }

  private void disableMainPager() {
    try {
      attachedContext.getmPager().setPagingEnabled(false);
    } catch (Exception ee) {
    }
  }

  private void enableMainPager() {
    try {
      attachedContext.getmPager().setPagingEnabled(true);
    } catch (Exception ee) {
    }
  }

  private void showMainMenu() {
    // Paging is disabled while the menu is open so swipes don't change pages behind it.
    disableMainPager();

        // Each open panel is closed before the menu shows, so only the menu and its background
        // remain visible.
        if (cloudPicturesVisible) {
      hideCloudPictures();
    }
    if (hourlyAnimationPlaying) {
      cancelHourlyAnimation();
    }
    if (autocompleteVisible) {
      closeAutocomplete();
        }

    if (submitWeatherVisible) {
      hideSubmitWeather();
    }
    if (hourlyVisible) {
      hideHourly();
    }
    if (radarVisible) {
      closeRadar();
    }

    hideMainHeader();

    imageMainMenu.setImageResource(R.drawable.ic_arrow_up_24dp);
    showMainPrefsMenu();

    setSensorMenuVisibility();
    hideMainScrollContent();
    displayMenuPrefs();
    layoutMainMenu.setVisibility(View.VISIBLE);
    mainMenuVisible = true;

    layoutMainBackground.setVisibility(View.VISIBLE);
  }

    /**
     * Hides the swipe-refresh frame that holds the main weather content; does nothing if the view
     * is not bound.
     */
    private void hideMainScrollContent() {
        if (layoutFrameSwipeRefresh != null) {
            try {
                layoutFrameSwipeRefresh.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows the weather content only when a location is set; with no location it loads the default
     * user location and clears the top values instead, so blank weather is never shown.
     */
    private void showMainScrollContent() {

        try {

            if (!locationEmpty) {
                layoutMiddleUserMessages.setVisibility(View.GONE);
                layoutMiddleUserMessagesNoNetwork.setVisibility(View.GONE);
                layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
                setSubmitHeaderState();
            } else {
                InternalConfig.log(attachedContext, "location empty, not showing main content");
                loadDefaultUserLocation(true, true);
                clearTopValuesForReset(true, true);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Full opacity and the submit listener are only used when there is network, a location, the
     * location preference, location services on and the fine location permission granted; if any
     * of the last three is missing, the header is dimmed instead. With no network or no location
     * it returns and leaves the header as it is.
     */
    private void fadeInSubmitWeatherHeader() {

        try {

            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isNetworkAvailable()) {
                        InternalConfig.log(attachedContext, "fadeInSubmitWeatherHeader returning early, no network");
                        return;
                    }

                    if (locationEmpty) {
                        InternalConfig.log(attachedContext, "fadeInSubmitWeatherHeader returning early, location empty");
                        return;
                    }

                    // All three checks must pass because submitting weather uses the device's
                    // current position.
                    if (locationPref && isLocationEnabled(attachedContext) && ContextCompat.checkSelfPermission(attachedContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        InternalConfig.log(attachedContext, "fadeInSubmitWeatherHeader");

                        layoutSubmitWeatherHeader.getBackground().setAlpha(255);
                        textSubmitweatherHeader.setAlpha((float) 1.0);
                        imageSubmitWeatherHeaderArrow.setAlpha((float) 1.0);
                        layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
                        layoutSubmitWeatherHeader.setOnClickListener(showSubmitWeatherClickListener);

                    } else {

                        fadeOutSubmitWeatherHeader();

                    }

                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Keeps the header visible but at about half alpha (130 of 255 for the background, 0.5 for
     * text and arrow), and switches its click to the listener that reports the location error
     * rather than opening the submit form.
     */
    private void fadeOutSubmitWeatherHeader() {

        try {

            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    InternalConfig.log(attachedContext, "fadeOutSubmitWeatherHeader");

                    layoutSubmitWeatherHeader.getBackground().setAlpha(130);
                    textSubmitweatherHeader.setAlpha((float) .5);
                    imageSubmitWeatherHeaderArrow.setAlpha((float) .5);
                    layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
                    layoutSubmitWeatherHeader.setOnClickListener(showLocationErrorSubmitWeatherClickListener);

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread so it may be called from background callbacks. Clearing visibleMenu
     * and mainMenuVisible here keeps the flags in line with the hidden menu.
     */
    public void closeMainMenu() {

        try {

            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    InternalConfig.log("closemainmenu");

                    // A fresh LayoutTransition animates the header's child changes caused by
                    // hiding the menu.
                    layoutMainHeader.setLayoutTransition(new LayoutTransition());
                    visibleMenu = "";
                    layoutMainMenu.setVisibility(View.GONE);
                    imageMainMenu.setImageResource(R.drawable.ic_settings);
                    mainMenuVisible = false;

                    // While autocomplete is open the main content stays hidden; otherwise the
                    // weather content or the network failure screen is shown, depending on
                    // connectivity.
                    if (!autocompleteVisible) {
                        if (isNetworkAvailable()) {
                            showMainScrollContent();
                        } else {
                            displayNetworkFailureScreen();
                        }
                    }

                    showMainHeader();
                    restoreIconState();
                    enableMainPager();

                }
            });

        } catch (Exception e) {
        }

    }

    private void clearTopValuesForReset(boolean reconnectToWeatherAPI, boolean clearLocDetected) {

        clearAndHideWeatherUI(reconnectToWeatherAPI, clearLocDetected);

    }

    /**
     * Only acts while autocompleteVisible is true, so calling it twice does no harm.
     */
    public void closeAutocomplete() {

        try {

            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (autocompleteVisible) {

                        InternalConfig.log(attachedContext, " closing autocomplete, was visible");
                        layoutLocationAutocomplete.setVisibility(View.GONE);
                        layoutSavedLocations.setVisibility(View.GONE);
                        autocompleteVisible = false;
                        showMainScrollContent();
                        hideSoftKeyboard();

                        // When the user has not enabled the location preference, the background
                        // empty state depends on whether a location has been chosen by hand.
                        if (!locationPref) {

                            if (locationEmpty) {
                                showBackgroundEmptyStateForNoLocation();
                            } else {
                                hideBackgroundStateForNoLocation();
                            }

                        }

                    } else {
                        InternalConfig.log(attachedContext, "not closing autocomplete, was not visible");
                    }

                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Clears every other overlay first (share preview, cloud pictures, main menu, hourly
     * animation) so the location search is the only panel on screen.
     */
    private void showAutocomplete() {

        if (sharePreviewModeActive) {
            resetMainUIAfterScreenshotShare();
        }

        if (cloudPicturesVisible) {
            hideCloudPictures();
        }

        if (mainMenuVisible) {
            closeMainMenu();
        }

        if (hourlyAnimationPlaying) {
            cancelHourlyAnimation();
        }

        hideMainScrollContent();

        layoutLocationAutocomplete.setVisibility(View.VISIBLE);
        layoutSavedLocations.setVisibility(View.VISIBLE);

        // Set last so closeAutocomplete only acts once the panels are actually shown.
        autocompleteVisible = true;

    }

    /**
     * Launches the Places autocomplete overlay limited to one place type filter and to US results;
     * the result comes back in onActivityResult with request code 4.
     */
    private void getAutocompleteData() {

        try {

            AutocompleteFilter filter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("US")
                    .build();

            Intent autocompleteIntent = new PlaceAutocomplete.IntentBuilder(2)
                    .setFilter(filter)
                    .build(attachedContext);

            // Request code 4 has to match the value checked wherever the autocomplete result is
            // handled.
            startActivityForResult(autocompleteIntent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (GooglePlayServicesRepairableException e) {

            Toast.makeText(attachedContext, "Google Play Services required to use this feature", Toast.LENGTH_LONG).show();

        } catch (GooglePlayServicesNotAvailableException g) {

            Toast.makeText(attachedContext, "Google Play Services required to use this feature", Toast.LENGTH_LONG).show();

        }

    }


    private void closeOnboarding() {
        layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
        layoutMainTop.setVisibility(View.VISIBLE);
        layoutBackgroundFirstLaunch.setVisibility(View.GONE);
        onboardingVisible = false;
    }

    private void hideLocationSubscribe() {

        if (layoutSubscribeLocations != null) {

            try {
                layoutSubscribeLocations.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        }

    }

    /**
     * Builds the subscribe prompt only once per fragment instance; hasSeenLocationSubscribe stops
     * a second copy being added to layoutSavedLocations.
     */
    private void showLocationSubscribe() {

        if (!hasSeenLocationSubscribe) {

            layoutSubscribeLocations = new RelativeLayout(attachedContext);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int leftMargin = 40;
            int rightMargin = 20;
            int btmMargin = 20;
            int topMargin = 20;

            layoutParams.setMargins(leftMargin, topMargin, rightMargin, btmMargin);
            layoutSubscribeLocations.setLayoutParams(layoutParams);
            // The view gets a random id between 1000 and 10000 because it is created in code and
            // has no id from a layout resource.
            layoutSubscribeLocations.setId(WeatherAnimation.randomInt(1000, 10000));

            layoutSubscribeLocations.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // Tapping the prompt leaves the location search, opens the settings menu and shows the
            // purchase screen unless it is already open.
            layoutSubscribeLocations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    closeAutocomplete();
                    showMainMenu();
                    showMainPrefsMenu();

                    if (!attachedContext.purchaseFragmentVisible) {
                        attachedContext.onPurchaseButtonClicked();
                    }

                }
            });


            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );


            TextView textViewSubscribe = new TextView(attachedContext);

            textViewSubscribe.setLayoutParams(textParams);
            textViewSubscribe.setTextColor(Color.WHITE);
            textViewSubscribe.setPadding(12, 12, 12, 12);
            textViewSubscribe.setText(R.string.subscribe_locations);

            layoutSubscribeLocations.addView(textViewSubscribe);
            layoutSavedLocations.addView(layoutSubscribeLocations);

            hasSeenLocationSubscribe = true;

        }

    }

    /**
     * The saved location takes its name from the place but its coordinates from activeLatitude and
     * activeLongitude, so those must already hold the chosen place. A button is added only when
     * addSavedLocation reports success.
     */
    private void saveSavedLocation(Place place) {

        UserLocation saved = new UserLocation();
        saved.setLocationName(place.getName().toString());
        saved.setLatitude(activeLatitude);
        saved.setLongitude(activeLongitude);

        if (addSavedLocation(saved)) {
            addSavedLocationButton(saved);
        }

    }

    /**
     * Does nothing when no camera app can take the intent or the image file cannot be created. The
     * file path is kept in fields so the result handler for request code 3 can find the photo.
     */
    private void dispatchTakePictureIntent() {

        InternalConfig.log(attachedContext, "dispatchTakePictureIntent");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(attachedContext.getPackageManager()) != null) {

            File photoFile = null;

            try {

                photoFile = CloudPictureUtils.createImageFile(attachedContext);

                cloudPhotoJustTakenPath = photoFile.getAbsolutePath();
                cloudPhotoJustTaken = photoFile;

            } catch (IOException ex) {

            }

            if (photoFile != null) {
                InternalConfig.log(attachedContext, "created local file " + photoFile.getAbsolutePath());

                // The authority string has to match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(attachedContext, "com.welvanor.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

            }

        }

    }

    // Scales the photo down to the view size and applies its EXIF rotation
    private void setPic(ImageView imageView, String pathToCloudPhoto) {

        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only reads the stored width and height into
        // outWidth and outHeight, so the size is known before any pixel memory is used.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathToCloudPhoto, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;


        // A view that has not been laid out yet reports zero width or height; dividing by it below
        // would throw, so the photo is decoded at full size instead.
        if (targetW < 1 || targetH < 1) {

            // bmOptions still has inJustDecodeBounds set from the probe above, so this call only
            // fills the bounds and returns no pixels; the view is given whatever this call
            // returns.
            Bitmap bitmap = BitmapFactory.decodeFile(pathToCloudPhoto, bmOptions);
            imageView.setImageBitmap(bitmap);
            return;

        }


        // inSampleSize is the integer ratio of photo size to view size on the tighter axis, so the
        // decoded bitmap still covers the view; e.g. a 4000x3000 photo into a 1000x500 view gives
        // min(4, 6) = 4 and decodes at 1000x750. A photo smaller than the view gives 0, which the
        // decoder treats like 1.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // The second decode uses the same options object, so inJustDecodeBounds must be cleared
        // first or no bitmap would come back.
        Bitmap bitmap = BitmapFactory.decodeFile(pathToCloudPhoto, bmOptions);
        Bitmap rotatedBitmap = null;

        try {

            ExifInterface exif = new ExifInterface(pathToCloudPhoto);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three pure rotations are handled; mirrored and undefined orientations fall
            // through and show the bitmap as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = bitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rotatedBitmap != null) {
            imageView.setImageBitmap(rotatedBitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }


    }

    /**
     * Returns a new bitmap rotated by angle degrees about its origin; createBitmap with the matrix
     * swaps width and height for 90 and 270, and the final true applies filtering to the rotated
     * pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    /**
     * Hides the current-conditions sections and turns off swipe refresh so pulling down on the
     * list does not trigger a refresh.
     */
    private void showHourly() {

        swipeContainer.setEnabled(false);
        closeRadar();
        hideSubmitWeather();
        layoutShareMyWeather.setVisibility(View.GONE);
        layoutConditionSource.setVisibility(View.GONE);
        layoutTempTop.setVisibility(View.GONE);
        layoutAllWeatherData.setVisibility(View.GONE);
        layoutSubmitWeatherHeader.setVisibility(View.GONE);
        layoutRadarHeader.setVisibility(View.GONE);

        if (!isSubscribed) {
            // For users who are not subscribed, the subscribe notice appears until it has been
            // closed once, as recorded in prefs.
            if (prefs.getBoolean("hasClosedHourlySubscribeNotice", false) == false) {
                layoutHourlySubscribe.setVisibility(View.VISIBLE);
            }
        } else {
            layoutHourlySubscribe.setVisibility(View.GONE);
        }

        if (!hasClosedHourlyWatchTip) {
            showHourlyWatchTip();
        }

        recyclerHourly.setVisibility(View.VISIBLE);
        recyclerHourly.scrollToPosition(0);

        // Hourly data is fetched only when the list is empty, using the coordinates of the active
        // condition; with no active condition nothing is fetched.
        if (hourlyForecasts.size() == 0) {
            InternalConfig.log(attachedContext, "showhourly, get forecast by location for " + activeLatitude + "," + activeLongitude);
            if (activeCondition != null) {
                getHourlyForecastByLocation(activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), true);
            }
        }

        hourlyVisible = true;
        imageViewHourlyHeaderArrow.setImageResource(R.drawable.ic_close_black_24dp);

        if (mainMenuVisible) {
            closeMainMenu();
        }
    }

    /**
     * Restores the current-conditions sections and turns swipe refresh back on. The scroll view
     * stays disabled until the delayed scroll-to-top below runs.
     */
    public void hideHourly() {

        InternalConfig.log("hidehourly");

        try {

            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    swipeContainer.setEnabled(true);
                    layoutRadarHeader.setVisibility(View.VISIBLE);
                    layoutTempTop.setVisibility(View.VISIBLE);
                    layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
                    layoutRadarHeader.setVisibility(View.VISIBLE);
                    layoutViewHourlyHeader.setVisibility(View.VISIBLE);
                    layoutAllWeatherData.setVisibility(View.VISIBLE);
                    layoutShareMyWeather.setVisibility(View.VISIBLE);
                    layoutHourlySubscribe.setVisibility(View.GONE);

                    hideHourlyWatchTip(false);

                    recyclerHourly.setVisibility(View.GONE);

                    hourlyVisible = false;

                    imageViewHourlyHeaderArrow.setImageResource(R.drawable.ic_arrow_down_24dp);

                    Handler handler = new Handler();

                    scrollMainView.setEnabled(false);

                    // The delay of 500 ms lets the restored views lay out before the scroll view
                    // animates back to the top over another 500 ms. scrollMainView is only enabled
                    // again on this path.
                    if (submitWeatherVisible) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                attachedContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ObjectAnimator animator = ObjectAnimator.ofInt(scrollMainView, "scrollY", 0).setDuration(500);
                                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                        animator.start();

                                        scrollMainView.setEnabled(true);

                                    }
                                });

                            }
                        }, 500);
                    } else {
                        InternalConfig.log(attachedContext, "not scrolling to top, submit weather visible");
                    }
                }
            });
        } catch (Exception e) {

        }

    }


    private void clearClearIcon() {
        hideSun();
    }

    /**
     * The clear*State methods reset the highlight and enabled flag of one submit-weather option;
     * the clear*Icon methods remove the matching weather animation.
     */
    private void clearClearState() {

        layoutSubmitClear.setBackgroundColor(Color.TRANSPARENT);
        submitClearEnabled = false;

    }

    private void clearCloudyIcons(boolean clearInForecast) {
        hideClouds(clearInForecast);
    }

    private void clearCloudyState() {

        layoutSubmitCloudy.setBackgroundColor(Color.TRANSPARENT);
        submitCloudyEnabled = false;

    }

    private void clearPartlyCloudyIcon(boolean clearInForecast) {
        hidePartlyClouds(clearInForecast);
    }

    private void clearPartlyCloudyState() {

        layoutSubmitPartlyCloudy.setBackgroundColor(Color.TRANSPARENT);
        submitPartlyCloudyEnabled = false;

    }

    private void clearRainyIcon() {
        stopAndHideRainAnimation();
    }

    private void clearRainyState() {

        layoutSubmitRainy.setBackgroundColor(Color.TRANSPARENT);
        submitRainyEnabled = false;

    }

    private void clearThunderstormIcon(boolean clearInForecast) {
        stopAndHideThunderstormAnimation(clearInForecast);
    }

    private void clearThunderstormState() {

        layoutSubmitThunderstorm.setBackgroundColor(Color.TRANSPARENT);
        submitThunderstormEnabled = false;

    }

    private void clearHailIcon(boolean clearInForecast) {
        stopAndHideHailAnimation(clearInForecast);

    }

    /**
     * The flag is passed through to the animation stop and tells it whether the partly-cloudy
     * scene is still showing.
     */
    private void clearSnowyIcon(boolean inPartlyCloudy) {
        stopAndHideSnowAnimation(inPartlyCloudy);
    }

    /**
     * The state clear only removes the highlight and the flag. Stopping the animation is left to
     * the matching icon clear, so the two can be run separately.
     */
    private void clearSnowyState() {
        layoutSubmitSnowy.setBackgroundColor(Color.TRANSPARENT);
        submitSnowyEnabled = false;
    }

    private void clearHailState() {
        layoutSubmitHail.setBackgroundColor(Color.TRANSPARENT);
        submitHailEnabled = false;
    }

    private void clearWindyIcon() {
        stopWindAnimation();
    }

    private void clearWindyState() {
        layoutSubmitWindy.setBackgroundColor(Color.TRANSPARENT);
        submitWindyEnabled = false;
    }

    private void clearTornadoIcon(boolean inPartlyCloudy) {
        stopAndHideTornadoAnimation(inPartlyCloudy);
    }

    private void clearTornadoState() {
        layoutSubmitTornado.setBackgroundColor(Color.TRANSPARENT);
        submitTornadoEnabled = false;
    }

    private void clearFogIcon() {
        stopAndHideFogAnimation();
    }

    private void clearFogState() {
        layoutSubmitFog.setBackgroundColor(Color.TRANSPARENT);
        submitFogEnabled = false;
    }

    private void clearSleetIcon(boolean inPartlyCloudy) {
        stopAndHideSleetAnimation(inPartlyCloudy);
    }

    private void clearSleetState() {
        layoutSubmitSleet.setBackgroundColor(Color.TRANSPARENT);
        submitSleetEnabled = false;
    }

    /**
     * inClear and doesRainStillNeedToBeVisible are passed straight to the animation stop. Rainy,
     * thunderstorm and hail pass true for the second flag so their own rain survives.
     */
    private void clearRainbowIcon(boolean inClear, boolean doesRainStillNeedToBeVisible) {
        stopAndHideRainbowAnimation(inClear, doesRainStillNeedToBeVisible);
    }

    private void clearRainbowState() {
        layoutSubmitRainbow.setBackgroundColor(Color.TRANSPARENT);
        submitRainbowEnabled = false;
    }

    /**
     * Clears every icon and then stops each animation directly, so no animation keeps running even
     * if an icon clear leaves it alone. Submit flags and highlights are not touched here.
     */
    private void clearAllIcons() {
        clearClearIcon();
        clearCloudyIcons(false);
        // This is the only call here that passes true to clearPartlyCloudyIcon. The other clears
        // pass false.
        clearPartlyCloudyIcon(true);
        clearSnowyIcon(false);
        clearHailIcon(false);
        clearRainyIcon();
        clearTornadoIcon(false);
        clearThunderstormIcon(false);
        clearFogIcon();
        clearSleetIcon(false);
        clearWindyIcon();
        clearRainbowIcon(false, false);

        hideSun();
        stopAndHideRainAnimation();
        stopAndHideSnowAnimation(false);
        stopAndHideHailAnimation(false);
        stopAndHideThunderstormAnimation(false);
        stopAndHideTornadoAnimation(false);
        stopAndHideSleetAnimation(false);
        stopAndHideFogAnimation();
    }

    //- Submit Functions
    private void setClearSubmit(boolean fromReset) {
        if (!submitClearEnabled) {
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            // Icons are cleared after the states, and the sun is shown last so no other clear can
            // hide it.
            clearCloudyIcons(false);
            clearPartlyCloudyIcon(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            // inClear is true here so the rainbow stop knows the sun scene is staying.
            clearRainbowIcon(true, false);

            showSun();

            // The highlight drawable follows local day or night at the active coordinates, so
            // those coordinates must be set before any submit handler runs.
            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitClear.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitClear.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitClearEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_clear);
            // newConditionName is what gets submitted. textCurrentConditions is only what the user
            // sees.
            newConditionName = getResources().getString(R.string.weather_state_clear);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            // The state is cleared before the icon, which is the reverse of the deselect order in
            // the other handlers.
            clearClearState();
            if (!fromReset) {
                clearClearIcon();
                textCurrentConditions.setText("");
            }
            setEmptyState();
        }
    }

    /**
     * Greys the submit button by copying the cancel button's current text colour and shows the
     * "nothing chosen" notice. Callers must clear their own flag first.
     */
    private void setEmptyState() {
        buttonGoSubmit.setEnabled(false);
        buttonGoSubmit.setTextColor(buttonCancelSubmit.getCurrentTextColor());
        textEmptyConditionsNotice.setVisibility(View.VISIBLE);
    }

    private void setCloudySubmit(boolean fromReset) {
        if (!submitCloudyEnabled) {
            clearClearState();
            clearHailState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            // Tornado's icon clear is told the cloudy scene remains (true), because the clouds are
            // redrawn just below.
            clearTornadoIcon(true);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            showClouds();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitCloudy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitCloudy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitCloudyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_cloudy);
            newConditionName = getResources().getString(R.string.weather_state_cloudy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearCloudyIcons(false);
                textCurrentConditions.setText("");
            }
            clearCloudyState();
            setEmptyState();
        }
    }

    /**
     * Unlike the other handlers, the other conditions and the scene are cleared and redrawn before
     * the toggle check. A second tap therefore still resets everything else and redraws sun and
     * clouds. When fromReset is false it then removes them with clearPartlyCloudyIcon(false).
     */
    private void setPartlyCloudySubmit(boolean fromReset) {
        clearClearState();
        clearHailState();
        clearCloudyState();
        clearSnowyState();
        clearRainyState();
        clearThunderstormState();
        clearTornadoState();
        clearFogState();
        clearSleetState();
        clearRainbowState();

        // true tells each clear that the partly-cloudy scene is about to be shown, so shared cloud
        // pieces can be kept.
        clearCloudyIcons(true);
        clearSnowyIcon(true);
        clearHailIcon(true);
        clearRainyIcon();
        clearTornadoIcon(true);
        clearThunderstormIcon(false);
        clearFogIcon();
        clearSleetIcon(false);
        clearRainbowIcon(false, false);

        showSun();
        showPartlyClouds();

        if (!submitPartlyCloudyEnabled) {
            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitPartlyCloudy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitPartlyCloudy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitPartlyCloudyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_partly_cloudy);
            newConditionName = getResources().getString(R.string.weather_state_partly_cloudy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearPartlyCloudyIcon(false);
                textCurrentConditions.setText("");
            }
            clearPartlyCloudyState();
            setEmptyState();
        }
    }

    private void setRainySubmit(boolean fromReset) {
        if (!submitRainyEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(false);
            clearPartlyCloudyIcon(false);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearTornadoIcon(false);
            // true keeps the rain layer that thunderstorm shares, because rain starts right after.
            clearThunderstormIcon(true);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, true);

            startAndShowRainAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitRainy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitRainy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitRainyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_rainy);
            newConditionName = getResources().getString(R.string.weather_state_rainy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearRainyIcon();
                textCurrentConditions.setText("");
            }
            clearRainyState();
            setEmptyState();
        }
    }

    /**
     * Thunderstorm does not clear the hail state, so a thunderstorm and hail can be selected
     * together.
     */
    private void setThunderstormSubmit(boolean fromReset) {
        if (!submitThunderstormEnabled) {
            clearClearState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(false);
            clearSnowyIcon(false);
            clearTornadoIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            // true asks the rainbow stop to leave rain visible for the storm.
            clearRainbowIcon(false, true);

            // Rain is started only when no rainbow is showing, because a showing rainbow means the
            // rain animation was kept alive by the rainbow clear above.
            if (!rainbowVisible) {
                startAndShowRainAnimation();
            }
            startAndShowThunderstormAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitThunderstorm.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitThunderstorm.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitThunderstormEnabled = true;

            // Here the text is set from the activity's string rather than by resource id. The
            // result is the same string.
            textCurrentConditions.setText(attachedContext.getString(R.string.weather_state_thunderstorm));
            newConditionName = getResources().getString(R.string.weather_state_thunderstorm);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearThunderstormIcon(false);
                textCurrentConditions.setText("");
            }

            clearThunderstormState();

            // If hail is still selected the submit button stays active and the notice stays
            // hidden.
            if (!submitHailEnabled) {
                setEmptyState();
            }

            // Refreshes the feels-like display even on deselect, because hail may still be the
            // active selection.
            updateTopFeelsLikeWithSeekbarFeelsLike();
        }
    }

    private void setSnowySubmit(boolean fromReset) {
        if (!submitSnowyEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(true);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            showPartlyClouds();
            startAndShowSnowAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitSnowy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitSnowy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitSnowyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_snowy);
            newConditionName = getResources().getString(R.string.weather_state_snowy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                textCurrentConditions.setText("");

                clearSnowyIcon(false);
            }
            clearSnowyState();
            setEmptyState();
        }
    }

    /**
     * Hail does not clear the thunderstorm state, so it can be layered on an active storm.
     */
    private void setHailSubmit(boolean fromReset) {
        if (!submitHailEnabled) {
            clearClearState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            // Rain stays when a thunderstorm is showing, because the storm and hail share it. For
            // example, picking thunderstorm and then hail keeps rain, lightning and hail together.
            if (!thunderstormVisible) {
                clearRainyIcon();
            }
            clearTornadoIcon(true);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, true);

            showPartlyClouds();
            startAndShowHailAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitHail.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitHail.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_hail);
            // With a thunderstorm selected, the submitted condition stays thunderstorm even though
            // the label reads hail.
            if (!submitThunderstormEnabled) {
                newConditionName = getResources().getString(R.string.weather_state_hail);
            }

            submitHailEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                textCurrentConditions.setText("");

                clearHailIcon(false);
            }

            clearHailState();

            // Deselecting hail leaves the submit button active while thunderstorm is still
            // selected.
            if (!submitThunderstormEnabled) {
                setEmptyState();
            }
        }
    }

    /**
     * Wind is independent. It clears no other condition and does not touch the label, the
     * submitted name or the submit button, so it only ever adds to another selection.
     */
    private void setWindySubmit(boolean fromReset) {
        if (!submitWindyEnabled) {
            startAndShowWindAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitWindy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitWindy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitWindyEnabled = true;
            // isWindy mirrors submitWindyEnabled and is set on both branches.
            isWindy = true;
        } else {
            if (!fromReset) {
                clearWindyIcon();
            }
            clearWindyState();
            isWindy = false;
        }
    }

    /**
     * Picking tornado drops every other condition except windy and shows the partly-cloudy scene
     * behind the tornado.
     */
    private void setTornadoSubmit(boolean fromReset) {
        if (!submitTornadoEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            // true keeps the cloud pieces that the partly-cloudy scene reuses.
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);
            clearRainbowState();

            showPartlyClouds();
            startAndShowTornadoAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitTornado.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitTornado.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_tornado);
            newConditionName = getResources().getString(R.string.weather_state_tornado);

            submitTornadoEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearTornadoIcon(false);
                textCurrentConditions.setText("");
            }

            clearTornadoState();

            setEmptyState();
        }
    }

    /**
     * Fog replaces every other condition except windy. Its animation is shown without the
     * partly-cloudy backdrop.
     */
    private void setFogSubmit(boolean fromReset) {
        if (!submitFogEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            startAndShowFogAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitFog.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitFog.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_fog);
            newConditionName = getResources().getString(R.string.weather_state_fog);

            submitFogEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);


            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearFogIcon();
                textCurrentConditions.setText("");
            }

            clearFogState();

            setEmptyState();
        }
    }

    /**
     * Sleet replaces every other condition except windy and draws over the partly-cloudy scene.
     */
    private void setSleetSubmit(boolean fromReset) {
        if (!submitSleetEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearRainbowIcon(false, false);

            showPartlyClouds();
            startAndShowSleetAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitSleet.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitSleet.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_sleet);
            newConditionName = getResources().getString(R.string.weather_state_sleet);

            submitSleetEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            // As in every handler, a reset run skips the icon and text clears and only drops the
            // state and the submit button.
            if (!fromReset) {
                clearSleetIcon(false);
                textCurrentConditions.setText("");
            }

            clearSleetState();

            setEmptyState();
        }
    }

    /**
     * Toggles the rainbow form. The first call clears every other weather state and icon, then
     * shows sun, rain and rainbow together and enables submission. The next call reverts to the
     * empty state.
     */
    private void setRainbowSubmit(boolean poweredByCurrentConditions) {
        if(!submitRainbowEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();

            clearCloudyIcons(false);
            clearPartlyCloudyIcon(false);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);

            showSun();
            startAndShowRainAnimation();
            startAndShowRainbowAnimation();
            // The form background follows day or night at the active coordinates, so the
            // coordinates should be set before the form is enabled.
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitRainbow.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitRainbow.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitRainbowEnabled = true;
            textCurrentConditions.setText(R.string.weather_state_rainbow);
            // This string, not the displayed text, is the condition name that gets submitted.
            newConditionName = getResources().getString(R.string.weather_state_rainbow);
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);
            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {

            // When the current conditions drive this call, the rainbow icon is left as it is and
            // only the state is cleared.
            if(!poweredByCurrentConditions) {
                clearRainbowIcon(false, false);
            }
            clearRainbowState();
            setEmptyState();
        }
    }

    private void startAndShowFogAnimation() {
        imageFog1.setVisibility(View.VISIBLE);
        imageFog2.setVisibility(View.VISIBLE);

        // The fog animators are created only when animations are enabled. Otherwise the fog is
        // shown static, and the stop method checks for null before cancelling.
        if(animationPref) {
            // The two fog layers use different periods, 20 s and 15 s, so they drift against each
            // other inside the cloud layout.
            fogAnimator1 = WeatherAnimation.moveBackAndForth(imageFog1, layoutAllClouds, fogDuration1, attachedContext);
            fogAnimator2 = WeatherAnimation.moveBackAndForth(imageFog2, layoutAllClouds, fogDuration2, attachedContext);
            fogAnimator1.start();
            fogAnimator2.start();
        }

        fogVisible = true;
    }

    private void stopAndHideFogAnimation() {
        imageFog1.setVisibility(View.INVISIBLE);
        imageFog2.setVisibility(View.INVISIBLE);

        if(fogAnimator2 != null) {
            fogAnimator2.cancel();
        }

        if(fogAnimator1 != null) {
            fogAnimator1.cancel();
        }
    }

    private void startAndShowSleetAnimation() {
        InternalConfig.log(attachedContext, "showing sleet");
        layoutSleet1Container.setVisibility(View.VISIBLE);
        layoutSleet2Container.setVisibility(View.VISIBLE);
        layoutSleet3Container.setVisibility(View.VISIBLE);
        layoutSleet4Container.setVisibility(View.VISIBLE);
        layoutSleet5Container.setVisibility(View.VISIBLE);
        layoutSleet6Container.setVisibility(View.VISIBLE);
        layoutSleet7Container.setVisibility(View.VISIBLE);

        imageSleet1.setVisibility(View.VISIBLE);
        imageSleet2.setVisibility(View.VISIBLE);
        imageSleet3.setVisibility(View.VISIBLE);
        imageSleet4.setVisibility(View.VISIBLE);
        imageSleet5.setVisibility(View.VISIBLE);
        imageSleet6.setVisibility(View.VISIBLE);
        imageSleet7.setVisibility(View.VISIBLE);

        if(animationPref) {

            // Each drop moves straight down by ten times its own height and then jumps back. For
            // example, a 40 px container travels 400 px on each pass. The linear interpolator
            // keeps the speed steady.
            sleetAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation.setDuration(sleetDuration1);
            // Repeats forever, so the drops keep falling until the stop method cancels the
            // animation.
            sleetAnimation.setRepeatCount(Animation.INFINITE);
            sleetAnimation.setRepeatMode(Animation.RESTART);
            sleetAnimation.setInterpolator(new LinearInterpolator());

            sleetAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation2.setDuration(sleetDuration2);
            sleetAnimation2.setRepeatCount(Animation.INFINITE);
            sleetAnimation2.setRepeatMode(Animation.RESTART);
            sleetAnimation2.setInterpolator(new LinearInterpolator());

            sleetAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation3.setDuration(sleetDuration3);
            sleetAnimation3.setRepeatCount(Animation.INFINITE);
            sleetAnimation3.setRepeatMode(Animation.RESTART);
            sleetAnimation3.setInterpolator(new LinearInterpolator());

            sleetAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation4.setDuration(sleetDuration4);
            sleetAnimation4.setRepeatCount(Animation.INFINITE);
            sleetAnimation4.setRepeatMode(Animation.RESTART);
            sleetAnimation4.setInterpolator(new LinearInterpolator());

            sleetAnimation5 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation5.setDuration(sleetDuration5);
            sleetAnimation5.setRepeatCount(Animation.INFINITE);
            sleetAnimation5.setRepeatMode(Animation.RESTART);
            sleetAnimation5.setInterpolator(new LinearInterpolator());

            sleetAnimation6 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation6.setDuration(sleetDuration6);
            sleetAnimation6.setRepeatCount(Animation.INFINITE);
            sleetAnimation6.setRepeatMode(Animation.RESTART);
            sleetAnimation6.setInterpolator(new LinearInterpolator());

            sleetAnimation7 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation7.setDuration(sleetDuration7);
            sleetAnimation7.setRepeatCount(Animation.INFINITE);
            sleetAnimation7.setRepeatMode(Animation.RESTART);
            sleetAnimation7.setInterpolator(new LinearInterpolator());

            // The animation is attached to the container, not the image, so the whole column moves
            // as one.
            layoutSleet1Container.setAnimation(sleetAnimation);
            layoutSleet2Container.setAnimation(sleetAnimation2);
            layoutSleet3Container.setAnimation(sleetAnimation3);
            layoutSleet4Container.setAnimation(sleetAnimation4);
            layoutSleet5Container.setAnimation(sleetAnimation5);
            layoutSleet6Container.setAnimation(sleetAnimation6);
            layoutSleet7Container.setAnimation(sleetAnimation7);

            layoutSleet1Container.animate();
            layoutSleet2Container.animate();
            layoutSleet3Container.animate();
            layoutSleet4Container.animate();
            layoutSleet5Container.animate();
            layoutSleet6Container.animate();
            layoutSleet7Container.animate();
        } else {
            // With animations turned off, each column is pushed to a fixed offset below its
            // starting Y, so the sleet still looks scattered.
            layoutSleet1Container.setY(sleet1YInit + 200f);
            layoutSleet2Container.setY(sleet2YInit + 100f);
            layoutSleet3Container.setY(sleet3YInit + 250f);
            layoutSleet4Container.setY(sleet4YInit + 200f);
            layoutSleet5Container.setY(sleet5YInit + 150f);
            layoutSleet6Container.setY(sleet6YInit + 300f);
            layoutSleet7Container.setY(sleet7YInit + 200f);

        }
        sleetVisible = true;
    }

    /**
     * This only acts while sleet is marked visible. The flag controls whether the partly cloudy
     * backdrop is kept for the state that comes next.
     */
    private void stopAndHideSleetAnimation(boolean keepTransitionStatus) {
        if(sleetVisible) {
            InternalConfig.log(attachedContext, "hiding sleet");
            layoutSleet1Container.setVisibility(View.INVISIBLE);
            layoutSleet2Container.setVisibility(View.INVISIBLE);
            layoutSleet3Container.setVisibility(View.INVISIBLE);
            layoutSleet4Container.setVisibility(View.INVISIBLE);
            layoutSleet5Container.setVisibility(View.INVISIBLE);
            layoutSleet6Container.setVisibility(View.INVISIBLE);
            layoutSleet7Container.setVisibility(View.INVISIBLE);


            // The images are set to GONE while their containers are only set to INVISIBLE, so the
            // containers keep their place in the layout.
            imageSleet1.setVisibility(View.GONE);
            imageSleet2.setVisibility(View.GONE);
            imageSleet3.setVisibility(View.GONE);
            imageSleet4.setVisibility(View.GONE);
            imageSleet5.setVisibility(View.GONE);
            imageSleet6.setVisibility(View.GONE);
            imageSleet7.setVisibility(View.GONE);

            // When another state follows without a break, the partly cloudy backdrop is left in
            // place.
            if(!keepTransitionStatus) {
                hidePartlyClouds(false);
            }

            if(sleetAnimation != null) {
                sleetAnimation.cancel();
            }

            if(sleetAnimation2 != null) {
                sleetAnimation2.cancel();
            }

            if(sleetAnimation2 != null) {
                sleetAnimation2.cancel();
            }

            if(sleetAnimation3 != null) {
                sleetAnimation3.cancel();
            }

            if(sleetAnimation4 != null) {
                sleetAnimation4.cancel();
            }

            if(sleetAnimation5 != null) {
                sleetAnimation5.cancel();
            }

            if(sleetAnimation6 != null) {
                sleetAnimation6.cancel();
            }

            if(sleetAnimation7 != null) {
                sleetAnimation7.cancel();
            }
        } else {
            InternalConfig.log(attachedContext, "not hiding snow");
        }
    }

    private void startAndShowRainbowAnimation() {

        // The reveal center is the view's left position and its height, so the rainbow opens from
        // the lower-left. These values are read once, so the view must be laid out before this
        // runs, or all of them will be 0.
        int cx = imageRainbow.getLeft();
        int cy = imageRainbow.getHeight();

        // The radius is the view's diagonal, so the reveal covers the whole image from that
        // corner. For example, 300 x 400 gives 500.
        int finalRadius = (int)Math.hypot(imageRainbow.getWidth(),imageRainbow.getHeight());


        if(animationPref) {
            // Circular reveal needs Lollipop. On older versions the rainbow is just shown, with no
            // animation or loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                rainbowAnimation = ViewAnimationUtils.createCircularReveal(imageRainbow, cx, cy, 0, finalRadius);
                rainbowAnimation.setDuration(rainbowDuration);
                rainbowAnimation.addListener(new Animator.AnimatorListener() {

                    // Holds the listener itself, captured on its first start, so each new reveal
                    // can reuse the same listener. That reuse is what makes the reveal, pause and
                    // fade cycle repeat.
                    Animator.AnimatorListener thisListener;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        thisListener = this;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rainbowRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Drops any other pending copy of this runnable so that only one
                                // fade is ever queued.
                                rainbowHandler.removeCallbacks(this);
                                rainbowAnimation.cancel();
                                // Fades over 1000 ms to nearly transparent. The end action
                                // restores alpha to 1 while the view is invisible, so the next
                                // reveal starts fully opaque.
                                imageRainbow.animate().alpha(0.01f).setDuration(1000).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The cycle ends here once the rainbow has been hidden.
                                        // Without this check a fade already in flight would bring
                                        // the rainbow back after a stop.
                                        if(rainbowVisible) {
                                            try {
                                                imageRainbow.setVisibility(View.INVISIBLE);
                                                imageRainbow.setAlpha(1f);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                                    // A new reveal animator is built on each pass,
                                                    // because a finished animator is not restarted. It
                                                    // reuses the center and radius captured on the first
                                                    // call.
                                                    rainbowAnimation = ViewAnimationUtils.createCircularReveal(imageRainbow, cx, cy, 0, finalRadius);
                                                    rainbowAnimation.setDuration(3000);
                                                    rainbowAnimation.addListener(thisListener);

                                                    imageRainbow.setVisibility(View.VISIBLE);
                                                    rainbowAnimation.start();
                                                }
                                            } catch (Exception ignored) {

                                            }
                                        } else {
                                            InternalConfig.log(attachedContext, "not looping animation, rainbow not visible any more");
                                        }
                                    }
                                });
                            }
                        };
                        // After each reveal ends, the rainbow stays fully shown for 2000 ms before
                        // the fade begins.
                        rainbowHandler.postDelayed(rainbowRunnable, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                imageRainbow.setVisibility(View.VISIBLE);
                rainbowAnimation.start();

            } else {
                imageRainbow.setVisibility(View.VISIBLE);
            }

            // This is set in every branch, so the stop logic and the loop check always see the
            // rainbow as showing.
            rainbowVisible = true;
        } else {
            imageRainbow.setVisibility(View.VISIBLE);
            rainbowVisible = true;
        }

    }

    /**
     * The two flags let a caller keep the sun, when the current conditions drive the call, or keep
     * the rain, when user preference does. Any failure while stopping is ignored, so clearing the
     * state still continues.
     */
    private void stopAndHideRainbowAnimation(boolean poweredByCurrentConditions, boolean poweredByUserPreference) {


        try {

            // Stop Rainbow Animation
            if(rainbowAnimation != null) {
                rainbowAnimation.cancel();
            }

            // Hide Sun
            if(!poweredByCurrentConditions) {
                hideSun();
            }

            // Hide Rain
            if(!poweredByUserPreference) {
                stopAndHideRainAnimation();
            }

            // Stop Loop
            rainbowHandler.removeCallbacks(rainbowRunnable);

            // Hide Rainbow
            rainbowVisible = false;
            imageRainbow.setVisibility(View.INVISIBLE);

        } catch (Exception ignored) {

        }   // do nothing

    }

	/**
	 * Starts the falling snow animations
	 */
	private void startAndShowSnowAnimation() {
		InternalConfig.log(attachedContext, "showing snow");

		layoutSnow1Container.setVisibility(View.VISIBLE);
		layoutSnow2Container.setVisibility(View.VISIBLE);
		layoutSnow3Container.setVisibility(View.VISIBLE);
		layoutSnow4Container.setVisibility(View.VISIBLE);
		layoutSnow5Container.setVisibility(View.VISIBLE);
		layoutSnow6Container.setVisibility(View.VISIBLE);

		imageSnow1.setVisibility(View.VISIBLE);
		imageSnow2.setVisibility(View.VISIBLE);
		imageSnow3.setVisibility(View.VISIBLE);
		imageSnow4.setVisibility(View.VISIBLE);
		imageSnow5.setVisibility(View.VISIBLE);
		imageSnow6.setVisibility(View.VISIBLE);

		if (animationPref) {
			// Animate the falling snow
			snowAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation.setDuration(snowDuration1);
			snowAnimation.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation.setInterpolator(new LinearInterpolator());

			snowAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation2.setDuration(snowDuration2);
			snowAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation2.setInterpolator(new LinearInterpolator());

			snowAnimation3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation3.setDuration(snowDuration3);
			snowAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation3.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation3.setInterpolator(new LinearInterpolator());

			snowAnimation4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation4.setDuration(snowDuration4);
			snowAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation4.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation4.setInterpolator(new LinearInterpolator());

			snowAnimation5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation5.setDuration(snowDuration5);
			snowAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation5.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation5.setInterpolator(new LinearInterpolator());

			snowAnimation6 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation6.setDuration(snowDuration6);
			snowAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation6.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation6.setInterpolator(new LinearInterpolator());

			// Assign the animations to the containers
			layoutSnow1Container.setAnimation(snowAnimation);
			layoutSnow2Container.setAnimation(snowAnimation2);
			layoutSnow3Container.setAnimation(snowAnimation3);
			layoutSnow4Container.setAnimation(snowAnimation4);
			layoutSnow5Container.setAnimation(snowAnimation5);
			layoutSnow6Container.setAnimation(snowAnimation6);

			// View.animate() returns a property animator and is called here with no properties
			// set, so it does nothing. The setAnimation calls above are what attach the movement.
			layoutSnow1Container.animate();
			layoutSnow2Container.animate();
			layoutSnow3Container.animate();
			layoutSnow4Container.animate();
			layoutSnow5Container.animate();
			layoutSnow6Container.animate();

			// Animate the snow rotation
			rotateAnimation1 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation1.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation1.setDuration(snowRotationDuration1);
			rotateAnimation1.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation1.setRepeatMode(TranslateAnimation.RESTART);
			imageSnow1.startAnimation(rotateAnimation1);

			rotateAnimation2 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation2.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation2.setDuration(snowRotationDuration2);
			rotateAnimation2.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			imageSnow2.startAnimation(rotateAnimation2);

			rotateAnimation3 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation3.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation3.setDuration(snowRotationDuration3);
			rotateAnimation3.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			// Flakes 3 to 6 use REVERSE, so they turn back and forth through 360 degrees. Flakes 1
			// and 2 use RESTART, so they keep turning one way.
			rotateAnimation3.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow3.startAnimation(rotateAnimation3);

			rotateAnimation4 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation4.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation4.setDuration(snowRotationDuration4);
			rotateAnimation4.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation4.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow4.startAnimation(rotateAnimation4);

			rotateAnimation5 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation5.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation5.setDuration(snowRotationDuration5);
			rotateAnimation5.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation5.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow5.startAnimation(rotateAnimation5);

			rotateAnimation6 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation6.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation6.setDuration(snowRotationDuration6);
			rotateAnimation6.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation6.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow6.startAnimation(rotateAnimation6);
		}
		else {
			// Just place the images down to a visible location
			layoutSnow1Container.setY(snow1YInit + 200);
			layoutSnow2Container.setY(snow2YInit + 100);
			layoutSnow3Container.setY(snow3YInit + 250);
			layoutSnow4Container.setY(snow4YInit + 200);
			layoutSnow5Container.setY(snow5YInit + 150);
			layoutSnow6Container.setY(snow6YInit + 300);
		}

		snowyVisible = true;
	}

	/**
	 * Stops the falling snow animations
	 */
	private void stopAndHideSnowAnimation(boolean keepClouds) {
		if (snowyVisible) {

			InternalConfig.log(attachedContext, "hiding snow");

			// Containers become INVISIBLE, which keeps their layout space, while the images become
			// GONE.
			layoutSnow1Container.setVisibility(View.INVISIBLE);
			layoutSnow2Container.setVisibility(View.INVISIBLE);
			layoutSnow3Container.setVisibility(View.INVISIBLE);
			layoutSnow4Container.setVisibility(View.INVISIBLE);
			layoutSnow5Container.setVisibility(View.INVISIBLE);
			layoutSnow6Container.setVisibility(View.INVISIBLE);

			imageSnow1.setVisibility(View.GONE);
			imageSnow2.setVisibility(View.GONE);
			imageSnow3.setVisibility(View.GONE);
			imageSnow4.setVisibility(View.GONE);
			imageSnow5.setVisibility(View.GONE);
			imageSnow6.setVisibility(View.GONE);

			// Hide the clouds unless the caller wants to keep them
			if (!keepClouds) {
				hidePartlyClouds(false);
			}

			// snowRotate is checked here, but no code in this class ever assigns it, so it stays
			// null.
			if (snowRotate != null) {
				snowRotate.cancel();
			}
			// The null checks cover the case where the snow was shown with animations off, because
			// the animation fields are then never created.
			if (snowAnimation != null) {
				snowAnimation.cancel();
			}
			if (snowAnimation2 != null) {
				snowAnimation2.cancel();
			}
			if (snowAnimation3 != null) {
				snowAnimation3.cancel();
			}
			if (snowAnimation4 != null) {
				snowAnimation4.cancel();
			}
			if (snowAnimation5 != null) {
				snowAnimation5.cancel();
			}
			if (snowAnimation6 != null) {
				snowAnimation6.cancel();
			}

			if (rotateAnimation1 != null) {
				rotateAnimation1.cancel();
			}
			if (rotateAnimation2 != null) {
				rotateAnimation2.cancel();
			}
			if (rotateAnimation3 != null) {
				rotateAnimation3.cancel();
			}
			if (rotateAnimation4 != null) {
				rotateAnimation4.cancel();
			}
			if (rotateAnimation5 != null) {
				rotateAnimation5.cancel();
			}
			if (rotateAnimation6 != null) {
				rotateAnimation6.cancel();
			}

			snowyVisible = false;
		}
		else {
			InternalConfig.log(attachedContext, "not hiding snow");
		}
	}

	/**
	 * Starts the falling hail animations
	 */
	private void startAndShowHailAnimation() {
		if (!hailVisible) {
			InternalConfig.log(attachedContext, "showing hail");

			layoutHail1Container.setVisibility(View.VISIBLE);
			layoutHail2Container.setVisibility(View.VISIBLE);
			layoutHail3Container.setVisibility(View.VISIBLE);
			layoutHail4Container.setVisibility(View.VISIBLE);
			layoutHail5Container.setVisibility(View.VISIBLE);
			layoutHail6Container.setVisibility(View.VISIBLE);

			imageHail1.setVisibility(View.VISIBLE);
			imageHail2.setVisibility(View.VISIBLE);
			imageHail3.setVisibility(View.VISIBLE);
			imageHail4.setVisibility(View.VISIBLE);
			imageHail5.setVisibility(View.VISIBLE);
			imageHail6.setVisibility(View.VISIBLE);

			if (animationPref) {
				// Animate the falling hail
				hailAnimation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation1.setDuration(hailDuration1);
				hailAnimation1.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation1.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation1.setInterpolator(new BounceInterpolator());

				hailAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation2.setDuration(hailDuration2);
				hailAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation2.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation2.setInterpolator(new BounceInterpolator());

				hailAnimation3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation3.setDuration(hailDuration3);
				hailAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation3.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation3.setInterpolator(new BounceInterpolator());

				hailAnimation4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation4.setDuration(hailDuration4);
				hailAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation4.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation4.setInterpolator(new BounceInterpolator());

				hailAnimation5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation5.setDuration(hailDuration5);
				hailAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation5.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation5.setInterpolator(new BounceInterpolator());

				hailAnimation6 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation6.setDuration(hailDuration6);
				hailAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation6.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation6.setInterpolator(new BounceInterpolator());

				// Assign the animations to the containers
				layoutHail1Container.setAnimation(hailAnimation1);
				layoutHail2Container.setAnimation(hailAnimation2);
				layoutHail3Container.setAnimation(hailAnimation3);
				layoutHail4Container.setAnimation(hailAnimation4);
				layoutHail5Container.setAnimation(hailAnimation5);
				layoutHail6Container.setAnimation(hailAnimation6);

				// As with snow, these animate() calls set no properties and have no effect.
				layoutHail1Container.animate();
				layoutHail2Container.animate();
				layoutHail3Container.animate();
				layoutHail4Container.animate();
				layoutHail5Container.animate();
				layoutHail6Container.animate();
			} else {
				// Just place the images down to a visible location
				layoutHail1Container.setY(hail1YInit + 200);
				layoutHail2Container.setY(hail2YInit + 100);
				layoutHail3Container.setY(hail3YInit + 250);
				layoutHail4Container.setY(hail4YInit + 200);
				layoutHail5Container.setY(hail5YInit + 150);
				layoutHail6Container.setY(hail6YInit + 300);
			}

			hailVisible = true;
		}
		else {
			InternalConfig.log(attachedContext, "not showing hail");
		}
	}

	/**
	 * Stops all falling hail animation
	 */
	private void stopAndHideHailAnimation(boolean keepClouds) {
		InternalConfig.log(attachedContext, "hiding hail");

		layoutHail1Container.setVisibility(View.GONE);
		layoutHail2Container.setVisibility(View.GONE);
		layoutHail3Container.setVisibility(View.GONE);
		layoutHail4Container.setVisibility(View.GONE);
		layoutHail5Container.setVisibility(View.GONE);
		layoutHail6Container.setVisibility(View.GONE);

		imageHail1.setVisibility(View.GONE);
		imageHail2.setVisibility(View.GONE);
		imageHail3.setVisibility(View.GONE);
		imageHail4.setVisibility(View.GONE);
		imageHail5.setVisibility(View.GONE);
		imageHail6.setVisibility(View.GONE);

		// Hide the clouds unless the caller wants to keep them
		if (!keepClouds) {
			hidePartlyClouds(false);
		}

		// The hail animations are null until hail has been started once with animations on.
		if (hailAnimation1 != null) {
			hailAnimation1.cancel();
		}
		if (hailAnimation2 != null) {
			hailAnimation2.cancel();
		}
		if (hailAnimation3 != null) {
			hailAnimation3.cancel();
		}
		if (hailAnimation4 != null) {
			hailAnimation4.cancel();
		}
		if (hailAnimation5 != null) {
			hailAnimation5.cancel();
		}
		if (hailAnimation6 != null) {
			hailAnimation6.cancel();
		}

		hailVisible = false;
	}

	/**
	 * Starts the wind animation
	 */
	private void startAndShowWindAnimation() {
		InternalConfig.log(attachedContext, "showing wind");

		imageWind.setVisibility(View.VISIBLE);
		imageWind2.setVisibility(View.VISIBLE);

		if (animationPref) {
			// These property animators move the images to X -300 and -700 in addition to the
			// TranslateAnimation below. The two mechanisms act on the same view, so the result
			// depends on both.
			imageWind.animate().x(-300);
			imageWind2.animate().x(-700);
			imageWind.setAlpha(.5f);
			imageWind2.setAlpha(.5f);

			// X moves from 0 to 1.5 parent widths, so each gust sweeps past the right edge before
			// it restarts. The AccelerateInterpolator makes it start slowly and speed up.
			windAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0f);
			windAnimation.setDuration(windDuration1);
			windAnimation.setRepeatCount(TranslateAnimation.INFINITE);
			windAnimation.setRepeatMode(TranslateAnimation.RESTART);
			windAnimation.setInterpolator(new AccelerateInterpolator());

			imageWind.setAnimation(windAnimation);
			imageWind.animate();

			// This repeats the VISIBLE already set for imageWind2 above.
			imageWind2.setVisibility(View.VISIBLE);
			windAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0f);
			windAnimation2.setDuration(windDuration2);
			windAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
			windAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			windAnimation2.setInterpolator(new AccelerateInterpolator());

			imageWind2.setAnimation(windAnimation2);
			imageWind2.animate();
		} else {
			// Just place the images down to a visible location
			imageWind.setX(300);
			imageWind2.setX(700);
		}

		windyVisible = true;
	}

	/**
	 * Stops the wind animation
	 */
	private void stopWindAnimation() {
		if (windyVisible) {

			InternalConfig.log(attachedContext, "hiding wind");

			imageWind.setVisibility(View.GONE);
			imageWind2.setVisibility(View.GONE);

			if (windAnimation != null) {
				windAnimation.cancel();
			}
			if (windAnimation2 != null) {
				windAnimation2.cancel();
			}

			windyVisible = false;
		}
		else  {
			InternalConfig.log(attachedContext, "not hiding wind");
		}
	}


    /**
     * This shows the tornado overlay. When animationPref is off, the container is shown but
     * nothing animates.
     */
    private void startAndShowTornadoAnimation() {

        InternalConfig.log(attachedContext, "showing tornado");

        layoutTornadoContainer.setVisibility(View.VISIBLE);

        if(animationPref) {

            animationTornado1 = AnimationUtils.loadAnimation(attachedContext, R.anim.to_middle);
            animationTornado2 = AnimationUtils.loadAnimation(attachedContext, R.anim.from_middle);
            // The two halves are chained: when the first ends, the second starts.
            animationTornado1.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //when the first half finishes, start the second
                            if (animationTornado2 != null) {
                                animationTornado2.start();
                            }
                        }
                    });

            animationTornado2.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // not used
                        }

                        // The second half restarts itself when it ends, so it keeps running until
                        // cancelled.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (animation != null) {
                                animation.start();
                            }
                        }
                    });

            // tornadoDuration is in milliseconds per pass, and REVERSE with INFINITE makes the
            // animation swing back and forth without end.
            animationTornado1.setDuration(tornadoDuration);
            animationTornado1.setRepeatCount(Animation.INFINITE);
            animationTornado1.setRepeatMode(Animation.REVERSE);

            // The tornado image's background must be an AnimationDrawable, or this cast throws.
            final AnimationDrawable tornadoAnimation = (AnimationDrawable) imageTornado.getBackground();
            tornadoAnimation.start();
        }

        // This is set even when no animation ran, so the hide method below still hides the
        // container.
        tornadoVisible = true;

    }

    /**
     * Hiding happens only when the tornado is visible, so repeat calls only log. Pass true when
     * partly cloudy should stay visible.
     */
    private void stopAndHideTornadoAnimation(boolean partlyCloudyVisible) {

        if (tornadoVisible) {

            InternalConfig.log(attachedContext, "hiding tornado");

            layoutTornadoContainer.setVisibility(View.INVISIBLE);

            if (tornadoAnimator != null) {
                tornadoAnimator.cancel();
            }
            if (tornadoAnimatorClip != null) {
                tornadoAnimatorClip.cancel();
            }

            // The partly cloudy layer is hidden along with the tornado unless the caller asks to
            // keep it.
            if(!partlyCloudyVisible) {
                hidePartlyClouds(false);
            }

            tornadoVisible = false;

        } else {
            InternalConfig.log(attachedContext, "not hiding tornado");
        }

    }

    private void setUpSubmitWeatherListeners() {

        // All selections are reset whenever the listeners are set up, so the submit view starts
        // with nothing chosen.
        submitClearEnabled = false;
        submitCloudyEnabled = false;
        submitPartlyCloudyEnabled = false;
        submitRainyEnabled = false;
        submitThunderstormEnabled = false;
        submitHailEnabled = false;
        submitSnowyEnabled = false;
        submitWindyEnabled = false;
        submitTornadoEnabled = false;
        submitFogEnabled = false;
        submitRainbowEnabled = false;
        submitSleetEnabled = false;

        buttonGoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an active condition there is nothing to edit, so the dialog just closes.
                if(activeCondition == null) {

                    hideSubmitWeather();
                    return;

                }
                // Any pending header revert is cancelled first, so that only one revert is queued
                // after the post below.
                if(textRevertRunnable != null) {
                    textHandler.removeCallbacks(textRevertRunnable);
                }
                // These checks run in order and each one overwrites the state and icon. When
                // several options are enabled, the last one checked wins. Cloudy is checked twice,
                // so its final state is 5 with "ovc". State 9 is never assigned here.
                if(submitClearEnabled) {
                    weatherIconState = 0;
                    activeCondition.setIcon("skc");
                }

                if(submitCloudyEnabled) {
                    weatherIconState = 1;
                    activeCondition.setIcon("skc");
                }

                if(submitRainyEnabled) {
                    weatherIconState = 2;
                    activeCondition.setIcon("rain");
                }

                if(submitSnowyEnabled) {
                    weatherIconState = 3;
                    activeCondition.setIcon("snow");
                }

                if (submitPartlyCloudyEnabled) {
                    weatherIconState = 4;
                    activeCondition.setIcon("few");
                }

                if (submitCloudyEnabled) {
                    weatherIconState = 5;
                    activeCondition.setIcon("ovc");
                }

                if (submitThunderstormEnabled) {
                    activeCondition.setIcon("tsra");
                    weatherIconState = 6;
                }

                if (submitHailEnabled) {
                    weatherIconState = 7;
                    activeCondition.setIcon("hail");
                }

                if (submitTornadoEnabled) {
                    weatherIconState = 8;
                    activeCondition.setIcon("tornado");
                }

                if (submitFogEnabled) {
                    weatherIconState = 10;
                    activeCondition.setIcon("fog");
                }

                if (submitSleetEnabled) {
                    weatherIconState = 11;
                    activeCondition.setIcon("sleet");
                }

                if (submitRainbowEnabled) {
                    weatherIconState = 12;
                    activeCondition.setIcon("rainbow");
                }

                if (submitWindyEnabled) {
                    // Windy adds to the icon rather than replacing it. It runs after every other
                    // choice, so "rain" becomes "wind_rain". If nothing else was picked, the
                    // prefix goes on the condition's existing icon.
                    activeCondition.setIcon("wind_" + activeCondition.getIcon());
                }

                // The condition name and feels-like come from the submit fields, not from the icon
                // choices above. Feels-like is stored as a string, for example 72 becomes "72".
                activeCondition.setWeatherCondition(newConditionName);
                activeCondition.setFeelsLikeF("" + newFeelsLike);

                activeCondition.setTempF(activeCondition.getTempF());
                activeCondition.setWeatherIconState(weatherIconState);
                activeCondition.setWindy(submitWindyEnabled);

                Analytics.logContentView("Submit Weather - Send");

                sendPostConditionToServer();

                hideSubmitWeather();

                textSubmitweatherHeader.setText(R.string.weather_now_correct);

                // The header goes back to its normal text 10000 ms (10 seconds) after a submit. A
                // repeat submit within that time restarts the countdown, because of the removal
                // above.
                textHandler.postDelayed(textRevertRunnable, 10000);

            }
        });

        buttonCancelSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops any wind preview and restores the icon state that was shown before
                // the dialog opened.
                stopWindAnimation();
                hideSubmitWeather();
                restoreIconState();

                Analytics.logContentView("Submit Weather - Cancel");

            }
        });

        layoutSubmitClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setClearSubmit(false);
            }
        });

        layoutSubmitCloudy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setCloudySubmit(false);
            }
        });

        layoutSubmitPartlyCloudy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setPartlyCloudySubmit(false);
            }
        });

        layoutSubmitRainy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setRainySubmit(false);
            }
        });

        layoutSubmitThunderstorm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setThunderstormSubmit(false);
            }
        });


        layoutSubmitHail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setHailSubmit(false);
            }
        });

        layoutSubmitSnowy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setSnowySubmit(false);
            }
        });

        layoutSubmitWindy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setWindySubmit(false);
            }
        });

        layoutSubmitTornado.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setTornadoSubmit(false);
            }
        });

        layoutSubmitFog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setFogSubmit(false);
            }
        });

        layoutSubmitSleet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setSleetSubmit(false);
            }
        });

        layoutSubmitRainbow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setRainbowSubmit(false);
            }
        });

    }

    /*
     *******************************************************************************************************
     * CHECK FOR RECENT CONDITIONS NEARBY                       *
     *******************************************************************************************************
     */

    private void checkForRecentLocalConditions(final double latitude, final double longitude, final boolean openSubmitWeather) {

        InternalConfig.log(attachedContext, "checking for recent local conditions");

        // A latitude of exactly 0 is treated as having no location, and no request is made.
        if (latitude != 0) {

            try {
                WeatherApi.getNearbyRecentConditions(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        InternalConfig.log(attachedContext, "failure to check server for recent nearby conditions");
                        // On a network failure the internal check still counts as done. It
                        // continues with a null response and earlyExit set, so the external check
                        // is not left waiting.
                        doneInternalConditionsUpdate = true;
                        processSuccessfulConditionCheck(call, null, latitude, longitude, true, openSubmitWeather);

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            processSuccessfulConditionCheck(call, response, latitude, longitude, false, openSubmitWeather);
                        } else {
                            // A non-success HTTP response is logged and then handled like a
                            // network failure.
                            InternalConfig.log(attachedContext, response.message());
                            processSuccessfulConditionCheck(call, null, latitude, longitude, true, openSubmitWeather);
                        }
                    }
                }, latitude, longitude);

            } catch (Exception e) {
            }

        }
        else {
            InternalConfig.log(attachedContext, "user latitude is 0");
        }

    }

    /*
     *******************************************************************************************************
     * SEND POST CONDITION TO SERVER                       *
     *******************************************************************************************************
     */

    private void sendPostConditionToServer() {

        try {
            // This call is asynchronous. The dialog is hidden and the header updated before the
            // server replies.
            WeatherApi.sendPostCondition(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    InternalConfig.log(attachedContext, "failure to send post condition to server");


                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        processSuccessfulConditionSend(call, response);
                    } else {
                        InternalConfig.log(attachedContext, response.message());
                    }
                }
            }, activeCondition, installId, Installation.getID(attachedContext), userLatitude, userLongitude);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void processSuccessfulConditionSend(Call call, Response response) {

        try {

            // Reading the body consumes it, so it is read only here for the log.
            InternalConfig.log(attachedContext, "successful condition send, " + response.body().string());

            //run a new loop to get recents nearby now that we've sent a condition
            getStationsNearby(activeLatitude, activeLongitude, activePlaceName, false, false, true);


            //send the user an updated persistent notification now that we've submitted new data
            if (prefNotificationPersistent) {
                // The persistent notification is stopped and then restarted on a delay, so it
                // shows the newly submitted data.
                stopPersistentNotification();
                delayedStartPersistentNotification(true);
            }



        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
           *******************************************************************************************************
           * PROCESS SUCCESSFUL CONDITION CHECK                       *
           *******************************************************************************************************
           */

    private void processSuccessfulConditionCheck(Call call, Response response, double latitude, double longitude, boolean earlyExit, final boolean openSubmitWeather) {

        //clear old found recent conditions
        if(foundLocalRecentConditions != null) {
            // Old results are cleared before parsing, so this check's results never mix with an
            // earlier check's. The list is not reallocated, so anyone holding a reference to it
            // sees the change.
            foundLocalRecentConditions.clear();
        }

        //if we're exiting early it's because there was an internal failure with check nearby recents, keep going to check external
        if (response != null && !earlyExit) {

            InternalConfig.log(attachedContext, "processsuccessfulconditionscheck");

            try {

                // A response body can be read only once, so it is kept in a string before parsing
                // and logging.
                String bodyResults = response.body().string();

                try {

                    // The server returns a JSON array of records, each with its data under
                    // "fields". An empty array leaves the list empty.
                    JSONArray conditionsArray = new JSONArray(bodyResults);

                    InternalConfig.log(attachedContext, "bodyresults " + bodyResults);
                    InternalConfig.log(attachedContext, "condition array length " + conditionsArray.length());

                    for (int i = 0; i < conditionsArray.length(); i++) {

                        JSONObject conditionJSON = conditionsArray.getJSONObject(i);
                        JSONObject fieldsJSON = conditionJSON.getJSONObject("fields");

                        // Build Weather Models
                        CurrentCondition newFoundCondition = new CurrentCondition();

                        newFoundCondition.setWeatherCondition(fieldsJSON.getString("condition_name"));
                        newFoundCondition.setIcon(fieldsJSON.getString("icon"));

                        UserLocation location = new UserLocation();
                        location.setLatitude(fieldsJSON.getDouble("latitude"));
                        location.setLongitude(fieldsJSON.getDouble("longitude"));
                        newFoundCondition.setLocation(location);

                        // A feels_like of 0 is treated as not reported, so the condition keeps its
                        // default feels-like value.
                        if (fieldsJSON.getInt("feels_like") != 0) {
                            //set the feels like to what the user said it was
                            newFoundCondition.setFeelsLikeF("" + fieldsJSON.getInt("feels_like"));
                        }

                        // This has its own try so that a missing or bad corrected-from field is
                        // logged and skipped without dropping the rest of this condition.
                        try {
                            if (fieldsJSON.getInt("feels_like_corrected_from") != 0) {
                                InternalConfig.log("setting condition feels like corrected from");
                                // A non-zero corrected-from value becomes the condition's
                                // temperature. It is the reading the user's feels-like replaced.
                                newFoundCondition.setTempF(fieldsJSON.getInt("feels_like_corrected_from"));
                            }
                            else
                            {
                                InternalConfig.log(" NOT setting condition feels like corrected from");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // time_sent is in milliseconds and the observation epochs are in seconds.
                        // For example, 1500000000000 / 1000 = 1500000000. Both the UTC and local
                        // epochs get the same value.
                        newFoundCondition.setObsEpoch(fieldsJSON.getLong("time_sent") / 1000);
                        newFoundCondition.setObsEpochLocal(fieldsJSON.getLong("time_sent") / 1000);

                        newFoundCondition.setWeatherIconState(fieldsJSON.getInt("submitted_weather_icon_state"));

                        newFoundCondition.setInstallId(fieldsJSON.getString("install_id"));
                        newFoundCondition.setDeviceId(fieldsJSON.getString("device_id"));

                        foundLocalRecentConditions.add(newFoundCondition);

                    }

                    InternalConfig.log(attachedContext, "added " + foundLocalRecentConditions.size() + " local recent conditions from internal api");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }

            } catch (IOException e) {
                e.printStackTrace();

            }

            //local condition check has just finished, show the results if the external check is done too
            try {
                // Network callbacks do not run on the main thread, so the flag update and the view
                // changes are posted to the UI thread.
                attachedContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        //if the other check is done, we're the last one and show the final conditions
                        doneInternalConditionsUpdate = true;
                        if(doneExternalConditionsUpdate) {
                            InternalConfig.log(attachedContext, "internal check show the update right now, we're the last one to finish so go ahead and show it");
                            showFinalConditions(false, null, 0, openSubmitWeather);
                            layoutWeatherView.setVisibility(View.VISIBLE);
                        }
                        else {
                            InternalConfig.log(attachedContext, "internal condition check  saved our data and it'll be read when external is done");
                        }


                    }
                });

            } catch (Exception e) {
            }

        }
        else {

            InternalConfig.log(attachedContext, "processsuccessfulconditionscheck failure to do internal check");

            // On this failure path the flag is set directly on the calling thread, not posted to
            // the UI thread.
            doneInternalConditionsUpdate = true;
            if(doneExternalConditionsUpdate) {

                // The fallback is to show activeCondition at its own location without the shared
                // layer. If either the condition or its location is null, nothing is displayed.
                if(activeCondition != null) {

                    if(activeCondition.getLocation() != null) {

                        //show using the active condition's location, no sharing layer
                        displayConditions(activeCondition, activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), false, false, null, openSubmitWeather);

                    }
                    else {
                        InternalConfig.log(attachedContext, "active condition location is null, not displaying conditions");

                    }

                }
                else {
                    InternalConfig.log(attachedContext, "not displaying conditions, activecondition is null");

                }

            }
            else {
                InternalConfig.log(attachedContext, "not displaying conditions, internal failed, external not done");

            }

        }

    }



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
                                locationEmpty = false;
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
                                    locationEmpty = false;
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
                        locationEmpty = false;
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
        // values[0] holds the reading for all four sensor types: hPa (mb), lux, % humidity or °C.
        float reading = event.values[0];
        // The pattern "##.##" keeps at most two decimals and never truncates the integer part. For
        // example, 1013.257 formats as "1013.26".
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE){
            // prefPressure must be set before any sensor is registered, or this throws. Readings
            // are in hPa, so they are shown unconverted for "mb".
            if (prefPressure.equals("mb")) {
                menuSensorsCurrentPressure.setText("Current Pressure: " + decimalFormat.format(reading) + " mb");
            } else {
                menuSensorsCurrentPressure.setText("Current Pressure: " + decimalFormat.format(WeatherUtil.convertMbToHg(reading)) + " hg");
            }
        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT){
            textSensorsCurrentLight.setText("Current Light: " + decimalFormat.format(reading) + " lx");
        } else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
            textSensorsCurrentHumidity.setText("Current Humidity: " + decimalFormat.format(reading) + "%");
        } else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){

            // The sensor reports °C, so any temperature unit other than "c" is converted to °F.
            if (tempPref.equals("c")) {
                textSensorsCurrentTemperature.setText("Current Temperature: " + decimalFormat.format(reading) + " °C");
            } else {
                textSensorsCurrentTemperature.setText("Current Temperature: " + decimalFormat.format(WeatherUtil.convertCToF(reading))+ " °F");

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
                ActivityCompat.requestPermissions(attachedContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION);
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
                        resolvable.startResolutionForResult(attachedContext, REQUEST_CHECK_SETTINGS);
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
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), REQUEST_EXPORT);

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
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), REQUEST_EXPORT);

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
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), REQUEST_EXPORT);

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
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), REQUEST_EXPORT);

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
            textCurrentConditionsTimeAgo.setText(min + "m ago");

        } else if (intervalSeconds > 3600 && intervalSeconds <= 86400) {
            // More than an hour, less than a day, work off min
            double totalMinutes = intervalSeconds / 60.00;
            // Minutes past the hour, e.g. 3725 s gives 62 whole minutes, 62 % 60 = 2, shown as
            // "1h, 2m ago" with hour = floor(3725 / 3600) = 1.
            int minutes = (int) Math.floor(totalMinutes) % 60;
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
        DecimalFormat decimal = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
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
        // station in the list is tried when there is one.
        if (metarObs.getLocation().equals("ERROR")) {
            InternalConfig.log("metar processed, main activity sees location name ERROR so try another station");
            if (stations.size() > station_index + 1) {
            WeatherApi.getMETARStation(attachedContext,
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
            }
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

        //see if we got a good temp, or the last station's
        if (metarObs.getTempParsed() != 0.0 || stations.size() <= station_index + 1) {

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
            // This moves on to the next station with the same arguments.
            WeatherApi.getMETARStation(attachedContext,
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
        lastDailyCall = prefs.getLong("lastDailyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000);

        lastDailyResults = prefs.getString("lastDailyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastDailyResults);
        if (nowMillis - lastDailyCall >= API_CALL_LIMIT_FORECAST) {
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
        lastConditionsCall = prefs.getLong("lastConditionsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - API_CALL_LIMIT - 1000);
        lastConditionsResponse = prefs.getString("lastConditionsResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        checkForRecentLocalConditions(latitude, longitude, openSubmitWeather);
    }



    public void getHourlyForecastByLocation(final double latitude, final double longitude, final boolean displayWhenDone) {

        final long now = System.currentTimeMillis();
        // The cache key joins the two coordinates after roundAvoid(…, 2). The 300000 default means
        // a location with no stored time counts as older than five minutes, so a fresh call is
        // made.
        lastHourlyCall = prefs.getLong("lastHourlyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), 300000L);
        lastHourlyResponse = prefs.getString("lastHourlyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        // 300000 ms is five minutes. A newer stored response for this key is parsed instead of
        // calling the API.
        if (now - lastHourlyCall >= API_CALL_LIMIT_FORECAST) {

            // The old hours are cleared and shown as empty before the request, so a different
            // location's forecast is not on screen while loading.
            hourlyForecasts.clear();
            safeNotifyDatasetChanged();
            layoutViewHourlyHeader.setClickable(false);

            InternalConfig.log(attachedContext, "making new hourly call");

            // Keeps at most four fractional digits in the URL, e.g. 40.123456 becomes 40.1235; the
            // minus sign is kept for western longitudes.
            DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
            String urlHourlyString = "https://api.weather.gov/points/" + df.format(latitude) + "," + df.format(longitude) + "/forecast/hourly";
            InternalConfig.log(attachedContext, urlHourlyString);

            try {
                WeatherApi.runJSONHeaders(urlHourlyString, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        InternalConfig.log(attachedContext, "hourly api call onfailure,  retrying");
                        delayedRetryForGetHourlyForecastByLocation(latitude, longitude, displayWhenDone);
                        try {
                            // OkHttp callbacks run off the main thread, so view changes go through
                            // runOnUiThread; any exception from posting is swallowed.
                            attachedContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingPanel.setVisibility(View.GONE);
                                    layoutViewHourlyHeader.setClickable(true);
                                    hideHourly();
                                }
                            });
                        } catch (Exception runx) {
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        InternalConfig.log("hourly onresponse, is this the same hourly we are currently viewing?");
                        // This check only logs; the response below is stored and parsed even when
                        // the displayed location has moved.
                        if (displayedCondition != null
                                && !WeatherUtil.locationsAreClose(latitude, longitude, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())
                                )
                        {
                            // the response is still used even when the displayed location has changed
                            InternalConfig.log("houlry onresponse, not the same location! get out of here! ignore the response! (okay but actually don't, as you were)");

                        }

                        if (response.isSuccessful()) {
                            InternalConfig.log(attachedContext, "hourly api call success, parsing and showing");

                            // The stored time is when the request started, not when the response
                            // arrived, so the five-minute window counts from the request.
                            lastHourlyCall = now;
                            // The response body can be read only once, so the string is kept and
                            // reused for the cache and the parse.
                            lastHourlyResponse = response.body().string();

                            // Result and time are written under the same coordinate key so a cache
                            // hit always finds the response that belongs to its timestamp.
                            editor.putString("lastHourlyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastHourlyResponse);
                            editor.putLong("lastHourlyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), now);
                            editor.apply();

                            parseHourlyForecast(lastHourlyResponse, latitude, longitude, displayWhenDone);
                        } else {
                            InternalConfig.log(attachedContext, "response error");
                            InternalConfig.log(attachedContext, "hourly api call onfailure,  retrying");
                            delayedRetryForGetHourlyForecastByLocation(latitude, longitude, displayWhenDone);
                            try {
                                attachedContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingPanel.setVisibility(View.GONE);
                                        layoutViewHourlyHeader.setClickable(true);
                                        hideHourly();
                                    }
                                });
                            } catch (Exception runx) {
                            }
                        }
                    }
                });
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            InternalConfig.log(attachedContext, "not making new hourly call, using last results");
            // On a cache hit the stored text is parsed straight away on the calling thread, with
            // no network call.
            parseHourlyForecast(lastHourlyResponse, latitude, longitude, displayWhenDone);
        }
    }


    /**
     * Parses one station's observation for closeStations.get(index). On no features, no
     * temperature or stale data it moves to the next station, until the list runs out.
     */
    private void parseConditions(String result, final double lat, final double lon, boolean fromSearch, String displayLocation, final ArrayList<WeatherStation> closeStations, int index, boolean usedLastResults, boolean showPrompt) {

        // Set before any parsing, so it is true even when this response is rejected or a JSON
        // error occurs.
        doneExternalConditionsUpdate = true;
        final CurrentCondition cc = new CurrentCondition();
        try {
            JSONObject jsonObj = new JSONObject(result);

            if (!jsonObj.has("features")) {
                return; // invalid results
            }

            if (jsonObj.getJSONArray("features").length() < 1) {
                InternalConfig.log(attachedContext, "parseconditions failure, unable to get observation data, try another station");
                if (closeStations.size() > index + 1) {
                    // 36000000 ms is ten hours back, so the stored times look expired and the next
                    // station's lookup is not answered from the cache.
                    lastConditionsCall = System.currentTimeMillis() - 36000000L;
                    lastDailyCall = System.currentTimeMillis() - 36000000L;
                    editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                    editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
                    editor.putLong("lastDailyCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastDailyCall);
                    editor.apply();
                    // Tries the next nearest station; when index is the last one, nothing is shown
                    // for this update.
                    getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                }
                //failout, nothing here
                return;
            }

            JSONObject firstFeature = jsonObj.getJSONArray("features").getJSONObject(0);

            // The second feature is only read to see if it exists; a missing one is logged and
            // ignored.
            try {
                JSONObject secondFeature = jsonObj.getJSONArray("features").getJSONObject(1);
                secondFeature.getJSONObject("properties");
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            JSONObject properties = firstFeature.getJSONObject("properties");

            // The conditions cache is stamped only after the first feature has usable properties.
            lastConditionsCall = System.currentTimeMillis();
            editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
            editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
            editor.apply();

            try {
                cc.setIcon(properties.getString("icon"));
            } catch (Exception e1) {
            }

            try {
                // getInt drops the fraction of the Celsius value before conversion. A missing or
                // null temperature makes this station count as failed.
                cc.setTempF(WeatherUtil.convertCToF(properties.getJSONObject("temperature").getInt("value")));
                cc.setFeelsLikeF(getTempDisplay(WeatherUtil.getFeelsLike(cc)));
            } catch (Exception e2) {
                lastConditionsCall = System.currentTimeMillis() - 36000000L;
                lastDailyCall = System.currentTimeMillis() - 36000000L;
                editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
                editor.putLong("lastDailyCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastDailyCall);
                editor.apply();
                if (closeStations.size() > index + 1) {
                    getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                }
                return;
            }

            final UserLocation current = new UserLocation();
            current.setLatitude(lat);
            current.setLongitude(lon);
            if (displayLocation == null) {
                displayLocation = "";
            }
            if (!displayLocation.equals(""))
                cc.setLocationDisplayName(displayLocation);

            // index must be a valid position in closeStations here; every fallback call passes
            // index + 1 only after a size check.
            updateStationUI(closeStations.get(index), displayLocation);

            cc.setLocation(current);

            String datetime = properties.getString("timestamp");

            cc.setObsTime(datetime);

            try {
                // The Z pattern parses offsets like +0000. A timestamp the pattern cannot read
                // throws, and the catch below skips the age check entirely.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                Date viewDate = sourceFormat.parse(datetime);

                Calendar cal = Calendar.getInstance(); // current timezone
                cal.setTimeInMillis(viewDate.getTime());
                TimeZone timeZone = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(lat, lon));

                // Changing the calendar's zone does not change its instant, so obsEpoch and
                // obsEpochLocal below hold the same millisecond value.
                cal.setTimeZone(timeZone);

                Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calUTC.setTimeInMillis(viewDate.getTime());

                cc.setObsEpoch(calUTC.getTimeInMillis());
                cc.setObsEpochLocal(cal.getTimeInMillis());

                // check whether the observation is too old
                long offsetFromUtc = timeZone.getOffset(viewDate.getTime());
                // The zone offset is added to the current time before comparing with the
                // observation instant. 60 * 120 * 1000 is 7,200,000 ms, two hours. For example,
                // with an offset of -5 h, an observation taken 30 minutes ago yields a difference
                // of -4.5 h and passes.
                long millisFromNow = System.currentTimeMillis() + offsetFromUtc;
                if (millisFromNow - cc.getObsEpoch() > 60 * 120 * 1000) {
                    //observations too old
                    InternalConfig.log(attachedContext, "time looks OLD! time is" + cc.getObsEpoch() + ",,,,now is " + millisFromNow);
                    // Stale data falls back to the next station; with no stations left the old
                    // observation is still used.
                    if (closeStations.size() > index + 1) {
                        lastConditionsCall = System.currentTimeMillis() - 36000000L;
                        editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                        editor.apply();
                        getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                        return;
                    } else {
                        InternalConfig.log(attachedContext, "no more stations! going with what we have.");
                    }
                } else {
                    InternalConfig.log(attachedContext, "time looks good! less than limit");
                }

            } catch (Exception dateex) {
            }

            // Open menus and panels are closed only for updates that did not come from a search.
            if (!fromSearch) {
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

            try {
                cc.setWeatherCondition(properties.getString("textDescription"));
            } catch (Exception e1) {
            }

            try {
                cc.setDewPointF(WeatherUtil.convertCToF(properties.getJSONObject("dewpoint").getDouble("value")));
            } catch (Exception e1) {
            }

            try {
                // Dividing by 100 turns pascals into millibars with whole-number division, e.g.
                // 101325 becomes 1013.
                cc.setPressureMb(properties.getJSONObject("barometricPressure").getLong("value") / 100);
            } catch (Exception e1) {
            }

            try {
                cc.setPressureMbSeaLevel(properties.getJSONObject("seaLevelPressure").getLong("value") / 100);
            } catch (Exception e1) {
            }

            try {
                cc.setPrecip1hrIn(properties.getJSONObject("precipitationLastHour").getDouble("value") + "");
            } catch (Exception e1) {
            }

            try {
                // Only JSONException is caught here. -100 marks a missing heat index, and the same
                // value marks a missing wind chill below.
                cc.setHeatIndexF(WeatherUtil.convertCToF((int) properties.getJSONObject("heatIndex").getDouble("value")));
            } catch (JSONException e1) {
                InternalConfig.log(attachedContext, "fix this json parse error");
                cc.setHeatIndexF(-100);
            }

            try {
                cc.setWindChillF(WeatherUtil.convertCToF((int) properties.getJSONObject("windChill").getDouble("value")));
            } catch (JSONException e1) {
                InternalConfig.log(attachedContext, "fix this json parse error");
                cc.setWindChillF(-100);
            }

            try {
                cc.setRelativeHumidity(properties.getJSONObject("relativeHumidity").getDouble("value") + "");
            } catch (Exception e1) {
            }

            // Becomes the active condition before the display check, so user reports applied later
            // modify this object.
            activeCondition = cc;

            if (doneInternalConditionsUpdate) {
                InternalConfig.log(attachedContext, "done external and internal (first) so showing data now");
                doneInternalConditionsUpdate = true;

                // show once both the external and the internal updates are done
                if (doneExternalConditionsUpdate) {
                    showFinalConditions(usedLastResults, closeStations, index, showPrompt);
                }
            } else {
                InternalConfig.log(attachedContext, "External conditions done but internal is not done. save our data and wait to show it.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups nearby user reports by condition text, picks the text with the most reports, and
     * writes the source note. It returns the reports made by this device.
     */
    private ArrayList<CurrentCondition> updateCustomConditionStatus() {

        int distFromUser = 0;

        ArrayList<CurrentCondition> customConditions = new ArrayList<>();
        if (foundLocalRecentConditions.size() >= 1) {

            // 86400 seconds caps the "most recent report" age at 24 hours when no report is newer.
            long secondsSinceNewestLocalCondition = 24 * 60 * 60L; // look back 24 hours max
            long nowEpochSecs = System.currentTimeMillis() / 1000;

            HashSet<String> set = new HashSet<>();
            HashMap<String, List<CurrentCondition>> localLiveConditions = new HashMap<>();

            CurrentCondition deviceLocalCondition = null;

            InternalConfig.log("checking foundlocalrecentconditions");
            for (CurrentCondition fetchedLive : foundLocalRecentConditions) {
                //group by condition text
                List<CurrentCondition> conditionsofSameType = localLiveConditions.get(fetchedLive.getWeatherCondition());

                if (!localLiveConditions.containsKey(fetchedLive.getWeatherCondition())) {

                    InternalConfig.log("map doesn't contain key " + fetchedLive.getWeatherCondition());
                    ArrayList<CurrentCondition> cond = new ArrayList<>();
                    localLiveConditions.put(fetchedLive.getWeatherCondition(), cond);
                    // A reporter is identified by install id plus device id, so count is distinct
                    // reporters across all condition texts, not reports.
                    set.add(fetchedLive.getInstallId() + fetchedLive.getDeviceId()); //add to set of unique ids
                    cond.add(fetchedLive);

                    // The age is taken only from the first report seen for each condition text.
                    long seconds = nowEpochSecs - fetchedLive.getObsEpochLocal();
                    if (seconds < secondsSinceNewestLocalCondition) {
                        secondsSinceNewestLocalCondition = seconds;
                    }

                } else { // map does already contain the condition text key
                    InternalConfig.log("map already contains key " + fetchedLive.getWeatherCondition());
                    set.add(fetchedLive.getInstallId() + fetchedLive.getDeviceId()); //add to set of unique ids
                    conditionsofSameType.add(fetchedLive);
                }

                // logic to determine "custom" condition for this device (gets used below)
                if (fetchedLive.getDeviceId().equals(Installation.getID(attachedContext)) && fetchedLive.getInstallId().equals(Installation.id(attachedContext))) {
                    InternalConfig.log("adding device local condition");
                    customConditions.add(fetchedLive);
                    deviceLocalCondition = fetchedLive;
                }
            }

            //get the condition (string/text) with the largest number of submissions
            List<CurrentCondition> submittedAreaConditions = new ArrayList<>();
            int most = 0;
            String key = "";
            // On a tie the first key reached wins, and HashMap iteration order is unspecified.
            for (String conditionText : localLiveConditions.keySet()) {
                List<CurrentCondition> conds = localLiveConditions.get(conditionText);
                if (conds.size() > most) {
                    key = conditionText;
                    most = conds.size();
                    submittedAreaConditions.clear();
                    submittedAreaConditions.addAll(conds);
                }
            }

            int count = set.size();
            InternalConfig.log("count is " + count);
            if (count < 1 &&
                    !(deviceLocalCondition != null //do we have a local device condition
                            && deviceLocalCondition.getWeatherCondition().equals(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherCondition())
                    )
                    ) {
                layoutConditionSource.setVisibility(View.GONE);

            } else {
                String newSourceText = "";

                if (count == 1)
                    newSourceText = count + " user nearby reported " + key + ".\n";
                else {
                    newSourceText = (count + " users nearby reported " + key + ".\n");
                }

                if (deviceLocalCondition != null && !deviceLocalCondition.getWeatherCondition().equals(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherCondition()))
                    newSourceText = newSourceText + "You submitted " + deviceLocalCondition.getWeatherCondition() + ".\n";

                // Starts at 10000 so any computed distance below that becomes the minimum.
                int distMinimum = 10000;

                for (CurrentCondition cond : submittedAreaConditions) {
                    //compare distance
                    if (locationPref && isActiveLocationNearUser()) {

                        // A user latitude of exactly 0 is treated as no known position and skips
                        // the distance check.
                        if (userLatitude != 0) {
                            double distanceFromUser = Haversine.distance(roundAvoid(userLatitude, 2), roundAvoid(userLongitude, 2),
                                    roundAvoid(cond.getLocation().getLatitude(), 2), roundAvoid(cond.getLocation().getLongitude(), 2));
                            InternalConfig.log(attachedContext, "distfromuser " + distanceFromUser);
                            InternalConfig.log(attachedContext, "distfromuser " + roundAvoid(userLatitude, 2) + "," + roundAvoid(userLongitude, 2) + " -- " + roundAvoid(cond.getLocation().getLatitude(), 2) + "," + roundAvoid(cond.getLocation().getLongitude(), 2));

                            if (distanceFromUser < distMinimum) {
                                distMinimum = (int) distanceFromUser;
                                if (cond.getInstallId().equals(Installation.id(attachedContext)) && cond.getDeviceId().equals(Installation.getID(attachedContext))) {
                                }
                            } else {
                                InternalConfig.log(attachedContext, "distfromuser >= dist");

                            }
                        } else {
                            InternalConfig.log(attachedContext, "userlatitude is 0");
                        }
                    } else {
                        InternalConfig.log(attachedContext, "not locationpref & activenearuser");

                    }
                }

                distFromUser = distMinimum;
                if (prefDistance.equals("mi")) {
                    if (WeatherUtil.convertMiToKm(distFromUser) > 3) {
                        String distanceText = "The nearest weather report is about " + WeatherUtil.convertMiToKm(distFromUser) + " mi away.\n";
                    }
                } else {
                    if (distFromUser > 5) {
                        String distanceText = "The nearest weather report is about " + distFromUser + " km away.\n";

                    }
                }

                // The cast applies to the seconds before the division, so whole minutes are
                // floored, e.g. 150 s becomes 2m. Zero or negative ages take the "<1m" branch.
                int minutesSinceNewestLocalCondition = (int) secondsSinceNewestLocalCondition / 60;
                if (minutesSinceNewestLocalCondition == 1) {
                    newSourceText = newSourceText + "The most recent report is from " + minutesSinceNewestLocalCondition + "m ago.";
                } else if (minutesSinceNewestLocalCondition < 1) {
                    newSourceText = newSourceText + "The most recent report is from <1m ago.";
                } else {
                    newSourceText = newSourceText + "The most recent report is from " + minutesSinceNewestLocalCondition + "m ago.";
                }

                // This device's own report overrides the area majority for the feels-like value,
                // condition text, icon and icon state.
                if (deviceLocalCondition != null) {
                    activeCondition.setFeelsLikeF(deviceLocalCondition.getFeelsLikeF());
                    activeCondition.setWeatherCondition(deviceLocalCondition.getWeatherCondition());
                    activeCondition.setIcon(deviceLocalCondition.getIcon());
                    weatherIconState = deviceLocalCondition.getWeatherIconState();
                } else {
                    // With no own report, the last entry of the winning group supplies feels-like,
                    // icon and icon state.
                    activeCondition.setFeelsLikeF(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getFeelsLikeF());
                    activeCondition.setWeatherCondition(key);
                    activeCondition.setIcon(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getIcon());
                    weatherIconState = submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherIconState();
                }

                textAllClearConditionInfo.setText(newSourceText);
                layoutConditionSource.setVisibility(View.VISIBLE);

                // Runs currentConditionsRunnable again after 60 s while the source note is
                // visible.
                currentConditionsHandler.postDelayed(currentConditionsRunnable, 60000);
            }

        } else {
            // No recent user reports means the source note is hidden and no refresh is scheduled.
            layoutConditionSource.setVisibility(View.GONE);
        }
        return customConditions;
    }

    /**
     * Runs on the UI thread and merges any custom station reading into activeCondition first, then
     * displays it. When stations is null, no station is passed and the refresh flag is forced to
     * false.
     */
    private void showFinalConditions(final boolean recentlyRefreshed, final ArrayList<WeatherStation> stations,
                                     final int ix, final boolean openSubmitWeather) {
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<CurrentCondition> customStations = updateCustomConditionStatus();
                        if(customStations.size() > 0) {
                            // The last entry in the custom station list overrides the displayed
                            // temperature, feels-like, condition and icon. A null entry or an
                            // empty list leaves activeCondition unchanged.
                            CurrentCondition customCurrentCondition = customStations.get(customStations.size() - 1);
                            if(customCurrentCondition != null){
                                // activeCondition is written here before the null check further
                                // down. A null activeCondition throws at this point, and the outer
                                // catch ends the update silently.
                                activeCondition.setFeelsLikeF(customCurrentCondition.getFeelsLikeF());
                                activeCondition.setTempF(customCurrentCondition.getTempF());
                                activeCondition.setWeatherCondition(customCurrentCondition.getWeatherCondition());
                                activeCondition.setIcon(customCurrentCondition.getIcon());
                                try {
                                    activeCondition.setDeviceId(customCurrentCondition.getDeviceId());
                                    activeCondition.setInstallId(customCurrentCondition.getInstallId());
                                } catch (Exception ignored) {}
                            }
                        }
                        if(activeCondition != null) {
                            if(stations == null) {
                                displayConditions(activeCondition,
                                        activeCondition.getLocation().getLatitude(),
                                        activeCondition.getLocation().getLongitude(),
                                        false,
                                        false,
                                        null,
                                        openSubmitWeather);
                            } else {
                                displayConditions(activeCondition,
                                        activeCondition.getLocation().getLatitude(),
                                        activeCondition.getLocation().getLongitude(),
                                        false,
                                        recentlyRefreshed,
                                        stations.get(ix),
                                        openSubmitWeather);
                            }
                        } else {
                            InternalConfig.log(attachedContext, "active condition null, not displaying conditions");
                        }
                    } catch (Exception ignored) {}
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. roundAvoid(40.7168, 2) gives
     * 40.72. The result is a double, so it can print with binary artefacts in rarer cases.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Builds HourlyForecast rows from the "properties.periods" array, then replaces the list on
     * the UI thread. An empty result triggers a delayed retry.
     */
    private void parseHourlyForecast(String responseRaw, final double latitude,
                                     final double longitude, final boolean displayWhenDone) {
        final ArrayList<HourlyForecast> hourlyForecastsParsed = new ArrayList<>();
        try {
            final JSONObject response = new JSONObject(responseRaw);
            if (response.has("properties")) {
                JSONArray periods = response.getJSONObject("properties").getJSONArray("periods");
                for (int i = 0; i < periods.length(); i++) {
                    HourlyForecast forecast = new HourlyForecast();
                    forecast.setLatitude(latitude);
                    forecast.setLongitude(longitude);
                    JSONObject jsonObject = periods.getJSONObject(i);
                    if (jsonObject.has("startTime")) {
                        try {
                            String unparsedTime = jsonObject.getString("startTime");
                            // The pattern's "Z" expects an offset such as "-0500", so the colon of
                            // "-05:00" is dropped first. If the text does not match, parse throws,
                            // the catch below swallows it, and this period keeps no time fields
                            // but is still added.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                            Date date = sdf.parse(unparsedTime.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(date.getTime());
                            // The parsed instant is kept and only the calendar's zone changes. The
                            // hour, weekday and day fields then follow the forecast location's
                            // local time, not the device's.
                            cal.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude, longitude)));
                            SimpleDateFormat monthDate = new SimpleDateFormat("MMM", Locale.US);
                            monthDate.setTimeZone(cal.getTimeZone());
                            forecast.setHourOfDay(cal.get(Calendar.HOUR_OF_DAY));
                            forecast.setWeekdayName(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US));
                            forecast.setMonthName(monthDate.format(cal.getTime()));
                            forecast.setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
                            forecast.setEpoch(cal.getTimeInMillis());
                        } catch (Exception ignored) {}
                    }
                    if (jsonObject.has("temperature")) {
                        // getInt throws JSONException on a non-numeric value. That exits the whole
                        // loop, so only the periods parsed before it are kept.
                        forecast.setTempF(jsonObject.getInt("temperature"));
                    }
                    if (jsonObject.has("icon")) {
                        forecast.setIcon(jsonObject.getString("icon"));
                    }
                    if (jsonObject.has("shortForecast")) {
                        forecast.setWeatherCondition(jsonObject.getString("shortForecast"));
                    }
                    if (jsonObject.has("windSpeed")) {
                        try {
                            // Takes the first space-separated token, e.g. "10 mph" gives 10 and
                            // "5.5 mph" gives 5. A value that does not start with a number leaves
                            // the wind speed unset.
                            forecast.setWindSpeedMph(Double.valueOf(jsonObject.getString("windSpeed").split(" ")[0]).intValue());
                        } catch (Exception ignored) {}
                    }
                    if (jsonObject.has("windDirection")) {
                        forecast.setWindDirString(jsonObject.getString("windDirection"));
                    }
                    hourlyForecastsParsed.add(forecast);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InternalConfig.log(attachedContext, "parsed " + hourlyForecastsParsed.size() + " " +
                "hourly forecasts");
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InternalConfig.log(attachedContext, "displaying new hourly forecasts");
                    layoutViewHourlyHeader.setClickable(true);
                    // The list is cleared and the adapter notified before refilling, so the
                    // adapter never sees stale rows mixed with new ones. Both steps run on the UI
                    // thread because the RecyclerView reads this list.
                    hourlyForecasts.removeAll(hourlyForecasts);
                    adapter.notifyDataSetChanged();
                    if (isSubscribed) {
                        hourlyForecasts.addAll(hourlyForecastsParsed);
                    } else {
                        // Non-subscribers see at most the first 72 parsed periods; min() keeps
                        // subList in range when fewer came back, e.g. 40 periods gives subList(0,
                        // 40), and 0 periods gives an empty list.
                        hourlyForecasts.addAll(hourlyForecastsParsed.subList(0, Math.min(72, hourlyForecastsParsed.size())));
                    }
                    adapter.notifyDataSetChanged();
                    if (displayWhenDone) {
                        showHourlyWithAnimation();
                    } else {
                        hideHourly();
                    }
                    // An empty result covers a response without "properties", a JSON error, and a
                    // feed that has no periods. Each of these shows a toast, rewrites the cache
                    // entry and schedules another fetch.
                    if (hourlyForecastsParsed.size() == 0) {
                        try {
                            Toast.makeText(attachedContext, "Unable to show hourly forecasts, trying " +
                                    "again....", Toast.LENGTH_LONG).show();
                            // Cache keys join the coordinates rounded to two places, e.g. 40.7128
                            // and -74.006 give "lastHourlyResults40.71-74.01". These use the
                            // active location, which can differ from the latitude and longitude
                            // passed to this parse.
                            editor.putString("lastHourlyResults" + roundAvoid(activeLatitude, 2) + roundAvoid(activeLongitude, 2), lastHourlyResponse);
                            // Stores the call time as five minutes and one second in the past, so
                            // any age check against a five-minute window treats this location's
                            // cache as stale and the retry refetches instead of reusing it.
                            editor.putLong("lastHourlyCall" + roundAvoid(activeLatitude, 2) + roundAvoid(activeLongitude, 2), (System.currentTimeMillis() - API_CALL_LIMIT_FORECAST) - 1000);
                            editor.apply();
                            delayedRetryForGetHourlyForecastByLocation(latitude, longitude,
                                    displayWhenDone);
                        } catch (Exception ignored) {}
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Total height is one row per forecast plus one header per day. For example, at density 2.0
     * with 48 rows and two midnight hours: 48*108 + 2*228 = 5640 px.
     */
    private int setRecyclerViewHeights() {
        float scale = attachedContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds dp to px to the nearest pixel, e.g. 54dp at
        // density 1.5 gives 81.5, which becomes 81.
        int childRowSize = (int) (54 * scale + 0.5f);
        int noRecords = hourlyForecasts.size();
        int adjustedSize = noRecords * childRowSize;
        int headerSize = (int)(114 * scale + 0.5f);
        int daysInForecast = 0;
        for (HourlyForecast forecast : hourlyForecasts) {
            // A new day is counted only when an hour 0 row appears. A first day that starts
            // mid-day gets no header in the count.
            if (forecast.getHourOfDay() == 0) {
                daysInForecast = daysInForecast + 1;
            }
        }
        adjustedSize = adjustedSize + daysInForecast * headerSize;
        recyclerHourly.getLayoutParams().height = adjustedSize;
        return adjustedSize;
    }

    private void showHourlyWithAnimation() {
        if(!locationEmpty) {
            InternalConfig.log(attachedContext, "showhourlywithanimation");
        } else {
            InternalConfig.log(attachedContext, "not showing hourly, location is empty");
        }
    }

    /**
     * With animations on, each rain image loops downward from 3 to 10 of its own heights, and the
     * two cloud layers drift. With animations off, the drops are just offset by fixed amounts from
     * their initial Y.
     */
    private void startAndShowRainAnimation() {
        InternalConfig.log(attachedContext, "showing rain");
        layoutCloudsRain.setVisibility(View.VISIBLE);
        if (animationPref) {
            viewPropCloudRainAnim = WeatherAnimation.moveBackAndForth(layoutCloudsRain, layoutAllClouds, cloudRainDuration, attachedContext);
            // The middle cloud moves at 1.5 times the speed of the outer layer, e.g. 5000 / 1.5
            // gives a duration of 3333 ms.
            viewPropCloudRainAnimMiddle = WeatherAnimation.moveBackAndForth(imageCloudsRain3, layoutCloudsRain, (int) (cloudRainDuration / 1.5), attachedContext);
            // The X distance is zero, so the only horizontal movement comes from the random shift
            // on each repeat.
            rainAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation.setDuration(rainDuration1);
            rainAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Each loop moves the drop sideways by -20 to 20 px, so repeated loops can let
                    // the drop wander away from its starting column.
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain.setX(imageRain.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            rainAnimation.setInterpolator(new LinearInterpolator());

            rainAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation2.setDuration(rainDuration2);
            rainAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation2.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain2.setX(imageRain2.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            rainAnimation2.setInterpolator(new LinearInterpolator());

            rainAnimation3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation3.setDuration(rainDuration3);
            rainAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation3.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain3.setX(imageRain3.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            // Only this drop decelerates; the others fall at constant speed, which gives the drops
            // uneven motion.
            rainAnimation3.setInterpolator(new DecelerateInterpolator());

            rainAnimation4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation4.setDuration(rainDuration4);
            rainAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation4.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain4.setX(imageRain4.getX() + ix);

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            rainAnimation4.setInterpolator(new LinearInterpolator());

            rainAnimation5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation5.setDuration(rainDuration5);
            rainAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation5.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation5.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain5.setX(imageRain5.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            rainAnimation5.setInterpolator(new LinearInterpolator());

            rainAnimation6 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);
            rainAnimation6.setDuration(rainDuration6);
            rainAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation6.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation6.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain6.setX(imageRain6.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            rainAnimation6.setInterpolator(new LinearInterpolator());

            rainAnimation7 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    -3.0f, TranslateAnimation.RELATIVE_TO_SELF, 10.0f);

            rainAnimation7.setDuration(rainDuration7);
            rainAnimation7.setRepeatCount(TranslateAnimation.INFINITE);
            rainAnimation7.setRepeatMode(TranslateAnimation.RESTART);
            rainAnimation7.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    int ix = WeatherAnimation.randomInt(-20, 20);
                    imageRain7.setX(imageRain7.getX() + ix);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

            });
            rainAnimation7.setInterpolator(new LinearInterpolator());

            imageRain.setAnimation(rainAnimation);
            imageRain2.setAnimation(rainAnimation2);
            imageRain3.setAnimation(rainAnimation3);
            imageRain4.setAnimation(rainAnimation4);
            imageRain5.setAnimation(rainAnimation5);
            imageRain6.setAnimation(rainAnimation6);
            imageRain7.setAnimation(rainAnimation7);

            // animate() only returns the view's ViewPropertyAnimator. The TranslateAnimations set
            // above are what actually move the drops.
            imageRain.animate();
            imageRain2.animate();
            imageRain3.animate();
            imageRain4.animate();
            imageRain5.animate();
            imageRain6.animate();
            imageRain7.animate();
        } else {
            imageRain.setY(rain1YInit + 200);
            imageRain2.setY(rain2YInit + 100);
            imageRain3.setY(rain3YInit + 250);
            imageRain4.setY(rain4YInit + 200);
            imageRain5.setY(rain5YInit + 150);
            imageRain6.setY(rain6YInit + 300);
            imageRain7.setY(rain7YInit + 300);
        }
        // The flag is set even on the no-animation path, so the stop method always hides the
        // layout after any start.
        rainyVisible = true;
    }

    /**
     * Only acts if rain was shown. It hides the layout and cancels the cloud drifts, but leaves
     * the per-drop TranslateAnimations attached to the now-invisible views.
     */
    private void stopAndHideRainAnimation() {
        if(rainyVisible) {
            InternalConfig.log(attachedContext, "hiding rainy");
            layoutCloudsRain.setVisibility(View.INVISIBLE);
            if (viewPropCloudRainAnim != null) {
                viewPropCloudRainAnim.cancel();
            }
            if (viewPropCloudRainAnimMiddle != null) {
                viewPropCloudRainAnimMiddle.cancel();
            }
            rainyVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding rainy animation");
        }
    }
	/**
	 * Reveals both lightning images and, when animations are on, starts a fade loop on each. It
	 * sets both thunderstormVisible and rainyVisible, because stopAndHideThunderstormAnimation
	 * relies on them to decide what to tear down.
	 */
	private void startAndShowThunderstormAnimation() {
        InternalConfig.log(attachedContext, "showing thunderstorm");

        // getActivity() returns null while the fragment is detached. Nothing is drawn without a
        // host, so the method returns before touching any view.
        if (attachedContext == null) {
            try {
                attachedContext = (MainActivity) this.getActivity();
            } catch (Exception e) {

            }
        }
        if (attachedContext == null) {
            return;
        }

        // createCircularReveal only exists from API 21. On older devices the image keeps whatever
        // visibility it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (imageThunderstorm.getLeft() + imageThunderstorm.getWidth()/2);
            int cy = imageThunderstorm.getTop();
            int radius = (int) Math.hypot(imageThunderstorm.getWidth(), imageThunderstorm.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(imageThunderstorm, cx, cy, 0, radius);
            imageThunderstorm.setVisibility(View.VISIBLE);
            anim.setDuration(300);
            anim.start();
        }
        if (animationPref) {

            // Each pass of the listener reverses the fade. Passing "this" into the next animate()
            // call keeps the same listener chained, so the flashing runs until animationPref turns
            // false.
            imageThunderstorm.animate().alpha(0.01f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationPref) {
                        // The fade target is 0.01f, not 0, so a threshold of 0.05 tells "just
                        // faded out" apart from "just faded in". With thunderstormDuration at 300,
                        // the fade-in takes 300 ms and the fade-out about 200 ms (two thirds,
                        // truncated to int).
                        if (imageThunderstorm.getAlpha() < 0.05) {
                            imageThunderstorm.animate().alpha(1)
                                    .setListener(this).setDuration(thunderstormDuration).setInterpolator(new AccelerateInterpolator()).start();
                        } else {
                            imageThunderstorm.animate().alpha(0.01f)
                                    .setListener(this).setInterpolator(new AccelerateInterpolator()).setDuration((int) (thunderstormDuration * 0.6666666666666666)).start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = (imageThunderstorm2.getLeft() + imageThunderstorm2.getWidth()/2);
                int cy = imageThunderstorm2.getTop();
                int radius = (int) Math.hypot(imageThunderstorm2.getWidth(), imageThunderstorm2.getHeight());
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(imageThunderstorm2, cx, cy, 0, radius);
                imageThunderstorm2.setVisibility(View.VISIBLE);
                anim.setDuration(300);
                anim.start();
            }
            // The second bolt starts with a 200 ms first fade instead of 300 ms, so the two images
            // flash out of step.
            imageThunderstorm2.animate().alpha(0.01f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationPref) {
                        if (imageThunderstorm2.getAlpha() < 0.05) {
                            imageThunderstorm2.animate().alpha(1)
                                    .setListener(this).setDuration(thunderstormDuration).setInterpolator(new AccelerateInterpolator()).start();
                        } else {
                            imageThunderstorm2.animate().alpha(0.01f)
                                    .setListener(this).setInterpolator(new AccelerateInterpolator()).setDuration((int) (thunderstormDuration * 0.6666666666666666)).start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
        }

        thunderstormVisible = true;
        rainyVisible = true;
    }

    /**
     * When keepRain is true, rain is left running and rainyVisible stays true. Only the
     * lightning images are hidden.
     */
    private void stopAndHideThunderstormAnimation(boolean keepRain) {
        if (thunderstormVisible) {
            InternalConfig.log(attachedContext, "hiding thunderstorm");
            imageThunderstorm.setVisibility(View.INVISIBLE);
            imageThunderstorm2.setVisibility(View.INVISIBLE);

            if (!keepRain) {
                stopAndHideRainAnimation();
                rainyVisible = false;
            }
            thunderstormVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding thunderstorm");
        }
    }

    /**
     * During the day this shows the airplane and cancels the star rotations. At night it hides the
     * airplane and starts a 2000 ms rotation on each star. The rotations are stored so that
     * hideSun can cancel them later.
     */
    private void showSun() {
        InternalConfig.log(attachedContext, "showing sun");
        sunAnimationSet = new AnimationSet(false);
        clearVisible = true;
        if (animationPref) {
            TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude);
        }
        imageSun.setVisibility(View.VISIBLE);

        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            imageAirplane.setVisibility(View.VISIBLE);
            if (animationPref) {
                airplaneAnimator = WeatherAnimation.moveAirplane(imageAirplane, layoutWeather, 13000, attachedContext);
            } else {
                // With animations off, the airplane sits at a fixed x of 200 instead of flying
                // across.
                imageAirplane.setX(200);
            }
            imageStar1.setVisibility(View.GONE);
            imageStar2.setVisibility(View.GONE);
            imageStar3.setVisibility(View.GONE);
            imageStar4.setVisibility(View.GONE);

            if (rotateStar1 != null) rotateStar1.cancel();
            if (rotateStar2 != null) rotateStar2.cancel();
            if (rotateStar3 != null) rotateStar3.cancel();
            if (rotateStar4 != null) rotateStar4.cancel();
        } else {
            imageAirplane.setVisibility(View.INVISIBLE);
            imageStar1.setVisibility(View.VISIBLE);
            rotateStar1 = WeatherAnimation.rotateStar(imageStar1, 2000);
            imageStar1.startAnimation(rotateStar1);

            imageStar2.setVisibility(View.VISIBLE);
            rotateStar2 = WeatherAnimation.rotateStar(imageStar2, 2000);
            imageStar2.startAnimation(rotateStar2);

            imageStar3.setVisibility(View.VISIBLE);
            rotateStar3 = WeatherAnimation.rotateStar(imageStar3, 2000);
            imageStar3.startAnimation(rotateStar3);

            imageStar4.setVisibility(View.VISIBLE);
            rotateStar4 = WeatherAnimation.rotateStar(imageStar4, 2000);
            imageStar4.startAnimation(rotateStar4);
        }

        // Each tap adds a fresh bounce animation to sunAnimationSet and plays the whole set.
        imageSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sunBounceAnim = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);

                // Use bounce interpolator with amplitude 0.2 and frequency 10
                WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10);
                sunBounceAnim.setInterpolator(interpolator);
                sunBounceAnim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation a) {
                        // Taps are blocked while the bounce runs, so a second bounce can't be
                        // stacked into the set mid-flight.
                        imageSun.setClickable(false);
                        return;
                    }

                    public void onAnimationEnd(final Animation a) {
                        // The finished bounce is taken out of the set. Without this, every tap
                        // would leave one more animation in sunAnimationSet, and later taps would
                        // replay all of them.
                        sunAnimationSet.getAnimations().remove(sunBounceAnim);
                        imageSun.setClickable(true);
                        return;
                    }

                    public void onAnimationRepeat(Animation a) {
                    }
                });

                sunAnimationSet.addAnimation(sunBounceAnim);
                imageSun.startAnimation(sunAnimationSet);
            }

        });
    }

    /**
     * Only acts when clearVisible is set, so repeated calls are harmless. The airplane is GONE
     * rather than INVISIBLE, which frees its layout space.
     */
    private void hideSun() {
        if (clearVisible) {
            InternalConfig.log(attachedContext, "hiding sun");
            imageSun.setVisibility(View.INVISIBLE);
            imageAirplane.setVisibility(View.GONE);
            if (airplaneAnimator != null) airplaneAnimator.cancel();

            if (sunRotate != null) {
                    sunRotate.cancel();
                    try {
                        imageSun.getAnimation().cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                imageStar1.setVisibility(View.GONE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                imageStar4.setVisibility(View.GONE);

                if (rotateStar1 != null) rotateStar1.cancel();
                if (rotateStar2 != null) rotateStar2.cancel();
                if (rotateStar3 != null) rotateStar3.cancel();
                if (rotateStar4 != null) rotateStar4.cancel();

                if (clearVisible) {
                    // Cancels any bounce still held in the set, so hiding the sun mid-bounce
                    // leaves nothing running.
                    for (Animation anim : sunAnimationSet.getAnimations()) {
                        anim.cancel();
                    }
                }
                clearVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding sun");
        }
    }

    private void showClouds() {
        InternalConfig.log(attachedContext, "showing clouds");
        if (!animationPref) {
            // With animations off, clouds get random but static x positions, so the scene still
            // varies between loads.
            imageClouds.setX(WeatherAnimation.randomInt(100,1000));
            layoutClouds2Container.setX(WeatherAnimation.randomInt(100,500));
            imageClouds3.setX(WeatherAnimation.randomInt(100,1000));
            layoutClouds4Container.setX(WeatherAnimation.randomInt(100,1000));
            imageClouds3.setX(WeatherAnimation.randomInt(100,1000));
        }

        imageClouds.setVisibility(View.VISIBLE);
        imageClouds2.setVisibility(View.VISIBLE);
        imageClouds3.setVisibility(View.VISIBLE);
        imageClouds4.setVisibility(View.VISIBLE);
        imageClouds5.setVisibility(View.VISIBLE);

        if (animationPref) {
            // Existing animators are cancelled and view animations cleared before new ones start,
            // so each cloud is never driven by two animators at once.
            if (cloudAnimator1 != null) cloudAnimator1.cancel();
            if (cloudAnimator2 != null) cloudAnimator2.cancel();

            if (cloudAnimator3 != null) cloudAnimator3.cancel();

            if (cloudAnimator4 != null) cloudAnimator4.cancel();

            if (cloudAnimator5 != null) cloudAnimator5.cancel();

            imageClouds.clearAnimation();
            imageClouds3.clearAnimation();
            imageClouds5.clearAnimation();
            layoutClouds2Container.clearAnimation();
            layoutClouds4Container.clearAnimation();
            // Each cloud gets its own duration (6000 to 10000 ms), so the clouds drift at
            // different speeds.
            cloudAnimator1 = WeatherAnimation.moveBackAndForth(imageClouds, layoutAllClouds, cloudDuration1, attachedContext);
            cloudAnimator2 = WeatherAnimation.moveBackAndForth(layoutClouds2Container, layoutAllClouds, cloudDuration2, attachedContext);
            cloudAnimator3 = WeatherAnimation.moveBackAndForth(imageClouds3, layoutAllClouds, cloudDuration3, attachedContext);
            cloudAnimator4 = WeatherAnimation.moveBackAndForth(layoutClouds4Container, layoutAllClouds, cloudDuration4, attachedContext);
            cloudAnimator5 = WeatherAnimation.moveBackAndForth(imageClouds5, layoutAllClouds, cloudDuration5, attachedContext);
            cloudAnimator1.start();
            cloudAnimator2.start();
            cloudAnimator3.start();
            cloudAnimator4.start();
            cloudAnimator5.start();
        }

        // Full clouds include clouds 2 and 4, so the partly-cloudy flag is set too.
        // hidePartlyClouds then knows those two are up.
        cloudyVisible = true;
        partlyCloudyVisible = true;
    }


    private void showPartlyClouds() {
        InternalConfig.log(attachedContext, "showing partly clouds");

        if (!animationPref) {
            // The lower bound here is 2, where showClouds uses 100.
            layoutClouds2Container.setX(WeatherAnimation.randomInt(2,500));
            layoutClouds4Container.setX(WeatherAnimation.randomInt(2,1000));
        }

        imageClouds2.setVisibility(View.VISIBLE);
        imageClouds4.setVisibility(View.VISIBLE);

        if (animationPref) {
            cloudAnimator2 = WeatherAnimation.moveBackAndForth(layoutClouds2Container, layoutAllClouds, cloudDuration1, attachedContext);
            cloudAnimator4 = WeatherAnimation.moveBackAndForth(layoutClouds4Container, layoutAllClouds, cloudDuration2, attachedContext);
            cloudAnimator2.start();
            cloudAnimator4.start();
        }

        partlyCloudyVisible = true;
    }

    /**
     * When animation is false, the sun is hidden as well as clouds 2 and 4. When true, the sun
     * stays up behind the remaining layers.
     */
    private void hidePartlyClouds(boolean animation) {
        if (partlyCloudyVisible) {
            InternalConfig.log(attachedContext, "hiding partly clouds");
            if (!animation) {
                InternalConfig.log(attachedContext, "hiding sun");
                hideSun();
            }
            imageClouds2.setVisibility(View.INVISIBLE);
            imageClouds4.setVisibility(View.INVISIBLE);

            partlyCloudyVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding partly clouds");
        }
    }

    /**
     * When moveAllCloudsDown is true, clouds 2 and 4 (the partly-cloudy pair) stay visible and
     * only clouds 1, 3 and 5 are hidden. partlyCloudyVisible is left untouched in both cases.
     */
    private void hideClouds(boolean moveAllCloudsDown) {
        if (cloudyVisible) {
            InternalConfig.log(attachedContext, "hiding cloudss");

            if (!moveAllCloudsDown) {
                imageClouds.setVisibility(View.INVISIBLE);
                imageClouds2.setVisibility(View.INVISIBLE);
                imageClouds3.setVisibility(View.INVISIBLE);
                imageClouds4.setVisibility(View.INVISIBLE);
                imageClouds5.setVisibility(View.INVISIBLE);
            } else {
                imageClouds.setVisibility(View.INVISIBLE);
                imageClouds3.setVisibility(View.INVISIBLE);
                imageClouds5.setVisibility(View.INVISIBLE);
            }
            cloudyVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding clouds");
        }
    }

    /**
     * tempPref must be non-null, or equals() throws. "f" shows the value as given. Any other value
     * is treated as Celsius and converted. The cast truncates toward zero, e.g. 72.9 shows as
     * "72°".
     */
    private String getTempDisplay(double currentTemp) {
        String tempText = "";
        if (tempPref.equals("f")) {
            tempText = ((int) currentTemp) + "°";
        } else {
            int tempC = WeatherUtil.convertFToC((int) currentTemp);
            tempText = tempC + "°";
        }
        return tempText;
    }

    private void startSecondTimer() {
        // Does nothing until both the handler and the runnable exist.
        if (secondHandler != null && secondRunnable != null) {
            // Removing before posting keeps at most one pending copy of the runnable, even if this
            // is called repeatedly.
            secondHandler.removeCallbacks(secondRunnable); //doublecheck no duplicates
            secondHandler.post(secondRunnable);
        }
    }

    private void startSecondTimerNow() {
        // Without a displayed condition there is no location or observation time, so the timer is
        // not started.
        if (displayedCondition != null) {
            // The timestamp key is the prefix plus the two coordinates passed through roundAvoid
            // with 2, so each location keeps its own last-call time. With no stored value, the
            // default is now minus 301000 ms (300000 + 1000). That makes the conditions count as
            // more than five minutes old right away.
            lastConditionsCall = prefs.getLong("lastConditionsCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) + roundAvoid(displayedCondition.getLocation().getLongitude(), 2), System.currentTimeMillis() - API_CALL_LIMIT - 1000L);
            try {
                updateTimeUI();
                startSecondTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            InternalConfig.log(attachedContext, "cannot start second timer, displayed condition is null");
        }
    }

    /**
     * Formats the observation time in the time zone of the condition's coordinates, using 12- or
     * 24-hour style to match the device setting. It then passes the elapsed seconds to
     * updateTimeAgo.
     */
    private void updateTimeUI() {
        String timeFormat = "h:mm a";
        if (isDevice24HourMode) {
            timeFormat = "HH:mm";
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat(timeFormat, Locale.US);
        SimpleDateFormat tf = new SimpleDateFormat("z", Locale.US);
        Date d = new Date(displayedCondition.getObsEpochLocal());

        Calendar cal = Calendar.getInstance();
        String timezoneID = TimeZoneMapper.latLngToTimezoneString(displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude());
        InternalConfig.log("updatetimeui timezone "+timezoneID);
        TimeZone tz = TimeZone.getTimeZone(timezoneID);
        cal.setTimeZone(tz);
        // This reads "now" before the calendar is moved to the observation time. Swapping these
        // steps would make the elapsed time zero.
        long milliseconds1 = cal.getTimeInMillis();
        cal.setTimeInMillis(d.getTime());
        d = new Date(cal.getTimeInMillis());
        sdf2.setTimeZone(tz);
        tf.setTimeZone(tz);
        // Both the time and the zone abbreviation use the location's zone, not the device's. The
        // "a" marker is lowercased, e.g. "3:05 pm".
        textCurrentConditionsTime.setText(sdf2.format(d).toLowerCase() + " " + tf.format(d));
        // The elapsed time is in whole seconds, truncated by integer division and the int cast.
        // For example, a gap of 90500 ms gives 90.
        updateTimeAgo((int) ((milliseconds1 - displayedCondition.getObsEpochLocal())  / (1000)));

    }

    /**
     * Fill the weather views with the given condition and its forecasts
     */
    private void displayConditions(CurrentCondition displayMe, double gotoLat, double gotoLon, boolean silent, boolean fromDb, WeatherStation nearbyStation, boolean submitWeatherAfter) {
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    InternalConfig.log(attachedContext, "displayconditions");

                    resetMainUIAfterScreenshotShare();

                    // By default the locations count as close when the condition's coordinates are
                    // near the target. Once a condition is already on screen, this is replaced by
                    // an exact display name match, so two nearby points with different names count
                    // as different places.
                    boolean locationsAreClose = WeatherUtil.locationsAreClose(displayMe.getLocation().getLatitude(),
                            displayMe.getLocation().getLongitude(), gotoLat, gotoLon);
                    // A null display name on the new condition makes the locations count as not
                    // close.
                    if (displayedCondition != null) {
                        locationsAreClose = displayMe.getLocationDisplayName() != null && displayMe.getLocationDisplayName().equals(displayedCondition.getLocationDisplayName());
                    }
                    cancelRetryNearbyStation();

                    if (!prefs.getBoolean("hasDismissedMorningNotificationPrompt", false)) {
                        layoutMorningNotificationPrompt.setVisibility(View.VISIBLE);
                    } else {
                        layoutMorningNotificationPrompt.setVisibility(View.GONE);
                    }

                    swipeContainer.setRefreshing(false);
                    if (scrollMainView.getAnimation() != null) {
                        scrollMainView.getAnimation().cancel();
                    }
                    layoutMainContainer.animate().alpha(1.0f).setDuration(500).start();

                    //Clear all user messages
                    layoutMiddleUserMessages.setVisibility(View.GONE);
                    layoutMiddleUserMessagesNoNetwork.setVisibility(View.GONE);
                    layoutNoDataForLocation.setVisibility(View.GONE);

                    // Temperatures of -50°F or below are treated as missing. Here the feels-like
                    // value is left as it was, and further down the temperature shows "--".
                    if (displayMe.getTempF() > -50) {
                        newFeelsLike = (int) displayMe.getTempF();
                    }

                    if (locationPref) {
                        layoutTopUserMessages.setVisibility(View.GONE);
                    }

                    // Recent local conditions collected for the previous place are dropped when
                    // the place changes, so they do not mix with the new location.
                    if (!locationsAreClose) {
                        foundLocalRecentConditions.clear();
                    }

                    InternalConfig.log(attachedContext, "displayconditions icon" + displayMe.getIcon());

                    if (autocompleteVisible) {
                        InternalConfig.log(attachedContext, "displayconditions closing autocomplete");

                        closeAutocomplete();
                    } else {
                        InternalConfig.log(attachedContext, "displayconditions not closing autocomplete");

                    }
                    setActiveLocation(gotoLat, gotoLon, displayMe.getLocationDisplayName());
                    setBackgroundMode();
                    layoutObsStationInfo.setVisibility(View.GONE);

                    //Set and display the current temps
                    if (displayMe.getTempF() > -50) {
                        textCurrentTemp.setText(getTempDisplay(displayMe.getTempF()));
                    } else {
                        textCurrentTemp.setText("--");
                    }

                    //set the name to the location, neighborhood, etc
                    try {

                        // The generic current-location label is replaced by a name from a geocoder
                        // lookup on the coordinates. A null display name throws here; the outer
                        // catch only logs it, and the location text is left unchanged.
                        if (displayMe.getLocationDisplayName().equals(attachedContext.getString(R.string.current_location))) {

                            getLocationNameGeocoder(displayMe.getLocation().getLatitude(), displayMe.getLocation().getLongitude(), textLocationName);
                            activePlaceName = displayMe.getLocationDisplayName();
                        } else if (!displayMe.getLocationDisplayName().equals("")) {
                            textLocationName.setText(displayMe.getLocationDisplayName());
                            activePlaceName = displayMe.getLocationDisplayName();
                        } else {
                            // With an empty display name, the nearby station's name is used and
                            // written back into the condition. If the station is null, the catch
                            // shows the empty name instead.
                            try {
                                if (!nearbyStation.getStationName().equals("")) {
                                    textLocationName.setText(nearbyStation.getStationName());
                                    activePlaceName = nearbyStation.getStationName();
                                    displayMe.setLocationDisplayName(activePlaceName);
                                }
                            } catch (Exception e) {
                                textLocationName.setText(displayMe.getLocationDisplayName());
                                activePlaceName = displayMe.getLocationDisplayName();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    textCurrentConditions.setText(displayMe.getWeatherCondition());
                    // The wind animation starts at a sustained wind of 15 mph or more, or gusts
                    // above 20 mph. A wind icon can also start it later on, even below these
                    // limits.
                    if (displayMe.getWindMph() >= 15 || displayMe.getWindGustMph() > 20) {
                        startAndShowWindAnimation();
                    } else {
                        stopWindAnimation();
                    }

                    try {
                        textConditionsHumidity.setText(displayMe.getRelativeHumidity() + " humidity");
                    } catch (Exception e) {
                    }
                    try {
                        textConditionsFeelsLike.setText("Feels like " + getTempDisplay(WeatherUtil.getFeelsLike(displayMe)));
                    } catch (Exception e) {
                        try {
                            textConditionsFeelsLike.setText("Feels like " + getTempDisplay(displayMe.getTempF()));
                        } catch (Exception e1) {
                        }
                    }
                    try {
                        // Above 80°F the heat index line is shown and wind chill is hidden.
                        // Otherwise the same text view shows wind speed when it is above 5 mph.
                        // When wind is 5 mph or less, that view keeps its earlier text and
                        // visibility.
                        if (displayMe.getHeatIndexF() > 80) {
                            textConditionsHeatIndex.setText("Heat index " + getTempDisplay(displayMe.getHeatIndexF()));
                            textConditionsHeatIndex.setVisibility(View.VISIBLE);
                            textConditionsWindChill.setVisibility(View.GONE);
                        } else {
                            if (displayMe.getWindMph() > 5) {
                                if (prefDistance.contains("mi")) {
                                    textConditionsHeatIndex.setText("Wind " + displayMe.getWindMph() + " mph");
                                } else {
                                    textConditionsHeatIndex.setText("Wind " + WeatherUtil.convertMiToKm(displayMe.getWindMph()) + " kph");
                                }
                                textConditionsHeatIndex.setVisibility(View.VISIBLE);
                            }

                            // A wind chill below -90°F is treated as missing.
                            if (displayMe.getWindChillF() >= -90) {
                                textConditionsWindChill.setText("Wind chill " + getTempDisplay(displayMe.getWindChillF()));
                                textConditionsWindChill.setVisibility(View.VISIBLE);
                            } else {
                                textConditionsWindChill.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                    }

                    layoutConditionDetails.setBackgroundColor(getResources().getColor(R.color.gentle_fade));


                    Calendar sunriseCalendar = TimeUtils.getSunriseCalendar(attachedContext, displayMe.getLocation().getLatitude(), displayMe.getLocation().getLongitude());
                    Calendar sunsetCalendar = TimeUtils.getSunsetCalendar(attachedContext, displayMe.getLocation().getLatitude(), displayMe.getLocation().getLongitude());
                    // A 12-hour clock needs "am" or "pm" chosen before the hour is reduced. For
                    // example, 17:05 becomes "5:05 pm" and 12:30 stays "12:30 pm". Hour 0 stays 0,
                    // so it shows as "0:MM am".
                    int sunriseHour = sunriseCalendar.get(Calendar.HOUR_OF_DAY);
                    int sunsetHour = sunsetCalendar.get(Calendar.HOUR_OF_DAY);

                    String sunriseMin;
                    String sunsetMin;

                    // Minutes are zero-padded to two digits, so 7 becomes "07".
                    if (sunriseCalendar.get(Calendar.MINUTE) < 10) {
                        sunriseMin = "0" + sunriseCalendar.get(Calendar.MINUTE);
                    } else {
                        sunriseMin = "" + sunriseCalendar.get(Calendar.MINUTE);
                    }

                    if (sunsetCalendar.get(Calendar.MINUTE) < 10) {
                        sunsetMin = "0" + sunsetCalendar.get(Calendar.MINUTE);
                    } else {
                        sunsetMin = "" + sunsetCalendar.get(Calendar.MINUTE);
                    }


                    if (!isDevice24HourMode) {
                        String sunriseTimeOfDay = "";
                        if (sunriseHour < 12) {
                            sunriseTimeOfDay = "am";
                        } else {
                            sunriseTimeOfDay = "pm";
                        }

                        if (sunriseHour > 12) {
                            sunriseHour = sunriseHour - 12;
                        }

                        String sunriseTime = sunriseHour + ":" + sunriseMin + " ";

                        if (sunriseHour != 0) {
                            textConditionsSunrise.setText("Sunrise " + sunriseTime + sunriseTimeOfDay);
                        } else {
                            textConditionsSunrise.setText("Sunrise " + sunriseTime + "am");
                        }

                        String sunsetTimeOfDay = "";
                        if (sunsetHour < 12) {
                            sunsetTimeOfDay = "am";
                        } else {
                            sunsetTimeOfDay = "pm";
                        }

                        if (sunsetHour > 12) {
                            sunsetHour = sunsetHour - 12;
                        }

                        String sunsetTime = sunsetHour + ":" + sunsetMin + " ";

                        if (sunsetHour != 0) {
                            textConditionsSunset.setText("Sunset " + sunsetTime + sunsetTimeOfDay);
                        } else {
                            textConditionsSunset.setText("Sunset " + sunsetTime + "am");
                        }
                    } else {
                        // In 24-hour mode hours are zero-padded as well, so 6:05 shows as "06:05".
                        String modifiedSunrise = "";
                        modifiedSunrise += sunriseHour;

                        if (sunriseHour < 10) {
                            modifiedSunrise = "0" + sunriseHour;
                        }
                        textConditionsSunrise.setText("Sunrise " + modifiedSunrise + ":" + sunriseMin);

                        String modifiedSunset = "";
                        modifiedSunset += sunsetHour;

                        if (sunsetHour < 10) {
                            modifiedSunset = "0" + sunsetHour;
                        }

                        textConditionsSunset.setText("Sunset " + modifiedSunset + ":" + sunsetMin);
                    }

                    if (prefPressure.equals("mb")) {
                        textPressure.setText(displayMe.getPressureMb() + " mb");
                    } else {
                        textPressure.setText(WeatherUtil.convertMbToHg(displayMe.getPressureMb()) + " inHg");
                    }

                    // A dew point of exactly 0 is treated as missing, and the previous text stays.
                    if (displayMe.getDewPointF() != 0) {
                        textDewPoint.setText("Dew Point " + getTempDisplay(displayMe.getDewPointF()));
                    }

                    textSeekFeelsLabel.setText("Feels like...");
                    try {
                        // The feels-like value comes as a string that may carry a degree sign,
                        // which is stripped before parsing. If parsing fails, the label stays
                        // "Feels like...".
                        String feelsLikeTemp = displayMe.getFeelsLikeF();
                        if (feelsLikeTemp.contains("°")) {
                            feelsLikeTemp = feelsLikeTemp.replace("°", "");
                        }
                        textSeekFeelsLabel.setText("Feels like " + getTempDisplay(Double.parseDouble(feelsLikeTemp)));
                    } catch (Exception e) {
                    }

                    // The slider runs from 0 to 30 with 15 in the middle as "no change". Each step
                    // moves the value by 1 degree. For example, progress 10 gives an offset of 5,
                    // so 72 becomes 67, and progress 20 gives 77.
                    seekFeelsLike.setMax(30);
                    seekFeelsLike.setProgress(15);
                    seekFeelsLike.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            int offset = (15 - seekBar.getProgress());

                            try {
                                String feelsLikeTMP = displayMe.getFeelsLikeF();
                                InternalConfig.log("condition feels like seek bar changed, feelslikestring = " + feelsLikeTMP);
                                String feelsString = feelsLikeTMP;
                                if (feelsString.contains("°")) {
                                    feelsString = feelsLikeTMP.replace("°", "");
                                }
                                double feelsLikeFVar = Double.parseDouble(feelsString);
                                // The string is read and parsed again on every change, so the
                                // result always comes from the condition's own feels-like value
                                // and never builds on the last slider value.
                                newFeelsLike = (int) feelsLikeFVar;

                                newFeelsLike = newFeelsLike - offset;

                                textSeekFeelsLabel.setText("Feels like " + getTempDisplay(newFeelsLike));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    changeStateByIcon(displayMe.getIcon(), displayMe);

                    layoutWeatherView.setVisibility(View.VISIBLE);

                    try {

                        if (displayMe.getIcon().toLowerCase().contains("wind")) {
                            startAndShowWindAnimation();
                        }
                    } catch (Exception e) {
                    }

                    updatePrefButtonStates();

                    // The weather view is made visible a second time, after the preference button
                    // states are updated.
                    layoutWeatherView.setVisibility(View.VISIBLE);

                    attachedContext.runOnUiThread(new Runnable() {

                        public void run() {
                            UIAnimations.createCircularReveal(layoutAllWeatherData);
                        }
                    });

                    showAndBounceWeather();

                    // This must be set before the forecasts and the background step below, which
                    // read displayedCondition.
                    displayedCondition = displayMe;

                    // A null list means forecasts are not handled here. An empty list starts a
                    // fetch instead.
                    if (allForecasts != null) {
                        if (allForecasts.size() == 0) {
                            InternalConfig.log(attachedContext, "displayconditions preemptively go fetch new forecasts");
                            getForecastByLocation(gotoLat, gotoLon);
                        } else {
                            showForecastData(allForecasts, gotoLat, gotoLon);
                        }

                    } else {

                        InternalConfig.log(attachedContext, "displayconditions not adding forecastdata, is null");
                    }

                    //skip the severe alert check while radar, submit weather or hourly is showing
                    boolean alertsSkipped = false;
                    // The alert check is skipped while radar, submit weather or the hourly view is
                    // open. The delayed scroll-to-top is skipped in that case too.
                    if (radarVisible || submitWeatherVisible || hourlyVisible) {
                        alertsSkipped = true;
                        InternalConfig.log("not checking for severe alerts, UI is elsewhere right now");
                    } else {

                        checkForSevereAlerts(displayMe.getLocation().getLatitude(), displayMe.getLocation().getLongitude());
                    }
                    startSecondTimerNow();

                    showWeatherUI();

                    // The scroll to the top is delayed by 300 ms, so it runs after the reveal and
                    // bounce animations have started.
                    if (!silent && !alertsSkipped) {
                        layoutFrameSwipeRefresh.setVisibility(View.VISIBLE);
                        try {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        attachedContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    attachedContext.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {

                                                                scrollMainView.fullScroll(View.FOCUS_UP);
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {

                                                }

                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            }, 300);
                        } catch (Exception e) {
                        }
                    }

                    layoutConditionDetails.setVisibility(View.VISIBLE);
                    buttonThreeDays.setVisibility(View.VISIBLE);
                    layoutViewHourlyHeader.setVisibility(View.VISIBLE);
                    layoutShareMyWeather.setVisibility(View.VISIBLE);
                    textForecastDescriptionTop.setVisibility(View.VISIBLE);
                    textTodayHigh.setVisibility(View.VISIBLE);
                    textTodayLow.setVisibility(View.VISIBLE);

                    if (attachedContext.mAcquireFragment != null) {
                        attachedContext.mAcquireFragment.setBackground(TimeUtils.isDayForTime(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude(), System.currentTimeMillis()));
                    }

                    if (submitWeatherAfter) {
                        showSubmitWeather();
                    }

                    selectStaticRadarImage();

                    // The hourly forecast uses activeCondition, not displayMe, so it throws if
                    // activeCondition is null. The call after it fetches the forecast again, even
                    // when the step above already fetched or showed one.
                    getHourlyForecastByLocation(activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), false);

                    getForecastByLocation(gotoLat, gotoLon);

                }
            });
        } catch (Exception e) {
        }
    }


    private void checkForSevereAlerts(final double latitude, final double longitude) {
        DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Coordinates are formatted to at most four decimal places for the point query, while the
        // cache key uses two, so the request can be more precise than the cache entry it fills.
        String makeURL = "https://api.weather.gov/alerts?active=1&point=" + df.format(latitude) + "," + df.format(longitude);


        //If we've done it within the past five minutes, use the cache
        lastSevereCallForLocation = prefs.getLong("lastSevereCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), System.currentTimeMillis() - API_CALL_LIMIT_ALERTS - 1000);
        lastSevereResultsForLocation = prefs.getString("lastSevereResultsCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        final long now = System.currentTimeMillis();

        // Only a call older than five minutes goes to the network; otherwise the cached body for
        // this rounded location is reused.
        if (now - lastSevereCallForLocation > API_CALL_LIMIT_ALERTS) {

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
                                            // When the preference is "mi", the kilometres are
                                            // turned into miles and labelled "mi away".
                                            textObsStationDistance.setText((int) (distance / 1.60934) + " mi away");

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

    public void getForecastByLocation(final double latitude, final double longitude) {

        long longNow = System.currentTimeMillis();

        if (delayedRetryHandler != null) {
            if (dailyRetryForecastDownloader != null) {
                InternalConfig.log(attachedContext,"removing any callbacks from the delayed handler");
                delayedRetryHandler.removeCallbacks(dailyRetryForecastDownloader);
            }
        }

        if (latitude == 0) {
            InternalConfig.log(attachedContext,"not running getforecastbylocation, latitude is 0");
            return;
        } else {
            InternalConfig.log(attachedContext, "getforecastbylocation");
        }

        // results for a location are cached for five minutes
        long lastDailyCall = prefs.getLong("lastDailyCall"+ roundAvoid(latitude,2)+
                roundAvoid(longitude,2)
                , System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000);

        // Cache keys join the latitude and longitude rounded to two decimals, so points about a
        // kilometre apart share one cached call time and one cached result.
        long diff = longNow - lastDailyCall;
        if (diff >= API_CALL_LIMIT_FORECAST) {
            String apiUrlForDaily = "";

            // Coordinates are trimmed to at most four decimals for the points URL, for example
            // 38.8977123 becomes "38.8977".
            DecimalFormat dFormat = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));

            apiUrlForDaily = "https://api.weather.gov/points/"+
                    dFormat.format(latitude)+
                    ","+
                    dFormat.format(longitude)+
                    "/forecast";

            // Clearing the top forecast here also empties allForecasts. That is why the failure
            // callbacks below read an empty list as "nothing loaded yet" and retry.
            startLoadingForecastUI();

            InternalConfig.log(attachedContext,apiUrlForDaily);

            try {
                WeatherApi.runJSONHeaders(apiUrlForDaily, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A retry happens only when the list exists and is empty. A null list or
                        // an already loaded forecast stops the retry chain.
                        if (allForecasts != null) {
                            if (allForecasts.size() == 0) {
                                InternalConfig.log(attachedContext,"forecast10day call onfailure, try again");
                                startLoadingForecastUI();
                                retryLastDailyCallNearby(latitude, longitude);
                            } else {
                                InternalConfig.log(attachedContext, "forecast10day call onfailure, not trying again, already loaded a forecast");
                            }
                        } else {
                            InternalConfig.log(attachedContext, "forecast10day call onfailure, not trying again, already loaded a forecast 2");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {

                            InternalConfig.log(attachedContext,"success onresponse of forecast, parsing and showing");

                            String jsonData = response.body().string();

                            // false marks this JSON as fresh, so parseForecast stores it and its
                            // time in preferences for the five-minute cache.
                            parseForecast(jsonData, latitude, longitude, false);
                        } else {
                            if (allForecasts != null) {
                                if (allForecasts.size() == 0) {
                                    InternalConfig.log(attachedContext,"forecast10day response message" +
                                            response.message() +
                                            " " +
                                            response.code());
                                    InternalConfig.log(attachedContext,"forecast10day call onresponse but failure, try again");
                                    // Retries go to a slightly shifted point rather than the same
                                    // URL.
                                    retryLastDailyCallNearby(latitude,longitude);
                                } else {
                                    InternalConfig.log(attachedContext,"forecast10day call onresponse but failure, not trying  again");
                                }
                            } else {
                                InternalConfig.log(attachedContext,"forecast10day call onresponse but failure, not trying  again 2");
                            }
                        }
                    }
                });


            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {
            // This branch runs while the cached call time is under five minutes old.
            if (lastDailyResults != null) {
                if (! lastDailyResults.equals("")) {
                    InternalConfig.log(attachedContext,"using last daily results, not getting more");
                    // The stored copy for this rounded location takes precedence, and the
                    // in-memory text is used only as the default.
                    lastDailyResults = prefs.getString("lastDailyResults" + roundAvoid(latitude, 2) +
                            roundAvoid(longitude, 2), lastDailyResults);
                    // true stops parseForecast from rewriting the cache time, so the five-minute
                    // window still counts from the last real download.
                    parseForecast(lastDailyResults, latitude, longitude, true);
                } else {
                    InternalConfig.log(attachedContext,"last daily results were empty");

                    // Only retry when nothing is on screen. A visible forecast is left alone even
                    // if the cached text is empty.
                    if (textForecastDescriptionTop.getText().equals("")) {

                        // The stored call time is moved back past the five-minute window so the
                        // retry is not answered from cache again.
                        lastDailyCall = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000;

                        editor.putLong("lastDailyCall" + roundAvoid(latitude, 2) +
                                roundAvoid(longitude, 2), lastDailyCall);
                        editor.apply();

                        retryLastDailyCallNearby(latitude,longitude);

                        Toast.makeText(attachedContext, "Error loading data, trying again...", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                InternalConfig.log(attachedContext,"last daily results null, try delayed");

                if (textForecastDescriptionTop.getText().equals("")) {

                    // Same backdating as above, so the delayed retry hits the network.
                    lastDailyCall = System.currentTimeMillis() - API_CALL_LIMIT_FORECAST - 1000;

                    editor.putLong("lastDailyCall" + roundAvoid(latitude, 2) +
                            roundAvoid(longitude, 2), lastDailyCall);
                    editor.apply();

                    // This posts the downloader as it is, with whatever coordinates it last held.
                    delayedRetryHandler.postDelayed(dailyRetryForecastDownloader,3000);

                    Toast.makeText(attachedContext, "Error loading data, trying again...", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    private void startLoadingForecastUI() {

        // The flag is set at once, on the calling thread. The view changes are posted to the UI
        // thread.
        loadingForecastsInProgress = true;

        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    clearForecastTop();

                    layoutLoadingPanelTodayForecast.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception e) {

        }
    }

    private void clearForecastTop() {
        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textForecastDescriptionTop.setText("");
                    textForecastDescriptionTop.setAlpha(0);
                    textForecastDescriptionTop.setVisibility(View.INVISIBLE);
                    textTodayHigh.setText("");
                    textTodayLow.setText("");

                    if (allForecasts != null) {
                        allForecasts.clear();
                    }
                    // An empty string here makes a later cached path take the "results were empty"
                    // branch instead of parsing.
                    lastDailyResults = "";
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Each retry moves the point by 0.001 to 0.01 degrees on each axis, with a random sign. For
     * example, a draw of 5 shifts it by 0.005 degrees, roughly half a kilometre in latitude.
     */
    private void retryLastDailyCallNearby(double latitude, double longitude) {

        startLoadingForecastUI();

        // shift the point slightly so a nearby station may answer
        float randomLatWithinRange = ((float)WeatherAnimation.randomInt(1,10)) / 1000f;
        float randomLonWithinRange = ((float)WeatherAnimation.randomInt(1,10)) / 1000f;
        int randomNegativeLat = WeatherAnimation.randomInt(0,100);
        int randomNegativeLon = WeatherAnimation.randomInt(0,100);

        // The sign is negative when the draw is 50 or below.
        if (randomNegativeLat <= 50) {
            randomLatWithinRange = randomLatWithinRange * -1f;
        }

        if (randomNegativeLon <= 50) {
            randomLonWithinRange = randomLonWithinRange * -1f;
        }

        double newLat = latitude + randomLatWithinRange;
        double newLon = longitude + randomLonWithinRange;

        InternalConfig.log(attachedContext,"going to retry with " + newLat + " and " + newLon);

        dailyRetryForecastDownloader.setLatitude(newLat);
        dailyRetryForecastDownloader.setLongitude(newLon);

        // The "retrying" note is appended only once, and repeat retries leave the text unchanged.
        if (! textLoadingForecast.getText().toString().toLowerCase().contains("failed")) {
            try {
                attachedContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textLoadingForecast.setText(textLoadingForecast.getText() + "\nForecast loading failed for station location, retrying for nearby stations...");
                    }
                });
            } catch (Exception e) {

            }

        }

        // Removing first keeps a single pending retry, so repeated failures do not stack up
        // runnables.
        delayedRetryHandler.removeCallbacks(dailyRetryForecastDownloader);
        delayedRetryHandler.postDelayed(dailyRetryForecastDownloader,2000);
    }

    /**
     * This goes back through getForecastByLocation, so the five-minute cache check applies to
     * retries too.
     */
    private void getForecastData(double latitude, double longitude) {

        // With no network the retry chain ends here silently, and nothing is rescheduled.
        if (! isNetworkAvailable()) {
            InternalConfig.log(attachedContext,"getforecastdata network is not available, returning");
            return;
        }

        try {
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textLoadingForecast.setText("Loading forecast...");
                    disableMainPager();
                }
            });
        } catch (Exception e) {

        }

        getForecastByLocation(latitude, longitude);
    }

    /**
     * The hourly retry uses a wider shift than the daily one, 0.001 to 0.04 degrees, and waits 3
     * seconds.
     */
    private void delayedRetryForGetHourlyForecastByLocation(double latitude, double longitude,
                                                            boolean displayWhenDone) {

        InternalConfig.log(attachedContext,"starting delayedretry hourly for forecast");
        delayedForecastHourlyDownloader = new DelayedForecastHourlyRunnable();

        float randomLatWithinRange = ((float)WeatherAnimation.randomInt(1,40)) / 1000f;
        float randomLonWithinRange = ((float)WeatherAnimation.randomInt(1,40)) / 1000f;
        int randomNegativeLat = WeatherAnimation.randomInt(0,100);
        int randomNegativeLon = WeatherAnimation.randomInt(0,100);

        if (randomNegativeLat <= 50) {
            randomLatWithinRange = randomLatWithinRange * -1f;
        }

        if (randomNegativeLon <= 50) {
            randomLonWithinRange = randomLonWithinRange * -1f;
        }

        double newLat = latitude + randomLatWithinRange;
        double newLon = longitude + randomLonWithinRange;

        InternalConfig.log(attachedContext,"going to retry with " + newLat + " and " + newLon);

        delayedForecastHourlyDownloader.setLatitude(newLat);
        delayedForecastHourlyDownloader.setLongitude(newLon);
        delayedForecastHourlyDownloader.setDisplayWhenDone(displayWhenDone);

        delayedRetryHandler.postDelayed(delayedForecastHourlyDownloader,3000);
    }

    private void parseForecast(String jsonData, double latitude, double longitude, boolean getFromCurrent) {

        // The list is replaced before the location check, so a rejected response still leaves an
        // empty list behind.
        allForecasts = new ArrayList<>();

        // A response for a point that is no longer near the active condition is dropped. This
        // stops a slow or retried call from overwriting a newer location's forecast.
        if (activeCondition != null) {
            if (! WeatherUtil.locationsAreClose(latitude,longitude,
                    activeCondition.getLocation().getLatitude(),
                    activeCondition.getLocation().getLongitude())) {

                InternalConfig.log("parse forecast bailing, locations aren't close");

                return;
            } else {
                InternalConfig.log("parse forecast proceeding, locations are close");
            }
        }

        try {
            JSONObject rootObject = new JSONObject(jsonData);

            if (rootObject.has("properties")) {

                JSONObject propertiesObject = rootObject.getJSONObject("properties");


                if (propertiesObject.has("periods")) {

                    JSONArray periodsArray = propertiesObject.getJSONArray("periods");

                    // Each period field is optional. A missing or mistyped field leaves that field
                    // unset but still adds the period.
                    for(int i = 0; i < periodsArray.length(); i++) {
                        DailyForecast forecast = new DailyForecast();

                        JSONObject periodObject = periodsArray.getJSONObject(i);

                        if (periodObject.has("name")) {
                            try {
                                forecast.setDayName(periodObject.getString("name"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("temperature")) {
                            try {
                                forecast.setTemperature(periodObject.getInt("temperature"));
                            } catch (Exception e){

                            }
                        }

                        if (periodObject.has("number")) {
                            try {
                                forecast.setNumber(periodObject.getInt("number"));
                            } catch (Exception e){

                            }
                        }

                        if (periodObject.has("icon")) {
                            try {
                                forecast.setIcon(periodObject.getString("icon"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("windSpeed")) {
                            try {
                                forecast.setWindSpeed(periodObject.getString("windSpeed"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("windDirection")) {
                            try {
                                forecast.setWindDirection(periodObject.getString("windDirection"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("shortForecast")) {
                            try {
                                forecast.setShortForecastText(periodObject.getString("shortForecast"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("detailedForecast")) {
                            try {
                                forecast.setLongForecastText(periodObject.getString("detailedForecast"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("isDaytime")) {
                            try {
                                forecast.setDaytime(periodObject.getBoolean("isDaytime"));
                            } catch (Exception e) {

                            }
                        }

                        if (periodObject.has("startTime")) {

                            try {
                                String startTime = periodObject.getString("startTime");

                                try {



                                    try {
                                        // The start time is parsed as an absolute instant, then
                                        // the day and month are read in the time zone of the
                                        // requested point, not the device's zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.US);


                                            Date dt = dateFormat.parse(startTime.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(dt.getTime());
                                        calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude,longitude)));
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMM",Locale.US);
                                        sdf.setTimeZone(calendar.getTimeZone());

                                        try {
                                            String month = sdf.format(new Date(calendar.getTimeInMillis()));

                                            forecast.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                            forecast.setMonthName(month);
                                        } catch (Exception e) {


                                        }

                                    } catch (Exception e) {


                                    }
                                } catch (Exception e) {

                                }

                            } catch (Exception e) {

                            }
                        }

                        // Periods keep the API's order, and index 0 is treated as the current
                        // period when shown.
                        allForecasts.add(forecast);
                    }
                } else {
                    InternalConfig.log(attachedContext,"can't find forecast data");
                }
            }

            // The notification flag is one-shot and is cleared after every parse, whether it
            // succeeds or not.
            if (fromWeatherNotificationForTomorrow) {
                InternalConfig.log("going to three days for tomorrow from notification");
                goToThreeDays();
            } else {
                InternalConfig.log("not going to three days for tomorrow, not from notification");
            }
            fromWeatherNotificationForTomorrow = false;

            if (!getFromCurrent) {
                InternalConfig.log(attachedContext,"got daily results, parsing for display");
                // The raw JSON is stored, not the parsed list. Cached reads parse it again.
                lastDailyResults = jsonData;
                lastDailyCall = System.currentTimeMillis();

                editor.putString("lastDailyResults"+roundAvoid(latitude,2)+
                        roundAvoid(longitude,2), lastDailyResults );
                editor.putLong("lastDailyCall"+roundAvoid(latitude,2)+
                        roundAvoid(longitude,2),lastDailyCall);
                editor.apply();

                try {
                    attachedContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The forecast is shown only after both condition updates have
                            // finished. Otherwise the data stays in allForecasts and is not shown
                            // here.
                            if (doneInternalConditionsUpdate && doneExternalConditionsUpdate) {
                                showForecastData(allForecasts, latitude, longitude);
                            } else {
                                InternalConfig.log("not showing forecast data, update not done 1");
                            }
                        }
                    });
                } catch (Exception e) {

                }

            } else {
                InternalConfig.log(attachedContext,"using past results");
                try {
                    attachedContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (doneInternalConditionsUpdate && doneExternalConditionsUpdate) {
                                showForecastData(allForecasts, latitude, longitude);
                            } else {
                                InternalConfig.log("not showing forecast data, update not done 2");
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }

            // The pager is re-enabled even when "properties" or "periods" is missing. A JSON parse
            // error skips this.
            enableMainPager();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Each delayed retry is counted in emptyTextRetries.
     */
    private void getForecastDataDelayed() {
        if (dailyRetryForecastDownloader != null) {
            if (delayedRetryHandler != null) {
                delayedRetryHandler.postDelayed(dailyRetryForecastDownloader, 2000);
                emptyTextRetries++;
            }
        }
    }

    /**
     * This runs on the UI thread, posted from parseForecast.
     */
    private void showForecastData(ArrayList<DailyForecast> allForecasts, double latitude, double longitude) {

        loadingForecastsInProgress = false;

        if (allForecasts == null) {
            InternalConfig.log(attachedContext,"allforecasts null returning");
            return;
        }

        // The location check is repeated because the active condition may change between parsing
        // and this posted run.
        if (activeCondition != null) {
            if (! WeatherUtil.locationsAreClose(latitude,longitude,
                    activeCondition.getLocation().getLatitude(),
                    activeCondition.getLocation().getLongitude())) {
                InternalConfig.log("not showing forecast data, locations aren't close");
                return;
            } else {
                InternalConfig.log("showing forecast data, locations are close");
            }
        }

        if (allForecasts.size() > 0) {
            if (allForecasts.get(0) == null) {
                InternalConfig.log(attachedContext,"allforecasts first entry is null");
                return;
            }

            InternalConfig.log(attachedContext,"setting today's low and high from all forecasts");
            try {
                layoutLoadingPanelTodayForecast.setVisibility(View.GONE);
                buttonThreeDays.setVisibility(View.VISIBLE);
                // If the first period is a night, only the low is set from it. Otherwise period 0
                // gives the high and period 1 gives the low. A list of one day period throws at
                // index 1, and the exception is caught.
                if (allForecasts.get(0).getDayName().toLowerCase().contains("night")) {
                    textTodayLow.setText(getTempDisplay(allForecasts.get(0).getTemperature()));
                } else {
                    textTodayHigh.setText(getTempDisplay(allForecasts.get(0).getTemperature()));
                    textTodayLow.setText(getTempDisplay(allForecasts.get(1).getTemperature()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TimeZone tz = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(activeLatitude,activeLongitude));

            // The DST savings are always added. For
            // example, a raw offset of -5 hours plus 1 hour of DST gives -4, so the zone becomes
            // "GMT-4".
            long totalOffsetHours = (tz.getRawOffset() + tz.getDSTSavings()) / (1000 * 60 *60);

            String timeZoneIDToUse = "GMT";

            // A zero offset keeps plain "GMT". A negative value already carries its minus sign.
            if (totalOffsetHours > 0) {
                timeZoneIDToUse = "GMT+" + totalOffsetHours;
            } else {
                if (totalOffsetHours < 0) {
                    timeZoneIDToUse = "GMT" + totalOffsetHours;
                }
            }

            Calendar locationCal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneIDToUse));
            int hourOfDay = locationCal.get(Calendar.HOUR_OF_DAY);

            DailyForecast dailyForecast = allForecasts.get(0);

            // The text stays hidden while its alpha fades back in. Its visibility is decided below
            // by whether a current temperature is shown.
            textForecastDescriptionTop.setVisibility(View.INVISIBLE);
            textForecastDescriptionTop.animate().alpha(1);

            // The API text is in Fahrenheit and mph. Each unit preference converts it separately,
            // and km with Celsius applies both conversions.
            if (tempPref.equals("f")) {
                if (prefDistance.equals("mi")) {
                    textForecastDescriptionTop.setText(dailyForecast.getLongForecastText());
                } else {
                    String kph = WeatherUtil.changeLongForecastFromMphToKph(dailyForecast.getLongForecastText());
                    textForecastDescriptionTop.setText(kph);
                }
            } else {
                if (prefDistance.equals("mi")) {
                    String cels = WeatherUtil.changeLongForecastFromFToC(dailyForecast.getLongForecastText());
                    textForecastDescriptionTop.setText(cels);
                } else {
                    String kphCels = WeatherUtil.changeLongForecastFromMphToKph(WeatherUtil.changeLongForecastFromFToC(dailyForecast.getLongForecastText()));
                    textForecastDescriptionTop.setText(kphCels);
                }
            }

            // The forecast stays hidden until a current temperature is on screen, so the top never
            // shows a forecast without current conditions.
            if (textCurrentTemp.getText().equals("")) {
                textForecastDescriptionTop.setVisibility(View.INVISIBLE);
                textTodayLow.setVisibility(View.INVISIBLE);
                textTodayHigh.setVisibility(View.INVISIBLE);
            } else {
                textForecastDescriptionTop.setVisibility(View.VISIBLE);
                textTodayLow.setVisibility(View.VISIBLE);
                textTodayHigh.setVisibility(View.VISIBLE);
            }

            try {
                InternalConfig.log("mainfragment parseforecast calling dailyforecast updatedailypage from mainactivity.....");
                attachedContext.updateDailyPage(allForecasts);
            } catch (Exception e) {

            }
        } else {
            InternalConfig.log(attachedContext, "all forecasts empty");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // This restores state saved under the same keys. When there is no saved state, all fields
        // keep their defaults.
        InternalConfig.log(attachedContext,"onrestoreinstancestate");

        if (savedInstanceState != null) {
            weatherIconState = savedInstanceState.getInt("weatherIconState");
            activeLatitude = savedInstanceState.getDouble("activeLatitude");
            activeLongitude = savedInstanceState.getDouble("activeLongitude");
            firstResume = savedInstanceState.getBoolean("firstResume");
            submitWeatherVisible = savedInstanceState.getBoolean("submitWeatherVisible");
            locationPref = savedInstanceState.getBoolean("locationPref");
            onboardingVisible = savedInstanceState.getBoolean("onboardingVisible");
            InternalConfig.log(attachedContext,"weathericonstate " +
                    weatherIconState + " activelat " + activeLatitude +
                    " activeLon " + activeLongitude);

        }

        super.onActivityCreated(savedInstanceState);
    }


  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * The setup calls run in this order. Preferences are read before the handlers, sensors and
   * receivers that may depend on them, and intents from widgets and notifications are handled
   * after the UI exists.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    setUpPrefs();
    setInstallId();
    getUserPrefs();
    setUpHandlers();
    setUpSensors();
    setUpReceivers();
    setLocationDefault();
    loadUserLocations();
    setUpUIListeners();
    initRecyclerView();

    showRatingsNag();

    handleNotificationAndWidgetIntents();

    setAlarmsByPrefs();
    attachedContext.prepSubscriptions(savedInstanceState);


    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Each check is wrapped separately, so a missing activity or intent in the first does not skip
   * the notification check.
   */
  private void handleNotificationAndWidgetIntents() {
    try {
      if (((MainActivity) getActivity()).getIntent().hasExtra("fromWidget") ||
          ((MainActivity) getActivity()).getIntent().hasExtra("fromDailyWidget")) {
        InternalConfig.log("intent found from widget");
        setInitFromIntent(getActivity().getIntent());
      }
    } catch (Exception e) {
    }

    try {
      if (((MainActivity) getActivity()).getIntent().hasExtra("fromWeatherNotification")
          || ((MainActivity) getActivity()).getIntent().hasExtra("fromWeatherActionNotification")
          || ((MainActivity) getActivity()).getIntent().hasExtra("fromSensorNotification")) {
        InternalConfig.log("intent found from notification");
        setInitFromIntent(getActivity().getIntent());
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Every posted callback is removed so none runs against a paused fragment. Each removal is
   * guarded against a handler or runnable that was never created.
   */
  @Override
  public void onPause() {

    stopAllAnimators();

    cancelRetryNearbyStation();

    if (handlerRadarAnimation != null && radarAnimationRunnable != null) {
      handlerRadarAnimation.removeCallbacks(radarAnimationRunnable);
    }

    if (currentConditionsHandler != null && currentConditionsRunnable != null) {
      currentConditionsHandler.removeCallbacks(currentConditionsRunnable);
    }

    if (shareHandler != null && shareRunnable != null) {
      shareHandler.removeCallbacks(shareRunnable);
    }

    if (secondRunnable != null && secondHandler != null) {
      secondHandler.removeCallbacks(secondRunnable);
    }

    if (dailyRetryForecastDownloader != null && delayedRetryHandler != null) {
      delayedRetryHandler.removeCallbacks(dailyRetryForecastDownloader);
    }

    if (sensorRunnable != null && sensorHandler != null) {
      sensorHandler.removeCallbacks(sensorRunnable);
    }

    // unregisterReceiver throws if the receiver is not registered. Each call is wrapped separately
    // so the other receivers are still unregistered.
    try {
      attachedContext.unregisterReceiver(sensorDataReceiver);
    } catch (Exception e) {
    }
    try {
      attachedContext.unregisterReceiver(sensorNotificationReceiver);
    } catch (Exception e) {
    }
    try {
      attachedContext.unregisterReceiver(connectionChangeReceiver);
    } catch (Exception e) {
    }

    stopLocationUpdates();

    super.onPause();
  }

  @Override
  public void onStop() {

    super.onStop();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  private void cancelHourlyAnimation() {
  }

  private void updateTopFeelsLikeWithSeekbarFeelsLike() {
  }

  /**
   * Only these view flags and the active coordinates are saved. Other fields start from their
   * defaults after recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    InternalConfig.log(attachedContext, "mainfragment onsaveinstancestate");

    outState.putInt("weatherIconState", weatherIconState);
    outState.putDouble("activeLatitude", activeLatitude);
    outState.putDouble("activeLongitude", activeLongitude);
    outState.putBoolean("firstResume", firstResume);
    outState.putBoolean("onboardingVisible", onboardingVisible);
    outState.putBoolean("submitWeatherVisible", submitWeatherVisible);
    outState.putBoolean("locationPref", locationPref);
  }


  public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {

    // A cancelled result either undoes the cloud picture flow, for request 3, or schedules menu
    // handling. Except when autocomplete is open, it then falls through to the requestCode
    // dispatch below.
    if (resultCode == Activity.RESULT_CANCELED) {

      InternalConfig.log(attachedContext, "onactivityresult resultcode "
          + resultCode);

      if (requestCode == REQUEST_TAKE_PHOTO) {
        recyclerCloudPictures.setVisibility(View.VISIBLE);
        hideSendCloudPictureUI();
        returningFromCancelledOperation = true;
      } else {

        if (data != null) {
          // The menu change waits 500 ms. The lambda reads data from the returning intent, which
          // is why it is only posted when data is non-null.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (data.getBooleanExtra("goingToSubscribe", false)) {
                if (!mainMenuVisible) {
                  showMainMenu();
                }
                showMainPrefsMenu();
                if (!attachedContext.purchaseFragmentVisible) {
                  attachedContext.onPurchaseButtonClicked();
                }
              } else {

                if (mainMenuVisible) {
                  closeMainMenu();
                }
              }
            }
          }, 500);
        }


        if (autocompleteVisible) {
          InternalConfig.log(attachedContext,
              "returning with cancel, and autocomplete visible, close it");
          closeAutocomplete();

          // Returning here keeps a cancelled autocomplete from reaching the request-code branches
          // below.
          return;
        }
      }


    }

    // Request codes used here are 1, 3, 4, 5 and 6. Any other code closes onboarding.
    if (requestCode == REQUEST_3DAYS) {
      goingToThreeDays = true;
      if (autocompleteVisible) {
        closeAutocomplete();
      }

      if (locationPref && isLocationEnabled(attachedContext)) {
        hideBackgroundStateForNoLocation();
      }
    } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {

        // Top values and hourly data are cleared before the new place's stations are fetched, so
        // the old location's data isn't shown for the new place.
        clearTopValuesForReset(true, true);
        fromAutocomplete = true;

        Place place = PlaceAutocomplete.getPlace(attachedContext, data);
        InternalConfig.log(attachedContext, "Place: " + place.getName() + " at "
            + place.getLatLng().latitude + "," + place.getLatLng().longitude);
        activeLatitude = place.getLatLng().latitude;
        activeLongitude = place.getLatLng().longitude;

        hideSoftKeyboard();

        layoutSevereNotice.setVisibility(View.GONE);
        getStationsNearby(activeLatitude, activeLongitude, place.getName().toString(), false,
            false, true);
        clearHourlyForRefresh();
        closeAutocomplete();
        // promote autocomplete user to subscription
        if (isSubscribed) {
          saveSavedLocation(place);
          hideLocationSubscribe();
        } else {
          // Without a subscription a place is saved only while two or fewer locations are stored.
          if (userLocations.size() <= 2) {
            saveSavedLocation(place);
          } else {
            // free users can only store 3 locations total, so show purchase screen
            showLocationSubscribe();
          }
        }

      } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
        Status status = PlaceAutocomplete.getStatus(attachedContext, data);
        Toast.makeText(attachedContext, "Autocomplete error " + status, Toast.LENGTH_LONG).show();
      }
    } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

      InternalConfig.log(attachedContext, "we have returned from the camera, filename "
          + cloudPhotoJustTakenPath);
      layoutPictureSubmit.setVisibility(View.VISIBLE);
      textCloudPictureDescription.setVisibility(View.GONE);
      imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
      cloudPictureDescriptionVisible = false;
      layoutCloudPicturesSubscribe.setVisibility(View.GONE);
      // Pull-to-refresh is disabled while a new picture is waiting to be submitted.
      swipeContainerPictures.setEnabled(false);

      // The preview is set and the file is resized 100 ms later. Failures are ignored so the
      // submit layout stays visible.
      layoutPictureSubmit.postDelayed(new Runnable() {
        public void run() {

          try {
            layoutCloudPicturesSubscribe.setVisibility(View.GONE);
            setPic(imageCloudPicturePreview, cloudPhotoJustTakenPath);
            CloudPictureUtils.resizeBitmapOnDisk(cloudPhotoJustTakenPath);
          } catch (Exception e) {
          }

        }
      }, 100);

      fromCloudPictureTaken = true;
    } else if (requestCode == REQUEST_LARGE_PICTURE) {
      fromLargePicture = true;
    } else if (requestCode == REQUEST_EXPORT) {
      fromExport = true;
    } else {
      closeOnboarding();
    }
  }

  private void showSupport() {
  }

  /**
   * Steps through the radar frames one per call and reposts itself every 200 ms while
   * radarAnimationActive is true. radarFrame is shared fragment state, so the seek bar and the
   * loop/reset logic see the same index.
   */
  class RadarAnimationRunnable implements Runnable {

    private ArrayList<RadarImage> animationImages = new ArrayList<>();

    public ArrayList<RadarImage> getAnimationImages() {
      return animationImages;
    }

    public void setAnimationImages(ArrayList<RadarImage> animationImages) {
      this.animationImages = animationImages;
    }

    @Override
    public void run() {
      try {

        // Checked on every tick because a pause only flips the flag. A callback that was already
        // posted still runs once and must stop here.
        if (!radarAnimationActive) {
          InternalConfig.log("returning early, animation not active");
          return;
        }

        // An index at or past the end of the list hands control to loopOrResetAnimationRadar
        // instead of reading the list.
        if (radarFrame >= animationImages.size()) {
          loopOrResetAnimationRadar();
        } else {

          RadarImage radarImage = animationImages.get(radarFrame);

          if (radarImage != null) {
            // The first character of the station id is dropped before the base URL is built. The
            // frame's own image path is then appended to that base.
            String imageUrl = RadarLoader.
                getBaseRadarUrl(radarImage.getStationId().substring(1, radarImage.getStationId().length()), radarUrlMode) + radarImage.getImageUrl();

            // A bitmap that was already loaded is shown directly. Otherwise Glide fetches the
            // frame by URL.
            if (radarImage.getImage() != null) {
              InternalConfig.log("radar frame url " + imageUrl + " preloaded successfully");
              imageRadarSingle.setImageBitmap(radarImage.getImage());
            } else {
              InternalConfig.log("radar frame url " + imageUrl + " with glide now");
              Glide.with(attachedContext).load(imageUrl).into(imageRadarSingle);
            }

            textRadarTime.setText(radarImage.getImageDateTime());
            seekRadar.setProgress(radarFrame);
          } else {
            InternalConfig.log("not able to load this radar frame, was null, going to next");
          }

          radarFrame++;

          // The frame was just incremented, so this compares the next index with the list size.
          if (radarFrame > animationImages.size()) {
            loopOrResetAnimationRadar();
          } else {
            if (radarAnimationActive) {
              handlerRadarAnimation.postDelayed(this, 200);
            } else {
              InternalConfig.log("not running next frame, must be paused");
            }

          }
        }
      } catch (Exception e) {
        // Any failure stops the loop and rewinds to the first frame, so a later start begins at
        // frame 0.
        try {
          handlerRadarAnimation.removeCallbacks(this);
          radarFrame = 0;
        } catch (Exception e1) {
        }
      }
    }

  }

  /**
   * Retries the forecast from a point near the original coordinates. Each run increments
   * delayedForecastRetries, which is kept on the fragment.
   */
  class DelayedForecastRunnable implements Runnable {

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

      delayedForecastRetries++;
      InternalConfig
          .log(attachedContext, "running " + delayedForecastRetries + " retry for forecasts");

      // shift the point slightly in a random direction before retrying
      int randomLocation = new Random().nextBoolean() ? -1 : 1;
      // One random sign is applied to both axes, so the point moves along a diagonal. With a
      // random value of 5, latitude 40.0 becomes 39.995 or 40.005.
      getForecastByLocation(latitude + (randomLocation * WeatherAnimation.randomInt(1, 10)
          / 1000.0),
          longitude + (randomLocation * WeatherAnimation.randomInt(1, 10) / 1000f));


    }
  }

  /**
   * Retries the nearby-station lookup from a nudged point and forwards the original name and
   * display flags unchanged.
   */
  class StationRetryRunnable implements Runnable {

    private double latitude;
    private double longitude;
    private String locationName;
    private boolean silent;
    private boolean openSubmitWeather;
    private boolean showLoadingAnimation;

    public String getLocationName() {
      return locationName;
    }

    public void setLocationName(String locationName) {
      this.locationName = locationName;
    }

    public boolean isSilent() {
      return silent;
    }

    public void setSilent(boolean silent) {
      this.silent = silent;
    }

    public boolean isOpenSubmitWeather() {
      return openSubmitWeather;
    }

    public void setOpenSubmitWeather(boolean openSubmitWeather) {
      this.openSubmitWeather = openSubmitWeather;
    }

    public boolean isShowLoadingAnimation() {
      return showLoadingAnimation;
    }

    public void setShowLoadingAnimation(boolean showLoadingAnimation) {
      this.showLoadingAnimation = showLoadingAnimation;
    }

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
      try {
        InternalConfig.log("retrying nearby station");
        int randomLocation;

        randomLocation = new Random().nextBoolean() ? -1 : 1;

        // The offset spread is wider than the forecast retry: up to 50/1000 degrees per axis. For
        // example, a value of 50 moves 40.0 to 39.95 or 40.05. Both axes share the same sign.
        getStationsNearby(latitude + (randomLocation * WeatherAnimation.randomInt(1, 50) / 1000.0),
            longitude + (randomLocation * WeatherAnimation.randomInt(1, 50) / 1000.0), locationName,
            silent, openSubmitWeather, showLoadingAnimation);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Hourly retries stop once the shared counter reaches 3. Only the second run fetches again,
   * because the first increment makes the counter 1, then 2, then 3.
   */
  class DelayedForecastHourlyRunnable implements Runnable {

    private double latitude;
    private double longitude;
    private boolean displayWhenDone;

    public boolean isDisplayWhenDone() {
      return displayWhenDone;
    }

    public void setDisplayWhenDone(boolean displayWhenDone) {
      this.displayWhenDone = displayWhenDone;
    }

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

      // The counter is incremented before the check, so the first run counts as 1.
      delayedForecastHourlyRetries++;
      if (delayedForecastHourlyRetries < 3) {
        InternalConfig.log(attachedContext,
            "running " + delayedForecastHourlyRetries + " retry for forecasts");

        Toast.makeText(attachedContext, "Unable to load hourly data, retrying for nearby location...",
            Toast.LENGTH_LONG).show();
        getHourlyForecastByLocation(latitude, longitude, displayWhenDone);
      } else {
        Toast.makeText(attachedContext,
            "Too many autoretries for hourly data, please try again later",
            Toast.LENGTH_LONG).show();
      }

    }
  }

    /*
    hourly forecast views
     */
    public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastViewHolder> {

        private ArrayList<HourlyForecast> forecastDataset;
        private MainActivity mainActivity;


        public HourlyForecastAdapter(ArrayList<HourlyForecast> myDataset, MainActivity mainActivity) {
            forecastDataset = myDataset;
            this.mainActivity = mainActivity;


        }

        @Override
        public HourlyForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View hourlyItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hourly_item, parent, false);
            HourlyForecastViewHolder hourlyForecastViewHolder = new HourlyForecastViewHolder(hourlyItemView);
            hourlyForecastViewHolder.mainActivity = mainActivity;
            return hourlyForecastViewHolder;
        }

        /**
         * Marks the hour at this position as watched in storage and shows a centred confirmation
         * toast.
         */
        private void watchThisHour(int pos) {
            markHourToWatch(forecastDataset.get(pos));
            Toast toast = Toast.makeText(attachedContext
                    , "Watching this hour", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        /**
         * Removes the watch mark for the hour at this position and shows a centred toast.
         */
        private void unWatchThisHour(int pos) {
            unmarkHourToWatch(forecastDataset.get(pos));
            Toast toast = Toast.makeText(attachedContext
                    , "Stopped watching this hour", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }


        @Override
        public void onBindViewHolder(final HourlyForecastViewHolder hourlyForecastViewHolder, final int position) {
            try {
                // Reads the item through getAdapterPosition() rather than the position parameter,
                // so the bound item follows the holder's current place in the list. The whole bind
                // is wrapped in a catch-all, so any failure leaves the row partly filled from its
                // previous binding.
                final HourlyForecast thisForecast = forecastDataset.get(hourlyForecastViewHolder.getAdapterPosition());

                hourlyForecastViewHolder.textCondition.setText(thisForecast.getWeatherCondition());

                String hourlyForecastTime = thisForecast.getCivilTime();
                int hourlyForecastHour = thisForecast.getHourOfDay();
                // In 12-hour mode hours 0 to 11 are "am" and 12 to 23 are "pm"; 13 to 23 are
                // reduced by 12, so 15 becomes "3pm" and 12 stays "12pm". Hour 0 is the only one
                // left at zero and is shown as "12am".
                if (!isDevice24HourMode) {
                    String amOrPm;
                    if (hourlyForecastHour < 12) amOrPm = "am";
                    else amOrPm = "pm";
                    if (hourlyForecastHour > 12) hourlyForecastHour = hourlyForecastHour - 12;
                    if (hourlyForecastHour != 0) {
                        hourlyForecastTime = hourlyForecastHour + amOrPm;
                        hourlyForecastViewHolder.textHourlyItemTime.setText(hourlyForecastTime);
                    } else
                        hourlyForecastViewHolder.textHourlyItemTime.setText("12am");
                } else {
                    //if 24 hour
                    hourlyForecastTime = "" + hourlyForecastHour;
                    if (hourlyForecastHour < 10) {
                        hourlyForecastTime = "0" + hourlyForecastHour;
                    }
                    hourlyForecastViewHolder.textHourlyItemTime.setText(hourlyForecastTime + ":00");
                }

                hourlyForecastViewHolder.textHourlyItemTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //check if the hour is marked as watched forecast
                        HourlyForecast watchedForecast = isForecastWatched(thisForecast);
                        // A tap on a watched hour compares the stored forecast with the current
                        // one instead of watching it again; a tap on an unwatched hour starts
                        // watching it.
                        if (watchedForecast != null) {

                            //show changes from last watched forecast to current weather
                            if (watchedForecast.getTempF() > -50) {
                                InternalConfig.log(attachedContext, "showing change in watched forecast");
                                showChangeInWatchedForecast(watchedForecast, thisForecast);
                            }

                        } else if (thisForecast.getTempF() > -50) {
                            // watch this hour only if there is temperature data
                            watchThisHour(hourlyForecastViewHolder.getAdapterPosition());
                            // The in-memory flag is set after the stored mark, so both agree once
                            // the tap finishes.
                            thisForecast.setWatched(true);
                        }
                    }
                });
                hourlyForecastViewHolder.textHourlyItemTime.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        if (isForecastWatched(thisForecast) != null) {
                            InternalConfig.log(attachedContext, "unwatching hour forecast, ");
                            unWatchThisHour(hourlyForecastViewHolder.getAdapterPosition());
                        } else
                            InternalConfig.log(attachedContext, "no action on long press for unwatched hours");

                        // Returning true consumes the long press, so a plain click does not also
                        // fire after it.
                        return true;
                    }
                });

                // The highlight is set or cleared on every bind, so a recycled view never keeps
                // the circle from an earlier hour.
                if (isForecastWatched(thisForecast) != null) {
                    hourlyForecastViewHolder.textHourlyItemTime.setBackground(getResources().getDrawable(R.drawable.circle_background));
                } else {
                    hourlyForecastViewHolder.textHourlyItemTime.setBackgroundColor(Color.TRANSPARENT);
                }

                //set the textWindy textview:
                int windAdjusted = Integer.valueOf(thisForecast.getWindSpeedMph());
                if (windAdjusted < 10) {
                    hourlyForecastViewHolder.textWindy.setText(R.string.not_windy); //irrelevant for kph or mph
                } else if (windAdjusted >= 10) {
                    if (prefDistance.equals("mi")) {
                        hourlyForecastViewHolder.textWindy.setText(Integer.valueOf(thisForecast.getWindSpeedMph()) + " mph");
                    } else {
                        hourlyForecastViewHolder.textWindy.setText(WeatherUtil.convertMiToKm(Integer.valueOf(thisForecast.getWindSpeedMph())) + " kph");
                    }
                }


                // The day header appears only on the midnight row, marking where a new day starts
                // in the strip. Every other row hides it so recycled views lose it.
                if (thisForecast.getHourOfDay() == 0) {



                    hourlyForecastViewHolder.textDay.setVisibility(View.VISIBLE);
                    hourlyForecastViewHolder.textDayMonth.setVisibility(View.VISIBLE);

                    hourlyForecastViewHolder.layoutHourlyTitleDate.setVisibility(View.VISIBLE);

                    hourlyForecastViewHolder.textDay.setText(thisForecast.getWeekdayName());
                    hourlyForecastViewHolder.textDayMonth.setText(thisForecast.getMonthName() + " " + thisForecast.getDayOfMonth());


                    // The header colour follows whether it is day now at the active location, not
                    // at the forecast hour.
                    if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                        hourlyForecastViewHolder.layoutHourlyTitleDate.setBackgroundResource(R.color.color_background_day_accent);
                    } else {
                        hourlyForecastViewHolder.layoutHourlyTitleDate.setBackgroundResource(R.color.color_background_night_accent);
                    }

                } else {
                    hourlyForecastViewHolder.textDay.setVisibility(View.GONE);
                    hourlyForecastViewHolder.textDayMonth.setVisibility(View.GONE);
                    hourlyForecastViewHolder.layoutHourlyTitleDate.setVisibility(View.GONE);
                }



                // Missing temperatures, -50 F or below, display as "--".
                if (thisForecast.getTempF() > -50) {
                    hourlyForecastViewHolder.textTemp.setText(getTempDisplay(thisForecast.getTempF()));
                } else {
                    hourlyForecastViewHolder.textTemp.setText("--");
                }

                if (prefDistance.equals("mi")) {
                    hourlyForecastViewHolder.textHourlyAdvancedWindInfo.setText("Wind " + thisForecast.getWindSpeedMph() + " mph " + thisForecast.getWindDirString());
                } else {
                    hourlyForecastViewHolder.textHourlyAdvancedWindInfo.setText("Wind " + WeatherUtil.convertMiToKm(thisForecast.getWindSpeedMph()) + " kph " + thisForecast.getWindDirString());
                }


                //use to show uvi
                hourlyForecastViewHolder.textHourlyAdvancedUvi.setVisibility(View.VISIBLE);
                hourlyForecastViewHolder.textHourlyAdvancedUvi.setText("UV Index " + thisForecast.getUvi());
                hourlyForecastViewHolder.textHourlyAdvancedPressure.setVisibility(View.GONE);


                //handle image
                String condition = thisForecast.getIcon();
                //clear image filter
                hourlyForecastViewHolder.imageCondition.setColorFilter(android.R.color.transparent);

                // Night is decided per hour from the forecast's own coordinates and epoch, so
                // night icons line up with that hour's sun position.
                boolean isNightTime = !TimeUtils.isDayForTime(attachedContext, thisForecast.getLatitude(), thisForecast.getLongitude(), thisForecast.getEpoch());
                hourlyForecastViewHolder.setIcon(hourlyForecastViewHolder, condition, thisForecast, attachedContext,
                        thisForecast.getLatitude(), thisForecast.getLongitude(), hourlyForecastViewHolder.layoutHourlyIconContainer, isNightTime);

                // The chance of precipitation comes from the digits in the icon name; every other
                // character is stripped. For example "chancerain40" leaves "40", shown as "40%  ".
                condition = condition.replaceAll("[^0-9]", "");
                condition = condition.trim();
                if (!condition.equals("")) {
                    // Trailing spaces pad the text to a fixed width: one digit gets three spaces,
                    // two get two and three get one. Four or more digits, or none, show blanks
                    // only.
                    if (condition.length() == 1) {
                        hourlyForecastViewHolder.textPop.setText(condition + "%   ");
                    } else if (condition.length() == 2) {
                        hourlyForecastViewHolder.textPop.setText(condition + "%  ");
                    } else if (condition.length() == 3) {
                        hourlyForecastViewHolder.textPop.setText(condition + "% ");
                    } else {
                        hourlyForecastViewHolder.textPop.setText("        ");
                    }
                } else
                    hourlyForecastViewHolder.textPop.setText("        ");

            } catch (Exception ex) {
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return forecastDataset.size();
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids are stable only while the list is not reordered
            // or trimmed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the position as the view type, so every row gets its own type and holders
            // are never shared between positions. Each row is therefore inflated fresh and
            // animator fields start empty per position, at the cost of no view reuse across rows.
            return position;
        }
    }


    /**
     * This holder caches the views of one hourly row. Its animator fields outlive a single bind,
     * so they can be cancelled when the holder is reused with animation off.
     */
    public static class HourlyForecastViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutHourlyItem;
        public RelativeLayout layoutHourlyAdvancedData;
        public RelativeLayout layoutHourlyIconContainer;
        public LinearLayout layoutHourlyTitleDate;
        public LinearLayout layoutSnow1HourlyContainer;
        public LinearLayout layoutSnow2HourlyContainer;
        public TextView textCondition;
        public TextView textHourlyItemTime;
        public TextView textWindy;
        public TextView textTemp;
        public TextView textDay;
        public TextView textDayMonth;
        public TextView textPop;
        public TextView textHourlyAdvancedPop;
        public TextView textHourlyAdvancedPressure;
        public TextView textHourlyAdvancedWindInfo;
        public TextView textHourlyAdvancedUvi;
        public ImageView imageCondition;
        public ImageView imageHourlyCloud;
        public ImageView imageRaindropHourly1;
        public ImageView imageRaindropHourly2;
        ViewPropertyAnimator smallRainAnimator1;
        ViewPropertyAnimator smallRainAnimator2;
        ViewPropertyAnimator smallRainAnimator3;
        ViewPropertyAnimator smallSnowAnimator1;
        ViewPropertyAnimator smallSnowAnimator2;
        ViewPropertyAnimator smallFlashBolt;
        private RotateAnimation smallSnowRotate;
        private RotateAnimation smallSnowRotate2;
        RotateAnimation smallSunRotate = null;

        public MainActivity mainActivity;

        public ImageView imageSnow1Hourly;
        public ImageView imageSnow2Hourly;
        ViewPropertyAnimator smallCloudAnimator;
        ViewPropertyAnimator smallFogAnimator;

        /**
         * Looks up every child view once at creation, so binding never has to search the layout
         * again.
         */
        public HourlyForecastViewHolder(View mainView) {
            super(mainView);


            // The inflated root must be a RelativeLayout, or this cast throws.
            layoutHourlyItem = (RelativeLayout) mainView;

            textPop = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_pop);
            imageCondition = (ImageView) layoutHourlyItem.findViewById(R.id.image_hourly_condition);
            textHourlyItemTime = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_time);
            textCondition = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_condition);

            textWindy = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_wind);
            textTemp = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_temp);
            textDay = (TextView) layoutHourlyItem.findViewById(R.id.text_day_title);
            textDayMonth = (TextView) layoutHourlyItem.findViewById(R.id.text_day_title_month);
            textHourlyAdvancedPop = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_pop);
            textHourlyAdvancedPressure = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_pressure);
            layoutHourlyAdvancedData = (RelativeLayout) layoutHourlyItem.findViewById(R.id.layout_advanced_hourly_data);
            textHourlyAdvancedUvi = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_uvi);
            textHourlyAdvancedWindInfo = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_wind_info);


            layoutHourlyIconContainer = (RelativeLayout) layoutHourlyItem.findViewById(R.id.layout_hourly_icon_container);

            layoutHourlyTitleDate = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_hourly_title_date);

            //rain and snow hourly for animation
            imageRaindropHourly1 = (ImageView) layoutHourlyItem.findViewById(R.id.image_raindrop1_hourly);
            imageRaindropHourly2 = (ImageView) layoutHourlyItem.findViewById(R.id.image_raindrop2_hourly);
            layoutSnow1HourlyContainer = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_snow1_hourly_container);
            layoutSnow2HourlyContainer = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_snow2_hourly_container);
            imageSnow1Hourly = (ImageView) layoutHourlyItem.findViewById(R.id.image_snowflake1_hourly);
            imageSnow2Hourly = (ImageView) layoutHourlyItem.findViewById(R.id.image_snowflake_hourly2);
            imageHourlyCloud = (ImageView) layoutHourlyItem.findViewById(R.id.image_hourly_cloud_icon);


        }

        /**
         * This picks and animates the row's weather image from substring tokens in the icon code.
         * hourlyForecast's condition text is only read for rain, snow and storm codes, and then
         * must not be null.
         */
        private void setIcon(
                final HourlyForecastViewHolder viewHolder,
                String icon, HourlyForecast hourlyForecast,
                final Context context,
                final double latitude, final double longitude,
                final RelativeLayout mainRelativeLayout,
                final boolean isNight) {

            // Both alphas start at fully opaque and are only lowered for "chance" or "slight"
            // conditions.
            float cloudAlpha = 1.0f; // 0 to 1
            float bolt_alpha = 1.0f; // 0 to 1

            // Set preference for animation
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Animation is on unless the "animationPref" preference has been stored as false.
            final boolean isAnimated = prefs.getBoolean("animationPref", true);

            ImageView imageView = viewHolder.imageCondition;

            // Main weather icons
            if (icon.contains("ovc")) {
                // OVC = OVERCAST
                imageView.setImageResource(WeatherAnimation.randCloud());
                // The animator is kept in a field so a later bind of this recycled holder with
                // animation turned off can still reach and cancel it.
                if (isAnimated) {
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                            randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                }
            } else if (icon.contains("skc") || icon.contains("hot") || icon.contains("cold")) {
                // SKC = CLEAR SKY
                if (!isNight) {
                    imageView.setImageResource(R.drawable.sunny);
                    // With animation off, any sun rotation held from an earlier bind of this
                    // recycled holder is cancelled.
                    if (!isAnimated) {
                        // if animation is stopped
                        if (smallSunRotate != null) {
                            smallSunRotate.cancel();
                        }
                        viewHolder.imageCondition.setImageResource(R.drawable.sunny);
                    }
                } else { // night clear
                    imageView.setImageResource(R.drawable.moon);
                }
            } else if (icon.contains("rain")) {
                // overcast with chance of rain
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    InternalConfig.log("daily icon rain chance");
                    // A chance of rain dims the raindrops to 0.6, and a slight chance to 0.3.
                    // "slight" is only checked inside the "chance" test, so "slight" without
                    // "chance" keeps 1.0.
                    cloudAlpha = (float) 0.6;
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        InternalConfig.log("daily icon rain slight chance");
                        cloudAlpha = (float) 0.3;
                    }
                    setPartlyClearIcon(isNight,
                            imageView, context, mainRelativeLayout, isAnimated);
                }
                // background raindrop images for daily & hourly
                viewHolder.imageRaindropHourly1.setAlpha(cloudAlpha);
                viewHolder.imageRaindropHourly2.setAlpha(cloudAlpha);

                if (isAnimated) {
                    try {
                        // The raindrop setup is posted to the view's queue instead of run here, so
                        // it runs after the current bind returns. The runnables read the holder's
                        // fields at that later time.
                        viewHolder.imageRaindropHourly1.post(new Runnable() {
                            @Override
                            public void run() {
                                // reveal raindrop1
                                if (!isNight) {
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly1);
                                    HourlyForecastViewHolder.this.smallRainAnimator1 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly1,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart1,
                                                            smallRaindropDurationEnd1));
                                }
                                else {
                                    // for night drop raindrop from the cloud
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly1);
                                    HourlyForecastViewHolder.this.smallRainAnimator1 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly1,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart1,
                                                            smallRaindropDurationEnd1));
                                } // end night control for daily icon RAIN
                            }
                        });

                        viewHolder.imageRaindropHourly2.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isNight) {
                                    // reveal raindrop2
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly2);
                                    HourlyForecastViewHolder.this.smallRainAnimator2 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly2,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart2,
                                                            smallRaindropDurationEnd2));

                                }
                                else {  // nighttime animation
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly2);
                                    HourlyForecastViewHolder.this.smallRainAnimator2 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud, // parent image
                                                    viewHolder.imageRaindropHourly2, // raindrop image
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart2,
                                                            smallRaindropDurationEnd2));
                                }// end night control for daily rain icon
                            } // end run runnable
                        }); // end raindrop2 posrunnable

                    } catch (Exception ignored) {
                    }
                } else {
                    // The drops are hidden while any running animators are cancelled and then
                    // shown again, so with animation off they end up visible at their current
                    // position.
                    viewHolder.imageRaindropHourly1.setVisibility(View.GONE);
                    viewHolder.imageRaindropHourly2.setVisibility(View.GONE);

                    // cancel animation
                    if (smallRainAnimator1 != null) {
                        smallRainAnimator1.cancel();
                    }
                    if (smallRainAnimator2 != null) {
                        smallRainAnimator2.cancel();
                    }
                    // show raindrops
                    viewHolder.imageRaindropHourly1.setVisibility(View.VISIBLE);
                    viewHolder.imageRaindropHourly2.setVisibility(View.VISIBLE);

                } // end small raindrops_animation
            } else if (icon.contains("snow") || icon.contains("blizzard")) {
                // overcast with chance of snow
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    InternalConfig.log("daily icon snow chance");
                    // Snow uses milder dimming than rain: 0.8 for a chance and 0.6 for a slight
                    // chance.
                    cloudAlpha = (float) 0.8;
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        InternalConfig.log("daily icon snow slight chance");
                        cloudAlpha = (float) 0.6;
                    }
                    setPartlyClearIcon(isNight, imageView, context,
                            mainRelativeLayout, isAnimated);
                    // pure snow
                } else {
                    // Pure snow clears the main icon so only the snowflakes show.
                    imageView.setImageResource(android.R.color.transparent);
                }
                // background snowflake images
                viewHolder.imageSnow1Hourly.setAlpha(cloudAlpha);
                viewHolder.imageSnow2Hourly.setAlpha(cloudAlpha);

                // start snow animation
                if (isAnimated) {
                    // first snowflake animation
                    smallSnowAnimator1 = WeatherAnimation.dropSnowflake(layoutSnow1HourlyContainer,
                            mainRelativeLayout, context,
                            WeatherAnimation.randomInt(smallSnowflakeDropDurationStart,
                                    smallSnowflakeDropDurationEnd));
                    smallSnowAnimator1.start();

                    // 2nd snowflake animation
                    smallSnowAnimator2 = WeatherAnimation.dropSnowflake(layoutSnow2HourlyContainer,
                            mainRelativeLayout, context,
                            WeatherAnimation.randomInt(smallSnowflakeDropDurationStart,
                                    smallSnowflakeDropDurationEnd));
                    // The second flake starts 30 to 400 ms later so the two flakes do not fall in
                    // step.
                    smallSnowAnimator2.setStartDelay(
                            WeatherAnimation.randomInt(30, 400));
                    smallSnowAnimator2.start();

                    // show background snowflakes
                    imageSnow1Hourly.setVisibility(View.VISIBLE);
                    imageSnow2Hourly.setVisibility(View.VISIBLE);

                    // slowly rotate
                    smallSnowRotate = WeatherAnimation.smallRotateSun(
                            imageSnow1Hourly,
                            sunRotateDuration);
                    imageSnow1Hourly.startAnimation(smallSnowRotate);
                    smallSnowRotate2 = WeatherAnimation.smallRotateSun(
                            imageSnow2Hourly,
                            sunRotateDuration);
                    imageSnow2Hourly.startAnimation(smallSnowRotate2);
                } else {  // no snow animation
                    // With animation off, a static snowflake replaces the main icon, including the
                    // transparent one set above for pure snow.
                    viewHolder.imageCondition.setImageResource(R.drawable.snowflake);
                }
            } // end icon snow
            else if ((icon.contains("few") || icon.contains("sct")) && (!icon.contains("tsra")) ||
                    icon.contains("bkn")) {

                // Few, scattered and broken clouds all share the partly clear icon: a sun or moon
                // with a cloud on top.
                setPartlyClearIcon(isNight,
                        imageView, context, mainRelativeLayout, isAnimated);
            }
            // main icons: thunderstorms, hurricane, tropical storm
            else if (icon.contains("tsra") || icon.contains("hurricane") || icon.contains("tropical_storm")) {
                // This is true unless the condition text says "thunderstorms" without "chance". So
                // hurricane and tropical storm texts, which lack "thunderstorms", also get the
                // partly clear icon under the bolt.
                boolean isThunderstormChance = false;
                // either overcast with chance of thunderstorms or tropical storm/hurricane
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("thunderstorms")
                        && !hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    isThunderstormChance = false;
                } else {
                    isThunderstormChance = true;
                }

                // bolt image of the hourly item
                ImageView imageBolt = (ImageView) mainRelativeLayout.findViewById(R.id.image_hourly_bolt);
                // display bolt
                imageBolt.setImageResource(R.drawable.bolt);
                imageBolt.setVisibility(View.VISIBLE);
                imageBolt.setColorFilter(ContextCompat.getColor(
                        context, R.color.bolt_tint), PorterDuff.Mode.SRC_IN);
                // if overcast shows icon below bolt
                if (isThunderstormChance) {
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        // Slight chance dims the bolt to 0.6 and plain chance to 0.8. A definite
                        // thunderstorm keeps the starting 1.0.
                        bolt_alpha = (float) 0.6;
                    } else {
                        bolt_alpha = (float) 0.8;
                    }
                    setPartlyClearIcon(isNight,
                            imageView, context, mainRelativeLayout, isAnimated);
                }
                // start bolt animation
                if (isAnimated) {
                    // animate bolt
                    smallFlashBolt = WeatherAnimation.
                            flashBolt(imageBolt, mainRelativeLayout, context, bolt_alpha);
                    smallFlashBolt.start();
                }
                // no animation
                else {
                    // cancel animation
                    if (smallFlashBolt != null) {
                        smallFlashBolt.cancel();
                    }
                    // set bolt alpha
                    imageBolt.setAlpha(bolt_alpha);
                }
            } // end if contains tsra or hurricane or tropical storm
            else if (icon.contains("fog")) {
                // Fog drifts using the cloud mover, with its own 1000 to 3000 ms range.
                imageView.setImageResource(R.drawable.fog);
                if (isAnimated) {
                    smallFogAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallFogDurationStart, smallFogDurationEnd));
                    smallFogAnimator.start();
                }
                /* stop animation */
                else {
                    if (smallFogAnimator != null) {
                        smallFogAnimator.cancel();
                    }
                }
            } else
            if (icon.contains("haze")) {
                // Haze uses the same drifting as fog and shares its animator field.
                imageView.setImageResource(R.drawable.fog);  // "haze" is similar to fog
                if (isAnimated) {
                    smallFogAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallFogDurationStart, smallFogDurationEnd));
                    smallFogAnimator.start();
                }
                /* stop animation */
                else {
                    if (smallFogAnimator != null) {
                        smallFogAnimator.cancel();
                    }
                }
            } else if (icon.contains("dust")) {
                // Dust, smoke and freezing rain get a static image only, with no animation.
                imageView.setImageResource(R.drawable.fog); // "dust" is similar to fog

            } else if (icon.contains("smoke")) {
                imageView.setImageResource(R.drawable.fog); // "smoke" is similar to fog
            } else if (icon.contains("frza")) {
                imageView.setImageResource(R.drawable.raindrops); // "freezing rain"

            } else {
                // Unmatched codes leave the image from the previous bind in place and are only
                // logged.
                InternalConfig.log("recycler icon is " + icon);
            }

        } // END setIcon



        /**
         * This draws a sun by day or a moon by night, with a random cloud over it. The cloud
         * drifts only when animation is on, and it is made visible on every path.
         */
        private void setPartlyClearIcon(boolean isNight, ImageView imageView,
                                        Context context,
                                        RelativeLayout mainRelativeLayout,
                                        boolean isAnimated) {
            if (!isNight) {
                imageView.setImageResource(R.drawable.sunny);
                imageHourlyCloud.setImageResource(WeatherAnimation.randCloud());
                if (isAnimated) {
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageHourlyCloud, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
                // stop animation - not animated
                else {
                    // if stop small available
                    if (smallSunRotate != null) {
                        smallSunRotate.cancel();
                    }
                    // set visible
                    imageView.setVisibility(View.VISIBLE);
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
            } else { // night control
                // The night path draws the moon with the same random cloud and drifting as the day
                // path.
                imageView.setImageResource(R.drawable.moon);
                imageHourlyCloud.setImageResource(WeatherAnimation.randCloud());
                if (isAnimated) {
                    // start animation
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageHourlyCloud, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                } // not animated
                else {
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
            }
        } // end of setPartlyClearIcon

        // no-op logger
        private static void log(String s) {}
    }


    /*
    cloud pics view
     */
    public class CloudPicturesAdapter extends RecyclerView.Adapter<CloudPictureViewHolder> {

        private ArrayList<CloudPicture> picturesDataset;

        public CloudPicturesAdapter(ArrayList<CloudPicture> dataset) {
            picturesDataset = dataset;
        }

        @Override
        public CloudPictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cloudPicItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cloud_picture_item, parent, false);
            CloudPictureViewHolder cloudPictureViewHolder = new CloudPictureViewHolder(cloudPicItem);
            return cloudPictureViewHolder;
        }

        /**
         * Asks for confirmation first; the delete request goes out only when the user taps yes.
         */
        private void deleteCloudPicture(final CloudPicture cloudPicture) {


            // confirm deletion
            new AlertDialog.Builder(attachedContext)
                    .setTitle("Delete Sky Picture")
                    .setMessage("Are you sure? This is permanent and cannot be undone!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The server deletes by the picture's primary key. The trailing slash
                            // is part of the URL.
                            String deletionUrl = "https://api.forecast-app.example/images/" + cloudPicture.getPk() + "/";
                            try {

                                // The request callbacks run on a background thread, so every toast
                                // is posted through runOnUiThread. Errors are swallowed because
                                // the fragment may already be gone.
                                WeatherApi.runDelete(deletionUrl, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                        try {
                                            attachedContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(attachedContext
                                                            , "Unable to delete image. Email us or try again!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception e2) {
                                            //ignore errors with context or threads
                                        }

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        if (response.isSuccessful()) {
                                            try {
                                                attachedContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(attachedContext
                                                                , "Deleted! Refreshing list...", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } catch (Exception e2) {
                                                //ignore errors with context or threads
                                            }

                                            //on success deletion, refresh the cloudpicturelist view to remove the deleted item
                                            downloadCloudPictures();

                                        } else {
                                            try {
                                                attachedContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(attachedContext
                                                                , "Unable to delete image. Email us or try again!", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } catch (Exception e2) {
                                                //ignore errors with context or threads
                                            }

                                        }

                                    }
                                });

                            } catch (IOException e) {
                                //ignore errors
                            }


                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();


        }

        @Override
        public void onBindViewHolder(final CloudPictureViewHolder cloudPictureViewHolder, final int position) {

            try {

                final CloudPicture cloudPicture = picturesDataset.get(cloudPictureViewHolder.getAdapterPosition());

                // Shared-element transition names exist only from Lollipop on. The file name is
                // used as the name and must match the one passed when the full-screen activity
                // starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cloudPictureViewHolder.imageCloudPicture.setTransitionName(cloudPicture.getFileName());
                }

                String imgeUrl = "https://api.forecast-app.example/media/" + cloudPicture.getFileName();
                Glide.with(attachedContext)
                        .load(imgeUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(cloudPictureViewHolder.imageCloudPicture);

                cloudPictureViewHolder.textCloudTags.setText(picturesDataset.get(cloudPictureViewHolder.getAdapterPosition()).getTags());
                // Upload time is taken as epoch milliseconds and shown as month and day, for
                // example "Mar 05".
                long itemUploadEpochMs = picturesDataset.get(cloudPictureViewHolder.getAdapterPosition()).getUploadTime();

                Date date = new Date(itemUploadEpochMs);
                SimpleDateFormat df2 = new SimpleDateFormat("MMM dd");

                cloudPictureViewHolder.textUploadTime.setText(df2.format(date));

                String id = Installation.id(attachedContext);
                //check if the cloud pic was uploaded by this install/device
                //if so, then this user can delete it
                if (!cloudPicture.getInstallId().equals(id)) {
                    //deletion not allowed for this user, hide the icon
                    cloudPictureViewHolder.imageDeleteCloudPicture.setVisibility(View.GONE);
                } else {
                    cloudPictureViewHolder.imageDeleteCloudPicture.setVisibility(View.VISIBLE);
                    cloudPictureViewHolder.imageDeleteCloudPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            deleteCloudPicture(cloudPicture);
                        }
                    });
                }

                // Uses the bound position parameter here, unlike the rest of this method, which
                // uses the adapter position.
                getLocationNameGeocoder(picturesDataset.get(position).getLatitude(), picturesDataset.get(position).getLongitude(), cloudPictureViewHolder.textViewPlace);
                cloudPictureViewHolder.imageCloudPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //full screen
                        Intent fullSceenIntent = new Intent(attachedContext, FullScreenImageActivity.class);
                        fullSceenIntent.putExtra("imageFile", cloudPicture.getFileName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(attachedContext, cloudPictureViewHolder.imageCloudPicture,
                                        cloudPicture.getFileName());
                        // Request code 5 identifies the full-screen image result when it comes
                        // back to this fragment.
                        startActivityForResult(fullSceenIntent, REQUEST_LARGE_PICTURE, options.toBundle());
                    }
                });

            } catch (Exception ex) {

            }

        }

        @Override
        public int getItemCount() {
            return picturesDataset.size();
        }


    }

    /**
     * Holds the views of one sky-picture row. The root must be a ConstraintLayout for the cast to
     * succeed.
     */
    public static class CloudPictureViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutCloudPictureItemContainer;
        ImageView imageCloudPicture;
        TextView textCloudTags;
        TextView textUploadTime;
        TextView textViewPlace;
        ImageView imageDeleteCloudPicture;

        public CloudPictureViewHolder(View mainView) {
            super(mainView);

            layoutCloudPictureItemContainer = (ConstraintLayout) mainView;
            imageCloudPicture = (ImageView) layoutCloudPictureItemContainer.findViewById(R.id.image_cloud_picture_small);
            textCloudTags = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_tags);
            textUploadTime = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_upload_time);
            textViewPlace = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_upload_place);
            imageDeleteCloudPicture = (ImageView) layoutCloudPictureItemContainer.findViewById(R.id.image_delete_cloud_picture);
        }

        private static void log(String s) {
        }
    }
}
