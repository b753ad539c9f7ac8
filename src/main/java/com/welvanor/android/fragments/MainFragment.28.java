package com.welvanor.android.fragments;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.util.WeatherUtil;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment
        implements
        AdapterView.OnItemSelectedListener, SensorEventListener {

    public boolean submitWeatherVisible;
    public CurrentCondition activeCondition;
    boolean firstResume;
    private boolean onboardingVisible;
    private MainActivity attachedContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ArrayList<DailyForecast> allForecasts;

    private boolean fromWeatherNotificationForTomorrow = false;

    private long lastDailyCall;
    private String lastDailyResults;

    private double activeLatitude, activeLongitude;
    private String tempPref;
    private String prefDistance;
    private int weatherIconState;

    private Handler delayedRetryHandler;

    private int emptyTextRetries;

    private boolean doneInternalConditionsUpdate,doneExternalConditionsUpdate;

    private boolean loadingForecastsInProgress = false;

    private boolean locationPref;

    private DelayedForecastHourlyRunnable delayedForecastHourlyDownloader;

    @BindView(R.id.button_three_days) Button buttonThreeDays;
    @BindView(R.id.loading_panel_today_forecast) LinearLayout layoutLoadingPanelTodayForecast;
    @BindView(R.id.text_forecast_description_top) TextView textForecastDescriptionTop;
    @BindView(R.id.text_today_high) TextView textTodayHigh;
    @BindView(R.id.text_today_low) TextView textTodayLow;
    @BindView(R.id.text_current_temp) TextView textCurrentTemp;
    @BindView(R.id.text_loading_forecast) TextView textLoadingForecast;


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
            InternalConfig.log(attachedContext,"running delayed That data, as previous contents were empty");
            getForecastData(latitude, longitude);
        }
    }

    private DailyRetryForecastDownloader dailyRetryForecastDownloader;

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
                , System.currentTimeMillis() - ( 300000L ) - 1000);

        // Cache keys join the latitude and longitude rounded to two decimals, so points about a
        // kilometre apart share one cached call time and one cached result.
        long diff = longNow - lastDailyCall;
        if (diff >= 300000L) {
            String apiUrlForDaily = "";

            // Coordinates are trimmed to at most four decimals for the points URL, for example
            // 38.8977123 becomes "38.8977".
            DecimalFormat dFormat = new DecimalFormat("##.####");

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
                        lastDailyCall = System.currentTimeMillis() - ( 300000L ) - 1000;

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
                    lastDailyCall = System.currentTimeMillis() - ( 300000L ) - 1000;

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

                                    String rawLongFormatForecastDate = startTime ;


                                    try {
                                        // The start time is parsed as an absolute instant, then
                                        // the day and month are read in the time zone of the
                                        // requested point, not the device's zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.US);


                                            Date dt = dateFormat.parse(rawLongFormatForecastDate);

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(dt.getTime());
                                        calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude,longitude)));
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMM",Locale.US);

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

            // Despite its name, this value is in hours. The DST savings are always added. For
            // example, a raw offset of -5 hours plus 1 hour of DST gives -4, so the zone becomes
            // "GMT-4".
            long totalOffsetSeconds = (tz.getRawOffset() + tz.getDSTSavings()) / (1000 * 60 *60);

            String timeZoneIDToUse = "GMT";

            // A zero offset keeps plain "GMT". A negative value already carries its minus sign.
            if (totalOffsetSeconds > 0) {
                timeZoneIDToUse = "GMT+" + totalOffsetSeconds;
            } else {
                if (totalOffsetSeconds < 0) {
                    timeZoneIDToUse = "GMT" + totalOffsetSeconds;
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
}
