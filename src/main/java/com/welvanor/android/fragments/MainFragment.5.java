package com.welvanor.android.fragments;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    private double activeLatitude;
    private double activeLongitude;
    private String activePlaceName;
    private HourlyForecastAdapter adapter;
    private boolean advancedMode;
    private boolean animationPref;
    private boolean animationsSlow;
    private MainActivity attachedContext;
    @BindView(R.id.button_make_current_location_default)
    Button buttonMakeCurrentDefault;
    private SharedPreferences.Editor editor;
    private ArrayList<HourlyForecast> hourlyForecasts;
    public boolean hourlyVisible;
    @BindView(R.id.image_submit_clear)
    ImageView imageSubmitClear;
    @BindView(R.id.image_submit_partly_cloudy)
    ImageView imageSubmitPartlyCloudy;
    @BindView(R.id.image_sun)
    ImageView imageSun;
    @BindView(R.id.layout_advanced_main_conditions)
    RelativeLayout layoutAdvancedMainConditions;
    @BindView(R.id.layout_all_weather_condition_data)
    LinearLayout layoutAllWeatherData;
    @BindView(R.id.layout_condition_source)
    RelativeLayout layoutConditionSource;
    @BindView(R.id.layout_hourly_watch_tip)
    RelativeLayout layoutHourlyWatchTip;
    @BindView(R.id.layout_humidity_sensor_data)
    LinearLayout layoutHumiditySensorData;
    @BindView(R.id.layout_light_sensor_data)
    LinearLayout layoutLightSensorData;
    @BindView(R.id.layout_location_autocomplete)
    RelativeLayout layoutLocationAutocomplete;
    @BindView(R.id.layout_main_backgoround)
    LinearLayout layoutMainBackground;
    @BindView(R.id.layout_main_menu)
    LinearLayout layoutMainMenu;
    @BindView(R.id.layout_main_menu_top_items)
    RelativeLayout layoutMainMenuTopItems;
    @BindView(R.id.layout_main_top)
    LinearLayout layoutMainTop;
    @BindView(R.id.layout_pressure_sensor_data)
    LinearLayout layoutPressureSensorData;
    @BindView(R.id.layout_radar_header)
    RelativeLayout layoutRadarHeader;
    @BindView(R.id.layout_saved_locations)
    LinearLayout layoutSavedLocations;
    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;
    @BindView(R.id.layout_temperature_sensor_data)
    LinearLayout layoutTemperatureSensorData;
    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    private ArrayList<RelativeLayout> layoutsLocationItems;
    @BindView(R.id.loading_panel)
    RelativeLayout loadingPanel;
    private boolean locationEmpty;
    private boolean locationPref;
    private HashMap<String, Button> makeDefButtons;
    UserLocation oldLocation;
    private SharedPreferences prefs;
    private UserLocation primaryLocation;
    private String tempPref;
    @BindView(R.id.cloud_picture_description)
    TextView textCloudPictureDescription;
    @BindView(R.id.text_menu_sensors_description)
    TextView textMenuSensorsDescription;
    private ArrayList<UserLocation> userLocations;
    private RotateAnimation sunRotate = null;
    RelativeLayout layoutSubscribeLocations = null;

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
            RelativeLayout layout = layoutsLocationItems.get(removeIndex);
            layoutSavedLocations.removeView(layout);
        }
        catch (Exception e){
        }

        //now remove it from userlocations

        try {
            // The index into layoutsLocationItems is not removed there as well. After a deletion
            // the two lists no longer line up, so a later delete can remove the wrong row.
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
                    long longAgo = System.currentTimeMillis() - 300000L - 1000L;
                    // The key is "lastHourlyCall" with the latitude and longitude concatenated as
                    // doubles, so each coordinate pair keeps its own stamp. A coordinate that
                    // differs only in the last decimal makes a different key.
                    editor.putLong("lastHourlyCall" + activeLatitude + activeLongitude, longAgo);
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
        clearHourlyForRefresh();
    }

}
