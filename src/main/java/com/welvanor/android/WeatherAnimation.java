/*
 * Static helpers build looping weather animations on Android views: falling snow and rain,
 * flashing lightning, drifting clouds, spinning stars and sun, and a crossing airplane. Most
 * helpers return a ViewPropertyAnimator whose listener or end action schedules the next leg on the
 * same view, so the motion keeps going. Those loops stop after a leg when the default shared
 * preference "animationPref" reads false; a missing key counts as true. The airplane loop does not
 * read that preference. The two rotation helpers instead return an unstarted RotateAnimation that
 * repeats forever once a view runs it.
 */
package com.welvanor.android;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Holds no fields; each loop keeps its state only in its listener and in the view's current
 * position, alpha or scale.
 */
public class WeatherAnimation {

    /**
     * Get a random cloud image id
     */
    public static int randCloud() {
        // The generator is seeded from the clock, so calls within the same millisecond return the
        // same cloud.
        Random rand = new Random(System.currentTimeMillis());
        // nextInt(10) yields 0..9, so 0..4 picks cloud3 and 5..9 picks cloud4, giving even odds.
        return rand.nextInt(10) < 5 ? R.drawable.cloud3 : R.drawable.cloud4;
    }

    /**
     * Get random int between min and max, both inclusive
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // Example: min 40, max 80 gives nextInt(41), which is 0..40, plus 40, so 40..80. If max is
        // less than min the bound is zero or negative and nextInt throws IllegalArgumentException.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Drop snowflake animation
     */

