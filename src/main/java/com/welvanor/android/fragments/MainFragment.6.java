package com.welvanor.android.fragments;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.animations.WeatherBounceInterpolator;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.util.TimeUtils;
import java.util.ArrayList;

public class MainFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, SensorEventListener {

    /**
     * attachedContext is used for theme, resources, day and night checks and UI thread posting, so
     * most methods need the fragment to be attached.
     */
    private MainActivity attachedContext;

    /**
     * One shared editor is used for all saves; each setter calls apply right after its put so
     * changes are written without blocking.
     */
    private SharedPreferences.Editor editor;

    // UI elements
    @BindView(R.id.layout_top_user_messages)
    RelativeLayout layoutTopUserMessages;

    @BindView(R.id.scroll_main_menu)
    ScrollView scrollMainMenu;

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

    @BindView(R.id.text_advanced_on)
    TextView textAdvancedOn;

    @BindView(R.id.text_advanced_off)
    TextView textAdvancedOff;

    @BindView(R.id.text_pref_distance_mi)
    TextView textPrefDistanceMi;

    @BindView(R.id.text_pref_distance_km)
    TextView textPrefDistanceKm;

    @BindView(R.id.text_pref_pressure_mb)
    TextView textPrefPressureMb;

    @BindView(R.id.text_pref_pressure_hg)
    TextView textPrefPressureHg;

    @BindView(R.id.button_menu_title_preferences)
    Button buttonMenuTitlePreferences;

    @BindView(R.id.image_wind)
    ImageView imageWind;

    @BindView(R.id.image_wind2)
    ImageView imageWind2;

    @BindView(R.id.image_cloudsrain)
    ImageView imageCloudsRain;

    @BindView(R.id.image_cloudsrain2)
    ImageView imageCloudsRain2;

    @BindView(R.id.image_cloudsrain3)
    ImageView imageCloudsRain3;

    @BindView(R.id.image_fog1)
    ImageView imageFog1;

    @BindView(R.id.image_fog2)
    ImageView imageFog2;

    @BindView(R.id.image_rainbow)
    ImageView imageRainbow;

    @BindView(R.id.image_clouds)
    ImageView imageClouds;

    @BindView(R.id.image_clouds2)
    ImageView imageClouds2;

    @BindView(R.id.image_clouds3)
    ImageView imageClouds3;

    @BindView(R.id.image_clouds4)
    ImageView imageClouds4;

    @BindView(R.id.image_clouds5)
    ImageView imageClouds5;

    @BindView(R.id.layout_advanced_main_conditions)
    RelativeLayout layoutAdvancedMainConditions;

    // members
    private String tempPref;

    private boolean locationPref;
    private boolean animationPref;
    private boolean animationsSlow;
    private boolean advancedMode;
    private boolean tempAdvancedConditionsVisible;

    private String prefDistance;
    private String prefPressure;

    private boolean prefNotificationPersistent;

    private double activeLatitude;
    private double activeLongitude;
    private String activePlaceName;

    /**
     * hourlyForecasts is the list behind the adapter; change it only together with a notify on the
     * UI thread.
     */
    private ArrayList<HourlyForecast> hourlyForecasts;

    private HourlyForecastAdapter adapter;

    /**
     * visibleMenu starts as an empty string, meaning no menu panel is open.
     */
    private String visibleMenu = "";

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
            final long newRefreshTimeMillis = System.currentTimeMillis() - 300000L - 1000L; // just over 5 minutes ago
            // The key joins the coordinates as plain text, e.g. "lastHourlyCall" + 45.5 + -73.6
            // gives "lastHourlyCall45.5-73.6", so each location keeps its own refresh time and the
            // key must be built the same way wherever it is read.
            editor.putLong("lastHourlyCall" + activeLatitude + activeLongitude, newRefreshTimeMillis);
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

}
