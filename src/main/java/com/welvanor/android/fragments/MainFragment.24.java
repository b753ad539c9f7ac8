package com.welvanor.android.fragments;

import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.WeatherStation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        SensorEventListener {
    @BindView(R.id.layout_view_hourly_header) RelativeLayout layoutViewHourlyHeader;
    @BindView(R.id.recycler_hourly) RecyclerView recyclerHourly;
    @BindView(R.id.layout_clouds_rain) ConstraintLayout layoutCloudsRain;
    @BindView(R.id.layout_all_clouds) ConstraintLayout layoutAllClouds;
    @BindView(R.id.image_cloudsrain3) ImageView imageCloudsRain3;
    @BindView(R.id.image_rain) ImageView imageRain;
    @BindView(R.id.image_rain2) ImageView imageRain2;
    @BindView(R.id.image_rain3) ImageView imageRain3;
    @BindView(R.id.image_rain4) ImageView imageRain4;
    @BindView(R.id.image_rain5) ImageView imageRain5;
    @BindView(R.id.image_rain6) ImageView imageRain6;
    @BindView(R.id.image_rain7) ImageView imageRain7;
    public CurrentCondition activeCondition;
    public boolean isSubscribed;
    float rain1YInit = 0;
    float rain2YInit = 0;
    float rain3YInit = 0;
    float rain4YInit = 0;
    float rain5YInit = 0;
    float rain6YInit = 0;
    float rain7YInit = 0;
    //Hourly Forecasts
    private HourlyForecastAdapter adapter;
    private ArrayList<HourlyForecast> hourlyForecasts;
    private MainActivity attachedContext;
    private ViewPropertyAnimator viewPropCloudRainAnim = null;
    private ViewPropertyAnimator viewPropCloudRainAnimMiddle = null;
    private TranslateAnimation rainAnimation;
    private TranslateAnimation rainAnimation2;
    private TranslateAnimation rainAnimation3;
    private TranslateAnimation rainAnimation4;
    private TranslateAnimation rainAnimation5;
    private TranslateAnimation rainAnimation6;
    private TranslateAnimation rainAnimation7;
    private double activeLatitude;
    private double activeLongitude;
    private SharedPreferences.Editor editor;
    private boolean animationPref;
    private boolean rainyVisible;
    private boolean locationEmpty;
    private String lastHourlyResponse;
    public int rainDuration1 = 400;
    public int rainDuration2 = 450;
    public int rainDuration3 = 350;
    public int rainDuration4 = 310;
    public int rainDuration5 = 415;
    public int rainDuration6 = 325;
    public int rainDuration7 = 250;
    public int cloudRainDuration = 5000;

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
                            // The pattern's "Z" expects an offset such as "-0500". If the text
                            // does not match, parse throws, the catch below swallows it, and this
                            // period keeps no time fields but is still added.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                            Date date = sdf.parse(unparsedTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(date.getTime());
                            // The parsed instant is kept and only the calendar's zone changes. The
                            // hour, weekday and day fields then follow the forecast location's
                            // local time, not the device's.
                            cal.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude, longitude)));
                            SimpleDateFormat monthDate = new SimpleDateFormat("MMM", Locale.US);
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
                            editor.putLong("lastHourlyCall" + roundAvoid(activeLatitude, 2) + roundAvoid(activeLongitude, 2), (System.currentTimeMillis() - (1000 * 60 * 5)) - 1000);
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
}
