package com.welvanor.android.fragments;
import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.CloudPictureUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, SensorEventListener {

    private MainActivity attachedContext;
    private double activeLatitude;
    private double activeLongitude;

    public CurrentCondition activeCondition;

    public boolean submitWeatherVisible;
    public boolean mainMenuVisible;
    public boolean autocompleteVisible;
    public boolean hourlyVisible;
    public boolean cloudPicturesVisible;

    private File cloudPhotoJustTaken = null;
    private String cloudPhotoJustTakenPath;

    private String visibleMenu = "";

    private boolean locationEmpty;
    private boolean locationPref;
    private boolean hasClosedHourlyWatchTip;
    private boolean hourlyAnimationPlaying;

    private ArrayList<HourlyForecast> hourlyForecasts;

    public boolean isSubscribed;

    private boolean onboardingVisible;

    private SharedPreferences prefs;

    private View.OnClickListener showLocationErrorSubmitWeatherClickListener;
    private View.OnClickListener showSubmitWeatherClickListener;

    private boolean submitClearEnabled;
    private boolean submitCloudyEnabled;
    private boolean submitPartlyCloudyEnabled;
    private boolean submitRainyEnabled;

    public boolean sharePreviewModeActive = false;

    RelativeLayout layoutSubscribeLocations = null;
    private boolean hasSeenLocationSubscribe = false;

    @BindView(R.id.image_main_menu)
    ImageView imageMainMenu;
    @BindView(R.id.image_submit_weather_header_arrow)
    ImageView imageSubmitWeatherHeaderArrow;
    @BindView(R.id.image_view_hourly_header_arrow)
    ImageView imageViewHourlyHeaderArrow;
    @BindView(R.id.layout_all_weather_condition_data)
    LinearLayout layoutAllWeatherData;
    @BindView(R.id.layout_background_first_launch)
    LinearLayout layoutBackgroundFirstLaunch;
    @BindView(R.id.layout_condition_source)
    RelativeLayout layoutConditionSource;
    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;
    @BindView(R.id.layout_hourly_subscribe)
    RelativeLayout layoutHourlySubscribe;
    @BindView(R.id.layout_location_autocomplete)
    RelativeLayout layoutLocationAutocomplete;
    @BindView(R.id.layout_main_header)
    RelativeLayout layoutMainHeader;
    @BindView(R.id.layout_main_menu)
    LinearLayout layoutMainMenu;
    @BindView(R.id.layout_main_top)
    LinearLayout layoutMainTop;
    @BindView(R.id.layout_middle_user_messages)
    RelativeLayout layoutMiddleUserMessages;
    @BindView(R.id.layout_middle_user_messages_no_network)
    RelativeLayout layoutMiddleUserMessagesNoNetwork;
    @BindView(R.id.layout_radar_header)
    RelativeLayout layoutRadarHeader;
    @BindView(R.id.layout_saved_locations)
    LinearLayout layoutSavedLocations;
    @BindView(R.id.layout_share_my_weather)
    RelativeLayout layoutShareMyWeather;
    @BindView(R.id.layout_submit_clear)
    LinearLayout layoutSubmitClear;
    @BindView(R.id.layout_submit_cloudy)
    LinearLayout layoutSubmitCloudy;
    @BindView(R.id.layout_submit_partly_cloudy)
    LinearLayout layoutSubmitPartlyCloudy;
    @BindView(R.id.layout_submit_rainy)
    LinearLayout layoutSubmitRainy;
    @BindView(R.id.layout_submit_thunderstorm)
    LinearLayout layoutSubmitThunderstorm;
    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;
    @BindView(R.id.layout_temp_top)
    RelativeLayout layoutTempTop;
    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.recycler_hourly)
    RecyclerView recyclerHourly;
    @BindView(R.id.scroll_main_view)
    ScrollView scrollMainView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.text_submit_weather_header)
    TextView textSubmitweatherHeader;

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

                        layoutSubmitWeatherHeader.getBackground().setAlpha((int) 255);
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

                    layoutSubmitWeatherHeader.getBackground().setAlpha((int) 130);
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
            startActivityForResult(autocompleteIntent, 4);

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
                        attachedContext.showPurchaseFragment();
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

                startActivityForResult(takePictureIntent, 3);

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

}
