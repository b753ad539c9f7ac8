package com.welvanor.android.fragments;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.Radar;
import com.welvanor.android.model.RadarImage;
import com.welvanor.android.radar.RadarLoader;
import com.welvanor.android.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

  @BindView(R.id.image_radar_legend)
  ImageView imageRadarLegend;
  @BindView(R.id.layout_radar_header)
  RelativeLayout layoutRadarHeader;
  @BindView(R.id.layout_view_hourly_header)
  RelativeLayout layoutViewHourlyHeader;

  public boolean radarVisible;
  @BindView(R.id.image_radar_arrow)
  ImageView imageRadarArrow;
  @BindView(R.id.image_radar_single)
  ImageView imageRadarSingle;
  @BindView(R.id.image_radar_cities)
  ImageView imageRadarCities;
  @BindView(R.id.image_radar_topo)
  ImageView imageRadarTopo;
  @BindView(R.id.text_radar_time)
  TextView textRadarTime;
  @BindView(R.id.seek_radar)
  SeekBar seekRadar;
  @BindView(R.id.layout_radar)
  LinearLayout layoutRadar;
  @BindView(R.id.layout_radar_scrubs)
  RelativeLayout layoutRadarScrubs;
  @BindView(R.id.button_radar_play_pause_animation)
  ImageButton buttonPlayPauseRadar;
  @BindView(R.id.layout_main_menu)
  LinearLayout layoutMainMenu;
  public boolean mainMenuVisible;
  private MainActivity attachedContext;
  @BindView(R.id.layout_main_backgoround)
  LinearLayout layoutMainBackground;
  private boolean isDevice24HourMode;

  @BindView(R.id.layout_all_weather_condition_data)
  LinearLayout layoutAllWeatherData;
  @BindView(R.id.layout_condition_source)
  RelativeLayout layoutConditionSource;
  @BindView(R.id.layout_share_my_weather)
  RelativeLayout layoutShareMyWeather;
  @BindView(R.id.layout_submit_weather_header)
  RelativeLayout layoutSubmitWeatherHeader;
  public boolean autocompleteVisible;
  @BindView(R.id.layout_temp_top)
  RelativeLayout layoutTempTop;

  @BindView(R.id.layout_temperature_sensor_data)
  LinearLayout layoutTemperatureSensorData;
  @BindView(R.id.layout_pressure_sensor_data)
  LinearLayout layoutPressureSensorData;
  @BindView(R.id.layout_humidity_sensor_data)
  LinearLayout layoutHumiditySensorData;
  @BindView(R.id.layout_light_sensor_data)
  LinearLayout layoutLightSensorData;
  private boolean hasTemperatureSensor;
  private boolean hasBarometer;
  private boolean hasHumiditySensor;
  private boolean hasLightSensor;

  public boolean hourlyVisible;
  public boolean cloudPicturesVisible;
  public boolean submitWeatherVisible;

  public CurrentCondition displayedCondition;
  @BindView(R.id.text_pref_c)
  TextView textPrefC;
  @BindView(R.id.text_pref_f)
  TextView textPrefF;
  @BindView(R.id.image_main_menu)
  ImageView imageMainMenu;
  boolean animationLoopEnabled;
  Handler handlerRadarAnimation;

  private double activeLatitude;
  private double activeLongitude;
  private String tempPref;
  ArrayList<RadarImage> activeRadarImages;
  String activeStationId;
  String radarUrlMode = "N0Z";
  private boolean hourlyAnimationPlaying;
  private int animationHourlyFrame;
  private boolean legendVisible = false;

  boolean loadingRadarAnimationImages = false;
  int radarFrame = 0;
  int radarThisAnimationCount;

  Radar activeRadar = null;

  private void goToThreeDays() {
    MainActivity mainActivity = ((MainActivity) attachedContext);
    mainActivity.getmPager().setCurrentItem(1, true);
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

  private boolean radarAnimationActive;
  private RadarAnimationRunnable radarAnimationRunnable;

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
}
