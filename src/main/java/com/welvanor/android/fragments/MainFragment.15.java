package com.welvanor.android.fragments;

import android.animation.Animator;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.util.TimeUtils;

public class MainFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        SensorEventListener {


    @BindView(R.id.image_rainbow)
    ImageView imageRainbow;
    @BindView(R.id.button_go_submit)
    Button buttonGoSubmit;
    @BindView(R.id.layout_submit_rainbow)
    LinearLayout layoutSubmitRainbow;
    @BindView(R.id.layout_all_clouds)
    ConstraintLayout layoutAllClouds;
    @BindView(R.id.text_current_conditions)
    TextView textCurrentConditions;
    @BindView(R.id.text_empty_conditions_notice)
    TextView textEmptyConditionsNotice;

    @BindView(R.id.layout_sleet1_container)
    LinearLayout layoutSleet1Container;
    @BindView(R.id.layout_sleet2_container)
    LinearLayout layoutSleet2Container;
    @BindView(R.id.layout_sleet3_container)
    LinearLayout layoutSleet3Container;
    @BindView(R.id.layout_sleet4_container)
    LinearLayout layoutSleet4Container;
    @BindView(R.id.layout_sleet5_container)
    LinearLayout layoutSleet5Container;
    @BindView(R.id.layout_sleet6_container)
    LinearLayout layoutSleet6Container;
    @BindView(R.id.layout_sleet7_container)
    LinearLayout layoutSleet7Container;

    @BindView(R.id.image_sleet1)
    ImageView imageSleet1;
    @BindView(R.id.image_sleet2)
    ImageView imageSleet2;
    @BindView(R.id.image_sleet3)
    ImageView imageSleet3;
    @BindView(R.id.image_sleet4)
    ImageView imageSleet4;
    @BindView(R.id.image_sleet5)
    ImageView imageSleet5;
    @BindView(R.id.image_sleet6)
    ImageView imageSleet6;
    @BindView(R.id.image_sleet7)
    ImageView imageSleet7;

    @BindView(R.id.image_fog1)
    ImageView imageFog1;
    @BindView(R.id.image_fog2)
    ImageView imageFog2;

    private MainActivity attachedContext;

    // Checks visibility of sleet
    private boolean sleetVisible;

    // Checks visibility of rainbow
    private boolean rainbowVisible;

    private boolean fogVisible;

    private ViewPropertyAnimator fogAnimator1 = null;
    private ViewPropertyAnimator fogAnimator2 = null;

    // Weather conditions submitted by the user
    private String newConditionName;

    // Checks if rainbow form is enabled
    private boolean submitRainbowEnabled;

    /**
     * When this is false, every weather effect is shown static, with no animation.
     */
    private boolean animationPref;

    //-------------- Highly tunable trigger times ------------------

    public int rainbowDuration = 3000;

    /**
     * Each sleet column has its own period, from 300 to 900 ms, so the columns fall out of step
     * instead of in unison.
     */
    public int sleetDuration1 = 500;
    public int sleetDuration2 = 700;
    public int sleetDuration3 = 300;
    public int sleetDuration4 = 400;
    public int sleetDuration5 = 900;
    public int sleetDuration6 = 730;
    public int sleetDuration7 = 550;

    public int fogDuration1 = 20000;
    public int fogDuration2 = 15000;

    //---------------------------------------------------------------

    private Handler rainbowHandler;

    private TranslateAnimation sleetAnimation;
    private TranslateAnimation sleetAnimation2;
    private TranslateAnimation sleetAnimation3;
    private TranslateAnimation sleetAnimation4;
    private TranslateAnimation sleetAnimation5;
    private TranslateAnimation sleetAnimation6;
    private TranslateAnimation sleetAnimation7;

    private Animator rainbowAnimation;

    private Runnable rainbowRunnable;

    private double activeLatitude;
    private double activeLongitude;

    /**
     * These are the starting Y positions of the sleet containers. The static layout offsets are
     * added to them.
     */
    float sleet1YInit;
    float sleet2YInit;
    float sleet3YInit;
    float sleet4YInit;
    float sleet5YInit;
    float sleet6YInit;
    float sleet7YInit;

