package com.welvanor.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.Radar;
import com.welvanor.android.radar.RadarLoader;
import com.welvanor.android.util.AppDataUtil;
import com.welvanor.android.util.CloudPictureUtils;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    public CurrentCondition displayedCondition;
    public boolean hourlyVisible;

    @BindView(R.id.layout_weather_bottom)
    LinearLayout layoutWeatherBottom;

    @BindView(R.id.layout_view_hourly_header)
    RelativeLayout layoutViewHourlyHeader;

    @BindView(R.id.layout_hourly_watch_tip)
    RelativeLayout layoutHourlyWatchTip;

    @BindView(R.id.scroll_main_view)
    ScrollView scrollMainView;

    @BindView(R.id.layout_submit_weather_header)
    RelativeLayout layoutSubmitWeatherHeader;

    @BindView(R.id.text_current_conditions)
    TextView textCurrentConditions;

    @BindView(R.id.text_location_name)
    TextView textLocationName;

    @BindView(R.id.image_main_menu)
    ImageView imageMainMenu;

    @BindView(R.id.image_open_cloud_pictures)
    ImageView imageOpenCloudPictures;

    @BindView(R.id.layout_radar_header)
    RelativeLayout layoutRadarHeader;

    @BindView(R.id.layout_share_my_weather)
    RelativeLayout layoutShareMyWeather;

    @BindView(R.id.button_three_days)
    Button buttonThreeDays;

    @BindView(R.id.layout_main_backgoround)
    LinearLayout layoutMainBackground;

    @BindView(R.id.layout_morning_notification_prompt)
    ConstraintLayout layoutMorningNotificationPrompt;

    @BindView(R.id.text_share_description)
    TextView textShareDescription;

    @BindView(R.id.button_share_back)
    ImageButton buttonShareBack;

    @BindView(R.id.button_share_my_weather)
    ImageButton buttonShareMyWeather;

    @BindView(R.id.button_radar_static_image)
    Button buttonRadarStaticImage;

    @BindView(R.id.button_radar_loop_animation)
    Button buttonRadarLoopAnimation;

    @BindView(R.id.check_radar_loop)
    CheckBox checkRadarLoop;

    @BindView(R.id.spinner_radar_type)
    Spinner spinnerRadarType;

    @BindView(R.id.image_radar_topo)
    ImageView imageRadarTopo;

    @BindView(R.id.image_radar_single)
    ImageView imageRadarSingle;

    @BindView(R.id.image_radar_cities)
    ImageView imageRadarCities;

    @BindView(R.id.text_radar_time)
    TextView textRadarTime;

    Radar activeRadar = null;

    private MainActivity attachedContext;

    /**
     * Runs from the delayed share runnable once the share controls are off screen. If the image
     * cannot be saved, the user gets a toast and no share sheet opens.
     */
    private void delayedShareWeather() {

        Bitmap bitmap = screenShot(layoutMainBackground);

        File file = CloudPictureUtils.saveImage(bitmap, attachedContext);

        if (file != null) {
            // This authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri imageUri =
                    FileProvider.getUriForFile(
                            attachedContext,
                            "com.welvanor.android.fileprovider",
                            file);

            showSharePreviewUI(imageUri);
        } else {
            Toast.makeText(attachedContext, "Sorry, unable to share", Toast.LENGTH_LONG).show();
        }
    }

    public void resetMainUIAfterScreenshotShare() {
        layoutViewHourlyHeader.setVisibility(View.VISIBLE);
        layoutSubmitWeatherHeader.setVisibility(View.VISIBLE);
        layoutShareMyWeather.setVisibility(View.VISIBLE);
        buttonThreeDays.setVisibility(View.VISIBLE);
        layoutRadarHeader.setVisibility(View.VISIBLE);

        imageMainMenu.setVisibility(View.VISIBLE);
        imageOpenCloudPictures.setVisibility(View.VISIBLE);

        textShareDescription.setVisibility(View.GONE);
        buttonShareBack.setVisibility(View.GONE);
        buttonShareMyWeather.setVisibility(View.VISIBLE);

        // The tip comes back only if the user has not dismissed it for good and the hourly section
        // was open. hideMainUIForShare hides it unconditionally.
        if (!hasClosedHourlyWatchTip && hourlyVisible) {
            layoutHourlyWatchTip.setVisibility(View.VISIBLE);
        }

        // Restores the normal 40 dp margin set aside while sharing. At density 3.0 this is 120 px.
        float fromBottomPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40,
                getResources().getDisplayMetrics()
        );

        AppDataUtil.setMargins(layoutWeatherBottom, 0, (int) fromBottomPx, 0, 0);

        // Clearing the flag means the next share tap starts a fresh preview instead of capturing
        // straight away.
        sharePreviewModeActive = false;
    }

    private void showSharePreviewUI(Uri imageUri) {
        String shareMessage = "";
        String shareSubject = "";

        // With no displayed condition there is no emoji or location, so only a generic subject is
        // sent and the message text stays empty.
        if (displayedCondition != null) {
            String todayEmoji = WeatherUtil.getWeatherEmojiForIcon(displayedCondition.getIcon(), TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude()));

            String displayLocation = textLocationName.getText().toString();
            String displayLabel = textCurrentConditions.getText().toString();

            // An empty location label switches the wording to "outside" and avoids an empty " in "
            // phrase.
            if (!displayLocation.equals("")) {
                shareSubject = todayEmoji + " in " + displayLocation + "!";
                shareMessage = displayLabel + " " + todayEmoji + " in " + displayLocation + "\n\nThis is All Clear Weather for Android: http://weatherapp.example/get";
            } else {
                shareSubject = todayEmoji + " outside!";
                shareMessage = displayLabel + " " + todayEmoji + " outside!\n\nThis is All Clear Weather for Android: http://weatherapp.example/get";
            }
        } else {
            shareSubject = "Check out this new weather app - All Clear!";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        // A wildcard type leaves the chooser open to apps that take text, images or both, because
        // the intent carries both an image stream and text.
        intent.setType("*/*");

        Answers.getInstance().logShare(new ShareEvent().putContentName("Weather"));

        startActivity(Intent.createChooser(intent, "Share"));
    }

    public boolean sharePreviewModeActive = false;

    private Runnable shareRunnable;
    private Handler shareHandler;

    private void shareMyWeather() {

        // Share is a two-step flow. The first tap only enters preview mode and rearranges the
        // screen; the second tap takes and shares the screenshot.
        if (sharePreviewModeActive) {
            textShareDescription.setVisibility(View.GONE);
            buttonShareBack.setVisibility(View.GONE);
            buttonShareMyWeather.setVisibility(View.GONE);

            // Second tap in preview mode: the share controls are hidden first and the capture runs
            // 40 ms later, so the next frame draws without them and they stay out of the
            // screenshot.
            shareHandler.postDelayed(shareRunnable, 40);
        } else {
            sharePreviewModeActive = true;
            // The button stays disabled until hideMainUIForShare finishes its layout changes, so a
            // quick double tap cannot trigger a capture of a half-rearranged screen.
            buttonShareMyWeather.setEnabled(false);
            hideMainUIForShare();
        }
    }

    private void hideMainUIForShare() {

        // Scrolls to the top first, so the captured layout begins at the current conditions and
        // not at the last scroll position.
        scrollMainView.fullScroll(View.FOCUS_UP);

        layoutViewHourlyHeader.setVisibility(View.INVISIBLE);
        layoutSubmitWeatherHeader.setVisibility(View.INVISIBLE);
        layoutRadarHeader.setVisibility(View.GONE);

        buttonThreeDays.setVisibility(View.GONE);

        imageMainMenu.setVisibility(View.GONE);
        imageOpenCloudPictures.setVisibility(View.GONE);

        layoutHourlyWatchTip.setVisibility(View.GONE);

        // The bottom margin grows to 120 dp in preview mode, against 40 dp in normal mode, which
        // leaves room for the share description and buttons. For example, at density 2.0 this is
        // 240 px, cast down to an int.
        float fromBottomPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                120,
                getResources().getDisplayMetrics()
        );

        AppDataUtil.setMargins(layoutWeatherBottom, 0, (int) fromBottomPx, 0, 0);

        textShareDescription.setVisibility(View.VISIBLE);
        buttonShareBack.setVisibility(View.VISIBLE);
        buttonShareMyWeather.setEnabled(true);

        Handler handler = new Handler();
        // About 200 ms later the share controls are bounced into view and the headers are hidden
        // again. The bounce may restore their visibility, and a later layout pass could undo the
        // first hide. Failures here are swallowed, because the fragment may be gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showAndBounceView(textShareDescription);
                    showAndBounceView(buttonShareBack);
                    showAndBounceView(buttonShareMyWeather);

                    layoutViewHourlyHeader.setVisibility(View.INVISIBLE);
                    layoutSubmitWeatherHeader.setVisibility(View.INVISIBLE);
                    layoutRadarHeader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

        // These close the expanded sections, so the screenshot shows only the current-conditions
        // area.
        hideSubmitWeather();
        closeRadar();
        hideHourly();
    }

    public Bitmap screenShot(View view) {
        // Captures the view as currently drawn, at its laid-out size; a view not yet laid out has
        // zero width or height, and createBitmap throws for a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Paints the background drawable first, or white when there is none, and then the view on top.
     * This keeps transparent areas from coming out as black or clear pixels in the bitmap.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private SharedPreferences.Editor editor;
    private boolean hasClosedHourlyWatchTip;

    private void showHourlyWatchTip() {
        if (!hasClosedHourlyWatchTip) {
            layoutHourlyWatchTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a deliberate close, with markAsRead true, persists the flag. Hiding it for other
     * reasons leaves it free to show again.
     */
    private void hideHourlyWatchTip(boolean markAsRead) {
        layoutHourlyWatchTip.setVisibility(View.GONE);

        if (markAsRead) {
            editor.putBoolean("hasClosedHourlyWatchTip", true);
            editor.apply();
            hasClosedHourlyWatchTip = true;
        }
    }

    private boolean radarAnimationActive;

    Handler handlerRadarAnimation;
    private RadarAnimationRunnable radarAnimationRunnable;

    String radarUrlMode = "N0Z";

    private void loadRadarAnimation() {

        if (activeRadar != null) {
            try {

                // Any running loop is stopped before new frames are requested, so two loops never
                // drive the same image views.
                if (radarAnimationActive) {
                    InternalConfig.log("loading radar animation, one is active, stopping it");

                    if (handlerRadarAnimation != null && radarAnimationRunnable != null) {
                        stopRadarAnimation();
                    }
                }

                RadarLoader.getAnimationFramesById(
                        activeRadar.getStationId(),
                        attachedContext,
                        radarUrlMode,
                        this);

            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(attachedContext, "Unable to load radar image, try again soon!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the latest radar image, with its topo and cities overlays, for the active radar station
     */
    private void showLatestRadarImage() {

        if (radarAnimationActive) {
            InternalConfig.log("showing latest radar image, animation is active, stop it");
            stopRadarAnimation();
        }

        if (activeRadar != null) {
            try {
                String citiesUrl = RadarLoader.getCitiesGraphicForId(activeRadar.getStationId());
                String singleRadar = RadarLoader.getUrlForRadar(activeRadar.getStationId(), radarUrlMode);
                String topoUrl = RadarLoader.getTopoGraphicForId(activeRadar.getStationId());

                InternalConfig.log("showing latest radar image " + singleRadar);

                // A signature of the current time gives every request a new cache key, so Glide
                // fetches fresh radar images instead of serving cached ones. The cities overlay
                // has no signature, so it can come from the cache.
                RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()));
                // Only the radar layer falls back to the "unavailable" drawable on error. The
                // overlays simply stay blank.
                RequestOptions errorOptions = new RequestOptions().error(R.drawable.unavailable).signature(new ObjectKey(System.currentTimeMillis()));

                Glide.with(attachedContext)
                        .load(topoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(imageRadarTopo);

                Glide.with(attachedContext)
                        .load(citiesUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageRadarCities);

                Glide.with(attachedContext)
                        .load(singleRadar)
                        .apply(errorOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageRadarSingle);

                textRadarTime.setText(R.string.radar_just_now);
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(attachedContext, "Unable to load radar image, try again soon!", Toast.LENGTH_LONG).show();
        }
    }

    private void selectStaticRadarImage() {
        try {
            if (displayedCondition != null) {
                if (TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())) {
                    buttonRadarStaticImage.setBackgroundResource(R.drawable.fading_transparent_background);
                    buttonRadarLoopAnimation.setBackgroundResource(android.R.color.transparent);
                } else {
                    buttonRadarStaticImage.setBackgroundResource(R.drawable.fading_transparent_background_dark);
                    buttonRadarLoopAnimation.setBackgroundResource(android.R.color.transparent);
                }

                buttonRadarLoopAnimation.setTypeface(null, Typeface.NORMAL);
                buttonRadarStaticImage.setTypeface(null, Typeface.BOLD);

                checkRadarLoop.setVisibility(View.GONE);
            }
        } catch (Exception doNothing) {
        }
    }

    /**
     * Positions must stay in the same order as the titles in populateRadarChoicesSpinner; position
     * 0 is Base Reflectivity and maps to N0Z. An out-of-range position is logged and keeps the
     * previous mode.
     */
    private void changeRadarToSelection(int position) {
        if (position == 0) {
            radarUrlMode = "N0Z";
        } else if (position == 1) {
            radarUrlMode = "NCR";
        } else if (position == 2) {
            radarUrlMode = "NET";
        } else if (position == 3) {
            radarUrlMode = "NTP";
        } else if (position == 4) {
            radarUrlMode = "N1P";
        } else if (position == 5) {
            radarUrlMode = "N0V";
        } else {
            InternalConfig.log("invalid " + position + " for radar selction");
        }

        // Clears the old product's image at once, so the previous radar type is not shown under
        // the new selection while loading.
        imageRadarSingle.setImageResource(R.drawable.placeholder);

        // The redraw follows whichever mode the user last chose, static image or loop.
        if (!animationRadarSelected) {
            //replace a single radar image
            showLatestRadarImage();
        } else {
            //replace radar loop
            selectRadarLoopImages();
        }

        loadAndShowLegend();
    }

    private boolean animationRadarSelected;

    private void selectRadarLoopImages() {
        try {
            if (displayedCondition != null) {
                if (TimeUtils.isDay(attachedContext, displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude())) {
                    buttonRadarLoopAnimation.setBackgroundResource(R.drawable.fading_transparent_background);
                    buttonRadarStaticImage.setBackgroundResource(android.R.color.transparent);
                } else {
                    buttonRadarLoopAnimation.setBackgroundResource(R.drawable.fading_transparent_background_dark);
                    buttonRadarStaticImage.setBackgroundResource(android.R.color.transparent);
                }

                buttonRadarLoopAnimation.setTypeface(null, Typeface.BOLD);
                buttonRadarStaticImage.setTypeface(null, Typeface.NORMAL);

                checkRadarLoop.setVisibility(View.VISIBLE);
            }

            // This is set even when displayedCondition is null, so later spinner changes reload
            // the loop although the buttons were not restyled.
            animationRadarSelected = true;

            loadRadarAnimation();
        } catch (Exception doNothing) {
        }
    }

    private void populateRadarChoicesSpinner() {

        // Resetting to position 0 with animation keeps the spinner in step with the default
        // radarUrlMode of N0Z. Before the listener is attached, this does not call
        // changeRadarToSelection.
        spinnerRadarType.setSelected(false);
        spinnerRadarType.setSelection(0, true);

        List<String> spinnerTitles = new ArrayList<>();
        spinnerTitles.add("Base Reflectivity");
        spinnerTitles.add("Composite Reflectivity");
        spinnerTitles.add("Echo Tops");
        spinnerTitles.add("Storm Total Precip");
        spinnerTitles.add("1h Precip Total");
        spinnerTitles.add("Base Velocity");

        ArrayAdapter adapter = new ArrayAdapter(attachedContext, R.layout.spinner_item, spinnerTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRadarType.setAdapter(adapter);

        // An anonymous listener is used here, so the fragment's own OnItemSelectedListener methods
        // do not receive events from this spinner.
        spinnerRadarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeRadarToSelection(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    private void markMorningNotifyDismissed() {
        layoutMorningNotificationPrompt.setVisibility(View.GONE);
        editor.putBoolean("hasDismissedMorningNotificationPrompt", true);
        editor.apply();
    }

    /**
     * Saves the displayed location as the notification location. Latitude and longitude are cast
     * to float because SharedPreferences has no double type, which loses some precision.
     */
    private void enableInitialMorningNotifications() {
        if (displayedCondition != null) {
            InternalConfig.log("enabling initial morning notifications");

            enableLayoutNotifications();

            InternalConfig.log(attachedContext, "set user location notification " + displayedCondition.getLocationDisplayName() + " " + displayedCondition.getLocation().getLongitude());

            editor.putString("locationForNotificationsName", displayedCondition.getLocationDisplayName());
            editor.putFloat("locationForNotificationsLatitude", (float) displayedCondition.getLocation().getLatitude());
            editor.putFloat("locationForNotificationsLongitude", (float) displayedCondition.getLocation().getLongitude());
            editor.apply();

            // Scheduling runs only after the location keys are applied, so it reads the new
            // location.
            assignOrCancelNotifications();
        } else {
            InternalConfig.log("not enabling initial morning notifications, displayedcondition is null");
        }
    }
}
