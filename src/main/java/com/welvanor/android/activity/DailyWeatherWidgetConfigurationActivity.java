/*
 * Lets the user choose which location a newly placed daily weather widget shows, then records the
 * choice and starts the widget's update service. onCreate sets a cancelled result, binds the
 * views, reads the widget id from the launching intent, and finishes at once if none was given.
 * onResume reloads the saved locations from a private file into the list the adapter holds, so the
 * list is refreshed each time the screen comes back. Tapping the current-location button or a
 * saved location writes per-widget keys named "widget" + id + suffix into the default shared
 * preferences, starts the update service with the coordinates, and returns RESULT_OK before
 * finishing.
 */
package com.welvanor.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.dailywidget.DailyWeatherWidgetProvider;
import com.welvanor.android.dailywidget.DailyWeatherWidgetUpdateService;
import com.welvanor.android.model.UserLocation;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class DailyWeatherWidgetConfigurationActivity extends AppCompatActivity {

    @BindView(R.id.layout_widget_config_container)
    LinearLayout layoutWidgetConfigContainer;

    @BindView(R.id.recycler_widget_config_locations)
    RecyclerView recyclerLocations;

    @BindView(R.id.button_widget_config_current_location)
    TextView buttonWidgetCurrentLocation;

    @BindView(R.id.text_too_many_widgets)
    TextView textTooManyWidgets;

    @BindView(R.id.text_widget_config_description)
    TextView textWidgetDescription;

    @BindView(R.id.textOpenAppFirst)
    TextView textOpenAppFirst;

    private AppWidgetManager widgetManager;
    private RemoteViews remoteViews;

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent. Every per-widget
     * preference key, the service intent and the result intent are built from it.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * This one list instance is handed to the adapter, so loadUserLocations refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<UserLocation> userLocations;

    private UserLocationAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Assigned early in onCreate, before initRecyclerView, the click handlers or onResume can read
     * it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cancelled result is set first, so leaving by back, finish or the early return below
        // means the host treats the widget as not configured. Only the two tap handlers replace it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_daily_weather_widget_configuration);

        ButterKnife.bind(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing "firstLaunch" key counts as a first launch, so the notice shows until that key
        // is stored as false. Tapping the notice leaves through onBackPressed, which keeps the
        // cancelled result.
        if (prefs.getBoolean("firstLaunch", true)) {
            textOpenAppFirst.setVisibility(View.VISIBLE);
            textOpenAppFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // This must run after ButterKnife.bind, because it uses recyclerLocations. The list starts
        // empty and is filled in onResume.
        initRecyclerView();

        widgetManager = AppWidgetManager.getInstance(this);

        remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.widget_daily_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no valid id, no per-widget key could be written, so the activity closes with the
        // cancelled result.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        AppWidgetManager gm = AppWidgetManager.getInstance(this);
        int[] ids = gm.getAppWidgetIds(new ComponentName(this, DailyWeatherWidgetProvider.class));
        // A missing "isSubscribed" key counts as true. The limit screen therefore appears only
        // when the key is stored as false and four or more widgets of this provider already exist.
        boolean isSubscribed = prefs.getBoolean("isSubscribed", true);

        if (ids.length >= 4 && !isSubscribed) {
            showUIForTooManyWidgets();
        }

        buttonWidgetCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user's last stored coordinates default to 0 when the keys are missing. They
                // are passed through WeatherApi.roundAvoid with 2, cast to float for preferences,
                // and recomputed the same way for the service and result extras, which receive the
                // double value.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat(
                        "widget" + mAppWidgetId + "latitude",
                        (float) WeatherApi.roundAvoid(
                                prefs.getFloat("userLatitude", 0), 2));
                editor.putFloat(
                        "widget" + mAppWidgetId + "longitude",
                        (float) WeatherApi.roundAvoid(
                                prefs.getFloat("userLongitude", 0), 2));
                editor.putString(
                        "widget" + mAppWidgetId + "placeName",
                        getString(R.string.current_location));
                // The widget's minimum size is stored beside its location under the same key
                // prefix. getInt returns 0 if the options bundle lacks either value.
                Bundle options = AppWidgetManager
                        .getInstance(getApplicationContext())
                        .getAppWidgetOptions(mAppWidgetId);

                int minHeight = options
                        .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int minWidth = options
                        .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                editor.putInt("widget" + mAppWidgetId + "minWidth", minWidth);
                editor.putInt("widget" + mAppWidgetId + "minHeight", minHeight);

                // apply() writes to disk in the background, but the in-memory preferences change
                // at once, so reads in this process see the new keys immediately.
                editor.apply();

                Intent serviceIntent = new Intent(getApplicationContext(),
                        DailyWeatherWidgetUpdateService.class);
                serviceIntent.putExtra("latitude", WeatherApi.roundAvoid(
                        prefs.getFloat("userLatitude", 0), 2));
                serviceIntent.putExtra("longitude", WeatherApi.roundAvoid(
                        prefs.getFloat("userLongitude", 0), 2));
                serviceIntent.putExtra("widgetId", mAppWidgetId);

                // From Android O, starting a background service from this state requires
                // startForegroundService, which obliges the service to call startForeground soon
                // after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
                } else {
                    startService(serviceIntent);
                }

                // The result carries the standard widget-id extra plus a duplicate "widgetId" and
                // the coordinates. After this, finish() hands it back to the host.
                Intent resultValue = new Intent();
                resultValue
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                resultValue
                        .putExtra("widgetId", mAppWidgetId);
                resultValue
                        .putExtra(
                                "latitude",
                                WeatherApi.roundAvoid(
                                        prefs.getFloat("userLatitude", 0), 2));
                resultValue
                        .putExtra(
                                "longitude",
                                WeatherApi.roundAvoid(
                                        prefs.getFloat("userLongitude", 0), 2));

                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        // Tapping the limit message only finishes, so the result stays cancelled and the widget is
        // not kept.
        textTooManyWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Hides every way of choosing a location, so the only thing left to tap is the limit message.
     * It is called only from onCreate.
     */
    private void showUIForTooManyWidgets() {
        recyclerLocations.setVisibility(View.GONE);
        buttonWidgetCurrentLocation.setVisibility(View.GONE);
        textWidgetDescription.setVisibility(View.GONE);
        textTooManyWidgets.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView() {

        userLocations = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter holds the same list object as userLocations, so later in-place changes only
        // need a notify call.
        adapter = new UserLocationAdapter(userLocations);

        recyclerLocations.setAdapter(adapter);
        recyclerLocations.setLayoutManager(mLayoutManager);
        recyclerLocations.setHasFixedSize(true);

    }

    /**
     * The item layout's root view must be a LinearLayout, or the cast in the constructor throws
     * ClassCastException.
     */
    public static class UserLocationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layoutWidgetContainer;
        public TextView textWidgetLocationName;

        public UserLocationViewHolder(View itemView) {
            super(itemView);
            layoutWidgetContainer = (LinearLayout) itemView;
            textWidgetLocationName = (TextView) itemView.findViewById(R.id.text_widget_location_item_name);
        }
    }

    /**
     * This runs on every resume, including the first one after onCreate, so locations saved
     * elsewhere in the app appear without recreating the screen. Exceptions from the notify call
     * are printed and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserLocations();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is an inner, non-static class, so its click handlers read the activity's prefs and
     * mAppWidgetId directly.
     */
    public class UserLocationAdapter extends RecyclerView.Adapter<UserLocationViewHolder> {

        private ArrayList<UserLocation> userLocationsDataset;

        public UserLocationAdapter(ArrayList<UserLocation> userLocationsDataset) {
            this.userLocationsDataset = userLocationsDataset;
        }

        @Override
        public UserLocationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_location_item, parent, false);

            UserLocationViewHolder holder = new UserLocationViewHolder(v);
            return holder;

        }

        @Override
        public void onBindViewHolder(UserLocationViewHolder holder, int position) {

            // The location is captured as a final local, so each row's click handler uses the
            // location bound at that position.
            final UserLocation thisLocation = userLocationsDataset.get(position);
            InternalConfig.log(getApplicationContext(), "onbindviewholder " + thisLocation.getLocationName());
            holder.textWidgetLocationName.setText(userLocationsDataset.get(position).getLocationName());
            holder.layoutWidgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This mirrors the current-location handler, but the saved location's
                    // coordinates go to preferences only cast to float. The service and result
                    // intents get the raw doubles, without roundAvoid.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putFloat(
                            "widget" + mAppWidgetId + "latitude",
                            (float) thisLocation.getLatitude());
                    editor.putFloat(
                            "widget" + mAppWidgetId + "longitude",
                            (float) thisLocation.getLongitude());
                    editor.putString(
                            "widget" + mAppWidgetId + "placeName",
                            thisLocation.getLocationName());

                    Bundle options = AppWidgetManager
                            .getInstance(getApplicationContext())
                            .getAppWidgetOptions(mAppWidgetId);

                    int minHeight = options
                            .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                    int minWidth = options
                            .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                    editor.putInt("widget" + mAppWidgetId + "minWidth", minWidth);
                    editor.putInt("widget" + mAppWidgetId + "minHeight", minHeight);

                    editor.apply();

                    Intent serviceIntent = new Intent(getApplicationContext(),
                            DailyWeatherWidgetUpdateService.class);
                    serviceIntent.putExtra("widgetId", mAppWidgetId);
                    serviceIntent.putExtra("latitude", thisLocation.getLatitude());
                    serviceIntent.putExtra("longitude", thisLocation.getLongitude());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }

                    Intent resultValue = new Intent();
                    resultValue
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    resultValue
                            .putExtra("widgetId", mAppWidgetId);
                    resultValue
                            .putExtra("latitude", thisLocation.getLatitude());
                    resultValue
                            .putExtra("longitude", thisLocation.getLongitude());

                    setResult(RESULT_OK, resultValue);
                    finish();

                }
            });


        }

        @Override
        public int getItemCount() {
            return userLocationsDataset.size();
        }
    }

    /**
     * Reads a serialized ArrayList of UserLocation from "user_locations.dat", then decides whether
     * to show the current-location button. If reading fails for any reason, such as the file not
     * existing yet, the exception is printed and the list keeps its previous contents.
     */
    private void loadUserLocations() {

        boolean isLocationPrefEnabled = prefs.getBoolean("locationPref", true);
        try {
            FileInputStream fis = this.openFileInput("user_locations.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            ArrayList<UserLocation> userLocationsTemp = (ArrayList<UserLocation>) ois
                    .readObject();

            ois.close();

            // The list is cleared and refilled only after a successful read, and always in place,
            // so the adapter keeps its reference.
            userLocations.clear();
            userLocations.addAll(userLocationsTemp);

        } catch (Exception e) {
            e.printStackTrace();
        }

        InternalConfig.log(getApplicationContext(), "daily widget config loaded " + userLocations.size() + " locations");

        if (userLocations.size() == 0) {
            InternalConfig.log(getApplicationContext(), "daily no widgets to show location");
        } else {
            InternalConfig.log(getApplicationContext(), "daily widget populating user locations");
        }

        // A missing "locationPref" key counts as enabled. If it is stored as false, the
        // current-location button is always hidden.
        if (isLocationPrefEnabled) {

            AppWidgetManager gm = AppWidgetManager.getInstance(this);

            int[] ids = gm.getAppWidgetIds(new ComponentName(this, DailyWeatherWidgetProvider.class));

            // Unlike onCreate, this limit ignores "isSubscribed". With four or more widgets of
            // this provider, the button is hidden whatever the subscription state.
            if (ids.length < 4) {
                buttonWidgetCurrentLocation.setVisibility(View.VISIBLE);
                InternalConfig.log(getApplicationContext(), "daily widget no saved location, providing current location option");
            } else {
                InternalConfig.log(getApplicationContext(), "too many widgets already added, not showing current location button");
                buttonWidgetCurrentLocation.setVisibility(View.GONE);
            }

        } else {
            buttonWidgetCurrentLocation.setVisibility(View.GONE);
            InternalConfig.log(getApplicationContext(), "widget no saved location, and no user location, showing error message");
        }

    }

}