    /**
     * Toggles the rainbow form. The first call clears every other weather state and icon, then
     * shows sun, rain and rainbow together and enables submission. The next call reverts to the
     * empty state.
     */
    private void setRainbowSubmit(boolean poweredByCurrentConditions) {
        if(!submitRainbowEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();

            clearCloudyIcons(false);
            clearPartlyCloudyIcon(false);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);

            showSun();
            startAndShowRainAnimation();
            startAndShowRainbowAnimation();
            // The form background follows day or night at the active coordinates, so the
            // coordinates should be set before the form is enabled.
            if(TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitRainbow.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitRainbow.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitRainbowEnabled = true;
            textCurrentConditions.setText(R.string.weather_state_rainbow);
            // This string, not the displayed text, is the condition name that gets submitted.
            newConditionName = getResources().getString(R.string.weather_state_rainbow);
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);
            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {

            // When the current conditions drive this call, the rainbow icon is left as it is and
            // only the state is cleared.
            if(!poweredByCurrentConditions) {
                clearRainbowIcon(false, false);
            }
            clearRainbowState();
            setEmptyState();
        }
    }

    private void startAndShowFogAnimation() {
        imageFog1.setVisibility(View.VISIBLE);
        imageFog2.setVisibility(View.VISIBLE);

        // The fog animators are created only when animations are enabled. Otherwise the fog is
        // shown static, and the stop method checks for null before cancelling.
        if(animationPref) {
            // The two fog layers use different periods, 20 s and 15 s, so they drift against each
            // other inside the cloud layout.
            fogAnimator1 = WeatherAnimation.moveBackAndForth(imageFog1, layoutAllClouds, fogDuration1, attachedContext);
            fogAnimator2 = WeatherAnimation.moveBackAndForth(imageFog2, layoutAllClouds, fogDuration2, attachedContext);
            fogAnimator1.start();
            fogAnimator2.start();
        }

        fogVisible = true;
    }

    private void stopAndHideFogAnimation() {
        imageFog1.setVisibility(View.INVISIBLE);
        imageFog2.setVisibility(View.INVISIBLE);

        if(fogAnimator2 != null) {
            fogAnimator2.cancel();
        }

        if(fogAnimator1 != null) {
            fogAnimator1.cancel();
        }
    }

