package com.welvanor.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.sensorlibrary.SensorForegroundService;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.PointsGraphSeries;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen with two preference menus, notifications and on-device sensors. It also listens to sensor
 * events while the sensors menu is open and unregisters when that menu is hidden.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        SensorEventListener {

    @BindView(R.id.button_menu_notifications) Button buttonMenuTitleNotifications;
    @BindView(R.id.button_menu_sensors) Button buttonMenuTitleSensors;
    @BindView(R.id.scroll_notifications_menu) ScrollView scrollNotificationsMenu;
    @BindView(R.id.scroll_sensors_menu) ScrollView scrollSensorsMenu;

    @BindView(R.id.layout_notification_choices) LinearLayout layoutNotificationChoices;
    @BindView(R.id.graph_temperature_data) GraphView graphTemperatureData;
    @BindView(R.id.check_notifications_morning) CheckBox checkNotificationsMorning;
    @BindView(R.id.check_notifications_afternoon) CheckBox checkNotificationsAfternoon;
    @BindView(R.id.check_notifications_evening) CheckBox checkNotificationsEvening;
    @BindView(R.id.check_notifications_severe) CheckBox checkNotificationsSevere;
    @BindView(R.id.check_notifications_persistent) CheckBox checkNotificationsPersistent;
    @BindView(R.id.spinner_menu_notification_location) Spinner spinnerNotificationLocations;

    @BindView(R.id.check_sensors_go) CheckBox checkSensorsGo;
    @BindView(R.id.text_temperature_graph_dates) TextView textTemperatureGraphDates;
    @BindView(R.id.graph_pressure_data) GraphView graphPressureData;
    @BindView(R.id.text_pressure_graph_dates) TextView textPressureGraphDates;
    @BindView(R.id.text_no_temperature_graph) TextView textNoTemperatureGraph;
    @BindView(R.id.graph_light_data) GraphView graphLightData;
    @BindView(R.id.graph_humidity_data) GraphView graphHumidityData;
    @BindView(R.id.text_humidity_graph_dates) TextView textHumidityGraphDates;
    @BindView(R.id.text_no_pressure_graph) TextView textNoPressureGraph;
    @BindView(R.id.text_no_light_graph) TextView textNoLightGraph;
    @BindView(R.id.text_light_graph_dates) TextView textLightGraphDates;

    private boolean locationPref;
    private String visibleMenu = "";
    private MainActivity attachedContext;
    private ArrayList<UserLocation> userLocations;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private double activeLatitude, activeLongitude, userLatitude, userLongitude;
    private boolean isDevice24HourMode;
    private SensorManager mSensorManager;
    private boolean hasTemperatureSensor, hasLightSensor, hasHumiditySensor, hasBarometer;
    private Handler sensorHandler;
    private Runnable sensorRunnable;
    /**
     * Set outside this class. onItemSelected only writes preferences while this is true, because
     * Spinner.setSelection calls made in code also fire onItemSelected.
     */
    public boolean userIsInteracting;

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
                    graphHumidityData.setVisibility(View.GONE);
                } catch (Exception ignore) {
                    InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph, null");
                    graphHumidityData.setVisibility(View.GONE);
                    graphHumidityData.setVisibility(View.VISIBLE);
                }
            } else {
                InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph");
                graphHumidityData.setVisibility(View.GONE);
                graphHumidityData.setVisibility(View.VISIBLE);
            }
        } else {
            InternalConfig.log(attachedContext, "no graph data, not displaying humidity graph, null");
            graphHumidityData.setVisibility(View.GONE);
            graphHumidityData.setVisibility(View.VISIBLE);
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

}
