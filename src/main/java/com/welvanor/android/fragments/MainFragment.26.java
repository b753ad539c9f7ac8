package com.welvanor.android.fragments;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.animations.UIAnimations;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one weather condition and its forecasts in the main screen, and reacts to item selection
 * and sensor events.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener{

    public CurrentCondition activeCondition;
    private String activePlaceName;
    private ArrayList<DailyForecast> allForecasts;
    private MainActivity attachedContext;
    public boolean autocompleteVisible;
    @BindView(R.id.button_three_days)
    Button buttonThreeDays;
    public CurrentCondition displayedCondition;
    private ArrayList<CurrentCondition> foundLocalRecentConditions;
    public boolean hourlyVisible;
    private boolean isDevice24HourMode;
    @BindView(R.id.layout_all_weather_condition_data)
    LinearLayout layoutAllWeatherData;
    @BindView(R.id.layout_conditions_details)
    RelativeLayout layoutConditionDetails;
    @BindView(R.id.layout_frame_swipe_refresh)
    FrameLayout layoutFrameSwipeRefresh;
    @BindView(R.id.layout_main_container)
    LinearLayout layoutMainContainer;
    @BindView(R.id.layout_middle_user_messages)
    RelativeLayout layoutMiddleUserMessages;
    @BindView(R.id.layout_middle_user_messages_no_network)
    RelativeLayout layoutMiddleUserMessagesNoNetwork;
    @BindView(R.id.layout_morning_notification_prompt)
    ConstraintLayout layoutMorningNotificationPrompt;
    @BindView(R.id.layout_middle_user_messages_no_data_for_location)
    RelativeLayout layoutNoDataForLocation;
    @BindView(R.id.layout_observation_station_info)
    RelativeLayout layoutObsStationInfo;
    @BindView(R.id.layout_share_my_weather)
    RelativeLayout layoutShareMyWeather;
    @BindView(R.id.layout_top_user_messages)
    RelativeLayout layoutTopUserMessages;
    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.layout_weather_view)
    ConstraintLayout layoutWeatherView;
    private boolean locationPref;
    private int newFeelsLike;
    private String prefDistance;
    private String prefPressure;
    private SharedPreferences prefs;
    public boolean radarVisible;
    @BindView(R.id.scroll_main_view)
    ScrollView scrollMainView;
    @BindView(R.id.seek_feelslike)
    SeekBar seekFeelsLike;
    public boolean submitWeatherVisible;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.text_feels_like)
    TextView textConditionsFeelsLike;
    @BindView(R.id.text_conditions_heat_index)
    TextView textConditionsHeatIndex;
    @BindView(R.id.text_conditions_humidity)
    TextView textConditionsHumidity;
    @BindView(R.id.text_conditions_sunrise)
    TextView textConditionsSunrise;
    @BindView(R.id.text_conditions_sunset)
    TextView textConditionsSunset;
    @BindView(R.id.text_conditions_wind_chill)
    TextView textConditionsWindChill;
    @BindView(R.id.text_current_conditions)
    TextView textCurrentConditions;
    @BindView(R.id.text_current_temp)
    TextView textCurrentTemp;
    @BindView(R.id.text_conditions_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_forecast_description_top)
    TextView textForecastDescriptionTop;
    @BindView(R.id.text_location_name)
    TextView textLocationName;
    @BindView(R.id.text_conditions_pressure)
    TextView textPressure;
    @BindView(R.id.text_seek_feels_label)
    TextView textSeekFeelsLabel;
    @BindView(R.id.text_today_high)
    TextView textTodayHigh;
    @BindView(R.id.text_today_low)
    TextView textTodayLow;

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

                    DecimalFormat df = new DecimalFormat("##");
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
}
