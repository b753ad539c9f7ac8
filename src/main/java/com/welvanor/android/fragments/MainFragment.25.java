package com.welvanor.android.fragments;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.TimeZoneMapper;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.animations.WeatherBounceInterpolator;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment that draws the current weather as layered, optionally animated views (sun or stars,
 * clouds, lightning, airplane) and keeps the observation time label ticking. The visibility flags
 * track which layers are up, so each hide method only acts when its layer was shown.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {
    @BindView(R.id.layout_all_clouds) ConstraintLayout layoutAllClouds;
    @BindView(R.id.layout_weather_sun) ConstraintLayout layoutWeather;

    @BindView(R.id.text_current_conditions_time) TextView textCurrentConditionsTime;

    @BindView(R.id.layout_clouds2_container) ConstraintLayout layoutClouds2Container;
    @BindView(R.id.layout_clouds4_container) RelativeLayout layoutClouds4Container;

    boolean partlyCloudyVisible;

    private boolean clearVisible;
    public CurrentCondition displayedCondition;
    public int thunderstormDuration = 300;
    public int cloudDuration1 = 7500;
    public int cloudDuration2 = 10000;
    public int cloudDuration3 = 8500;
    public int cloudDuration4 = 6000;
    public int cloudDuration5 = 9000;

    private SharedPreferences prefs;

    private Handler secondHandler;
    private Runnable secondRunnable;

    private long lastConditionsCall;
    private boolean isDevice24HourMode;
    private String tempPref;
    private MainActivity attachedContext;

    private boolean animationPref;

    private ViewPropertyAnimator cloudAnimator1 = null;
    private ViewPropertyAnimator cloudAnimator2 = null;
    private ViewPropertyAnimator cloudAnimator3 = null;
    private ViewPropertyAnimator cloudAnimator4 = null;
    private ViewPropertyAnimator cloudAnimator5 = null;

    //lightning thunderstorm
    @BindView(R.id.image_thunderstorm) ImageView imageThunderstorm;
    @BindView(R.id.image_thunderstorm2) ImageView imageThunderstorm2;


    //animation sun
    @BindView(R.id.image_sun) ImageView imageSun;
    @BindView(R.id.image_star1) ImageView imageStar1;
    @BindView(R.id.image_star2) ImageView imageStar2;
    @BindView(R.id.image_star3) ImageView imageStar3;
    @BindView(R.id.image_star4) ImageView imageStar4;
    private RotateAnimation rotateStar1 = null;
    private RotateAnimation rotateStar2 = null;
    private RotateAnimation rotateStar3 = null;
    private RotateAnimation rotateStar4 = null;
    @BindView(R.id.image_clouds) ImageView imageClouds;
    @BindView(R.id.image_clouds2) ImageView imageClouds2;
    @BindView(R.id.image_clouds3) ImageView imageClouds3;
    @BindView(R.id.image_clouds4) ImageView imageClouds4;
    @BindView(R.id.image_clouds5) ImageView imageClouds5;

    private boolean cloudyVisible;
    private boolean rainyVisible;
    private boolean thunderstormVisible;

    @BindView(R.id.image_airplane) ImageView imageAirplane;

    private ViewPropertyAnimator airplaneAnimator = null;

    private double activeLatitude;
    private double activeLongitude;

    private RotateAnimation sunRotate = null;

    private Animation sunBounceAnim;
    private AnimationSet sunAnimationSet;
	/**
	 * Reveals both lightning images and, when animations are on, starts a fade loop on each. It
	 * sets both thunderstormVisible and rainyVisible, because stopAndHideThunderstormAnimation
	 * relies on them to decide what to tear down.
	 */
	private void startAndShowThunderstormAnimation() {
        InternalConfig.log(attachedContext, "showing thunderstorm");

        // getActivity() returns null while the fragment is detached. Nothing is drawn without a
        // host, so the method returns before touching any view.
        if (attachedContext == null) {
            try {
                attachedContext = (MainActivity) this.getActivity();
            } catch (Exception e) {

            }
        }
        if (attachedContext == null) {
            return;
        }

        // createCircularReveal only exists from API 21. On older devices the image keeps whatever
        // visibility it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (imageThunderstorm.getLeft() + imageThunderstorm.getWidth()/2);
            int cy = imageThunderstorm.getTop();
            int radius = (int) Math.hypot(imageThunderstorm.getWidth(), imageThunderstorm.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(imageThunderstorm, cx, cy, 0, radius);
            imageThunderstorm.setVisibility(View.VISIBLE);
            anim.setDuration(300);
            anim.start();
        }
        if (animationPref) {

            // Each pass of the listener reverses the fade. Passing "this" into the next animate()
            // call keeps the same listener chained, so the flashing runs until animationPref turns
            // false.
            imageThunderstorm.animate().alpha(0.01f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationPref) {
                        // The fade target is 0.01f, not 0, so a threshold of 0.05 tells "just
                        // faded out" apart from "just faded in". With thunderstormDuration at 300,
                        // the fade-in takes 300 ms and the fade-out about 200 ms (two thirds,
                        // truncated to int).
                        if (imageThunderstorm.getAlpha() < 0.05) {
                            imageThunderstorm.animate().alpha(1)
                                    .setListener(this).setDuration(thunderstormDuration).setInterpolator(new AccelerateInterpolator()).start();
                        } else {
                            imageThunderstorm.animate().alpha(0.01f)
                                    .setListener(this).setInterpolator(new AccelerateInterpolator()).setDuration((int) (thunderstormDuration * 0.6666666666666666)).start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = (imageThunderstorm2.getLeft() + imageThunderstorm2.getWidth()/2);
                int cy = imageThunderstorm2.getTop();
                int radius = (int) Math.hypot(imageThunderstorm2.getWidth(), imageThunderstorm2.getHeight());
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(imageThunderstorm2, cx, cy, 0, radius);
                imageThunderstorm2.setVisibility(View.VISIBLE);
                anim.setDuration(300);
                anim.start();
            }
            // The second bolt starts with a 200 ms first fade instead of 300 ms, so the two images
            // flash out of step.
            imageThunderstorm2.animate().alpha(0.01f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationPref) {
                        if (imageThunderstorm2.getAlpha() < 0.05) {
                            imageThunderstorm2.animate().alpha(1)
                                    .setListener(this).setDuration(thunderstormDuration).setInterpolator(new AccelerateInterpolator()).start();
                        } else {
                            imageThunderstorm2.animate().alpha(0.01f)
                                    .setListener(this).setInterpolator(new AccelerateInterpolator()).setDuration((int) (thunderstormDuration * 0.6666666666666666)).start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
        }

        thunderstormVisible = true;
        rainyVisible = true;
    }

    /**
     * When moveAllCloudsDown is true, rain is left running and rainyVisible stays true. Only the
     * lightning images are hidden.
     */
    private void stopAndHideThunderstormAnimation(boolean moveAllCloudsDown) {
        if (thunderstormVisible) {
            InternalConfig.log(attachedContext, "hiding thunderstorm");
            imageThunderstorm.setVisibility(View.INVISIBLE);
            imageThunderstorm2.setVisibility(View.INVISIBLE);

            if (!moveAllCloudsDown) {
                stopAndHideRainAnimation();
                rainyVisible = false;
            }
            thunderstormVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding thunderstorm");
        }
    }

    /**
     * During the day this shows the airplane and cancels the star rotations. At night it hides the
     * airplane and starts a 2000 ms rotation on each star. The rotations are stored so that
     * hideSun can cancel them later.
     */
    private void showSun() {
        InternalConfig.log(attachedContext, "showing sun");
        sunAnimationSet = new AnimationSet(false);
        clearVisible = true;
        if (animationPref) {
            TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude);
        }
        imageSun.setVisibility(View.VISIBLE);

        if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
            imageAirplane.setVisibility(View.VISIBLE);
            if (animationPref) {
                airplaneAnimator = WeatherAnimation.moveAirplane(imageAirplane, layoutWeather, 13000, attachedContext);
            } else {
                // With animations off, the airplane sits at a fixed x of 200 instead of flying
                // across.
                imageAirplane.setX(200);
            }
            imageStar1.setVisibility(View.GONE);
            imageStar2.setVisibility(View.GONE);
            imageStar3.setVisibility(View.GONE);
            imageStar4.setVisibility(View.GONE);

            if (rotateStar1 != null) rotateStar1.cancel();
            if (rotateStar2 != null) rotateStar2.cancel();
            if (rotateStar3 != null) rotateStar3.cancel();
            if (rotateStar4 != null) rotateStar4.cancel();
        } else {
            imageAirplane.setVisibility(View.INVISIBLE);
            imageStar1.setVisibility(View.VISIBLE);
            rotateStar1 = WeatherAnimation.rotateStar(imageStar1, 2000);
            imageStar1.startAnimation(rotateStar1);

            imageStar2.setVisibility(View.VISIBLE);
            rotateStar2 = WeatherAnimation.rotateStar(imageStar2, 2000);
            imageStar2.startAnimation(rotateStar2);

            imageStar3.setVisibility(View.VISIBLE);
            rotateStar3 = WeatherAnimation.rotateStar(imageStar3, 2000);
            imageStar3.startAnimation(rotateStar3);

            imageStar4.setVisibility(View.VISIBLE);
            rotateStar4 = WeatherAnimation.rotateStar(imageStar4, 2000);
            imageStar4.startAnimation(rotateStar4);
        }

        // Each tap adds a fresh bounce animation to sunAnimationSet and plays the whole set.
        imageSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sunBounceAnim = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);

                // Use bounce interpolator with amplitude 0.2 and frequency 10
                WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10);
                sunBounceAnim.setInterpolator(interpolator);
                sunBounceAnim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation a) {
                        // Taps are blocked while the bounce runs, so a second bounce can't be
                        // stacked into the set mid-flight.
                        imageSun.setClickable(false);
                        return;
                    }

                    public void onAnimationEnd(final Animation a) {
                        // The finished bounce is taken out of the set. Without this, every tap
                        // would leave one more animation in sunAnimationSet, and later taps would
                        // replay all of them.
                        sunAnimationSet.getAnimations().remove(sunBounceAnim);
                        imageSun.setClickable(true);
                        return;
                    }

                    public void onAnimationRepeat(Animation a) {
                    }
                });

                sunAnimationSet.addAnimation(sunBounceAnim);
                imageSun.startAnimation(sunAnimationSet);
            }

        });
    }

    /**
     * Only acts when clearVisible is set, so repeated calls are harmless. The airplane is GONE
     * rather than INVISIBLE, which frees its layout space.
     */
    private void hideSun() {
        if (clearVisible) {
            InternalConfig.log(attachedContext, "hiding sun");
            imageSun.setVisibility(View.INVISIBLE);
            imageAirplane.setVisibility(View.GONE);
            if (airplaneAnimator != null) airplaneAnimator.cancel();

            if (sunRotate != null) {
                    sunRotate.cancel();
                    try {
                        imageSun.getAnimation().cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                imageStar1.setVisibility(View.GONE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                imageStar4.setVisibility(View.GONE);

                if (rotateStar1 != null) rotateStar1.cancel();
                if (rotateStar2 != null) rotateStar2.cancel();
                if (rotateStar3 != null) rotateStar3.cancel();
                if (rotateStar4 != null) rotateStar4.cancel();

                if (clearVisible) {
                    // Cancels any bounce still held in the set, so hiding the sun mid-bounce
                    // leaves nothing running.
                    for (Animation anim : sunAnimationSet.getAnimations()) {
                        anim.cancel();
                    }
                }
                clearVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding sun");
        }
    }

    private void showClouds() {
        InternalConfig.log(attachedContext, "showing clouds");
        if (!animationPref) {
            // With animations off, clouds get random but static x positions, so the scene still
            // varies between loads.
            imageClouds.setX(WeatherAnimation.randomInt(100,1000));
            layoutClouds2Container.setX(WeatherAnimation.randomInt(100,500));
            imageClouds3.setX(WeatherAnimation.randomInt(100,1000));
            layoutClouds4Container.setX(WeatherAnimation.randomInt(100,1000));
            imageClouds3.setX(WeatherAnimation.randomInt(100,1000));
        }

        imageClouds.setVisibility(View.VISIBLE);
        imageClouds2.setVisibility(View.VISIBLE);
        imageClouds3.setVisibility(View.VISIBLE);
        imageClouds4.setVisibility(View.VISIBLE);
        imageClouds5.setVisibility(View.VISIBLE);

        if (animationPref) {
            // Existing animators are cancelled and view animations cleared before new ones start,
            // so each cloud is never driven by two animators at once.
            if (cloudAnimator1 != null) cloudAnimator1.cancel();
            if (cloudAnimator2 != null) cloudAnimator2.cancel();

            if (cloudAnimator3 != null) cloudAnimator3.cancel();

            if (cloudAnimator4 != null) cloudAnimator4.cancel();

            if (cloudAnimator5 != null) cloudAnimator5.cancel();

            imageClouds.clearAnimation();
            imageClouds3.clearAnimation();
            imageClouds5.clearAnimation();
            layoutClouds2Container.clearAnimation();
            layoutClouds4Container.clearAnimation();
            // Each cloud gets its own duration (6000 to 10000 ms), so the clouds drift at
            // different speeds.
            cloudAnimator1 = WeatherAnimation.moveBackAndForth(imageClouds, layoutAllClouds, cloudDuration1, attachedContext);
            cloudAnimator2 = WeatherAnimation.moveBackAndForth(layoutClouds2Container, layoutAllClouds, cloudDuration2, attachedContext);
            cloudAnimator3 = WeatherAnimation.moveBackAndForth(imageClouds3, layoutAllClouds, cloudDuration3, attachedContext);
            cloudAnimator4 = WeatherAnimation.moveBackAndForth(layoutClouds4Container, layoutAllClouds, cloudDuration4, attachedContext);
            cloudAnimator5 = WeatherAnimation.moveBackAndForth(imageClouds5, layoutAllClouds, cloudDuration5, attachedContext);
            cloudAnimator1.start();
            cloudAnimator2.start();
            cloudAnimator3.start();
            cloudAnimator4.start();
            cloudAnimator5.start();
        }

        // Full clouds include clouds 2 and 4, so the partly-cloudy flag is set too.
        // hidePartlyClouds then knows those two are up.
        cloudyVisible = true;
        partlyCloudyVisible = true;
    }


    private void showPartlyClouds() {
        InternalConfig.log(attachedContext, "showing partly clouds");

        if (!animationPref) {
            // The lower bound here is 2, where showClouds uses 100.
            layoutClouds2Container.setX(WeatherAnimation.randomInt(2,500));
            layoutClouds4Container.setX(WeatherAnimation.randomInt(2,1000));
        }

        imageClouds2.setVisibility(View.VISIBLE);
        imageClouds4.setVisibility(View.VISIBLE);

        if (animationPref) {
            cloudAnimator2 = WeatherAnimation.moveBackAndForth(layoutClouds2Container, layoutAllClouds, cloudDuration1, attachedContext);
            cloudAnimator4 = WeatherAnimation.moveBackAndForth(layoutClouds4Container, layoutAllClouds, cloudDuration2, attachedContext);
            cloudAnimator2.start();
            cloudAnimator4.start();
        }

        partlyCloudyVisible = true;
    }

    /**
     * When animation is false, the sun is hidden as well as clouds 2 and 4. When true, the sun
     * stays up behind the remaining layers.
     */
    private void hidePartlyClouds(boolean animation) {
        if (partlyCloudyVisible) {
            InternalConfig.log(attachedContext, "hiding partly clouds");
            if (!animation) {
                InternalConfig.log(attachedContext, "hiding sun");
                hideSun();
            }
            imageClouds2.setVisibility(View.INVISIBLE);
            imageClouds4.setVisibility(View.INVISIBLE);

            partlyCloudyVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding partly clouds");
        }
    }

    /**
     * When moveAllCloudsDown is true, clouds 2 and 4 (the partly-cloudy pair) stay visible and
     * only clouds 1, 3 and 5 are hidden. partlyCloudyVisible is left untouched in both cases.
     */
    private void hideClouds(boolean moveAllCloudsDown) {
        if (cloudyVisible) {
            InternalConfig.log(attachedContext, "hiding cloudss");

            if (!moveAllCloudsDown) {
                imageClouds.setVisibility(View.INVISIBLE);
                imageClouds2.setVisibility(View.INVISIBLE);
                imageClouds3.setVisibility(View.INVISIBLE);
                imageClouds4.setVisibility(View.INVISIBLE);
                imageClouds5.setVisibility(View.INVISIBLE);
            } else {
                imageClouds.setVisibility(View.INVISIBLE);
                imageClouds3.setVisibility(View.INVISIBLE);
                imageClouds5.setVisibility(View.INVISIBLE);
            }
            cloudyVisible = false;
        } else {
            InternalConfig.log(attachedContext, "not hiding clouds");
        }
    }

    /**
     * tempPref must be non-null, or equals() throws. "f" shows the value as given. Any other value
     * is treated as Celsius and converted. The cast truncates toward zero, e.g. 72.9 shows as
     * "72°".
     */
    private String getTempDisplay(double currentTemp) {
        String tempText = "";
        if (tempPref.equals("f")) {
            tempText = ((int) currentTemp) + "°";
        } else {
            int tempC = WeatherUtil.convertFToC((int) currentTemp);
            tempText = tempC + "°";
        }
        return tempText;
    }

    private void startSecondTimer() {
        // Does nothing until both the handler and the runnable exist.
        if (secondHandler != null && secondRunnable != null) {
            // Removing before posting keeps at most one pending copy of the runnable, even if this
            // is called repeatedly.
            secondHandler.removeCallbacks(secondRunnable); //doublecheck no duplicates
            secondHandler.post(secondRunnable);
        }
    }

    private void startSecondTimerNow() {
        // Without a displayed condition there is no location or observation time, so the timer is
        // not started.
        if (displayedCondition != null) {
            // The timestamp key is the prefix plus the two coordinates passed through roundAvoid
            // with 2, so each location keeps its own last-call time. With no stored value, the
            // default is now minus 301000 ms (300000 + 1000). That makes the conditions count as
            // more than five minutes old right away.
            lastConditionsCall = prefs.getLong("lastConditionsCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) + roundAvoid(displayedCondition.getLocation().getLongitude(), 2), System.currentTimeMillis() - 300000L - 1000L);
            try {
                updateTimeUI();
                startSecondTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            InternalConfig.log(attachedContext, "cannot start second timer, displayed condition is null");
        }
    }

    /**
     * Formats the observation time in the time zone of the condition's coordinates, using 12- or
     * 24-hour style to match the device setting. It then passes the elapsed seconds to
     * updateTimeAgo.
     */
    private void updateTimeUI() {
        String timeFormat = "h:mm a";
        if (isDevice24HourMode) {
            timeFormat = "HH:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(timeFormat, Locale.US);
        SimpleDateFormat tf = new SimpleDateFormat("z", Locale.US);
        Date d = new Date(displayedCondition.getObsEpochLocal());

        Calendar cal = Calendar.getInstance();
        String timezoneID = TimeZoneMapper.latLngToTimezoneString(displayedCondition.getLocation().getLatitude(), displayedCondition.getLocation().getLongitude());
        InternalConfig.log("updatetimeui timezone "+timezoneID);
        TimeZone tz = TimeZone.getTimeZone(timezoneID);
        cal.setTimeZone(tz);
        // This reads "now" before the calendar is moved to the observation time. Swapping these
        // steps would make the elapsed time zero.
        long milliseconds1 = cal.getTimeInMillis();
        cal.setTimeInMillis(d.getTime());
        d = new Date(cal.getTimeInMillis());
        sdf2.setTimeZone(tz);
        tf.setTimeZone(tz);
        // Both the time and the zone abbreviation use the location's zone, not the device's. The
        // "a" marker is lowercased, e.g. "3:05 pm".
        textCurrentConditionsTime.setText(sdf2.format(d).toLowerCase() + " " + tf.format(d));
        // The elapsed time is in whole seconds, truncated by integer division and the int cast.
        // For example, a gap of 90500 ms gives 90.
        updateTimeAgo((int) ((milliseconds1 - displayedCondition.getObsEpochLocal())  / (1000)));

    }
}
