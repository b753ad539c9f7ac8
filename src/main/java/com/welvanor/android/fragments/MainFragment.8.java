package com.welvanor.android.fragments;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.util.WeatherUtil;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {


    private boolean isDevice24HourMode;
    @BindView(R.id.check_notifications_morning)
    CheckBox checkNotificationsMorning;
    @BindView(R.id.check_notifications_afternoon)
    CheckBox checkNotificationsAfternoon;
    @BindView(R.id.check_notifications_evening)
    CheckBox checkNotificationsEvening;
    @BindView(R.id.check_notifications_severe)
    CheckBox checkNotificationsSevere;
    @BindView(R.id.check_notifications_persistent)
    CheckBox checkNotificationsPersistent;

    @BindView(R.id.layout_menu_sensors_contents_success)
    LinearLayout layoutMenuSensorsSuccess;
    @BindView(R.id.layout_menu_sensors_location)
    LinearLayout layoutMenuSensorsLocation;
    // animation
    @BindView(R.id.layout_snow1_container)
    LinearLayout layoutSnow1Container;
    @BindView(R.id.layout_snow2_container)
    LinearLayout layoutSnow2Container;
    @BindView(R.id.layout_snow3_container)
    LinearLayout layoutSnow3Container;
    @BindView(R.id.layout_snow4_container)
    LinearLayout layoutSnow4Container;
    @BindView(R.id.layout_snow5_container)
    LinearLayout layoutSnow5Container;
    @BindView(R.id.layout_snow6_container)
    LinearLayout layoutSnow6Container;
    @BindView(R.id.layout_sleet1_container)
    LinearLayout layoutSleet1Container;
    @BindView(R.id.layout_sleet2_container)
    LinearLayout layoutSleet2Container;
    @BindView(R.id.layout_sleet3_container)
    LinearLayout layoutSleet3Container;
    @BindView(R.id.layout_sleet4_container)
    LinearLayout layoutSleet4Container;
    @BindView(R.id.layout_sleet5_container)
    LinearLayout layoutSleet5Container;
    @BindView(R.id.layout_sleet6_container)
    LinearLayout layoutSleet6Container;
    @BindView(R.id.layout_sleet7_container)
    LinearLayout layoutSleet7Container;
    @BindView(R.id.layout_hail1_container)
    LinearLayout layoutHail1Container;
    @BindView(R.id.layout_hail2_container)
    LinearLayout layoutHail2Container;
    @BindView(R.id.layout_hail3_container)
    LinearLayout layoutHail3Container;
    @BindView(R.id.layout_hail4_container)
    LinearLayout layoutHail4Container;
    @BindView(R.id.layout_hail5_container)
    LinearLayout layoutHail5Container;
    @BindView(R.id.layout_hail6_container)
    LinearLayout layoutHail6Container;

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
    float snow1YInit;
    float snow2YInit;
    float snow3YInit;
    float snow4YInit;
    float snow5YInit;
    float snow6YInit;
    float sleet1YInit;
    float sleet2YInit;
    float sleet3YInit;
    float sleet4YInit;
    float sleet5YInit;
    float sleet6YInit;
    float sleet7YInit;
    float hail1YInit;
    float hail2YInit;
    float hail3YInit;
    float hail4YInit;
    float hail5YInit;
    float hail6YInit;
    float rain1YInit;
    float rain2YInit;
    float rain3YInit;
    float rain4YInit;
    float rain5YInit;
    float rain6YInit;
    float rain7YInit;
    private boolean prefNotificationEvening;
    private boolean prefNotificationAfternoon;
    private boolean locationPref;
    private SensorManager mSensorManager;
    private Sensor mTemperature;
    private Sensor mPressure;
    private Sensor mHumidity;
    private Sensor mLight;
    private MainActivity attachedContext;
    private SharedPreferences.Editor editor;
    private boolean initialIconPositionsSet;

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
}
