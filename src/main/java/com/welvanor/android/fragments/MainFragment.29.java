package com.welvanor.android.fragments;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.RadarImage;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.radar.RadarLoader;
import com.welvanor.android.receivers.SensorNotificationReceiver;
import com.welvanor.android.util.CloudPictureUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import java.util.ArrayList;
import java.util.Random;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

  private MainActivity attachedContext;
  private Runnable secondRunnable;
  private Handler secondHandler;
  private Runnable sensorRunnable;
  private Handler sensorHandler;
  Handler handlerRadarAnimation;
  private Handler shareHandler;
  private Runnable shareRunnable;
  private DailyRetryForecastDownloader dailyRetryForecastDownloader;
  private Handler delayedRetryHandler;
  private int delayedForecastRetries = 0;
  private int delayedForecastHourlyRetries = 0;
  private Runnable currentConditionsRunnable;
  private Handler currentConditionsHandler;
  private int weatherIconState;
  private RadarAnimationRunnable radarAnimationRunnable;
  private double activeLatitude;
  private double activeLongitude;
  private ConnectivityChangeReceiver connectionChangeReceiver;
  boolean firstResume;

  public boolean autocompleteVisible;
  private boolean radarAnimationActive;

  boolean returningFromCancelledOperation;
  String radarUrlMode = "N0Z";
  boolean fromLargePicture;
  int radarFrame = 0;
  SensorDataReceiver sensorDataReceiver;
  SensorNotificationReceiver sensorNotificationReceiver;
  public boolean isSubscribed;

  boolean fromCloudPictureTaken;
  boolean fromExport;
  boolean fromAutocomplete;
  @BindView(R.id.text_radar_time)
  TextView textRadarTime;
  @BindView(R.id.seek_radar)
  SeekBar seekRadar;
  @BindView(R.id.image_radar_single)
  ImageView imageRadarSingle;
  boolean goingToThreeDays;
  @BindView(R.id.layout_severe_notice)
  LinearLayout layoutSevereNotice;
  @BindView(R.id.recycler_cloud_pictures)
  RecyclerView recyclerCloudPictures;
  @BindView(R.id.layout_picture_submit)
  LinearLayout layoutPictureSubmit;
  @BindView(R.id.image_cloud_picture_preview)
  ImageView imageCloudPicturePreview;
  @BindView(R.id.cloud_picture_description)
  TextView textCloudPictureDescription;
  private String cloudPhotoJustTakenPath;
  @BindView(R.id.image_cloud_pictures_expand_description)
  ImageView imageCloudPicturesExpandDescription;
  @BindView(R.id.layout_cloud_picture_subscribe)
  RelativeLayout layoutCloudPicturesSubscribe;
  private boolean cloudPictureDescriptionVisible;
  @BindView(R.id.swipe_container_pictures)
  SwipeRefreshLayout swipeContainerPictures;
  public boolean mainMenuVisible;

  public boolean submitWeatherVisible;
  private ArrayList<UserLocation> userLocations;
  private boolean onboardingVisible;
  private boolean locationPref;


  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }


  /**
   * Reacts to connectivity broadcasts. Every extra is logged, and the first key equal to
   * EXTRA_NO_CONNECTIVITY shows the failure screen and ends handling.
   */
  public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      InternalConfig.log(attachedContext, "action: " + intent.getAction());
      InternalConfig.log(attachedContext, "component: " + intent.getComponent());
      Bundle extras = intent.getExtras();
      if (extras != null) {
        for (String key : extras.keySet()) {
          InternalConfig.log(attachedContext, "key [" + key + "]: " +
              extras.get(key));
          if (key.equals(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
            displayNetworkFailureScreen();
            return;
          }
        }
        // The network is rechecked only when extras exist and onboarding is not showing. A
        // broadcast without extras is only logged.
        if (!onboardingVisible) {
          testForNetwork();
        }
      } else {
        InternalConfig.log(attachedContext, "no extras");
      }


    }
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

      if (requestCode == 3) {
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
    if (requestCode == 1) {
      goingToThreeDays = true;
      if (autocompleteVisible) {
        closeAutocomplete();
      }

      if (locationPref && isLocationEnabled(attachedContext)) {
        hideBackgroundStateForNoLocation();
      }
    } else if (requestCode == 4) {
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
    } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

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
    } else if (requestCode == 5) {
      fromLargePicture = true;
    } else if (requestCode == 6) {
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
   * Fetches the daily forecast again for fixed coordinates, without any offset.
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
      InternalConfig.log(attachedContext,
          "running delayed That data, as previous contents were empty");
      getForecastData(latitude, longitude);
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
}
