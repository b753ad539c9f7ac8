/*
 * Shows a scrolling list of forecast periods. Each row has a day name, date, temperature,
 * condition text, a unit-converted description, wind and an animated weather icon. Data arrives
 * two ways: parseForecast turns a JSON document with a properties.periods array into DailyForecast
 * objects, and update takes a ready list. Both refill the one allForecasts list that the adapter
 * was built on, then notify the adapter on the UI thread. A subscription flag from default
 * SharedPreferences sets the title, shows or hides a subscribe banner and caps how many periods
 * are kept. Both entry points need onViewCreated to have run first, because it binds the views,
 * builds the list and adapter, and fetches mainFragment.
 */
package com.welvanor.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyForecastFragment extends Fragment {

    private static final int API_LIMIT = 300000;
    /**
     * Copied from the isSubscribed preference each time subscribeCheckUI runs. It decides both the
     * title text and whether the period list is capped.
     */
    private boolean isSubscribed;
    /**
     * After initRecyclerView this is the very list the adapter reads. It is only ever cleared and
     * refilled in place, so the adapter sees every change. Assigning a new list here would leave
     * the adapter showing the old one.
     */
    ArrayList<DailyForecast> allForecasts;
    private DailyForecastFragment.DailyForecastAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Both start at 0.0 and change only when mainFragment's displayed condition has a location.
     * Otherwise the previous coordinates are kept and reused by the day-or-night check and the
     * time-zone lookup.
     */
    double latitude, longitude;
    /**
     * Decided from the current coordinates by TimeUtils.isDay. It selects day or night gradients
     * for the screen and for every row's separator.
     */
    private boolean isDay;
    /**
     * All BindView fields stay null until ButterKnife.bind runs in onCreateView. Every method that
     * touches them must run after that.
     */
    @BindView(R.id.layout_3days_top_nav)
    RelativeLayout layout3DaysTopNav;
    @BindView(R.id.recycler_daily)
    RecyclerView recyclerDaily;
    @BindView(R.id.layout_three_days_container)
    LinearLayout layoutThreeDaysContainer;
    @BindView(R.id.button_3days_back_to_overview)
    Button buttonBackToOverview;
    @BindView(R.id.layout_3days_buttons)
    LinearLayout layout3daysButtons;
    @BindView(R.id.layout_3days_content_container)
    LinearLayout layoutContentContainer;
    @BindView(R.id.text_3days_subscribe)
    TextView text3DaysSubscribe;
    @BindView(R.id.image_3days_subscribe_close)
    ImageView image3DaysCloseSubscribeNotice;
    @BindView(R.id.layout_3days_subscribe)
    RelativeLayout layout3DaysSubscribe;
    @BindView(R.id.text_3days_title)
    TextView textThreeDaysTitle;

    String jsonResults;
    /**
     * A single editor is taken once in onViewCreated and reused by the close-notice listener to
     * save the banner flag.
     */
    SharedPreferences.Editor editor;
    /**
     * Reset to false whenever the view is created, and set to true when the subscribe banner is
     * tapped.
     */
    private boolean goingToSubscribe;
    SharedPreferences prefs;
    /**
     * The hosting activity, cast in onViewCreated. It is passed to the adapter and view holders
     * and asked to open the subscribe screen.
     */
    MainActivity mainActivity;
    MainFragment mainFragment;

    /**
     * Inflates the layout without attaching it, because the fragment manager adds the returned
     * view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_next_three_days, container, false);
        // Binding happens before the view is returned, so every annotated field is ready by the
        // time onViewCreated runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.logContentView("Next Three Days Activity");
        goingToSubscribe = false;

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = prefs.edit();

        // The whole setup sits inside this null check. If no MainActivity is attached, none of the
        // list, adapter, preference or listener setup happens.
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainFragment = mainActivity.getFragmentMain();

            // initRecyclerView replaces this list with a new one before handing it to the adapter,
            // so the instance the adapter keeps is the one from initRecyclerView.
            allForecasts = new ArrayList<>();

            // The row of navigation buttons is hidden on every view creation.
            layout3daysButtons.setVisibility(View.GONE);

            initRecyclerView();

            // Defaults: "f" selects Fahrenheit, "mi" keeps miles and mph. These must be non-null
            // before the first row binds, because onBindViewHolder calls equals on them.
            tempPref = prefs.getString("tempPref", "f");
            prefDistance = prefs.getString("prefDistance", "mi");
            prefPressure = prefs.getString("prefPressure", "mb");

            // Reads the subscription flag before any data arrives, so the first parse already
            // applies the right cap. The listeners are attached only afterwards.
            subscribeCheckUI();
            setUpUIListeners();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Turns forecast JSON into DailyForecast entries and refreshes the list. It reads mainFragment
     * before its try block, so it must not run before onViewCreated has set that field. JSON
     * errors and null dereferences inside the try are printed and the list keeps whatever it held.
     */
    public void parseForecast(String forecastJson) {
        String jsonResults;

        // Coordinates are refreshed only when both the displayed condition and its location exist.
        // Otherwise the last known values stay.
        if (mainFragment.getDisplayedCondition() != null) {
            if (mainFragment.getDisplayedCondition().getLocation() != null) {
                latitude = mainFragment.getDisplayedCondition().getLocation().getLatitude();
                longitude = mainFragment.getDisplayedCondition().getLocation().getLongitude();
            }
        }

        jsonResults = forecastJson;

        // An empty argument falls back to mainFragment's last daily results when those are
        // non-empty. If both are empty, the JSONObject constructor below throws JSONException,
        // which is caught at the end.
        if (forecastJson.equals("")) {
            if (!mainFragment.getLastDailyResults().equals("")) {
                jsonResults = mainFragment.getLastDailyResults();
            }
        }

        // The day-or-night state and backgrounds are updated even when the JSON later fails to
        // parse.
        isDay = TimeUtils.isDay(getContext(), latitude, longitude);

        setBackground();

        InternalConfig.log(getContext(), "dailyforecast trying to parse 10day forecast data");
        try {
            JSONObject jsonResponse = new JSONObject(jsonResults);
            // A document without properties, or properties without periods, leaves allForecasts
            // untouched. The adapter is still notified below.
            if (jsonResponse.has("properties")) {
                JSONObject propObject = jsonResponse.getJSONObject("properties");
                if (propObject.has("periods")) {
                    JSONArray periodsArray = propObject.getJSONArray("periods");
                    // Clearing happens only once a periods array is found, so a malformed response
                    // does not wipe the rows already shown.
                    allForecasts.clear();
                    for (int i = 0; i < periodsArray.length(); i++) {
                        DailyForecast thisDay = new DailyForecast();

                        JSONObject dailyObject = periodsArray.getJSONObject(i);

                        // Each field is read in its own try block. One missing or mistyped value
                        // is printed and skipped, and the other fields of the same period are
                        // still filled.
                        if (dailyObject.has("name")) {
                            try {
                                thisDay.setDayName(dailyObject.getString("name"));
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }

                        if (dailyObject.has("temperature")) {
                            try {
                                thisDay.setTemperature(dailyObject.getInt("temperature"));
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        if (dailyObject.has("number")) {
                            try {
                                thisDay.setNumber(dailyObject.getInt("number"));
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        }

                        if (dailyObject.has("icon")) {
                            try {
                                thisDay.setIcon(dailyObject.getString("icon"));
                            } catch (Exception e6) {
                                e6.printStackTrace();
                            }
                        }

                        if (dailyObject.has("windSpeed")) {
                            try {
                                thisDay.setWindSpeed(dailyObject.getString("windSpeed"));
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }

                        if (dailyObject.has("windDirection")) {
                            try {
                                thisDay.setWindDirection(dailyObject.getString("windDirection"));
                            } catch (Exception e8) {
                                e8.printStackTrace();
                            }
                        }

                        if (dailyObject.has("startTime")) {
                            try {
                                String thisDate = dailyObject.getString("startTime");
                                // The pattern's Z accepts offsets written like -0500, so the
                                // colon of an offset such as -05:00 is dropped before parsing.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                                Date date = sdf.parse(thisDate.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                                // setTimeZone below is applied after the instant is set. The
                                // instant stays the same and the date fields are recomputed for
                                // the forecast location's zone, not the device's. Example: an
                                // instant at 02:00 UTC in a zone five hours behind UTC yields the
                                // previous calendar day.
                                Calendar calendar = Calendar.getInstance();

                                calendar.setTimeInMillis(date.getTime());
                                calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(latitude, longitude)));

                                SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.US);
                                // The month is read in the same zone as the day.
                                sdfMonth.setTimeZone(calendar.getTimeZone());
                                String monthString = sdfMonth.format(new Date(calendar.getTimeInMillis()));
                                // Only the day of the month and the three-letter English month
                                // name are kept. The row shows them together as the month, a
                                // space, then the day.
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                thisDay.setDay(day);
                                thisDay.setMonthName(monthString);
                            } catch (Exception e9) {
                                e9.printStackTrace();
                            }
                        }

                        if (dailyObject.has("shortForecast")) {
                            try {
                                thisDay.setShortForecastText(dailyObject.getString("shortForecast"));
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }

                        if (dailyObject.has("isDaytime")) {
                            try {
                                thisDay.setDaytime(dailyObject.getBoolean("isDaytime"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (dailyObject.has("detailedForecast")) {
                            try {
                                String details = dailyObject.getString("detailedForecast");
                                // Long text is stored as given; onBindViewHolder converts it to
                                // the preferred units.
                                thisDay.setLongForecastText(details);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        // Without a subscription a period is added only while the list holds five
                        // or fewer. Sizes 0 through 5 each accept one more, so at most six periods
                        // are kept. Subscribers keep every period.
                        if (isSubscribed) {
                            allForecasts.add(thisDay);
                        } else {
                            if (allForecasts.size() <= 5) {
                                allForecasts.add(thisDay);
                            }
                        }

                    }
                } else {
                    InternalConfig.log(getContext(), "can't find icon");
                }
            }

            // getActivity() is null once the fragment is detached, and the NullPointerException
            // that follows is caught at the end of this method.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InternalConfig.log("daily forecast updating notifyingdatasetchanged");
                    try {
                        // The unit preferences are read again just before notifying, so rows
                        // rebound by this notify use the current settings.
                        tempPref = prefs.getString("tempPref", "f");
                        prefDistance = prefs.getString("prefDistance", "mi");
                        prefPressure = prefs.getString("prefPressure", "mb");
                    } catch (Exception e) {

                    }

                    // Asks the adapter to rebind every row against the refilled shared list. The
                    // list is then made visible.
                    adapter.notifyDataSetChanged();
                    recyclerDaily.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the list from an already parsed list instead of JSON. The activity argument is not
     * read. Views, prefs-dependent fields and allForecasts must already exist from onViewCreated.
     */
    public void update(ArrayList<DailyForecast> dailyList, MainActivity activity, MainFragment newMain) {
        mainFragment = newMain;
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            tempPref = prefs.getString("tempPref", "f");
            prefDistance = prefs.getString("prefDistance", "mi");
            prefPressure = prefs.getString("prefPressure", "mb");
        } catch (Exception e) {
        }

        // Unlike parseForecast, a missing condition or location is logged, but the method still
        // continues with the previous coordinates.
        if (mainFragment.getDisplayedCondition() != null) {
            if (mainFragment.getDisplayedCondition().getLocation() != null) {
                latitude = mainFragment.getDisplayedCondition().getLocation().getLatitude();
                longitude = mainFragment.getDisplayedCondition().getLocation().getLongitude();
            } else {
                InternalConfig.log("main fragment displayed condition location null, daily forecast update failed");
            }
        } else {
            InternalConfig.log("main fragment displayed condition null, daily forecast update failed");
        }

        InternalConfig.log("dailyforecastfragment update for " + latitude + ", " + longitude);

        InternalConfig.log(getContext(),"dailyforecast update got " + latitude + ", " + longitude);
        isDay = TimeUtils.isDay(getContext(), latitude, longitude);

        setBackground();

        // The first notify reports the cleared list, and the second reports the refilled one.
        allForecasts.clear();
        safeNotifyDatasetChanged();
        // The subscription flag is refreshed before the branch below, so the cap matches the
        // current preference.
        subscribeCheckUI();

        if (isSubscribed) {
            allForecasts.addAll(dailyList);
        } else {
            // Without a subscription only the first five entries are copied. subList requires
            // dailyList to hold at least five entries, or it throws IndexOutOfBoundsException.
            allForecasts.addAll(dailyList.subList(0, 5));
        }

        safeNotifyDatasetChanged();
        recyclerDaily.setVisibility(View.VISIBLE);
    }

    /**
     * Runs notifyDataSetChanged on the UI thread and swallows any exception, such as the
     * NullPointerException from getActivity() after the fragment is detached. In that case nothing
     * is notified.
     */
    private void safeNotifyDatasetChanged() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Reads the subscription flag into isSubscribed and sets the title and banner to match. Any
     * exception is swallowed, for example when prefs or the bound views are still null, and then
     * isSubscribed keeps its previous value.
     */
    public void subscribeCheckUI() {
        try {
            isSubscribed = prefs.getBoolean("isSubscribed", false);
            if (isSubscribed) {
                textThreeDaysTitle.setText("6 Day Forecast");
                // Subscribers never see the banner.
                layout3DaysSubscribe.setVisibility(View.GONE);
            } else {
                textThreeDaysTitle.setText("3 Day Forecast");
                // The banner is hidden first and reshown only if the user has not closed it, so a
                // previously closed banner stays hidden on every later check.
                layout3DaysSubscribe.setVisibility(View.GONE);
                boolean hasCloseSubscribeOption = prefs.getBoolean("hasClosed3DaysSubscribeNotice", false);
                if (!hasCloseSubscribeOption) {
                    layout3DaysSubscribe.setVisibility(View.VISIBLE);
                    layout3DaysSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records that the user went to subscribe, then asks the activity to
                            // open the subscribe screen. A failure there is ignored.
                            DailyForecastFragment.this.goingToSubscribe = true;
                            try {
                                mainActivity.openSubscribeFromDaily();
                            } catch (Exception e){

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The three unit preferences cached from default SharedPreferences. The adapter reads tempPref
     * and prefDistance on each bind.
     */
    private String tempPref;
    private String prefDistance;
    private String prefPressure;

    /**
     * Builds the list, layout manager and adapter. The adapter keeps a reference to this exact
     * allForecasts instance.
     */
    private void initRecyclerView() {
        allForecasts = new ArrayList<>();
        // The RecyclerView's own size is not treated as fixed, because it can change as rows are
        // added or removed.
        recyclerDaily.setHasFixedSize(false);
        // Turns off nested scrolling for the list, so it does not take part in an enclosing scroll
        // container's nested scroll handling.
        recyclerDaily.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerDaily.setLayoutManager(mLayoutManager);
        // With no item animator, notifyDataSetChanged redraws rows in place without change
        // animations.
        recyclerDaily.setItemAnimator(null);
        adapter = new DailyForecastFragment.DailyForecastAdapter(allForecasts, mainActivity);
        recyclerDaily.setAdapter(adapter);
    }

    /**
     * Truncates the value to an int before formatting. In Fahrenheit mode 72.9 becomes "72°". Any
     * other tempPref converts the truncated value with WeatherUtil.convertFToC and appends the
     * same degree sign.
     */
    private String getTempDisplay(double val) {
        String tempDisplay = "";
        if (tempPref.equals("f")) {
            tempDisplay = (int) val + "\u00b0";
        } else {
            int converted = WeatherUtil.convertFToC((int) val);
            tempDisplay = converted + "\u00b0";
        }

        return tempDisplay;
    }

    /**
     * Applies the day or night color to the top bar and the matching gradient to both containers.
     * Needs the bound views, so it must not run before onCreateView.
     */
    private void setBackground() {
        if (isDay) {
            layout3DaysTopNav.setBackgroundColor(getResources().getColor(R.color.day_gradient_end));
            layoutContentContainer.setBackgroundResource(R.drawable.day_gradient_background);
            layoutThreeDaysContainer.setBackgroundResource(R.drawable.day_gradient_background);
        } else {
            layout3DaysTopNav.setBackgroundColor(getResources().getColor(R.color.night_gradient_end));
            layoutThreeDaysContainer.setBackgroundResource(R.drawable.night_gradient_background);
            layoutContentContainer.setBackgroundResource(R.drawable.night_gradient_background);
        }
    }

    /**
     * Wires the back button and the banner's close icon. Called once from onViewCreated, after
     * subscribeCheckUI.
     */
    private void setUpUIListeners() {
        buttonBackToOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getmPager().setCurrentItem(0, true);
            }
        });

        image3DaysCloseSubscribeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout3DaysSubscribe.setVisibility(View.GONE);
                // Persisting the closed flag keeps the banner hidden on later subscribeCheckUI
                // calls. apply() writes the change in the background.
                editor.putBoolean("hasClosed3DaysSubscribeNotice", true);
                editor.apply();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InternalConfig.log("daily forecast fragment onactivitycreated");
        // Nothing is restored from the saved state. The list is filled again by the next
        // parseForecast or update.
        if (savedInstanceState != null) {
            InternalConfig.log("daily forecast fragment onactivitycreated savedinstancestate is not null, restoring");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Recomputes day or night on each resume, using the last stored coordinates, so
        // backgrounds follow the time of day after the screen returns.
        isDay = TimeUtils.isDay(getContext(), latitude, longitude);
        setBackground();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InternalConfig.log("daily forecast fragment onsaveinstancestate");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds DailyForecast entries to rows. It reads the enclosing fragment's unit preferences,
     * isDay and getTempDisplay at bind time, so a rebind is needed for a setting change to show.
     */
    public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastViewHolder> {
        private ArrayList<DailyForecast> forecastDataset;
        private MainActivity mainActivity;

        public DailyForecastAdapter(ArrayList<DailyForecast> dataset, MainActivity activity) {
            // Keeps the caller's list itself, not a copy, so changes made by the fragment show
            // after a notify.
            forecastDataset = dataset;
            mainActivity = activity;
        }

        @Override
        public DailyForecastFragment.DailyForecastViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every row is inflated from daily_item without being attached, as RecyclerView
            // requires.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.daily_item, viewGroup, false);
            DailyForecastFragment.DailyForecastViewHolder dailyForecastViewHolder = new DailyForecastFragment.DailyForecastViewHolder(v, mainActivity);
            return dailyForecastViewHolder;
        }

        @Override
        public void onBindViewHolder(DailyForecastFragment.DailyForecastViewHolder holder, int i) {
            // The sizes below are set in sp on every bind before any reduction. A recycled holder
            // therefore starts from the same size, and the reduction for night rows does not
            // compound across rebinds.
            final DailyForecast dailyForecast = forecastDataset.get(i);
            holder.textCondition.setText(dailyForecast.getShortForecastText());
            holder.textDayName.setText(dailyForecast.getDayName());
            holder.textDayHigh.setText(getTempDisplay(dailyForecast.getTemperature()));
            holder.textDayDate.setText(dailyForecast.getMonthName() + " " + dailyForecast.getDay());
            holder.textDayName.setTextSize(18);
            holder.textDayHigh.setTextSize(20);
            holder.textCondition.setTextSize(14);
            // Daytime rows hide the bottom separator, show the date and underline the day name.
            // Night rows show the separator and hide the date.
            if (dailyForecast.isDaytime()) {
                holder.viewDaySepBottom.setVisibility(View.GONE);
                holder.textDayDate.setVisibility(View.VISIBLE);
                holder.textDayName.setPaintFlags(holder.textDayName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // underline
            } else {
                holder.viewDaySepBottom.setVisibility(View.VISIBLE);
                holder.textDayDate.setVisibility(View.GONE);
                if (i != 0) {
                    // Night rows are smaller than the day sizes set above; the first row
                    // (position 0) is exempt so a leading night period keeps full size.
                    holder.textDayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textDayName.getTextSize() - 16f);
                    holder.textDayHigh.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textDayHigh.getTextSize() - 8f);
                    holder.textCondition.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textCondition.getTextSize() - 8f);
                }
            }

            // Long text is converted to match the settings. Fahrenheit with miles shows it as
            // given. Kilometres convert mph to kph. Celsius converts °F to °C, and Celsius with
            // kilometres applies the temperature conversion first and then the wind conversion to
            // its result.
            if (tempPref.equals("f")) {
                if (prefDistance.equals("mi")) {
                    holder.textDayDescription.setText(dailyForecast.getLongForecastText());
                } else {
                    String fixedWind = WeatherUtil.changeLongForecastFromMphToKph(dailyForecast.getLongForecastText());
                    holder.textDayDescription.setText(fixedWind);
                }
            } else {
                if (prefDistance.equals("mi")) {
                    String fixedF = WeatherUtil.changeLongForecastFromFToC(dailyForecast.getLongForecastText());
                    holder.textDayDescription.setText(fixedF);
                } else {
                    String fixedF = WeatherUtil.changeLongForecastFromFToC(dailyForecast.getLongForecastText());
                    String fixedWind = WeatherUtil.changeLongForecastFromMphToKph(fixedF);

                    holder.textDayDescription.setText(fixedWind);
                }
            }

            // The advanced-data block is hidden on every bind, even though its wind line is still
            // filled in.
            holder.layout10DayAdvancedData.setVisibility(View.GONE);
            holder.text10DayAdvancedWind.setText("Wind " + dailyForecast.getWindDirection() + " " + dailyForecast.getWindSpeed());

            // Icon choice and animation are delegated to the holder, which cancels anything left
            // from the holder's previous bind before starting new work.
            holder.setImageIcon(dailyForecast.getIcon(), holder.imageIcon, holder.layoutDayIconContainer, holder, getContext(), dailyForecast.isDaytime(), dailyForecast);

            // The separator follows the screen-wide day or night state from isDay, not the
            // period's own isDaytime flag.
            if (isDay) {
                holder.viewDaySepBottom.setBackgroundResource(R.drawable.day_gradient_background);
            } else {
                holder.viewDaySepBottom.setBackgroundResource(R.drawable.night_gradient_background);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it changes as soon as the fragment clears or refills it.
            return forecastDataset.size();
        }
    }

    /**
     * Looks up every view of a row once, when the holder is created. Animator fields keep what the
     * last bind started, so the next bind can cancel it.
     */
    public static class DailyForecastViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutDayContainer;
        public ImageView imageIcon;
        public TextView textDayName;
        public TextView textDayHigh, textDayLow, textCondition, textDayDescription;
        public View viewDaySepBottom;
        public RelativeLayout layoutDayDescription;
        public RelativeLayout layout10DayAdvancedData;
        public TextView text10DayAdvancedPop;
        public TextView text10DayAdvancedWind;
        public TextView text10DayAdvancedHumidity;
        public RelativeLayout layoutDayIconContainer;
        public ImageView imageRaindropDay1, imageRaindropDay2;
        public TextView textDayDate;
        private LinearLayout layoutSnow1DayContainer, layoutSnow2DayContainer;
        public MainActivity mainActivity;
        private ImageView imageSnow1Day, imageSnow2Day;
        private ImageView imageDayCloud;
        ViewPropertyAnimator cloudAnimator;
        ViewPropertyAnimator flashBolt;
        ViewPropertyAnimator rainAnimator1;
        ViewPropertyAnimator rainAnimator2;
        ViewPropertyAnimator rainAnimator3;
        ViewPropertyAnimator fogAnimator, snowAnimator1, snowAnimator2;
        private ImageView imageDayBolt;
        private RotateAnimation sunRotate, snowRotate, snowRotate2;

        public DailyForecastViewHolder(View v, MainActivity activity) {
            super(v);
            mainActivity = activity;
            // The root view of daily_item is cast to RelativeLayout, so a different root type
            // would throw ClassCastException here.
            layoutDayContainer = (RelativeLayout) v;
            imageIcon = (ImageView) layoutDayContainer.findViewById(R.id.image_day_icon);
            textDayName = (TextView) layoutDayContainer.findViewById(R.id.text_day_name);
            textDayHigh = (TextView) layoutDayContainer.findViewById(R.id.text_day_high);
            textDayLow = (TextView) layoutDayContainer.findViewById(R.id.text_day_low);
            textCondition = (TextView) layoutDayContainer.findViewById(R.id.text_day_condition);
            textDayDescription = (TextView) layoutDayContainer.findViewById(R.id.text_day_description);
            viewDaySepBottom = layoutDayContainer.findViewById(R.id.view_day_sep_bottom);
            layoutDayDescription = (RelativeLayout) layoutDayContainer.findViewById(R.id.layout_day_conditions_description);
            layout10DayAdvancedData = (RelativeLayout) layoutDayContainer.findViewById(R.id.layout_10day_advanced_data);
            text10DayAdvancedPop = (TextView) layoutDayContainer.findViewById(R.id.text_day_advanced_pop);
            text10DayAdvancedWind = (TextView) layoutDayContainer.findViewById(R.id.text_day_advanced_wind);
            text10DayAdvancedHumidity = (TextView) layoutDayContainer.findViewById(R.id.text_day_advanced_humidity);
            layoutDayIconContainer = (RelativeLayout) layoutDayContainer.findViewById(R.id.layout_day_icon_container);
            imageRaindropDay1 = (ImageView) layoutDayContainer.findViewById(R.id.image_raindrop1_day);
            imageRaindropDay2 = (ImageView) layoutDayContainer.findViewById(R.id.image_raindrop_day2);
            textDayDate = (TextView) layoutDayContainer.findViewById(R.id.text_day_date);
            layoutSnow1DayContainer = (LinearLayout) layoutDayContainer.findViewById(R.id.layout_snow1_day_container);
            layoutSnow2DayContainer = (LinearLayout) layoutDayContainer.findViewById(R.id.layout_snow2_day_container);
            imageSnow1Day = (ImageView) layoutDayContainer.findViewById(R.id.image_snowflake1_day);
            imageSnow2Day = (ImageView) layoutDayContainer.findViewById(R.id.image_snowflake_day2);
            imageDayCloud = (ImageView) layoutDayContainer.findViewById(R.id.image_day_cloud_icon);
            imageDayBolt = (ImageView) layoutDayContainer.findViewById(R.id.image_daily_bolt);
        }

        /**
         * Picks a drawable and animation by substring matching on the icon string, in order: ocv,
         * clear/hot/cold, rain, snow, partly cloudy, thunderstorm, fog, hail, sleet, haze. Order
         * matters because one string can contain several keys. Extra views and animators from an
         * earlier bind are hidden and cancelled first.
         */
        public void setImageIcon(final String iconString, final ImageView imageView, final RelativeLayout parentLayout, final DailyForecastFragment.DailyForecastViewHolder viewHolder, final Context context, final boolean daytime, final DailyForecast thisDay) {
            // Resets the row: clears running view animations, hides every extra image and cancels
            // stored animators, so nothing from the previous bind of this holder keeps showing or
            // moving.
            imageView.setColorFilter(android.R.color.transparent);
            imageView.clearAnimation();
            imageSnow1Day.clearAnimation();
            imageSnow2Day.clearAnimation();
            imageDayCloud.setVisibility(View.GONE);
            imageDayBolt.setVisibility(View.GONE);
            imageSnow1Day.setVisibility(View.GONE);
            imageSnow2Day.setVisibility(View.GONE);
            viewHolder.imageRaindropDay1.setVisibility(View.GONE);
            viewHolder.imageRaindropDay2.setVisibility(View.GONE);
            for (ViewPropertyAnimator animator : new ViewPropertyAnimator[]{cloudAnimator, flashBolt, rainAnimator1, rainAnimator2, fogAnimator, snowAnimator1, snowAnimator2}) {
                if (animator != null) {
                    animator.cancel();
                }
            }
            // The base rotation period is 20000 ms. With the slow-animation preference it doubles
            // to 40000 ms.
            int rotationDuration = 20000;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Both flags come from default SharedPreferences. animationPref defaults to on, and
            // animationsSlow defaults to off.
            boolean animationsOn = prefs.getBoolean("animationPref", true);
            final boolean animationsAreSlow = prefs.getBoolean("animationsSlow", false);
            if (animationsAreSlow) {
                rotationDuration *= 2;
            }

            if (iconString.contains("ovc")) {
                imageView.setImageResource(WeatherAnimation.randCloud());
                if (animationsOn) {
                    // Each cloud drift lasts a random 3000 to 5000 ms, so neighbouring rows do not
                    // move in step. Slow mode doubles it, giving 6000 to 10000 ms.
                    int durationRandom = WeatherAnimation.randomInt(3000, 5000);
                    if (animationsAreSlow) {
                        durationRandom *= 2;
                    }
                    cloudAnimator = WeatherAnimation.smallMoveClouds(imageView, parentLayout, context, durationRandom);
                    cloudAnimator.start();
                }
            } else {
                if (iconString.contains("skc") || iconString.contains("hot") || iconString.contains("cold")) {
                    if (daytime) {
                        imageView.setImageResource(R.drawable.sunny);
                        if (animationsOn) {
                            sunRotate = WeatherAnimation.smallRotateSun(imageView, rotationDuration);
                            imageView.startAnimation(sunRotate);
                        } else {
                            // With animations off, any rotation kept from an earlier bind is
                            // cancelled.
                            if (sunRotate != null) {
                                sunRotate.cancel();
                            }
                        }
                    } else {
                        imageView.setImageResource(R.drawable.moon);
                    }
                } else {
                    if (iconString.contains("rain")) {
                        float iconAlpha = 1f;
                        // A shortForecast containing "chance" draws the precipitation at reduced
                        // opacity over a partly clear icon. A slight chance gives 0.6 and any
                        // other chance gives 0.8. Otherwise the opacity stays 1.
                        if (thisDay.getShortForecastText().toLowerCase().contains("chance")) {
                            InternalConfig.log("daily icon rain chance");
                            if (thisDay.getShortForecastText().toLowerCase().contains("slight")) {
                                InternalConfig.log("daily icon rain slight chance");
                                iconAlpha = .6f;
                            } else {
                                iconAlpha = .8f;
                            }
                            setPartlyClearIcon(!daytime, imageView, context, parentLayout, animationsOn, animationsAreSlow);
                        }

                        viewHolder.imageRaindropDay1.setAlpha(iconAlpha);
                        viewHolder.imageRaindropDay2.setAlpha(iconAlpha);
                        if (animationsOn) {
                            viewHolder.imageRaindropDay1.setVisibility(View.VISIBLE);
                            viewHolder.imageRaindropDay2.setVisibility(View.VISIBLE);
                            // Each drop is started from a runnable queued with post, so it runs on
                            // a later pass of the UI thread, after this bind returns.
                            viewHolder.imageRaindropDay1.post(new Runnable() {
                                public void run() {
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropDay1);
                                    // The first drop falls in 800 to 1200 ms and the second in
                                    // 1800 to 2200 ms, so the two drops do not fall together. Slow
                                    // mode doubles each.
                                    int duration1 = WeatherAnimation.randomInt(800, 1200);
                                    int duration = duration1;
                                    if (animationsAreSlow) {
                                        duration = duration1 * 2;
                                    }
                                    rainAnimator1 = WeatherAnimation.dropRaindrop(imageView, viewHolder.imageRaindropDay1, parentLayout, context, duration);
                                }
                            });
                            viewHolder.imageRaindropDay2.post(new Runnable() {
                                public void run() {
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropDay2);
                                    int duration2 = WeatherAnimation.randomInt(1800, 2200);
                                    int duration = duration2;
                                    if (animationsAreSlow) {
                                        duration = duration2 * 2;
                                    }
                                    rainAnimator2 = WeatherAnimation.dropRaindrop(imageView, viewHolder.imageRaindropDay2, parentLayout, context, duration);
                                }
                            });
                        }
                    } else {
                        if (iconString.contains("snow") || iconString.contains("blizzard")) {
                            float iconAlpha = 1f;

                            if (thisDay.getShortForecastText().toLowerCase().contains("chance")) {
                                InternalConfig.log("daily icon snow chance");
                                if (thisDay.getShortForecastText().toLowerCase().contains("slight")) {
                                    InternalConfig.log("daily icon snow slight chance");
                                    iconAlpha = .6f;
                                } else {
                                    iconAlpha = .8f;
                                }
                                setPartlyClearIcon(!daytime, imageView, context, parentLayout, animationsOn, animationsAreSlow);
                            } else {
                                // When snow is certain, the main image is cleared to transparent
                                // so only the flakes show.
                                imageView.setImageResource(android.R.color.transparent);
                            }

                            viewHolder.imageSnow1Day.setAlpha(iconAlpha);
                            viewHolder.imageSnow2Day.setAlpha(iconAlpha);

                            if (animationsOn) {
                                // Each flake gets its own random 3000 to 4000 ms fall. The second
                                // also starts 30 to 400 ms later, so the two flakes move out of
                                // step.
                                int duration1 = WeatherAnimation.randomInt(3000, 4000);
                                int duration2 = WeatherAnimation.randomInt(3000, 4000);
                                if (animationsAreSlow) {
                                    duration1 = duration1 * 2;
                                    duration2 = duration2 * 2;
                                }

                                snowAnimator1 = WeatherAnimation.dropSnowflake(layoutSnow1DayContainer, parentLayout, context, duration1);
                                snowAnimator1.start();
                                snowAnimator2 = WeatherAnimation.dropSnowflake(layoutSnow2DayContainer, parentLayout, context, duration2);
                                snowAnimator2.setStartDelay(WeatherAnimation.randomInt(30, 400));
                                snowAnimator2.start();

                                imageSnow1Day.setVisibility(View.VISIBLE);
                                imageSnow2Day.setVisibility(View.VISIBLE);

                                // The flakes reuse the sun's rotation helper, with the same
                                // rotationDuration.
                                snowRotate = WeatherAnimation.smallRotateSun(imageSnow1Day, rotationDuration);
                                imageSnow1Day.startAnimation(snowRotate);
                                snowRotate2 = WeatherAnimation.smallRotateSun(imageSnow2Day, rotationDuration);
                                imageSnow2Day.startAnimation(snowRotate2);
                            } else {
                                // With animations off, a static snowflake drawable replaces the
                                // main image. This also happens when a chance of snow first set a
                                // partly clear icon.
                                imageView.setImageResource(R.drawable.snowflake);
                            }
                        } else {
                            // partly cloudy icons, unless a thunderstorm is also present
                            if ((iconString.contains("few") || iconString.contains("sct") || iconString.contains("ovc") || iconString.contains("bkn")) && !iconString.contains("tsra")) {
                                // Strings that also contain tsra skip this branch, so
                                // thunderstorms reach the bolt branch below. In animated mode the
                                // sun is set first and replaced by the moon at night.
                                imageView.setImageResource(R.drawable.sunny);
                                if (animationsOn) {
                                    if (daytime) {
                                        sunRotate = WeatherAnimation.smallRotateSun(imageView, rotationDuration);
                                        imageView.startAnimation(sunRotate);
                                    } else {
                                        imageView.setImageResource(R.drawable.moon);
                                    }
                                    imageDayCloud.setImageResource(WeatherAnimation.randCloud());
                                    int durationRandom = WeatherAnimation.randomInt(3000, 5000);
                                    if (animationsAreSlow) {
                                        durationRandom = durationRandom * 2;
                                    }
                                    cloudAnimator = WeatherAnimation.smallMoveClouds(imageDayCloud, parentLayout, context, durationRandom);
                                    cloudAnimator.start();
                                    imageDayCloud.setVisibility(View.VISIBLE);
                                } else {
                                    if (sunRotate != null) {
                                        sunRotate.cancel();
                                    }
                                    // The static path still picks a random cloud and shows both
                                    // sun or moon and cloud, just without movement.
                                    imageDayCloud.setImageResource(WeatherAnimation.randCloud());

                                    if (!daytime) {
                                        imageView.setImageResource(R.drawable.moon);
                                    } else {
                                        imageView.setImageResource(R.drawable.sunny);
                                    }

                                    imageView.setVisibility(View.VISIBLE);
                                    imageDayCloud.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (iconString.contains("tsra") || iconString.contains("tropical_storm") || iconString.contains("hurricane")) {
                                    imageDayBolt.setImageResource(R.drawable.bolt_yellow);
                                    // SRC_IN tinting keeps the bolt's shape and paints it in the
                                    // bolt_tint color.
                                    imageDayBolt.setColorFilter(ContextCompat.getColor(context, R.color.bolt_tint), PorterDuff.Mode.SRC_IN);
                                    imageDayBolt.setVisibility(View.VISIBLE);
                                    InternalConfig.log("daily icon thunderstorm?");

                                    // The same chance rule as rain sets the bolt's opacity. In
                                    // animated mode that opacity is passed to flashBolt, and in
                                    // static mode it is applied directly.
                                    float iconAlpha = 1f;
                                    if (thisDay.getShortForecastText().toLowerCase().contains("chance")) {
                                        InternalConfig.log("daily icon thunderstorm chance");
                                        if (thisDay.getShortForecastText().toLowerCase().contains("slight")) {
                                            InternalConfig.log("daily icon thunderstorm slight chance");
                                            iconAlpha = .6f;
                                        } else {
                                            iconAlpha = .8f;
                                        }
                                        setPartlyClearIcon(!daytime, imageView, context, parentLayout, animationsOn, animationsAreSlow);
                                    }

                                    if (animationsOn) {
                                        flashBolt = WeatherAnimation.flashBolt(imageDayBolt, parentLayout, context, iconAlpha);
                                        flashBolt.start();
                                        InternalConfig.log("starting bolt animation");
                                    } else {
                                        imageDayBolt.setAlpha(iconAlpha);
                                        InternalConfig.log("displaying static bolt");
                                    }
                                } else {
                                    if (iconString.contains("fog")) {
                                        imageView.setImageResource(R.drawable.fog);
                                        if (animationsOn) {
                                            // Fog drifts faster than clouds, for a random 1000 to
                                            // 3000 ms, doubled in slow mode.
                                            int durationRandom = WeatherAnimation.randomInt(1000, 3000);
                                            if (animationsAreSlow) {
                                                durationRandom = durationRandom * 2;
                                            }
                                            fogAnimator = WeatherAnimation.smallMoveClouds(imageView, parentLayout, context, durationRandom);
                                            fogAnimator.start();
                                        }
                                    } else {
                                        if (iconString.contains("hail")) {
                                            imageView.setImageResource(R.drawable.hail);
                                        } else {
                                            if (iconString.contains("sleet")) {
                                                imageView.setImageResource(R.drawable.sleet);
                                            } else {
                                                // Haze, smoke and dust share the fog drawable and
                                                // the same drift timing.
                                                if (iconString.contains("haze") || iconString.contains("smoke") || iconString.contains("dust")) {
                                                    imageView.setImageResource(R.drawable.fog);
                                                    if (animationsOn) {
                                                        int durationRandom = WeatherAnimation.randomInt(1000, 3000);
                                                        if (animationsAreSlow) {
                                                            durationRandom = durationRandom * 2;
                                                        }
                                                        fogAnimator = com.welvanor.android.WeatherAnimation.smallMoveClouds(imageView, parentLayout, context, durationRandom);
                                                        fogAnimator.start();
                                                    }
                                                } else {
                                                    //don't set animation for unknown icons
                                                    log("icon is " + iconString);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shows a sun, or a moon when darkVersion is true, with a random cloud in front. Callers
         * pass the opposite of daytime. Timing constants come from MainFragment. Only the sun
         * rotates, and slow mode doubles the cloud drift.
         */
        private void setPartlyClearIcon(boolean darkVersion, ImageView imageView, Context context, RelativeLayout parentLayout, boolean animationsOn, boolean animationsAreSlow) {
            InternalConfig.log("daily forecast setpartlyclearicon ");
            if (!darkVersion) {
                imageView.setImageResource(R.drawable.sunny);
                imageDayCloud.setImageResource(WeatherAnimation.randCloud());

                if (animationsOn) {
                    sunRotate = WeatherAnimation.smallRotateSun(imageView, MainFragment.sunRotateDuration);
                    imageView.startAnimation(sunRotate);
                    int durationRandom = WeatherAnimation.randomInt(MainFragment.smallCloudDurationStart, MainFragment.smallCloudDurationEnd);
                    if (animationsAreSlow) {
                        durationRandom = durationRandom * 2;
                    }
                    cloudAnimator = WeatherAnimation.smallMoveClouds(imageDayCloud, parentLayout, context, durationRandom);
                    cloudAnimator.start();
                    imageDayCloud.setVisibility(View.VISIBLE);
                } else {
                    if (sunRotate != null) {
                        sunRotate.cancel();
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageDayCloud.setVisibility(View.VISIBLE);
                }
            } else {
                imageView.setImageResource(R.drawable.moon);
                imageDayCloud.setImageResource(WeatherAnimation.randCloud());

                if (animationsOn) {
                    int durationRandom = WeatherAnimation.randomInt(MainFragment.smallCloudDurationStart, MainFragment.smallCloudDurationEnd);
                    if (animationsAreSlow) {
                        durationRandom = durationRandom * 2;
                    }
                    cloudAnimator = WeatherAnimation.smallMoveClouds(imageDayCloud, parentLayout, context, durationRandom);
                    cloudAnimator.start();
                    imageDayCloud.setVisibility(View.VISIBLE);
                } else {
                    // The moon is never rotated. Without animations, only the cloud is made
                    // visible.
                    imageDayCloud.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Prints to standard output. It is used only for icon strings that match no known key.
         */
        private void log(String s) {
            System.out.println(s);
        }
    }
}
