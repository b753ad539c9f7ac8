/*
 * Lets the user choose which location a newly placed home-screen widget shows, then returns that
 * choice to the widget host. onCreate sets a cancelled result, reads the widget id from the
 * launching intent, and closes at once if the id is missing. When four or more widgets exist and
 * "isSubscribed" is false, it shows only a limit message. On each resume, saved locations are read
 * from a serialized file into the list that the adapter displays, and the current-location button
 * is shown or hidden. Tapping either the button or a list row stores per-widget preferences under
 * keys built as "widget" + id + suffix, starts WeatherWidgetUpdateService with the coordinates,
 * and finishes with RESULT_OK.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.android.widget.WeatherWidgetUpdateService;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class WeatherWidgetConfigurationActivity extends AppCompatActivity {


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
    /**
     * Default shared preferences, used by both the activity and the adapter's row clicks.
     * Per-widget keys are built by concatenation, so widget id 17 writes "widget17latitude",
     * "widget17placeName" and so on.
     */
    SharedPreferences prefs;


    private UserLocationAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same list instance is handed to the adapter in initRecyclerView. loadUserLocations
     * therefore refills it in place, and notifyDataSetChanged is enough to redraw. Assigning a new
     * list here would leave the adapter showing the old one.
     */
    private ArrayList<UserLocation> userLocations;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id. onCreate finishes
     * before any listener is attached while it is still invalid.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AppWidgetManager widgetManager;
    private RemoteViews remoteViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the cancelled result first means that pressing back or any early finish reports
        // cancellation to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_weather_widget_configuration);
        ButterKnife.bind(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "firstLaunch" reads true when the key has never been written. The hint's click only goes
        // back, so the result stays cancelled.
        boolean firstLaunch = prefs.getBoolean("firstLaunch", true);
        if (firstLaunch){
            textOpenAppFirst.setVisibility(View.VISIBLE);
            textOpenAppFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        initRecyclerView();
        widgetManager = AppWidgetManager.getInstance(this);
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_layout);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Missing extras and a missing id both end here. The return keeps the click listeners
        // below from ever seeing an invalid id.
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // The default of true means the four-widget limit applies only after false has been stored
        // under "isSubscribed".
        boolean isSubscribed = prefs.getBoolean("isSubscribed",true);
        int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WeatherWidgetProvider.class));
        // Without a subscription at most four widgets can be configured
        if (widgetIds.length >=4 && !isSubscribed){
            showUIForTooManyWidgets();
        }

        buttonWidgetCurrentLocation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // Coordinates come from "userLatitude"/"userLongitude" (0 when absent), are passed
                // through WeatherApi.roundAvoid with 2, and are stored as floats under this
                // widget's keys.
                editor.putFloat("widget" + mAppWidgetId + "latitude", (float)WeatherApi.roundAvoid(prefs.getFloat("userLatitude",0),2));
                editor.putFloat("widget"+mAppWidgetId + "longitude", (float)WeatherApi.roundAvoid(prefs.getFloat("userLongitude",0),2));
                editor.putString("widget"+mAppWidgetId+"placeName",getString(R.string.current_location));
                // Reads the host's current size options for this widget. getInt yields 0 for any
                // option the host has not set.
                Bundle bundle = AppWidgetManager.getInstance(getApplicationContext())
                        .getAppWidgetOptions(mAppWidgetId);
                int minWidth =  bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight =  bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                editor.putInt("widget"+mAppWidgetId+"minWidth",minWidth);
                editor.putInt("widget"+mAppWidgetId+"minHeight",minHeight);
                editor.apply();
                editor.apply();
                // apply updates the in-memory preference map immediately, so this read already
                // sees the value just written, even before the disk write completes.
                InternalConfig.log("widget button current location " +
                        "latitude from editor is " + prefs.getFloat("widget" + mAppWidgetId + "latitude", 0));
                Intent serviceIntent = new Intent(getApplicationContext(), WeatherWidgetUpdateService.class);
                serviceIntent.putExtra("latitude", WeatherApi.roundAvoid(prefs.getFloat("userLatitude",0),2));
                serviceIntent.putExtra("longitude",WeatherApi.roundAvoid(prefs.getFloat("userLongitude",0),2));
                serviceIntent.putExtra("widgetId", mAppWidgetId);
                // From API 26, background apps cannot start plain services, so the foreground
                // variant is used. The started service is then required to call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT>=26){
                    ContextCompat.startForegroundService(getApplicationContext(),serviceIntent);
                }
                else{
                    startService(serviceIntent);
                }
                // The host looks for EXTRA_APPWIDGET_ID in the result. The id is also copied under
                // "widgetId" along with the coordinates.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                resultValue.putExtra("widgetId", mAppWidgetId);
                resultValue.putExtra("latitude", WeatherApi.roundAvoid(prefs.getFloat("userLatitude",0),2));
                resultValue.putExtra("longitude",WeatherApi.roundAvoid(prefs.getFloat("userLongitude",0),2));
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
        // Finishing here leaves the result cancelled, so the widget is not configured.
        textTooManyWidgets.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * With four or more widgets, loadUserLocations also hides the current-location button on
     * resume, so the two paths agree.
     */
    private void showUIForTooManyWidgets() {
        recyclerLocations.setVisibility(View.GONE);
        buttonWidgetCurrentLocation.setVisibility(View.GONE);
        textWidgetDescription.setVisibility(View.GONE);
        textTooManyWidgets.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView() {
        userLocations = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new UserLocationAdapter(userLocations);
        recyclerLocations.setAdapter(adapter);
        recyclerLocations.setLayoutManager(mLayoutManager);
        // Declares that item changes do not alter the RecyclerView's own size, which lets it skip
        // relayout of itself on updates.
        recyclerLocations.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so locations saved while this screen was paused appear when the
        // user returns.
        loadUserLocations();
        try {
            adapter.notifyDataSetChanged();
        }catch (Exception e){e.printStackTrace();}
    }

    private void loadUserLocations() {
        boolean isLocationPrefEnabled = prefs.getBoolean("locationPref",true);
        try {
            // The file holds one serialized ArrayList<UserLocation>. If opening, reading or
            // casting fails, the exception is printed and the list keeps its previous contents,
            // which is empty on the first resume. The list is cleared only after a successful
            // read.
            FileInputStream fis = openFileInput("user_locations.dat");
            ObjectInputStream is = new ObjectInputStream(fis);
            ArrayList<UserLocation> list = (ArrayList<UserLocation>) is.readObject();
            is.close();
            userLocations.clear();
            userLocations.addAll(list);
        }catch (Exception e){
            e.printStackTrace();
        }
        InternalConfig.log(getApplicationContext(),"widget config loaded " + userLocations.size() + " locations");

        if (userLocations.size()==0) {
            InternalConfig.log(getApplicationContext(),"no widgets to show location");
        }
        else {
            InternalConfig.log(getApplicationContext(),"widget populating user locations");
        }
        // The current-location button is visible only when "locationPref" (default true) is set
        // and fewer than four widgets of this provider exist. For example, three widget ids shows
        // it; four hides it.
        if (isLocationPrefEnabled){
            ComponentName watchWidget;
            AppWidgetManager mgr = AppWidgetManager.getInstance(this);

            watchWidget = new ComponentName(this, WeatherWidgetProvider.class);
            int widgetIds[] = mgr.getAppWidgetIds(watchWidget);
            if (widgetIds.length<4){
                buttonWidgetCurrentLocation.setVisibility(View.VISIBLE);
                InternalConfig.log(getApplicationContext(),"widget no saved location, providing current location option");
            }
            else {
                InternalConfig.log(getApplicationContext(),"too many widgets already added, not showing current location button");
                buttonWidgetCurrentLocation.setVisibility(View.GONE);
            }

        }
        else{
            buttonWidgetCurrentLocation.setVisibility(View.GONE);
            InternalConfig.log(getApplicationContext(),"widget no saved location, and no user location, showing error message");

        }

    }

    /**
     * The item layout's root view must be a LinearLayout, because the constructor casts itemView
     * to one.
     */
    public static class UserLocationViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout layoutWidgetContainer;
        public TextView textWidgetLocationName;
        public UserLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutWidgetContainer = (LinearLayout) itemView;
            textWidgetLocationName = itemView.findViewById(R.id.text_widget_location_item_name);
        }
    }

    /**
     * Declared as an inner class rather than a static one, so row clicks can reach prefs,
     * mAppWidgetId, setResult and finish on the enclosing activity.
     */
    public class UserLocationAdapter extends RecyclerView.Adapter<UserLocationViewHolder>{

        private ArrayList<UserLocation> userLocationsDataset;

        public UserLocationAdapter(ArrayList<UserLocation> userLocationsDataset){
            this.userLocationsDataset = userLocationsDataset;
        }

        @NonNull
        @Override
        public UserLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_location_item, parent, false);
            UserLocationViewHolder viewHolder = new UserLocationViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull UserLocationViewHolder holder, int position) {
            // The row's UserLocation is captured by the click listener, so a tap acts on the
            // location bound at that moment.
            UserLocation thisLocation = userLocationsDataset.get(position);
            InternalConfig.log(getApplicationContext(),"onbindviewholder " + thisLocation.getLocationName());
            holder.textWidgetLocationName.setText(userLocationsDataset.get(position).getLocationName());

            holder.layoutWidgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Preferences hold the coordinates as floats, while the service intent and the
                    // result below receive the values exactly as getLatitude/getLongitude return
                    // them.
                    editor.putFloat("widget"+mAppWidgetId+"latitude",(float)thisLocation.getLatitude());
                    editor.putFloat("widget"+mAppWidgetId+"longitude",(float)thisLocation.getLongitude());
                    editor.putString("widget"+mAppWidgetId+"placeName",thisLocation.getLocationName());
                    Bundle bundle = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetOptions(mAppWidgetId);
                    int minWidth =  bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    int minHeight =  bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                    editor.putInt("widget"+mAppWidgetId+"minWidth",minWidth);
                    editor.putInt("widget"+mAppWidgetId+"minHeight",minHeight);
                    editor.apply();
                    Intent serviceIntent = new Intent(getApplicationContext(), WeatherWidgetUpdateService.class);
                    serviceIntent.putExtra("widgetId", mAppWidgetId);
                    serviceIntent.putExtra("latitude", thisLocation.getLatitude());
                    serviceIntent.putExtra("longitude",thisLocation.getLongitude());
                    if (Build.VERSION.SDK_INT>=26){
                        ContextCompat.startForegroundService(getApplicationContext(),serviceIntent);
                    }
                    else{
                        startService(serviceIntent);
                    }
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    resultValue.putExtra("widgetId", mAppWidgetId);
                    resultValue.putExtra("latitude", thisLocation.getLatitude());
                    resultValue.putExtra("longitude",thisLocation.getLongitude());
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects whatever the last loadUserLocations left in
            // it.
            return userLocationsDataset.size();
        }
    }
}
