package com.welvanor.android.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.activity.FullScreenImageActivity;
import com.welvanor.android.model.CloudPicture;
import com.welvanor.android.model.HourlyForecast;
import com.welvanor.android.util.Installation;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainFragment extends Fragment
        implements AdapterView.OnItemSelectedListener,
        SensorEventListener {

    //global variables
    private double activeLatitude;
    private double activeLongitude;
    private boolean isDevice24HourMode;
    private String prefDistance;
    private MainActivity attachedContext;

    /*
    hourly forecast views
     */
    public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastViewHolder> {

        private ArrayList<HourlyForecast> forecastDataset;
        private MainActivity mainActivity;


        public HourlyForecastAdapter(ArrayList<HourlyForecast> myDataset, MainActivity mainActivity) {
            forecastDataset = myDataset;
            this.mainActivity = mainActivity;


        }

        @Override
        public HourlyForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View hourlyItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hourly_item, parent, false);
            HourlyForecastViewHolder hourlyForecastViewHolder = new HourlyForecastViewHolder(hourlyItemView);
            hourlyForecastViewHolder.mainActivity = mainActivity;
            return hourlyForecastViewHolder;
        }

        /**
         * Marks the hour at this position as watched in storage and shows a centred confirmation
         * toast.
         */
        private void watchThisHour(int pos) {
            markHourToWatch(forecastDataset.get(pos));
            Toast toast = Toast.makeText(attachedContext
                    , "Watching this hour", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        /**
         * Removes the watch mark for the hour at this position and shows a centred toast.
         */
        private void unWatchThisHour(int pos) {
            unmarkHourToWatch(forecastDataset.get(pos));
            Toast toast = Toast.makeText(attachedContext
                    , "Stopped watching this hour", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }


        @Override
        public void onBindViewHolder(final HourlyForecastViewHolder hourlyForecastViewHolder, final int position) {
            try {
                // Reads the item through getAdapterPosition() rather than the position parameter,
                // so the bound item follows the holder's current place in the list. The whole bind
                // is wrapped in a catch-all, so any failure leaves the row partly filled from its
                // previous binding.
                final HourlyForecast thisForecast = forecastDataset.get(hourlyForecastViewHolder.getAdapterPosition());

                hourlyForecastViewHolder.textCondition.setText(thisForecast.getWeatherCondition());

                String hourlyForecastTime = thisForecast.getCivilTime();
                int hourlyForecastHour = thisForecast.getHourOfDay();
                // In 12-hour mode hours 0 to 11 are "am" and 12 to 23 are "pm"; 13 to 23 are
                // reduced by 12, so 15 becomes "3pm" and 12 stays "12pm". Hour 0 is the only one
                // left at zero and is shown as "12am".
                if (!isDevice24HourMode) {
                    String amOrPm;
                    if (hourlyForecastHour < 12) amOrPm = "am";
                    else amOrPm = "pm";
                    if (hourlyForecastHour > 12) hourlyForecastHour = hourlyForecastHour - 12;
                    if (hourlyForecastHour != 0) {
                        hourlyForecastTime = hourlyForecastHour + amOrPm;
                        hourlyForecastViewHolder.textHourlyItemTime.setText(hourlyForecastTime);
                    } else
                        hourlyForecastViewHolder.textHourlyItemTime.setText("12am");
                } else {
                    //if 24 hour
                    hourlyForecastTime = "" + hourlyForecastHour;
                    if (hourlyForecastHour < 10) {
                        hourlyForecastTime = "0" + hourlyForecastHour;
                    }
                    hourlyForecastViewHolder.textHourlyItemTime.setText(hourlyForecastTime + ":00");
                }

                hourlyForecastViewHolder.textHourlyItemTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //check if the hour is marked as watched forecast
                        HourlyForecast watchedForecast = isForecastWatched(thisForecast);
                        // A tap on a watched hour compares the stored forecast with the current
                        // one instead of watching it again; a tap on an unwatched hour starts
                        // watching it.
                        if (watchedForecast != null) {

                            //show changes from last watched forecast to current weather
                            if (watchedForecast.getTempF() > -50) {
                                InternalConfig.log(attachedContext, "showing change in watched forecast");
                                showChangeInWatchedForecast(watchedForecast, thisForecast);
                            }

                        } else if (thisForecast.getTempF() > -50) {
                            // watch this hour only if there is temperature data
                            watchThisHour(hourlyForecastViewHolder.getAdapterPosition());
                            // The in-memory flag is set after the stored mark, so both agree once
                            // the tap finishes.
                            thisForecast.setWatched(true);
                        }
                    }
                });
                hourlyForecastViewHolder.textHourlyItemTime.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        if (isForecastWatched(thisForecast) != null) {
                            InternalConfig.log(attachedContext, "unwatching hour forecast, ");
                            unWatchThisHour(hourlyForecastViewHolder.getAdapterPosition());
                        } else
                            InternalConfig.log(attachedContext, "no action on long press for unwatched hours");

                        // Returning true consumes the long press, so a plain click does not also
                        // fire after it.
                        return true;
                    }
                });

                // The highlight is set or cleared on every bind, so a recycled view never keeps
                // the circle from an earlier hour.
                if (isForecastWatched(thisForecast) != null) {
                    hourlyForecastViewHolder.textHourlyItemTime.setBackground(getResources().getDrawable(R.drawable.circle_background));
                } else {
                    hourlyForecastViewHolder.textHourlyItemTime.setBackgroundColor(Color.TRANSPARENT);
                }

                //set the textWindy textview:
                int windAdjusted = Integer.valueOf(thisForecast.getWindSpeedMph());
                if (windAdjusted < 10) {
                    hourlyForecastViewHolder.textWindy.setText(R.string.not_windy); //irrelevant for kph or mph
                } else if (windAdjusted >= 10) {
                    if (prefDistance.equals("mi")) {
                        hourlyForecastViewHolder.textWindy.setText(Integer.valueOf(thisForecast.getWindSpeedMph()) + " mph");
                    } else {
                        hourlyForecastViewHolder.textWindy.setText(WeatherUtil.convertMiToKm(Integer.valueOf(thisForecast.getWindSpeedMph())) + " kph");
                    }
                }


                // The day header appears only on the midnight row, marking where a new day starts
                // in the strip. Every other row hides it so recycled views lose it.
                if (thisForecast.getHourOfDay() == 0) {

                    float density = attachedContext.getResources().getDisplayMetrics().density;


                    hourlyForecastViewHolder.textDay.setVisibility(View.VISIBLE);
                    hourlyForecastViewHolder.textDayMonth.setVisibility(View.VISIBLE);

                    hourlyForecastViewHolder.layoutHourlyTitleDate.setVisibility(View.VISIBLE);

                    hourlyForecastViewHolder.textDay.setText(thisForecast.getWeekdayName());
                    hourlyForecastViewHolder.textDayMonth.setText(thisForecast.getMonthName() + " " + thisForecast.getDayOfMonth());


                    // The header colour follows whether it is day now at the active location, not
                    // at the forecast hour.
                    if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                        hourlyForecastViewHolder.layoutHourlyTitleDate.setBackgroundResource(R.color.color_background_day_accent);
                    } else {
                        hourlyForecastViewHolder.layoutHourlyTitleDate.setBackgroundResource(R.color.color_background_night_accent);
                    }

                } else {
                    hourlyForecastViewHolder.textDay.setVisibility(View.GONE);
                    hourlyForecastViewHolder.textDayMonth.setVisibility(View.GONE);
                    hourlyForecastViewHolder.layoutHourlyTitleDate.setVisibility(View.GONE);
                }



                // Missing temperatures, -50 F or below, display as "--".
                if (thisForecast.getTempF() > -50) {
                    hourlyForecastViewHolder.textTemp.setText(getTempDisplay(thisForecast.getTempF()));
                } else {
                    hourlyForecastViewHolder.textTemp.setText("--");
                }

                if (prefDistance.equals("mi")) {
                    hourlyForecastViewHolder.textHourlyAdvancedWindInfo.setText("Wind " + thisForecast.getWindSpeedMph() + " mph " + thisForecast.getWindDirString());
                } else {
                    hourlyForecastViewHolder.textHourlyAdvancedWindInfo.setText("Wind " + WeatherUtil.convertMiToKm(thisForecast.getWindSpeedMph()) + " kph " + thisForecast.getWindDirString());
                }


                //use to show uvi
                hourlyForecastViewHolder.textHourlyAdvancedUvi.setVisibility(View.VISIBLE);
                hourlyForecastViewHolder.textHourlyAdvancedUvi.setText("UV Index " + thisForecast.getUvi());
                hourlyForecastViewHolder.textHourlyAdvancedPressure.setVisibility(View.GONE);


                //handle image
                String condition = thisForecast.getIcon();
                //clear image filter
                hourlyForecastViewHolder.imageCondition.setColorFilter(android.R.color.transparent);

                // Night is decided per hour from the forecast's own coordinates and epoch, so
                // night icons line up with that hour's sun position.
                boolean isNightTime = !TimeUtils.isDayForTime(attachedContext, thisForecast.getLatitude(), thisForecast.getLongitude(), thisForecast.getEpoch());
                setIcon(hourlyForecastViewHolder, condition, thisForecast, attachedContext,
                        thisForecast.getLatitude(), thisForecast.getLongitude(), hourlyForecastViewHolder.layoutHourlyIconContainer, isNightTime);

                // The chance of precipitation comes from the digits in the icon name; every other
                // character is stripped. For example "chancerain40" leaves "40", shown as "40%  ".
                condition = condition.replaceAll("[^0-9]", "");
                condition = condition.trim();
                if (!condition.equals("")) {
                    // Trailing spaces pad the text to a fixed width: one digit gets three spaces,
                    // two get two and three get one. Four or more digits, or none, show blanks
                    // only.
                    if (condition.length() == 1) {
                        hourlyForecastViewHolder.textPop.setText(condition + "%   ");
                    } else if (condition.length() == 2) {
                        hourlyForecastViewHolder.textPop.setText(condition + "%  ");
                    } else if (condition.length() == 3) {
                        hourlyForecastViewHolder.textPop.setText(condition + "% ");
                    } else {
                        hourlyForecastViewHolder.textPop.setText("        ");
                    }
                } else
                    hourlyForecastViewHolder.textPop.setText("        ");

            } catch (Exception ex) {
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return forecastDataset.size();
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids are stable only while the list is not reordered
            // or trimmed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the position as the view type, so every row gets its own type and holders
            // are never shared between positions. Each row is therefore inflated fresh and
            // animator fields start empty per position, at the cost of no view reuse across rows.
            return position;
        }
    }


    /**
     * Holds the views of one hourly row. The animator fields start empty and belong to this holder
     * alone.
     */
    public static class HourlyForecastViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutHourlyItem;
        public RelativeLayout layoutHourlyAdvancedData;
        public RelativeLayout layoutHourlyIconContainer;
        public LinearLayout layoutHourlyTitleDate;
        public LinearLayout layoutSnow1HourlyContainer;
        public LinearLayout layoutSnow2HourlyContainer;
        public TextView textCondition;
        public TextView textHourlyItemTime;
        public TextView textWindy;
        public TextView textTemp;
        public TextView textDay;
        public TextView textDayMonth;
        public TextView textPop;
        public TextView textHourlyAdvancedPop;
        public TextView textHourlyAdvancedPressure;
        public TextView textHourlyAdvancedWindInfo;
        public TextView textHourlyAdvancedUvi;
        public ImageView imageCondition;
        public ImageView imageHourlyCloud;
        public ImageView imageRaindropHourly1;
        public ImageView imageRaindropHourly2;
        ViewPropertyAnimator smallRainAnimator1;
        ViewPropertyAnimator smallRainAnimator2;
        ViewPropertyAnimator smallRainAnimator3;
        ViewPropertyAnimator smallSnowAnimator1;
        ViewPropertyAnimator smallSnowAnimator2;
        ViewPropertyAnimator smallFlashBolt;
        private RotateAnimation smallSnowRotate;
        private RotateAnimation smallSnowRotate2;
        RotateAnimation smallSunRotate = null;

        public MainActivity mainActivity;

        public ImageView imageSnow1Hourly;
        public ImageView imageSnow2Hourly;
        ViewPropertyAnimator smallCloudAnimator;
        ViewPropertyAnimator smallFogAnimator;

        /**
         * Looks up every child view once at creation, so binding never has to search the layout
         * again.
         */
        public HourlyForecastViewHolder(View mainView) {
            super(mainView);


            // The inflated root must be a RelativeLayout, or this cast throws.
            layoutHourlyItem = (RelativeLayout) mainView;

            textPop = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_pop);
            imageCondition = (ImageView) layoutHourlyItem.findViewById(R.id.image_hourly_condition);
            textHourlyItemTime = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_time);
            textCondition = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_condition);

            textWindy = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_wind);
            textTemp = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_item_temp);
            textDay = (TextView) layoutHourlyItem.findViewById(R.id.text_day_title);
            textDayMonth = (TextView) layoutHourlyItem.findViewById(R.id.text_day_title_month);
            textHourlyAdvancedPop = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_pop);
            textHourlyAdvancedPressure = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_pressure);
            layoutHourlyAdvancedData = (RelativeLayout) layoutHourlyItem.findViewById(R.id.layout_advanced_hourly_data);
            textHourlyAdvancedUvi = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_uvi);
            textHourlyAdvancedWindInfo = (TextView) layoutHourlyItem.findViewById(R.id.text_hourly_advanced_wind_info);


            layoutHourlyIconContainer = (RelativeLayout) layoutHourlyItem.findViewById(R.id.layout_hourly_icon_container);

            layoutHourlyTitleDate = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_hourly_title_date);

            //rain and snow hourly for animation
            imageRaindropHourly1 = (ImageView) layoutHourlyItem.findViewById(R.id.image_raindrop1_hourly);
            imageRaindropHourly2 = (ImageView) layoutHourlyItem.findViewById(R.id.image_raindrop2_hourly);
            layoutSnow1HourlyContainer = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_snow1_hourly_container);
            layoutSnow2HourlyContainer = (LinearLayout) layoutHourlyItem.findViewById(R.id.layout_snow2_hourly_container);
            imageSnow1Hourly = (ImageView) layoutHourlyItem.findViewById(R.id.image_snowflake1_hourly);
            imageSnow2Hourly = (ImageView) layoutHourlyItem.findViewById(R.id.image_snowflake_hourly2);
            imageHourlyCloud = (ImageView) layoutHourlyItem.findViewById(R.id.image_hourly_cloud_icon);


        }
    }


    /*
    cloud pics view
     */
    public class CloudPicturesAdapter extends RecyclerView.Adapter<CloudPictureViewHolder> {

        private ArrayList<CloudPicture> picturesDataset;

        public CloudPicturesAdapter(ArrayList<CloudPicture> dataset) {
            picturesDataset = dataset;
        }

        @Override
        public CloudPictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cloudPicItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cloud_picture_item, parent, false);
            CloudPictureViewHolder cloudPictureViewHolder = new CloudPictureViewHolder(cloudPicItem);
            return cloudPictureViewHolder;
        }

        /**
         * Asks for confirmation first; the delete request goes out only when the user taps yes.
         */
        private void deleteCloudPicture(final CloudPicture cloudPicture) {


            // confirm deletion
            new AlertDialog.Builder(attachedContext)
                    .setTitle("Delete Sky Picture")
                    .setMessage("Are you sure? This is permanent and cannot be undone!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The server deletes by the picture's primary key. The trailing slash
                            // is part of the URL.
                            String deletionUrl = "https://api.forecast-app.example/images/" + cloudPicture.getPk() + "/";
                            try {

                                // The request callbacks run on a background thread, so every toast
                                // is posted through runOnUiThread. Errors are swallowed because
                                // the fragment may already be gone.
                                WeatherApi.runDelete(deletionUrl, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                        try {
                                            attachedContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(attachedContext
                                                            , "Unable to delete image. Email us or try again!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception e2) {
                                            //ignore errors with context or threads
                                        }

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        if (response.isSuccessful()) {
                                            try {
                                                attachedContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(attachedContext
                                                                , "Deleted! Refreshing list...", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } catch (Exception e2) {
                                                //ignore errors with context or threads
                                            }

                                            //on success deletion, refresh the cloudpicturelist view to remove the deleted item
                                            downloadCloudPictures();

                                        } else {
                                            try {
                                                attachedContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(attachedContext
                                                                , "Unable to delete image. Email us or try again!", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } catch (Exception e2) {
                                                //ignore errors with context or threads
                                            }

                                        }

                                    }
                                });

                            } catch (IOException e) {
                                //ignore errors
                            }


                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();


        }

        @Override
        public void onBindViewHolder(final CloudPictureViewHolder cloudPictureViewHolder, final int position) {

            try {

                final CloudPicture cloudPicture = picturesDataset.get(cloudPictureViewHolder.getAdapterPosition());

                // Shared-element transition names exist only from Lollipop on. The file name is
                // used as the name and must match the one passed when the full-screen activity
                // starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cloudPictureViewHolder.imageCloudPicture.setTransitionName(cloudPicture.getFileName());
                }

                String imgeUrl = "https://api.forecast-app.example/media/" + cloudPicture.getFileName();
                Glide.with(attachedContext)
                        .load(imgeUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(cloudPictureViewHolder.imageCloudPicture);

                cloudPictureViewHolder.textCloudTags.setText(picturesDataset.get(cloudPictureViewHolder.getAdapterPosition()).getTags());
                Calendar now = Calendar.getInstance();
                // Upload time is taken as epoch milliseconds and shown as month and day, for
                // example "Mar 05".
                long itemUploadEpochMs = (long) picturesDataset.get(cloudPictureViewHolder.getAdapterPosition()).getUploadTime();

                Date date = new Date(itemUploadEpochMs);
                SimpleDateFormat df2 = new SimpleDateFormat("MMM dd");

                cloudPictureViewHolder.textUploadTime.setText(df2.format(date));

                String id = Installation.id(attachedContext);
                //check if the cloud pic was uploaded by this install/device
                //if so, then this user can delete it
                if (!cloudPicture.getInstallId().equals(id)) {
                    //deletion not allowed for this user, hide the icon
                    cloudPictureViewHolder.imageDeleteCloudPicture.setVisibility(View.GONE);
                } else {
                    cloudPictureViewHolder.imageDeleteCloudPicture.setVisibility(View.VISIBLE);
                    cloudPictureViewHolder.imageDeleteCloudPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            deleteCloudPicture(cloudPicture);
                        }
                    });
                }

                // Uses the bound position parameter here, unlike the rest of this method, which
                // uses the adapter position.
                getLocationNameGeocoder(picturesDataset.get(position).getLatitude(), picturesDataset.get(position).getLongitude(), cloudPictureViewHolder.textViewPlace);
                cloudPictureViewHolder.imageCloudPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //full screen
                        Intent fullSceenIntent = new Intent(attachedContext, FullScreenImageActivity.class);
                        fullSceenIntent.putExtra("imageFile", cloudPicture.getFileName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(attachedContext, cloudPictureViewHolder.imageCloudPicture,
                                        cloudPicture.getFileName());
                        // Request code 5 identifies the full-screen image result when it comes
                        // back to this fragment.
                        startActivityForResult(fullSceenIntent, 5, options.toBundle());
                    }
                });

            } catch (Exception ex) {

            }

        }

        @Override
        public int getItemCount() {
            return picturesDataset.size();
        }


    }

    /**
     * Holds the views of one sky-picture row. The root must be a ConstraintLayout for the cast to
     * succeed.
     */
    public static class CloudPictureViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutCloudPictureItemContainer;
        ImageView imageCloudPicture;
        TextView textCloudTags;
        TextView textUploadTime;
        TextView textViewPlace;
        ImageView imageDeleteCloudPicture;

        public CloudPictureViewHolder(View mainView) {
            super(mainView);

            layoutCloudPictureItemContainer = (ConstraintLayout) mainView;
            imageCloudPicture = (ImageView) layoutCloudPictureItemContainer.findViewById(R.id.image_cloud_picture_small);
            textCloudTags = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_tags);
            textUploadTime = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_upload_time);
            textViewPlace = (TextView) layoutCloudPictureItemContainer.findViewById(R.id.text_cloud_picture_upload_place);
            imageDeleteCloudPicture = (ImageView) layoutCloudPictureItemContainer.findViewById(R.id.image_delete_cloud_picture);
        }

        private static void log(String s) {
        }
    }

    /*
    BroadCast receiver to handle sensor data
     */
    public class SensorDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            InternalConfig.log(attachedContext, "action: " + intent.getAction());
            InternalConfig.log(attachedContext, "component: " + intent.getComponent());
            InternalConfig.log(attachedContext, "onreceive graph data");


            // Intents without any known data-set extra are logged and otherwise ignored.
            if (intent.hasExtra("dataSetPressure")) {
                displayPressureGraph(intent);

            } else if (intent.hasExtra("dataSetTemperature")) {
                displayTemperatureGraph(intent);
            } else if (intent.hasExtra("dataSetHumidity")) {
                displayHumidityGraph(intent);
            } else if (intent.hasExtra("dataSetLight")) {
                displayLightGraph(intent);
            }
        }
    }


}
