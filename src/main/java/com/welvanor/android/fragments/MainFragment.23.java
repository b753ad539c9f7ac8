package com.welvanor.android.fragments;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.model.WeatherStation;
import com.welvanor.android.util.Haversine;
import com.welvanor.android.util.Installation;
import com.welvanor.android.util.WeatherUtil;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, SensorEventListener {

    public CurrentCondition activeCondition;
    public CurrentCondition displayedCondition;

    public boolean mainMenuVisible = false;
    public boolean hourlyVisible = false;
    public boolean autocompleteVisible = false;
    private int weatherIconState = 0;

    private ArrayList<HourlyForecast> hourlyForecasts;

    private boolean doneInternalConditionsUpdate = false;
    private boolean doneExternalConditionsUpdate = false;

    private MainActivity attachedContext;

    private Handler currentConditionsHandler;
    private Runnable currentConditionsRunnable;

    private String lastConditionsResponse;
    private String lastHourlyResponse;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private long lastConditionsCall;
    private long lastDailyCall;
    private long lastHourlyCall;

    private ArrayList<CurrentCondition> foundLocalRecentConditions;

    private double userLatitude;
    private double userLongitude;

    private String prefDistance;
    private boolean locationPref;

    @BindView(com.welvanor.android.R.id.layout_condition_source)
    RelativeLayout layoutConditionSource;
    @BindView(com.welvanor.android.R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;
    @BindView(com.welvanor.android.R.id.loading_panel)
    RelativeLayout loadingPanel;
    @BindView(com.welvanor.android.R.id.text_all_clear_condition_info)
    TextView textAllClearConditionInfo;



    public void getHourlyForecastByLocation(final double latitude, final double longitude, final boolean displayWhenDone) {

        final long now = System.currentTimeMillis();
        // The cache key joins the two coordinates after roundAvoid(…, 2). The 300000 default means
        // a location with no stored time counts as older than five minutes, so a fresh call is
        // made.
        lastHourlyCall = prefs.getLong("lastHourlyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), 300000L);
        lastHourlyResponse = prefs.getString("lastHourlyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");

        // 300000 ms is five minutes. A newer stored response for this key is parsed instead of
        // calling the API.
        if (now - lastHourlyCall >= 300000L) {

            // The old hours are cleared and shown as empty before the request, so a different
            // location's forecast is not on screen while loading.
            hourlyForecasts.clear();
            safeNotifyDatasetChanged();
            layoutViewHourlyHeader.setClickable(false);

            InternalConfig.log(attachedContext, "making new hourly call");

            // Keeps at most four fractional digits in the URL, e.g. 40.123456 becomes 40.1235; the
            // minus sign is kept for western longitudes.
            DecimalFormat df = new DecimalFormat("##.####");
            String urlHourlyString = "https://api.weather.gov/points/" + df.format(latitude) + "," + df.format(longitude) + "/forecast/hourly";
            InternalConfig.log(attachedContext, urlHourlyString);

            try {
                WeatherApi.runJSONHeaders(urlHourlyString, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        InternalConfig.log(attachedContext, "hourly api call onfailure,  retrying");
                        delayedRetryForGetHourlyForecastByLocation(latitude, longitude, displayWhenDone);
                        try {
                            // OkHttp callbacks run off the main thread, so view changes go through
                            // runOnUiThread; any exception from posting is swallowed.
                            attachedContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingPanel.setVisibility(View.GONE);
                                    layoutViewHourlyHeader.setClickable(true);
                                    hideHourly();
                                }
                            });
                        } catch (Exception runx) {
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        InternalConfig.log("hourly onresponse, is this the same hourly we are currently viewing?");
                        // This check only logs; the response below is stored and parsed even when
                        // the displayed location has moved.
                        if (displayedCondition != null
                                && !WeatherUtil.locationsAreClose(latitude, longitude, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())
                                )
                        {
                            // the response is still used even when the displayed location has changed
                            InternalConfig.log("houlry onresponse, not the same location! get out of here! ignore the response! (okay but actually don't, as you were)");

                        }

                        if (response.isSuccessful()) {
                            InternalConfig.log(attachedContext, "hourly api call success, parsing and showing");

                            // The stored time is when the request started, not when the response
                            // arrived, so the five-minute window counts from the request.
                            lastHourlyCall = now;
                            // The response body can be read only once, so the string is kept and
                            // reused for the cache and the parse.
                            lastHourlyResponse = response.body().string();

                            // Result and time are written under the same coordinate key so a cache
                            // hit always finds the response that belongs to its timestamp.
                            editor.putString("lastHourlyResults" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), lastHourlyResponse);
                            editor.putLong("lastHourlyCall" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), now);
                            editor.apply();

                            parseHourlyForecast(lastHourlyResponse, latitude, longitude, displayWhenDone);
                        } else {
                            InternalConfig.log(attachedContext, "response error");
                            InternalConfig.log(attachedContext, "hourly api call onfailure,  retrying");
                            delayedRetryForGetHourlyForecastByLocation(latitude, longitude, displayWhenDone);
                            try {
                                attachedContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingPanel.setVisibility(View.GONE);
                                        layoutViewHourlyHeader.setClickable(true);
                                        hideHourly();
                                    }
                                });
                            } catch (Exception runx) {
                            }
                        }
                    }
                });
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            InternalConfig.log(attachedContext, "not making new hourly call, using last results");
            // On a cache hit the stored text is parsed straight away on the calling thread, with
            // no network call.
            parseHourlyForecast(lastHourlyResponse, latitude, longitude, displayWhenDone);
        }
    }


    /**
     * Parses one station's observation for closeStations.get(index). On no features, no
     * temperature or stale data it moves to the next station, until the list runs out.
     */
    private void parseConditions(String result, final double lat, final double lon, boolean fromSearch, String displayLocation, final ArrayList<WeatherStation> closeStations, int index, boolean usedLastResults, boolean showPrompt) {

        // Set before any parsing, so it is true even when this response is rejected or a JSON
        // error occurs.
        doneExternalConditionsUpdate = true;
        final CurrentCondition cc = new CurrentCondition();
        try {
            JSONObject jsonObj = new JSONObject(result);

            if (!jsonObj.has("features")) {
                return; // invalid results
            }

            if (jsonObj.getJSONArray("features").length() < 1) {
                InternalConfig.log(attachedContext, "parseconditions failure, unable to get observation data, try another station");
                if (closeStations.size() > index + 1) {
                    // 36000000 ms is ten hours back, so the stored times look expired and the next
                    // station's lookup is not answered from the cache.
                    lastConditionsCall = System.currentTimeMillis() - 36000000L;
                    lastDailyCall = System.currentTimeMillis() - 36000000L;
                    editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                    editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
                    editor.putLong("lastDailyCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastDailyCall);
                    editor.apply();
                    // Tries the next nearest station; when index is the last one, nothing is shown
                    // for this update.
                    getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                }
                //failout, nothing here
                return;
            }

            JSONObject firstFeature = jsonObj.getJSONArray("features").getJSONObject(0);

            // The second feature is only read to see if it exists; a missing one is logged and
            // ignored.
            try {
                JSONObject secondFeature = jsonObj.getJSONArray("features").getJSONObject(1);
                secondFeature.getJSONObject("properties");
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            JSONObject properties = firstFeature.getJSONObject("properties");

            // The conditions cache is stamped only after the first feature has usable properties.
            lastConditionsCall = System.currentTimeMillis();
            editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
            editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
            editor.apply();

            try {
                cc.setIcon(properties.getString("icon"));
            } catch (Exception e1) {
            }

            try {
                // getInt drops the fraction of the Celsius value before conversion. A missing or
                // null temperature makes this station count as failed.
                cc.setTempF(WeatherUtil.convertCToF(properties.getJSONObject("temperature").getInt("value")));
                cc.setFeelsLikeF(getTempDisplay(WeatherUtil.getFeelsLike(cc)));
            } catch (Exception e2) {
                lastConditionsCall = System.currentTimeMillis() - 36000000L;
                lastDailyCall = System.currentTimeMillis() - 36000000L;
                editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                editor.putLong("lastConditionsCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsCall);
                editor.putLong("lastDailyCall" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastDailyCall);
                editor.apply();
                if (closeStations.size() > index + 1) {
                    getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                }
                return;
            }

            final UserLocation current = new UserLocation();
            current.setLatitude(lat);
            current.setLongitude(lon);
            if (displayLocation == null) {
                displayLocation = "";
            }
            if (!displayLocation.equals(""))
                cc.setLocationDisplayName(displayLocation);

            // index must be a valid position in closeStations here; every fallback call passes
            // index + 1 only after a size check.
            updateStationUI(closeStations.get(index), displayLocation);

            cc.setLocation(current);

            String datetime = properties.getString("timestamp");

            cc.setObsTime(datetime);

            try {
                // The Z pattern parses offsets like +0000. A timestamp the pattern cannot read
                // throws, and the catch below skips the age check entirely.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                Date viewDate = sourceFormat.parse(datetime);

                Calendar cal = Calendar.getInstance(); // current timezone
                cal.setTimeInMillis(viewDate.getTime());
                TimeZone timeZone = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(lat, lon));

                // Changing the calendar's zone does not change its instant, so obsEpoch and
                // obsEpochLocal below hold the same millisecond value.
                cal.setTimeZone(timeZone);

                Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calUTC.setTimeInMillis(viewDate.getTime());

                cc.setObsEpoch(calUTC.getTimeInMillis());
                cc.setObsEpochLocal(cal.getTimeInMillis());

                // check whether the observation is too old
                long offsetFromUtc = timeZone.getOffset(viewDate.getTime());
                // The zone offset is added to the current time before comparing with the
                // observation instant. 60 * 120 * 1000 is 7,200,000 ms, two hours. For example,
                // with an offset of -5 h, an observation taken 30 minutes ago yields a difference
                // of -4.5 h and passes.
                long millisFromNow = System.currentTimeMillis() + offsetFromUtc;
                if (millisFromNow - cc.getObsEpoch() > 60 * 120 * 1000) {
                    //observations too old
                    InternalConfig.log(attachedContext, "time looks OLD! time is" + cc.getObsEpoch() + ",,,,now is " + millisFromNow);
                    // Stale data falls back to the next station; with no stations left the old
                    // observation is still used.
                    if (closeStations.size() > index + 1) {
                        lastConditionsCall = System.currentTimeMillis() - 36000000L;
                        editor.putString("lastConditionsResults" + roundAvoid(lat, 2) + roundAvoid(lon, 2), lastConditionsResponse);
                        editor.apply();
                        getConditionsByLocation(closeStations.get(index + 1).getLatitude(), closeStations.get(index + 1).getLongitude(), displayLocation, fromSearch, closeStations, index + 1, showPrompt);
                        return;
                    } else {
                        InternalConfig.log(attachedContext, "no more stations! going with what we have.");
                    }
                } else {
                    InternalConfig.log(attachedContext, "time looks good! less than limit");
                }

            } catch (Exception dateex) {
            }

            // Open menus and panels are closed only for updates that did not come from a search.
            if (!fromSearch) {
                if (autocompleteVisible) {
                    closeAutocomplete();
                }
                if (mainMenuVisible) {
                    closeMainMenu();
                }
                if (hourlyVisible) {
                    hideHourly();
                }
            }

            try {
                cc.setWeatherCondition(properties.getString("textDescription"));
            } catch (Exception e1) {
            }

            try {
                cc.setDewPointF(WeatherUtil.convertCToF(properties.getJSONObject("dewpoint").getDouble("value")));
            } catch (Exception e1) {
            }

            try {
                // Dividing by 100 turns pascals into millibars with whole-number division, e.g.
                // 101325 becomes 1013.
                cc.setPressureMb(properties.getJSONObject("barometricPressure").getLong("value") / 100);
            } catch (Exception e1) {
            }

            try {
                cc.setPressureMbSeaLevel(properties.getJSONObject("seaLevelPressure").getLong("value") / 100);
            } catch (Exception e1) {
            }

            try {
                cc.setPrecip1hrIn(properties.getJSONObject("precipitationLastHour").getDouble("value") + "");
            } catch (Exception e1) {
            }

            try {
                // Only JSONException is caught here. -100 marks a missing heat index, and the same
                // value marks a missing wind chill below.
                cc.setHeatIndexF(WeatherUtil.convertCToF((int) properties.getJSONObject("heatIndex").getDouble("value")));
            } catch (JSONException e1) {
                InternalConfig.log(attachedContext, "fix this json parse error");
                cc.setHeatIndexF(-100);
            }

            try {
                cc.setWindChillF(WeatherUtil.convertCToF((int) properties.getJSONObject("windChill").getDouble("value")));
            } catch (JSONException e1) {
                InternalConfig.log(attachedContext, "fix this json parse error");
                cc.setWindChillF(-100);
            }

            try {
                cc.setRelativeHumidity(properties.getJSONObject("relativeHumidity").getDouble("value") + "");
            } catch (Exception e1) {
            }

            // Becomes the active condition before the display check, so user reports applied later
            // modify this object.
            activeCondition = cc;

            if (doneInternalConditionsUpdate) {
                InternalConfig.log(attachedContext, "done external and internal (first) so showing data now");
                doneInternalConditionsUpdate = true;

                // show once both the external and the internal updates are done
                if (doneExternalConditionsUpdate) {
                    showFinalConditions(usedLastResults, closeStations, index, showPrompt);
                }
            } else {
                InternalConfig.log(attachedContext, "External conditions done but internal is not done. save our data and wait to show it.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups nearby user reports by condition text, picks the text with the most reports, and
     * writes the source note. It returns the reports made by this device.
     */
    private ArrayList<CurrentCondition> updateCustomConditionStatus() {

        int distFromUser = 0;

        ArrayList<CurrentCondition> customConditions = new ArrayList<>();
        if (foundLocalRecentConditions.size() >= 1) {

            // 86400 seconds caps the "most recent report" age at 24 hours when no report is newer.
            long secondsSinceNewestLocalCondition = 24 * 60 * 60L; // look back 24 hours max
            long nowEpochSecs = System.currentTimeMillis() / 1000;

            HashSet<String> set = new HashSet<>();
            HashMap<String, List<CurrentCondition>> localLiveConditions = new HashMap<>();

            CurrentCondition deviceLocalCondition = null;

            InternalConfig.log("checking foundlocalrecentconditions");
            for (CurrentCondition fetchedLive : foundLocalRecentConditions) {
                //group by condition text
                List<CurrentCondition> conditionsofSameType = localLiveConditions.get(fetchedLive.getWeatherCondition());

                if (!localLiveConditions.containsKey(fetchedLive.getWeatherCondition())) {

                    InternalConfig.log("map doesn't contain key " + fetchedLive.getWeatherCondition());
                    ArrayList<CurrentCondition> cond = new ArrayList<>();
                    localLiveConditions.put(fetchedLive.getWeatherCondition(), cond);
                    // A reporter is identified by install id plus device id, so count is distinct
                    // reporters across all condition texts, not reports.
                    set.add(fetchedLive.getInstallId() + fetchedLive.getDeviceId()); //add to set of unique ids
                    cond.add(fetchedLive);

                    // The age is taken only from the first report seen for each condition text.
                    long seconds = nowEpochSecs - fetchedLive.getObsEpochLocal();
                    if (seconds < secondsSinceNewestLocalCondition) {
                        secondsSinceNewestLocalCondition = seconds;
                    }

                } else { // map does already contain the condition text key
                    InternalConfig.log("map already contains key " + fetchedLive.getWeatherCondition());
                    set.add(fetchedLive.getInstallId() + fetchedLive.getDeviceId()); //add to set of unique ids
                }

                // logic to determine "custom" condition for this device (gets used below)
                if (fetchedLive.getDeviceId().equals(Installation.getID(attachedContext)) && fetchedLive.getInstallId().equals(Installation.id(attachedContext))) {
                    InternalConfig.log("adding device local condition");
                    customConditions.add(fetchedLive);
                    deviceLocalCondition = fetchedLive;
                }
            }

            //get the condition (string/text) with the largest number of submissions
            List<CurrentCondition> submittedAreaConditions = new ArrayList<>();
            int most = 0;
            String key = "";
            // On a tie the first key reached wins, and HashMap iteration order is unspecified.
            for (String conditionText : localLiveConditions.keySet()) {
                List<CurrentCondition> conds = localLiveConditions.get(conditionText);
                if (conds.size() > most) {
                    key = conditionText;
                    most = conds.size();
                    submittedAreaConditions.clear();
                    submittedAreaConditions.addAll(conds);
                }
            }

            int count = set.size();
            InternalConfig.log("count is " + count);
            if (count < 1 &&
                    !(deviceLocalCondition != null //do we have a local device condition
                            && deviceLocalCondition.getWeatherCondition().equals(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherCondition())
                    )
                    ) {
                layoutConditionSource.setVisibility(View.GONE);

            } else {
                String newSourceText = "";

                if (count == 1)
                    newSourceText = count + " user nearby reported " + key + ".\n";
                else {
                    newSourceText = (count + " users nearby reported " + key + ".\n");
                }

                if (deviceLocalCondition != null && !deviceLocalCondition.getWeatherCondition().equals(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherCondition()))
                    newSourceText = newSourceText + "You submitted " + deviceLocalCondition.getWeatherCondition() + ".\n";

                // Starts at 10000 so any computed distance below that becomes the minimum.
                int distMinimum = 10000;

                for (CurrentCondition cond : submittedAreaConditions) {
                    //compare distance
                    if (locationPref && isActiveLocationNearUser()) {

                        // A user latitude of exactly 0 is treated as no known position and skips
                        // the distance check.
                        if (userLatitude != 0) {
                            double distanceFromUser = Haversine.distance(roundAvoid(userLatitude, 2), roundAvoid(userLongitude, 2),
                                    roundAvoid(cond.getLocation().getLatitude(), 2), roundAvoid(cond.getLocation().getLongitude(), 2));
                            InternalConfig.log(attachedContext, "distfromuser " + distanceFromUser);
                            InternalConfig.log(attachedContext, "distfromuser " + roundAvoid(userLatitude, 2) + "," + roundAvoid(userLongitude, 2) + " -- " + roundAvoid(cond.getLocation().getLatitude(), 2) + "," + roundAvoid(cond.getLocation().getLongitude(), 2));

                            if (distanceFromUser < distMinimum) {
                                distMinimum = (int) distanceFromUser;
                                if (cond.getInstallId().equals(Installation.id(attachedContext)) && cond.getDeviceId().equals(Installation.getID(attachedContext))) {
                                }
                            } else {
                                InternalConfig.log(attachedContext, "distfromuser >= dist");

                            }
                        } else {
                            InternalConfig.log(attachedContext, "userlatitude is 0");
                        }
                    } else {
                        InternalConfig.log(attachedContext, "not locationpref & activenearuser");

                    }
                }

                distFromUser = distMinimum;
                if (prefDistance.equals("mi")) {
                    if (WeatherUtil.convertMiToKm(distFromUser) > 3) {
                        String distanceText = "The nearest weather report is about " + WeatherUtil.convertMiToKm(distFromUser) + " mi away.\n";
                    }
                } else {
                    if (distFromUser > 5) {
                        String distanceText = "The nearest weather report is about " + distFromUser + " km away.\n";

                    }
                }

                // The cast applies to the seconds before the division, so whole minutes are
                // floored, e.g. 150 s becomes 2m. Zero or negative ages take the "<1m" branch.
                int minutesSinceNewestLocalCondition = (int) secondsSinceNewestLocalCondition / 60;
                if (minutesSinceNewestLocalCondition == 1) {
                    newSourceText = newSourceText + "The most recent report is from " + minutesSinceNewestLocalCondition + "m ago.";
                } else if (minutesSinceNewestLocalCondition < 1) {
                    newSourceText = newSourceText + "The most recent report is from <1m ago.";
                } else {
                    newSourceText = newSourceText + "The most recent report is from " + minutesSinceNewestLocalCondition + "m ago.";
                }

                // This device's own report overrides the area majority for the feels-like value,
                // condition text, icon and icon state.
                if (deviceLocalCondition != null) {
                    activeCondition.setFeelsLikeF(deviceLocalCondition.getFeelsLikeF());
                    activeCondition.setWeatherCondition(deviceLocalCondition.getWeatherCondition());
                    activeCondition.setIcon(deviceLocalCondition.getIcon());
                    weatherIconState = deviceLocalCondition.getWeatherIconState();
                } else {
                    // With no own report, the last entry of the winning group supplies feels-like,
                    // icon and icon state.
                    activeCondition.setFeelsLikeF(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getFeelsLikeF());
                    activeCondition.setWeatherCondition(key);
                    activeCondition.setIcon(submittedAreaConditions.get(submittedAreaConditions.size() - 1).getIcon());
                    weatherIconState = submittedAreaConditions.get(submittedAreaConditions.size() - 1).getWeatherIconState();
                }

                textAllClearConditionInfo.setText(newSourceText);
                layoutConditionSource.setVisibility(View.VISIBLE);

                // Runs currentConditionsRunnable again after 60 s while the source note is
                // visible.
                currentConditionsHandler.postDelayed(currentConditionsRunnable, 60000);
            }

        } else {
            // No recent user reports means the source note is hidden and no refresh is scheduled.
            layoutConditionSource.setVisibility(View.GONE);
        }
        return customConditions;
    }


}