    public static ViewPropertyAnimator dropSnowflake(final LinearLayout layoutSnow, final RelativeLayout layout, final Context context, final int duration) {
        // The target y of 120 is an absolute position in the parent, so every leg ends at the same
        // height whatever the start height.
        ViewPropertyAnimator propertyAnimator = layoutSnow.animate()
                .y(120f)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The interpolator is set on the running Animator, so each leg, including
                        // the repeats, accelerates like a falling flake.
                        animation.setInterpolator(new AccelerateInterpolator());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If animation is allowed, repeat again
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // The empty branch schedules nothing, which ends the loop after this leg.
                        if (prefs.getBoolean("animationPref", true)==false) {

                        } else {
                            // Resets the flake to a random spot (y 40..80, x 20..120) so each fall
                            // starts somewhere new.
                            layoutSnow.setY(randomInt(40, 80));
                            layoutSnow.setX(randomInt(20, 120));
                            // Passing this same listener means the end of this leg runs this
                            // method again, which keeps the loop going with the same duration.
                            layoutSnow.animate().setListener(this)
                                    .y(120f).setDuration(duration).start();
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                });
        // Start animation with 0 - 100 ms delay randomly so they don't move simultaneously
        propertyAnimator.setStartDelay(randomInt(0, 100));
        // Only the first leg gets the random 0..100 ms start delay; the repeats start at once.
        return propertyAnimator;

    }

    /**
     * Use circular reveal if API level 21 is available
     */
    public static void revealRaindrop(ImageView im) {
        // Below API 21 nothing happens here, so the view keeps whatever visibility it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The circle is centred at the view's left plus half its width and at its top, and
                // grows from radius 0 to the view's diagonal; a 30x40 view, for example, ends at
                // radius 50.
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(im, im.getLeft() + im.getWidth() / 2, im.getTop(), 0, (int) Math.hypot(im.getWidth(), im.getHeight()));
                // The view is made visible only after the reveal is created, so it appears through
                // the growing circle.
                im.setVisibility(View.VISIBLE);
                anim.setDuration(300);
                anim.start();
            } catch (Exception e) {
                // If the reveal cannot be created, the view is still shown, just without the
                // effect.
                im.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drop raindrop
     */
    public static ViewPropertyAnimator dropRaindrop(final ImageView cl, final ImageView im, final RelativeLayout layout, final Context context, final int duration) {
        // Like the snowflake loop, but each leg falls to the fixed y of 160.
        ViewPropertyAnimator propertyAnimator = im.animate()
                .y(160f)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animation.setInterpolator(new AccelerateInterpolator());

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If animation is allowed, repeat again
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        if (prefs.getBoolean("animationPref", true)==false) {

                        } else {
                            // The horizontal start follows the cloud: its left edge times 1.5,
                            // truncated, plus 10..60. A cloud at left 100 puts the drop at
                            // 160..210.
                            im.setX((int) (cl.getLeft()* 1.5) + randomInt(10, 60));
                            // The drop restarts at a random height of 50..100, above its fixed end
                            // of 160.
                            im.setY(randomInt(50, 100));
                            im.animate().setListener(this)
                                    .y(160f).setDuration(duration).start();
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                });
        // Start animation with 0 - 100 ms delay randomly so they don't move simultaneously
        propertyAnimator.setStartDelay(randomInt(0, 100));
        return propertyAnimator;
    }

    /**
     * Flash bolt so it looks like lighting
     */
    public static ViewPropertyAnimator flashBolt(final ImageView bolt, final RelativeLayout layout, final Context context, final float alpha) {
        // The first leg always fades to 0.01 over 300 ms, whatever the slow setting, so the bolt
        // starts out hidden.
        ViewPropertyAnimator propertyAnimator = bolt.animate().alpha(0.01f)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If animation is allowed, repeat again
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // Changing this initial value has no effect, because it is overwritten
                        // before any use when the loop continues.
                        int duration = 300;
                        if (!prefs.getBoolean("animationPref", true)) {
                        } else {
                            // This value is used to control bolt duration and delay between bolt, default flash 300ms
                            int raise = 300;
                            // The "animationsSlow" preference doubles the timing: the flash-in
                            // takes 600 ms instead of 300, and the fade-out takes 400 instead of
                            // 200.
                            if (prefs.getBoolean("animationsSlow", false) == true) {
                                raise = 600;
                            }
                            duration = raise;
                            try {
                               // Alpha is used as the state. The fades end at 0.01, below the 0.05
                               // threshold, so the legs alternate: a faded bolt flashes up to the
                               // given alpha, and a visible one fades back out.
                               if (bolt.getAlpha() < 0.05) {
                                    bolt.animate().alpha(alpha).setListener(this).setDuration(duration).setInterpolator(new AccelerateInterpolator()).start();
                               } else {
                                    // The fade-out lasts two thirds of the flash: 300 gives 200 ms
                                    // and 600 gives 400 ms, truncated to int.
                                    bolt.animate().alpha(0.01f).setListener(this).setInterpolator(new AccelerateInterpolator()).setDuration((int) (duration * 0.6666666666666666)).start();
                               }
                            } catch (Exception e) {
                                // After an exception no next leg has been scheduled, so the
                                // flashing stops.
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                }).setDuration(300).setInterpolator(new AccelerateInterpolator());

        return propertyAnimator;
    }

    /**
     * Move clouds a lil bit, make them look "alive"
     */
    public static ViewPropertyAnimator smallMoveClouds(final ImageView cl, final RelativeLayout layout, final Context context, final int duration) {
        // The first leg always moves the cloud to x 50; the later legs swing between the two edges
        // chosen at each end.
        ViewPropertyAnimator propertyAnimator = cl.animate()
                .x(50f)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animation.setInterpolator(new DecelerateInterpolator());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If animation is allowed, repeat again
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        if (prefs.getBoolean("animationPref", true)==false) {

                        } else {

                            // A leg that ended at -10 has x exactly -10, so it goes right. Any
                            // other position goes left. With a 400 px layout and a 150 px cloud,
                            // the cloud swings between -10 and 250.
                            if (cl.getX() > -10) {
                                cl.animate().setListener(this)
                                        .x(-10f).setDuration(duration).start();
                            } else {
                                cl.animate().setListener(this)
                                        .x(layout.getMeasuredWidth() - cl.getMeasuredWidth()).setDuration(duration).start();
                            }
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                });

        // Start animation without delay
        propertyAnimator.setStartDelay(0);
        return propertyAnimator;

    }

    /**
     * Rotate star
     */
    public static RotateAnimation rotateStar(final ImageView im, final int duration) {
        // The pivot is the view's own centre (0.5, 0.5 relative to itself), so the star spins in
        // place through a full turn.
        final RotateAnimation anim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(duration);
        // A random 500..5000 ms offset before the first turn keeps several stars out of step.
        anim.setStartOffset(randomInt(500, 5000));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        // The star starts at 20% scale; at the first start it grows to full size after a random
        // 50..1000 ms delay.
        im.setScaleX(0.2f);
        im.setScaleY(0.2f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                     im.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1000).setStartDelay(randomInt(50, 1000)).start();
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
                    // At each repeat the star shrinks to 0.3 over one second and then grows to
                    // 1.5, so it pulses once per turn. The next repeat shrinks it from 1.5 again.
                    im.animate().scaleX(0.3f).scaleY(0.3f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            im.animate().scaleX(1.5f).scaleY(1.5f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }
        });

        // The animation is not started here; a view must run it, for example through
        // startAnimation.
        return anim;
    }

    /**
     * Small rotate sun
     */
    public static RotateAnimation smallRotateSun(final ImageView im, final int duration) {
        // Same centre pivot as the star, but with a linear interpolator, so the infinite spin has
        // constant speed and no easing at the seams.
        final RotateAnimation anim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);

        // Returned unstarted, like the star rotation.
        return anim;
    }

    /**
     * Move back and forth
     */
    public static ViewPropertyAnimator moveBackAndForth(final View im, final View layout, final int duration, final Context context) {
        // Get total movement length
        final float length = layout.getMeasuredWidth() - im.getMeasuredWidth();

        // Stop previous animation
        im.clearAnimation();

        // Replicate a make-shift repeat animation, repeat == 0 (forward) -> repeat == 1 (backward) -> repeat == 0 (forward)...
        ViewPropertyAnimator propertyAnimator =
        im.animate().x(length).setDuration(duration);
        propertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The Runnable passes itself as the end action of each new leg, so the back-and-forth runs
        // as a chain of one-shot animations instead of a repeat count.
        propertyAnimator.withEndAction(new Runnable() {
            public void run() {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(context);
                try {
                    if (prefs.getBoolean("animationPref", true) == false) {

                    } else {
                        // After a leg that ended at 1, x is 1 and not above it, so the next leg
                        // goes right. With a 400 px layout and a 100 px view, the view shuttles
                        // between 300 and 1.
                        if (im.getX() > 1) {
                            // Errors while scheduling the next move are ignored
                            try {
                                InternalConfig.log("cloud animation onanimationend x > 1");
                                // The leg is not started explicitly; a ViewPropertyAnimator starts
                                // on its own on the next frame.
                                im.animate().x(1).setDuration(duration).withEndAction(this);
                            } catch (Exception ignored) {
                            }
                        } else {
                            InternalConfig.log("cloud animation onanimationend x <= 1");
                            try {
                                // The right target is measured again here, not taken from the
                                // length computed at the first leg, so it follows size changes.
                                im.animate().x(layout.getMeasuredWidth() - im.getMeasuredWidth()).setDuration(duration).withEndAction(this);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch(Exception e) {
                    // Any other failure is printed and stops the chain, because no next leg was
                    // scheduled.
                    e.printStackTrace();
                }
            }
        });

        return propertyAnimator;

    }

    /**
     * Move airplane from left to right
     */
    public static ViewPropertyAnimator moveAirplane(final View im, final View layout, final int duration, final Context context) {
        // The target is the layout width plus the plane's own width, so the plane leaves the right
        // side fully; a 400 px layout and an 80 px plane give x 480.
        final float length = layout.getMeasuredWidth() + im.getMeasuredWidth();
        ViewPropertyAnimator propertyAnimator = im.animate()
                .x(length)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A linear interpolator gives the plane constant speed across the screen.
                        animation.setInterpolator(new LinearInterpolator());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restart from the left with a randomly shifted height
                        PreferenceManager.getDefaultSharedPreferences(context);
                        try {
                                // The plane restarts off screen at x -200. Its height shifts by
                                // -100..100 from wherever it is now, so the height changes add up
                                // over passes with no bound.
                                im.setX(-200f); im.setY(im.getY() + randomInt(-100, 100));
                                // Each pass builds a fresh animator and listener through
                                // recursion, measuring the widths again. No preference is checked,
                                // so the plane repeats after every pass.
                                moveAirplane(im, layout, duration, context);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                });
        // Start animation without delay
        propertyAnimator.setStartDelay(0);
        // The first pass starts with no delay; the later passes come from the recursive calls,
        // which also set a zero delay.
        return propertyAnimator;
    }


}
