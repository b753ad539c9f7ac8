package com.welvanor.android.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.CloudPicture;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.android.util.RateMeMaybe;
import com.welvanor.android.util.WeatherUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        SensorEventListener {

    private MainActivity attachedContext;

    @BindView(R.id.recycler_hourly) RecyclerView recyclerHourly;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<HourlyForecast> hourlyForecasts;
    private HourlyForecastAdapter adapter;
    private SharedPreferences.Editor editor;

    private ArrayList<CloudPicture> cloudPictures;
    private CloudPicturesAdapter cloudPicturesAdapter;
    @BindView(R.id.recycler_cloud_pictures) RecyclerView recyclerCloudPictures;
    @BindView(R.id.layout_picture_submit) LinearLayout layoutPictureSubmit;
    @BindView(R.id.edit_cloud_picture_tags) EditText editCloudPictureTags;
    @BindView(R.id.button_send_cloud_picture)
    Button buttonSendCloudPicture;
    @BindView(R.id.image_cloud_picture_preview) ImageView imageCloudPicturePreview;
    private RecyclerView.LayoutManager mLayoutManagerCloudPictures;
    @BindView(R.id.swipe_container_pictures) SwipeRefreshLayout swipeContainerPictures;


    /**
     * Returns the picture-submit panel to its initial state: hidden, with the send button
     * re-enabled and relabelled, the tags and preview cleared, and the list and pull-to-refresh
     * restored. Finally it re-checks whether only the pictures message should be shown.
     */
    private void hideSendCloudPictureUI() {
        Analytics.logContentView("Cloud Picture UI - Close");
        layoutPictureSubmit.setVisibility(View.GONE);
        buttonSendCloudPicture.setEnabled(true);
        buttonSendCloudPicture.setText("Send");
        editCloudPictureTags.setText("");
        buttonSendCloudPicture.setTextColor(Color.WHITE);
        imageCloudPicturePreview.setImageResource(android.R.color.transparent);
        recyclerCloudPictures.setVisibility(View.VISIBLE);
        hideSoftKeyboard();
        swipeContainerPictures.setEnabled(true);
        checkShowPicturesMessageOnly();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // attachedContext is only set when the host is a MainActivity, and stays null otherwise.
        // Later uses assume it is set.
        if (context instanceof MainActivity) {
            attachedContext = (MainActivity) context;
        }
    }

    /**
     * Holds the name of the preferences submenu that is showing. The empty default matches none of
     * the branches below.
     */
    private String visibleMenu = "";
    /**
     * For "notifications" or "sensors", hides the other menus and shows the named one. "general"
     * and any other value do nothing.
     */
    private void settingsMoveLeftToRight() {
        if (visibleMenu.equals("general")) {

        } else if (visibleMenu.equals("notifications")) {
            hideMainPrefsMenu();
            hideSensorsPrefsMenu();
            showNotificationsPrefsMenu();
        } else if (visibleMenu.equals("sensors")) {
            hideMainPrefsMenu();
            hideNotificationsPrefsMenu();
            showSensorsPrefsMenu();
        }
    }

    /**
     * Currently performs the same switching as settingsMoveLeftToRight.
     */
    private void settingsMoveRightToLeft() {
        if (visibleMenu.equals("general")) {

        } else if (visibleMenu.equals("notifications")) {
            hideMainPrefsMenu();
            hideSensorsPrefsMenu();
            showNotificationsPrefsMenu();
        } else if (visibleMenu.equals("sensors")) {
            hideMainPrefsMenu();
            hideNotificationsPrefsMenu();
            showSensorsPrefsMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Views annotated with BindView stay null until this bind call runs, so they can only be
        // used after onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }

    // allows us to cancel animations at runtime
    private TranslateAnimation snowAnimation, snowAnimation2, snowAnimation3, snowAnimation4, snowAnimation5, snowAnimation6;
    private TranslateAnimation hailAnimation1, hailAnimation2, hailAnimation3, hailAnimation4, hailAnimation5, hailAnimation6;
    private RotateAnimation rotateAnimation1, rotateAnimation2, rotateAnimation3, rotateAnimation4, rotateAnimation5, rotateAnimation6;
    private TranslateAnimation windAnimation, windAnimation2;

    private ValueAnimator tornadoAnimator, tornadoAnimatorClip;
    private Animation animationTornado1, animationTornado2;

    private TranslateAnimation sleetAnimation, sleetAnimation2, sleetAnimation4, sleetAnimation3,
            sleetAnimation5, sleetAnimation6, sleetAnimation7;
    private TranslateAnimation rainAnimation, rainAnimation2, rainAnimation3, rainAnimation4,
            rainAnimation5, rainAnimation6, rainAnimation7;

    private ViewPropertyAnimator viewPropCloudRainAnim = null;
    private ViewPropertyAnimator viewPropCloudRainAnimMiddle = null;
    private RotateAnimation sunRotate = null;
    private RotateAnimation snowRotate = null;
    private ViewPropertyAnimator cloudAnimator1 = null;
    private ViewPropertyAnimator cloudAnimator2 = null;
    private ViewPropertyAnimator cloudAnimator3 = null;
    private ViewPropertyAnimator cloudAnimator4 = null;
    private ViewPropertyAnimator cloudAnimator5 = null;
    private ViewPropertyAnimator airplaneAnimator = null;
    private ViewPropertyAnimator fogAnimator1 = null;
    private ViewPropertyAnimator fogAnimator2 = null;

    /**
     * Cancels every stored weather animation. The hourly Handler callback is removed first so it
     * cannot post new work while the animations are being cancelled. Each field is null-checked
     * because only the animations for the current conditions have been created.
     */
    private void stopAllAnimators() {
        if (hourlyAnimationHandler != null) {
            if (animationHourlyWeather != null) {
                hourlyAnimationHandler.removeCallbacks(animationHourlyWeather);
            }
        }
        if (hailAnimation1 != null) {
            hailAnimation1.cancel();
        }
        if (hailAnimation2 != null) {
            hailAnimation2.cancel();
        }
        if (hailAnimation3 != null) {
            hailAnimation3.cancel();
        }
        if (hailAnimation4 != null) {
            hailAnimation4.cancel();
        }
        if (hailAnimation5 != null) {
            hailAnimation5.cancel();
        }
        if (hailAnimation6 != null) {
            hailAnimation6.cancel();
        }
        if (snowAnimation != null) {
            snowAnimation.cancel();
        }
        if (snowAnimation2 != null) {
            snowAnimation2.cancel();
        }
        if (snowAnimation3 != null) {
            snowAnimation3.cancel();
        }
        if (snowAnimation4 != null) {
            snowAnimation4.cancel();
        }
        if (snowAnimation5 != null) {
            snowAnimation5.cancel();
        }
        if (snowAnimation6 != null) {
            snowAnimation6.cancel();
        }
        if (rotateAnimation1 != null) {
            rotateAnimation1.cancel();
        }
        if (rotateAnimation2 != null) {
            rotateAnimation2.cancel();
        }
        if (rotateAnimation3 != null) {
            rotateAnimation3.cancel();
        }
        if (rotateAnimation4 != null) {
            rotateAnimation4.cancel();
        }
        if (rotateAnimation5 != null) {
            rotateAnimation5.cancel();
        }
        if (rotateAnimation6 != null) {
            rotateAnimation6.cancel();
        }
        if (windAnimation != null) {
            windAnimation.cancel();
        }
        if (windAnimation2 != null) {
            windAnimation2.cancel();
        }
        if (tornadoAnimator != null) {
            tornadoAnimator.cancel();
        }
        if (tornadoAnimatorClip != null) {
            tornadoAnimatorClip.cancel();
        }
        if (animationTornado1 != null) {
            animationTornado1.cancel();
        }
        if (animationTornado2 != null) {
            animationTornado2.cancel();
        }
        if (viewPropCloudRainAnim != null) {
            viewPropCloudRainAnim.cancel();
        }
        if (viewPropCloudRainAnimMiddle != null) {
            viewPropCloudRainAnimMiddle.cancel();
        }
        if (sunRotate != null) {
            sunRotate.cancel();
        }
        if (snowRotate != null) {
            snowRotate.cancel();
        }
        if (cloudAnimator1 != null) {
            cloudAnimator1.cancel();
        }
        if (airplaneAnimator != null) {
            airplaneAnimator.cancel();
        }
        if (rotateStar1 != null) {
            rotateStar1.cancel();
        }
        if (rotateStar2 != null) {
            rotateStar2.cancel();
        }
        if (rotateStar3 != null) {
            rotateStar3.cancel();
        }
        if (rotateStar4 != null) {
            rotateStar4.cancel();
        }
        if (cloudAnimator2 != null) {
            cloudAnimator2.cancel();
        }
        if (cloudAnimator3 != null) {
            cloudAnimator3.cancel();
        }
        if (cloudAnimator4 != null) {
            cloudAnimator4.cancel();
        }
        if (cloudAnimator5 != null) {
            cloudAnimator5.cancel();
        }
        if (sleetAnimation != null) {
            sleetAnimation.cancel();
        }
        if (sleetAnimation2 != null) {
            sleetAnimation2.cancel();
        }
        if (sleetAnimation2 != null) {
            sleetAnimation2.cancel();
        }
        if (sleetAnimation3 != null) {
            sleetAnimation3.cancel();
        }
        if (sleetAnimation4 != null) {
            sleetAnimation4.cancel();
        }
        if (sleetAnimation5 != null) {
            sleetAnimation5.cancel();
        }
        if (sleetAnimation6 != null) {
            sleetAnimation6.cancel();
        }
        if (sleetAnimation7 != null) {
            sleetAnimation7.cancel();
        }
        if (rainAnimation != null) {
            rainAnimation.cancel();
        }
        if (rainAnimation2 != null) {
            rainAnimation2.cancel();
        }
        if (rainAnimation3 != null) {
            rainAnimation3.cancel();
        }
        if (rainAnimation4 != null) {
            rainAnimation4.cancel();
        }
        if (rainAnimation5 != null) {
            rainAnimation5.cancel();
        }
        if (rainAnimation6 != null) {
            rainAnimation6.cancel();
        }
        if (rainAnimation7 != null) {
            rainAnimation7.cancel();
        }
        if (fogAnimator1 != null) {
            fogAnimator1.cancel();
        }
        if (fogAnimator2 != null) {
            fogAnimator2.cancel();
        }
    }

    private boolean hasSeenRatingsNag;

    /**
     * Shows the rating prompt at most once per launch, and never on the first launch. Any
     * exception thrown while building or running the prompt is printed and ignored.
     */
    private void showRatingsNag() {
        if (hasSeenRatingsNag) {
            InternalConfig.log(attachedContext, "already called showratingsnag this launch, returning");
            return;
        }
        if (firstLaunch) {
            InternalConfig.log(attachedContext, "is first launch, definitely don't show it");
            return;
        }

        try {
            RateMeMaybe rateMeMaybe = new RateMeMaybe(attachedContext);
            // The prompt will not appear until these four thresholds, as interpreted by
            // RateMeMaybe, have been met.
            rateMeMaybe.setPromptMinimums(10, 4, 10, 4);
            rateMeMaybe.setDialogMessage("Rate the app in the Play Store!");
            rateMeMaybe.setDialogTitle("Do you love All Clear?");
            rateMeMaybe.setPositiveBtn("Sure!");
            rateMeMaybe.setNegativeBtn("No thanks");
            rateMeMaybe.setAdditionalListener(new RateMeMaybe.OnRMMUserChoiceListener() {
                @Override
                public void handlePositive() {
                    // Every choice marks the nag as seen, both in memory for this launch and in
                    // preferences through the shared editor. editor must therefore be set before
                    // the user responds.
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                }

                @Override
                public void handleNeutral() {
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                }

                @Override
                public void handleNegative() {
                    hasSeenRatingsNag = true;
                    editor.putBoolean("hasSeenRatingsNag", true);
                    editor.apply();
                    // Declining the rating leads on to the support prompt.
                    showSupport();
                }
            });
            rateMeMaybe.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RotateAnimation rotateStar1, rotateStar2, rotateStar3, rotateStar4;

    private boolean firstLaunch;
    private Handler hourlyAnimationHandler;
    private Runnable animationHourlyWeather;

    /**
     * Maps a combined epoch and location key to a watched forecast. The entries are saved through
     * AppDataUtil on every change.
     */
    private HashMap<Long, HourlyForecast> watchedHours;

    private void markHourToWatch(HourlyForecast hourlyForecast) {
        hourlyForecast.setWatched(true);

        // Coordinates are rounded to two decimals in Locale.US, so the formatted text always uses
        // a dot separator and parses back. Multiplying by 100 and casting gives whole hundredths.
        // A latitude of 45.678 becomes "45.68", then 4568.0, then 4568.
        double lat = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLatitude())) * 100;
        double lon = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLongitude())) * 100;

        // The key is the epoch plus the scaled latitude and longitude. For example, epoch 1000
        // with lat 4568 and lon -7512 gives 1000 + 4568 - 7512 = -1944. Distinct hour and location
        // pairs can sum to the same key, and a later put replaces the earlier entry.
        watchedHours.put(hourlyForecast.getEpoch() + (int) lat + (int) lon, hourlyForecast);

        AppDataUtil.saveWatchedHours(watchedHours, attachedContext);
        try {
            // The adapter refresh is posted to the UI thread so that this method can be called
            // from a background thread. Any exception, such as attachedContext being null, is
            // printed rather than propagated.
            attachedContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unmarkHourToWatch(HourlyForecast hourlyForecast) {
        hourlyForecast.setWatched(false);

        // The key has to be built exactly as in markHourToWatch, or the remove call will not find
        // the entry that was stored.
        double lat = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLatitude())) * 100;
        double lon = Double.parseDouble(String.format(Locale.US, "%.2f", hourlyForecast.getLongitude())) * 100;

        // Removing a key that is not present leaves the map unchanged, but the map is still saved
        // below.
        watchedHours.remove(hourlyForecast.getEpoch() + (int) lat + (int) lon);

        AppDataUtil.saveWatchedHours(watchedHours, attachedContext);
        try {
            // Unlike markHourToWatch, this notifies the adapter directly on the calling thread.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Each key is passed to WeatherUtil.forecastIsAtEpochAndLocation, and the first stored
     * forecast that matches is returned. Returns null when nothing matches or when the loop
     * throws, which includes the case where watchedHours is null.
     */
    private HourlyForecast isForecastWatched(HourlyForecast hourlyForecast) {
        try {
            for (Map.Entry<Long, HourlyForecast> forecastMap : watchedHours.entrySet()) {
                long epoch = forecastMap.getKey();
                HourlyForecast forecast = forecastMap.getValue();
                if (WeatherUtil.forecastIsAtEpochAndLocation(epoch, hourlyForecast)) {
                    return forecast;
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Creates empty backing lists and hands them to new adapters. Replacing hourlyForecasts or
     * cloudPictures afterwards would detach them from their adapter.
     */
    private void initRecyclerView() {
        hourlyForecasts = new ArrayList<>();
        recyclerHourly.setNestedScrollingEnabled(true);
        mLayoutManager = new LinearLayoutManager(attachedContext, LinearLayoutManager.VERTICAL, false);
        recyclerHourly.setLayoutManager(mLayoutManager);
        adapter = new HourlyForecastAdapter(hourlyForecasts, attachedContext);
        recyclerHourly.setAdapter(adapter);
        // Removing the item animator means data-set changes are applied without change animations.
        recyclerHourly.setItemAnimator(null);

        cloudPictures = new ArrayList<>();
        recyclerCloudPictures.setHasFixedSize(false);
        // Nested scrolling is turned off here, so the pictures list does not take part in nested
        // scrolling with its parent the way the hourly list does.
        recyclerCloudPictures.setNestedScrollingEnabled(false);
        mLayoutManagerCloudPictures = new LinearLayoutManager(attachedContext, LinearLayoutManager.VERTICAL, false);
        recyclerCloudPictures.setLayoutManager(mLayoutManagerCloudPictures);
        cloudPicturesAdapter = new CloudPicturesAdapter(cloudPictures);
        recyclerCloudPictures.setAdapter(cloudPicturesAdapter);
    }


}
