package com.welvanor.android.fragments;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.model.HourlyForecast;

public class MainFragment extends Fragment
        implements AdapterView.OnItemSelectedListener, SensorEventListener {

    // sun_rotate animation duration per rotation
    public static int sunRotateDuration = 20000;

    // small clouds animation duration ranges
    public static int smallCloudDurationStart = 3000;
    public static int smallCloudDurationEnd = 3000;

    // small rain animation duration ranges
    public static int smallRaindropDurationStart1 = 800;
    public static int smallRaindropDurationEnd1 = 1200;
    public static int smallRaindropDurationStart2 = 1200;
    public static int smallRaindropDurationEnd2 = 1600;

    // small snow animation duration ranges
    public static int smallSnowflakeDropDurationStart = 3000;
    public static int smallSnowflakeDropDurationEnd = 4000;

    // small fog animation
    public static int smallFogDurationStart = 1000;
    public static int smallFogDurationEnd = 3000;


    /**
     * This holder caches the views of one hourly row. Its animator fields outlive a single bind,
     * so they can be cancelled when the holder is reused with animation off.
     */
    public static class HourlyForecastViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageCondition;
        RotateAnimation smallSunRotate = null;
        private RotateAnimation smallSnowRotate;
        private RotateAnimation smallSnowRotate2;
        public LinearLayout layoutSnow1HourlyContainer;
        public LinearLayout layoutSnow2HourlyContainer;
        public ImageView imageHourlyCloud;
        public ImageView imageRaindropHourly1;
        public ImageView imageRaindropHourly2;
        public ImageView imageSnow1Hourly;
        public ImageView imageSnow2Hourly;
        ViewPropertyAnimator smallCloudAnimator;
        ViewPropertyAnimator smallRainAnimator1;
        ViewPropertyAnimator smallRainAnimator2;
        ViewPropertyAnimator smallSnowAnimator1;
        ViewPropertyAnimator smallSnowAnimator2;
        ViewPropertyAnimator smallFogAnimator;
        ViewPropertyAnimator smallFlashBolt;

        public HourlyForecastViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * This picks and animates the row's weather image from substring tokens in the icon code.
         * hourlyForecast's condition text is only read for rain, snow and storm codes, and then
         * must not be null.
         */
        private void setIcon(
                final HourlyForecastViewHolder viewHolder,
                String icon, HourlyForecast hourlyForecast,
                final Context context,
                final double latitude, final double longitude,
                final RelativeLayout mainRelativeLayout,
                final boolean isNight) {

            // Both alphas start at fully opaque and are only lowered for "chance" or "slight"
            // conditions.
            float cloudAlpha = 1.0f; // 0 to 1
            float bolt_alpha = 1.0f; // 0 to 1

            // Set preference for animation
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Animation is on unless the "animationPref" preference has been stored as false.
            final boolean isAnimated = prefs.getBoolean("animationPref", true);

            ImageView imageView = viewHolder.imageCondition;

            // Main weather icons
            if (icon.contains("ovc")) {
                // OVC = OVERCAST
                imageView.setImageResource(WeatherAnimation.randCloud());
                // The animator is kept in a field so a later bind of this recycled holder with
                // animation turned off can still reach and cancel it.
                if (isAnimated) {
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                            randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                }
            } else if (icon.contains("skc") || icon.contains("hot") || icon.contains("cold")) {
                // SKC = CLEAR SKY
                if (!isNight) {
                    imageView.setImageResource(R.drawable.sunny);
                    // With animation off, any sun rotation held from an earlier bind of this
                    // recycled holder is cancelled.
                    if (!isAnimated) {
                        // if animation is stopped
                        if (smallSunRotate != null) {
                            smallSunRotate.cancel();
                        }
                        viewHolder.imageCondition.setImageResource(R.drawable.sunny);
                    }
                } else { // night clear
                    imageView.setImageResource(R.drawable.moon);
                }
            } else if (icon.contains("rain")) {
                // overcast with chance of rain
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    InternalConfig.log("daily icon rain chance");
                    // A chance of rain dims the raindrops to 0.6, and a slight chance to 0.3.
                    // "slight" is only checked inside the "chance" test, so "slight" without
                    // "chance" keeps 1.0.
                    cloudAlpha = (float) 0.6;
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        InternalConfig.log("daily icon rain slight chance");
                        cloudAlpha = (float) 0.3;
                    }
                    setPartlyClearIcon(isNight,
                            imageView, context, mainRelativeLayout, isAnimated);
                }
                // background raindrop images for daily & hourly
                viewHolder.imageRaindropHourly1.setAlpha(cloudAlpha);
                viewHolder.imageRaindropHourly2.setAlpha(cloudAlpha);

                if (isAnimated) {
                    try {
                        // The raindrop setup is posted to the view's queue instead of run here, so
                        // it runs after the current bind returns. The runnables read the holder's
                        // fields at that later time.
                        viewHolder.imageRaindropHourly1.post(new Runnable() {
                            @Override
                            public void run() {
                                // reveal raindrop1
                                if (!isNight) {
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly1);
                                    HourlyForecastViewHolder.this.smallRainAnimator1 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly1,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart1,
                                                            smallRaindropDurationEnd1));
                                }
                                else {
                                    // for night drop raindrop from the cloud
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly1);
                                    HourlyForecastViewHolder.this.smallRainAnimator1 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly1,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart1,
                                                            smallRaindropDurationEnd1));
                                } // end night control for daily icon RAIN
                            }
                        });

                        viewHolder.imageRaindropHourly2.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isNight) {
                                    // reveal raindrop2
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly2);
                                    HourlyForecastViewHolder.this.smallRainAnimator2 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud,
                                                    viewHolder.imageRaindropHourly2,
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart2,
                                                            smallRaindropDurationEnd2));

                                }
                                else {  // nighttime animation
                                    WeatherAnimation.revealRaindrop(viewHolder.imageRaindropHourly2);
                                    HourlyForecastViewHolder.this.smallRainAnimator2 = WeatherAnimation.
                                            dropRaindrop(HourlyForecastViewHolder.this.imageHourlyCloud, // parent image
                                                    viewHolder.imageRaindropHourly2, // raindrop image
                                                    mainRelativeLayout, context,
                                                    WeatherAnimation.randomInt(smallRaindropDurationStart2,
                                                            smallRaindropDurationEnd2));
                                }// end night control for daily rain icon
                            } // end run runnable
                        }); // end raindrop2 posrunnable

                    } catch (Exception ignored) {
                    }
                } else {
                    // The drops are hidden while any running animators are cancelled and then
                    // shown again, so with animation off they end up visible at their current
                    // position.
                    viewHolder.imageRaindropHourly1.setVisibility(View.GONE);
                    viewHolder.imageRaindropHourly2.setVisibility(View.GONE);

                    // cancel animation
                    if (smallRainAnimator1 != null) {
                        smallRainAnimator1.cancel();
                    }
                    if (smallRainAnimator2 != null) {
                        smallRainAnimator2.cancel();
                    }
                    // show raindrops
                    viewHolder.imageRaindropHourly1.setVisibility(View.VISIBLE);
                    viewHolder.imageRaindropHourly2.setVisibility(View.VISIBLE);

                } // end small raindrops_animation
            } else if (icon.contains("snow") || icon.contains("blizzard")) {
                // overcast with chance of snow
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    InternalConfig.log("daily icon snow chance");
                    // Snow uses milder dimming than rain: 0.8 for a chance and 0.6 for a slight
                    // chance.
                    cloudAlpha = (float) 0.8;
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        InternalConfig.log("daily icon snow slight chance");
                        cloudAlpha = (float) 0.6;
                    }
                    setPartlyClearIcon(isNight, imageView, context,
                            mainRelativeLayout, isAnimated);
                    // pure snow
                } else {
                    // Pure snow clears the main icon so only the snowflakes show.
                    imageView.setImageResource(android.R.color.transparent);
                }
                // background snowflake images
                viewHolder.imageSnow1Hourly.setAlpha(cloudAlpha);
                viewHolder.imageSnow2Hourly.setAlpha(cloudAlpha);

                // start snow animation
                if (isAnimated) {
                    // first snowflake animation
                    smallSnowAnimator1 = WeatherAnimation.dropSnowflake(layoutSnow1HourlyContainer,
                            mainRelativeLayout, context,
                            WeatherAnimation.randomInt(smallSnowflakeDropDurationStart,
                                    smallSnowflakeDropDurationEnd));
                    smallSnowAnimator1.start();

                    // 2nd snowflake animation
                    smallSnowAnimator2 = WeatherAnimation.dropSnowflake(layoutSnow2HourlyContainer,
                            mainRelativeLayout, context,
                            WeatherAnimation.randomInt(smallSnowflakeDropDurationStart,
                                    smallSnowflakeDropDurationEnd));
                    // The second flake starts 30 to 400 ms later so the two flakes do not fall in
                    // step.
                    smallSnowAnimator2.setStartDelay(
                            WeatherAnimation.randomInt(30, 400));
                    smallSnowAnimator2.start();

                    // show background snowflakes
                    imageSnow1Hourly.setVisibility(View.VISIBLE);
                    imageSnow2Hourly.setVisibility(View.VISIBLE);

                    // slowly rotate
                    smallSnowRotate = WeatherAnimation.smallRotateSun(
                            imageSnow1Hourly,
                            sunRotateDuration);
                    imageSnow1Hourly.startAnimation(smallSnowRotate);
                    smallSnowRotate2 = WeatherAnimation.smallRotateSun(
                            imageSnow2Hourly,
                            sunRotateDuration);
                    imageSnow2Hourly.startAnimation(smallSnowRotate2);
                } else {  // no snow animation
                    // With animation off, a static snowflake replaces the main icon, including the
                    // transparent one set above for pure snow.
                    viewHolder.imageCondition.setImageResource(R.drawable.snowflake);
                }
            } // end icon snow
            else if ((icon.contains("few") || icon.contains("sct")) && (!icon.contains("tsra")) ||
                    icon.contains("bkn")) {

                // Few, scattered and broken clouds all share the partly clear icon: a sun or moon
                // with a cloud on top.
                setPartlyClearIcon(isNight,
                        imageView, context, mainRelativeLayout, isAnimated);
            }
            // main icons: thunderstorms, hurricane, tropical storm
            else if (icon.contains("tsra") || icon.contains("hurricane") || icon.contains("tropical_storm")) {
                // This is true unless the condition text says "thunderstorms" without "chance". So
                // hurricane and tropical storm texts, which lack "thunderstorms", also get the
                // partly clear icon under the bolt.
                boolean isThunderstormChance = false;
                // either overcast with chance of thunderstorms or tropical storm/hurricane
                if (hourlyForecast.getWeatherCondition().toLowerCase().contains("thunderstorms")
                        && !hourlyForecast.getWeatherCondition().toLowerCase().contains("chance")) {
                    isThunderstormChance = false;
                } else {
                    isThunderstormChance = true;
                }

                // bolt image of the hourly item
                ImageView imageBolt = (ImageView) mainRelativeLayout.findViewById(R.id.image_hourly_bolt);
                // display bolt
                imageBolt.setImageResource(R.drawable.bolt);
                imageBolt.setVisibility(View.VISIBLE);
                imageBolt.setColorFilter(ContextCompat.getColor(
                        context, R.color.bolt_tint), PorterDuff.Mode.SRC_IN);
                // if overcast shows icon below bolt
                if (isThunderstormChance) {
                    if (hourlyForecast.getWeatherCondition().toLowerCase().contains("slight")) {
                        // Slight chance dims the bolt to 0.6 and plain chance to 0.8. A definite
                        // thunderstorm keeps the starting 1.0.
                        bolt_alpha = (float) 0.6;
                    } else {
                        bolt_alpha = (float) 0.8;
                    }
                    setPartlyClearIcon(isNight,
                            imageView, context, mainRelativeLayout, isAnimated);
                }
                // start bolt animation
                if (isAnimated) {
                    // animate bolt
                    smallFlashBolt = WeatherAnimation.
                            flashBolt(imageBolt, mainRelativeLayout, context, bolt_alpha);
                    smallFlashBolt.start();
                }
                // no animation
                else {
                    // cancel animation
                    if (smallFlashBolt != null) {
                        smallFlashBolt.cancel();
                    }
                    // set bolt alpha
                    imageBolt.setAlpha(bolt_alpha);
                }
            } // end if contains tsra or hurricane or tropical storm
            else if (icon.contains("fog")) {
                // Fog drifts using the cloud mover, with its own 1000 to 3000 ms range.
                imageView.setImageResource(R.drawable.fog);
                if (isAnimated) {
                    smallFogAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallFogDurationStart, smallFogDurationEnd));
                    smallFogAnimator.start();
                }
                /* stop animation */
                else {
                    if (smallFogAnimator != null) {
                        smallFogAnimator.cancel();
                    }
                }
            } else
            if (icon.contains("haze")) {
                // Haze uses the same drifting as fog and shares its animator field.
                imageView.setImageResource(R.drawable.fog);  // "haze" is similar to fog
                if (isAnimated) {
                    smallFogAnimator = WeatherAnimation.smallMoveClouds(
                            imageView, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallFogDurationStart, smallFogDurationEnd));
                    smallFogAnimator.start();
                }
                /* stop animation */
                else {
                    if (smallFogAnimator != null) {
                        smallFogAnimator.cancel();
                    }
                }
            } else if (icon.contains("dust")) {
                // Dust, smoke and freezing rain get a static image only, with no animation.
                imageView.setImageResource(R.drawable.fog); // "dust" is similar to fog

            } else if (icon.contains("smoke")) {
                imageView.setImageResource(R.drawable.fog); // "smoke" is similar to fog
            } else if (icon.contains("frza")) {
                imageView.setImageResource(R.drawable.raindrops); // "freezing rain"

            } else {
                // Unmatched codes leave the image from the previous bind in place and are only
                // logged.
                InternalConfig.log("recycler icon is " + icon);
            }

        } // END setIcon



        /**
         * This draws a sun by day or a moon by night, with a random cloud over it. The cloud
         * drifts only when animation is on, and it is made visible on every path.
         */
        private void setPartlyClearIcon(boolean isNight, ImageView imageView,
                                        Context context,
                                        RelativeLayout mainRelativeLayout,
                                        boolean isAnimated) {
            if (!isNight) {
                imageView.setImageResource(R.drawable.sunny);
                imageHourlyCloud.setImageResource(WeatherAnimation.randCloud());
                if (isAnimated) {
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageHourlyCloud, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
                // stop animation - not animated
                else {
                    // if stop small available
                    if (smallSunRotate != null) {
                        smallSunRotate.cancel();
                    }
                    // set visible
                    imageView.setVisibility(View.VISIBLE);
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
            } else { // night control
                // The night path draws the moon with the same random cloud and drifting as the day
                // path.
                imageView.setImageResource(R.drawable.moon);
                imageHourlyCloud.setImageResource(WeatherAnimation.randCloud());
                if (isAnimated) {
                    // start animation
                    smallCloudAnimator = WeatherAnimation.smallMoveClouds(
                            imageHourlyCloud, mainRelativeLayout, context,
                            WeatherAnimation.
                                    randomInt(smallCloudDurationStart, smallCloudDurationEnd));
                    smallCloudAnimator.start();
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                } // not animated
                else {
                    imageHourlyCloud.setVisibility(View.VISIBLE);
                }
            }
        } // end of setPartlyClearIcon

        // no-op logger
        private static void log(String s) {}

    }
}