    private void startAndShowSleetAnimation() {
        InternalConfig.log(attachedContext, "showing sleet");
        layoutSleet1Container.setVisibility(View.VISIBLE);
        layoutSleet2Container.setVisibility(View.VISIBLE);
        layoutSleet3Container.setVisibility(View.VISIBLE);
        layoutSleet4Container.setVisibility(View.VISIBLE);
        layoutSleet5Container.setVisibility(View.VISIBLE);
        layoutSleet6Container.setVisibility(View.VISIBLE);
        layoutSleet7Container.setVisibility(View.VISIBLE);

        imageSleet1.setVisibility(View.VISIBLE);
        imageSleet2.setVisibility(View.VISIBLE);
        imageSleet3.setVisibility(View.VISIBLE);
        imageSleet4.setVisibility(View.VISIBLE);
        imageSleet5.setVisibility(View.VISIBLE);
        imageSleet6.setVisibility(View.VISIBLE);
        imageSleet7.setVisibility(View.VISIBLE);

        if(animationPref) {

            // Each drop moves straight down by ten times its own height and then jumps back. For
            // example, a 40 px container travels 400 px on each pass. The linear interpolator
            // keeps the speed steady.
            sleetAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation.setDuration(sleetDuration1);
            // Repeats forever, so the drops keep falling until the stop method cancels the
            // animation.
            sleetAnimation.setRepeatCount(Animation.INFINITE);
            sleetAnimation.setRepeatMode(Animation.RESTART);
            sleetAnimation.setInterpolator(new LinearInterpolator());

            sleetAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation2.setDuration(sleetDuration2);
            sleetAnimation2.setRepeatCount(Animation.INFINITE);
            sleetAnimation2.setRepeatMode(Animation.RESTART);
            sleetAnimation2.setInterpolator(new LinearInterpolator());

            sleetAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation3.setDuration(sleetDuration3);
            sleetAnimation3.setRepeatCount(Animation.INFINITE);
            sleetAnimation3.setRepeatMode(Animation.RESTART);
            sleetAnimation3.setInterpolator(new LinearInterpolator());

            sleetAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation4.setDuration(sleetDuration4);
            sleetAnimation4.setRepeatCount(Animation.INFINITE);
            sleetAnimation4.setRepeatMode(Animation.RESTART);
            sleetAnimation4.setInterpolator(new LinearInterpolator());

            sleetAnimation5 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation5.setDuration(sleetDuration5);
            sleetAnimation5.setRepeatCount(Animation.INFINITE);
            sleetAnimation5.setRepeatMode(Animation.RESTART);
            sleetAnimation5.setInterpolator(new LinearInterpolator());

            sleetAnimation6 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation6.setDuration(sleetDuration6);
            sleetAnimation6.setRepeatCount(Animation.INFINITE);
            sleetAnimation6.setRepeatMode(Animation.RESTART);
            sleetAnimation6.setInterpolator(new LinearInterpolator());

            sleetAnimation7 = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 10f);
            sleetAnimation7.setDuration(sleetDuration7);
            sleetAnimation7.setRepeatCount(Animation.INFINITE);
            sleetAnimation7.setRepeatMode(Animation.RESTART);
            sleetAnimation7.setInterpolator(new LinearInterpolator());

            // The animation is attached to the container, not the image, so the whole column moves
            // as one.
            layoutSleet1Container.setAnimation(sleetAnimation);
            layoutSleet2Container.setAnimation(sleetAnimation2);
            layoutSleet3Container.setAnimation(sleetAnimation3);
            layoutSleet4Container.setAnimation(sleetAnimation4);
            layoutSleet5Container.setAnimation(sleetAnimation5);
            layoutSleet6Container.setAnimation(sleetAnimation6);
            layoutSleet7Container.setAnimation(sleetAnimation7);

            layoutSleet1Container.animate();
            layoutSleet2Container.animate();
            layoutSleet3Container.animate();
            layoutSleet4Container.animate();
            layoutSleet5Container.animate();
            layoutSleet6Container.animate();
            layoutSleet7Container.animate();
        } else {
            // With animations turned off, each column is pushed to a fixed offset below its
            // starting Y, so the sleet still looks scattered.
            layoutSleet1Container.setY(sleet1YInit + 200f);
            layoutSleet2Container.setY(sleet2YInit + 100f);
            layoutSleet3Container.setY(sleet3YInit + 250f);
            layoutSleet4Container.setY(sleet4YInit + 200f);
            layoutSleet5Container.setY(sleet5YInit + 150f);
            layoutSleet6Container.setY(sleet6YInit + 300f);
            layoutSleet7Container.setY(sleet7YInit + 200f);

        }
        sleetVisible = true;
    }

    /**
     * This only acts while sleet is marked visible. The flag controls whether the partly cloudy
     * backdrop is kept for the state that comes next.
     */
    private void stopAndHideSleetAnimation(boolean keepTransitionStatus) {
        if(sleetVisible) {
            InternalConfig.log(attachedContext, "hiding sleet");
            layoutSleet1Container.setVisibility(View.INVISIBLE);
            layoutSleet2Container.setVisibility(View.INVISIBLE);
            layoutSleet3Container.setVisibility(View.INVISIBLE);
            layoutSleet4Container.setVisibility(View.INVISIBLE);
            layoutSleet5Container.setVisibility(View.INVISIBLE);
            layoutSleet6Container.setVisibility(View.INVISIBLE);
            layoutSleet7Container.setVisibility(View.INVISIBLE);


            // The images are set to GONE while their containers are only set to INVISIBLE, so the
            // containers keep their place in the layout.
            imageSleet1.setVisibility(View.GONE);
            imageSleet2.setVisibility(View.GONE);
            imageSleet3.setVisibility(View.GONE);
            imageSleet4.setVisibility(View.GONE);
            imageSleet5.setVisibility(View.GONE);
            imageSleet6.setVisibility(View.GONE);
            imageSleet7.setVisibility(View.GONE);

            // When another state follows without a break, the partly cloudy backdrop is left in
            // place.
            if(!keepTransitionStatus) {
                hidePartlyClouds(false);
            }

            if(sleetAnimation != null) {
                sleetAnimation.cancel();
            }

            if(sleetAnimation2 != null) {
                sleetAnimation2.cancel();
            }

            if(sleetAnimation2 != null) {
                sleetAnimation2.cancel();
            }

            if(sleetAnimation3 != null) {
                sleetAnimation3.cancel();
            }

            if(sleetAnimation4 != null) {
                sleetAnimation4.cancel();
            }

            if(sleetAnimation5 != null) {
                sleetAnimation5.cancel();
            }

            if(sleetAnimation6 != null) {
                sleetAnimation6.cancel();
            }

            if(sleetAnimation7 != null) {
                sleetAnimation7.cancel();
            }
        } else {
            InternalConfig.log(attachedContext, "not hiding snow");
        }
    }

    private void startAndShowRainbowAnimation() {

        // The reveal center is the view's left position and its height, so the rainbow opens from
        // the lower-left. These values are read once, so the view must be laid out before this
        // runs, or all of them will be 0.
        int cx = imageRainbow.getLeft();
        int cy = imageRainbow.getHeight();

        // The radius is the view's diagonal, so the reveal covers the whole image from that
        // corner. For example, 300 x 400 gives 500.
        int finalRadius = (int)Math.hypot(imageRainbow.getWidth(),imageRainbow.getHeight());


        if(animationPref) {
            // Circular reveal needs Lollipop. On older versions the rainbow is just shown, with no
            // animation or loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                rainbowAnimation = ViewAnimationUtils.createCircularReveal(imageRainbow, cx, cy, 0, finalRadius);
                rainbowAnimation.setDuration(rainbowDuration);
                rainbowAnimation.addListener(new Animator.AnimatorListener() {

                    // Holds the listener itself, captured on its first start, so each new reveal
                    // can reuse the same listener. That reuse is what makes the reveal, pause and
                    // fade cycle repeat.
                    Animator.AnimatorListener thisListener;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        thisListener = this;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rainbowRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Drops any other pending copy of this runnable so that only one
                                // fade is ever queued.
                                rainbowHandler.removeCallbacks(this);
                                rainbowAnimation.cancel();
                                // Fades over 1000 ms to nearly transparent. The end action
                                // restores alpha to 1 while the view is invisible, so the next
                                // reveal starts fully opaque.
                                imageRainbow.animate().alpha(0.01f).setDuration(1000).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The cycle ends here once the rainbow has been hidden.
                                        // Without this check a fade already in flight would bring
                                        // the rainbow back after a stop.
                                        if(rainbowVisible) {
                                            try {
                                                imageRainbow.setVisibility(View.INVISIBLE);
                                                imageRainbow.setAlpha(1f);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                                    // A new reveal animator is built on each pass,
                                                    // because a finished animator is not restarted. It
                                                    // reuses the center and radius captured on the first
                                                    // call.
                                                    rainbowAnimation = ViewAnimationUtils.createCircularReveal(imageRainbow, cx, cy, 0, finalRadius);
                                                    rainbowAnimation.setDuration(3000);
                                                    rainbowAnimation.addListener(thisListener);

                                                    imageRainbow.setVisibility(View.VISIBLE);
                                                    rainbowAnimation.start();
                                                }
                                            } catch (Exception ignored) {

                                            }
                                        } else {
                                            InternalConfig.log(attachedContext, "not looping animation, rainbow not visible any more");
                                        }
                                    }
                                });
                            }
                        };
                        // After each reveal ends, the rainbow stays fully shown for 2000 ms before
                        // the fade begins.
                        rainbowHandler.postDelayed(rainbowRunnable, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                imageRainbow.setVisibility(View.VISIBLE);
                rainbowAnimation.start();

            } else {
                imageRainbow.setVisibility(View.VISIBLE);
            }

            // This is set in every branch, so the stop logic and the loop check always see the
            // rainbow as showing.
            rainbowVisible = true;
        } else {
            imageRainbow.setVisibility(View.VISIBLE);
            rainbowVisible = true;
        }

    }

    /**
     * The two flags let a caller keep the sun, when the current conditions drive the call, or keep
     * the rain, when user preference does. Any failure while stopping is ignored, so clearing the
     * state still continues.
     */
    private void stopAndHideRainbowAnimation(boolean poweredByCurrentConditions, boolean poweredByUserPreference) {


        try {

            // Stop Rainbow Animation
            if(rainbowAnimation != null) {
                rainbowAnimation.cancel();
            }

            // Hide Sun
            if(!poweredByCurrentConditions) {
                hideSun();
            }

            // Hide Rain
            if(!poweredByUserPreference) {
                stopAndHideRainAnimation();
            }

            // Stop Loop
            rainbowHandler.removeCallbacks(rainbowRunnable);

            // Hide Rainbow
            rainbowVisible = false;
            imageRainbow.setVisibility(View.INVISIBLE);

        } catch (Exception ignored) {

        }   // do nothing

    }
}
