package com.welvanor.android.fragments;

import android.hardware.SensorEventListener;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;

/**
 * Drives the snow, hail and wind overlays on a fixed set of six snow, six hail and two wind views.
 * Each overlay either loops forever or, when animations are off, is placed once at a fixed offset.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		SensorEventListener {

	private MainActivity attachedContext;

	private boolean hailVisible = false;
	private boolean snowyVisible = false;
	/**
	 * When false, every overlay is shown with static positions instead of looping animations. It
	 * is read at start time only, so changing it has no effect on an overlay that is already
	 * showing until that overlay is stopped and started again.
	 */
	private boolean animationPref = false;

	/**
	 * Resting Y positions of the hail and snow containers. With animations off, the static
	 * placement adds a fixed offset to these, for example snow1YInit 40 gives a Y of 240. They
	 * stay 0 until assigned, so the offsets would then be measured from the top of the parent.
	 */
	float hail1YInit, hail2YInit, hail3YInit, hail4YInit, hail5YInit, hail6YInit;
	float snow1YInit, snow2YInit, snow3YInit, snow4YInit, snow5YInit, snow6YInit;

	// Snow animations
	private RotateAnimation snowRotate = null;
	private TranslateAnimation snowAnimation;
	private TranslateAnimation snowAnimation2;
	private TranslateAnimation snowAnimation3;
	private TranslateAnimation snowAnimation4;
	private TranslateAnimation snowAnimation5;
	private TranslateAnimation snowAnimation6;
	private RotateAnimation rotateAnimation1;
	private RotateAnimation rotateAnimation2;
	private RotateAnimation rotateAnimation3;
	private RotateAnimation rotateAnimation4;
	private RotateAnimation rotateAnimation5;
	private RotateAnimation rotateAnimation6;

	// Hail animations
	private TranslateAnimation hailAnimation1;
	private TranslateAnimation hailAnimation2;
	private TranslateAnimation hailAnimation3;
	private TranslateAnimation hailAnimation4;
	private TranslateAnimation hailAnimation5;
	private TranslateAnimation hailAnimation6;

	// Wind animations
	private TranslateAnimation windAnimation;
	private TranslateAnimation windAnimation2;

	// Hail durations
	public int hailDuration1 = 1000;
	public int hailDuration2 = 3000;
	public int hailDuration3 = 2000;
	public int hailDuration4 = 2400;
	public int hailDuration5 = 800;
	public int hailDuration6 = 900;

	// Snow Durations
	public int snowDuration1 = 6000;
	public int snowDuration2 = 4000;
	public int snowDuration3 = 8000;
	public int snowDuration4 = 3000;
	public int snowDuration5 = 2000;
	public int snowDuration6 = 6000;

	// Snow rotation durations
	public int snowRotationDuration1 = 9000;
	public int snowRotationDuration2 = 7000;
	public int snowRotationDuration3 = 14000;
	public int snowRotationDuration4 = 10000;
	public int snowRotationDuration5 = 8000;
	public int snowRotationDuration6 = 9000;

	@BindView(R.id.layout_hail1_container) LinearLayout layoutHail1Container;
	@BindView(R.id.layout_hail2_container) LinearLayout layoutHail2Container;
	@BindView(R.id.layout_hail3_container) LinearLayout layoutHail3Container;
	@BindView(R.id.layout_hail4_container) LinearLayout layoutHail4Container;
	@BindView(R.id.layout_hail5_container) LinearLayout layoutHail5Container;
	@BindView(R.id.layout_hail6_container) LinearLayout layoutHail6Container;
	@BindView(R.id.layout_snow1_container) LinearLayout layoutSnow1Container;
	@BindView(R.id.layout_snow2_container) LinearLayout layoutSnow2Container;
	@BindView(R.id.layout_snow3_container) LinearLayout layoutSnow3Container;
	@BindView(R.id.layout_snow4_container) LinearLayout layoutSnow4Container;
	@BindView(R.id.layout_snow5_container) LinearLayout layoutSnow5Container;
	@BindView(R.id.layout_snow6_container) LinearLayout layoutSnow6Container;
	@BindView(R.id.image_hail1) ImageView imageHail1;
	@BindView(R.id.image_hail2) ImageView imageHail2;
	@BindView(R.id.image_hail3) ImageView imageHail3;
	@BindView(R.id.image_hail4) ImageView imageHail4;
	@BindView(R.id.image_hail5) ImageView imageHail5;
	@BindView(R.id.image_hail6) ImageView imageHail6;
	@BindView(R.id.image_snow1) ImageView imageSnow1;
	@BindView(R.id.image_snow2) ImageView imageSnow2;
	@BindView(R.id.image_snow3) ImageView imageSnow3;
	@BindView(R.id.image_snow4) ImageView imageSnow4;
	@BindView(R.id.image_snow5) ImageView imageSnow5;
	@BindView(R.id.image_snow6) ImageView imageSnow6;
	@BindView(R.id.image_wind) ImageView imageWind;
	@BindView(R.id.image_wind2) ImageView imageWind2;

	/**
	 * Starts the falling snow animations
	 */
	private void startAndShowSnowAnimation() {
		InternalConfig.log(attachedContext, "showing snow");

		layoutSnow1Container.setVisibility(View.VISIBLE);
		layoutSnow2Container.setVisibility(View.VISIBLE);
		layoutSnow3Container.setVisibility(View.VISIBLE);
		layoutSnow4Container.setVisibility(View.VISIBLE);
		layoutSnow5Container.setVisibility(View.VISIBLE);
		layoutSnow6Container.setVisibility(View.VISIBLE);

		imageSnow1.setVisibility(View.VISIBLE);
		imageSnow2.setVisibility(View.VISIBLE);
		imageSnow3.setVisibility(View.VISIBLE);
		imageSnow4.setVisibility(View.VISIBLE);
		imageSnow5.setVisibility(View.VISIBLE);
		imageSnow6.setVisibility(View.VISIBLE);

		if (animationPref) {
			// Animate the falling snow
			snowAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation.setDuration(snowDuration1);
			snowAnimation.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation.setInterpolator(new LinearInterpolator());

			snowAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation2.setDuration(snowDuration2);
			snowAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation2.setInterpolator(new LinearInterpolator());

			snowAnimation3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation3.setDuration(snowDuration3);
			snowAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation3.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation3.setInterpolator(new LinearInterpolator());

			snowAnimation4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation4.setDuration(snowDuration4);
			snowAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation4.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation4.setInterpolator(new LinearInterpolator());

			snowAnimation5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation5.setDuration(snowDuration5);
			snowAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation5.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation5.setInterpolator(new LinearInterpolator());

			snowAnimation6 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.0f);
			snowAnimation6.setDuration(snowDuration6);
			snowAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
			snowAnimation6.setRepeatMode(TranslateAnimation.RESTART);
			snowAnimation6.setInterpolator(new LinearInterpolator());

			// Assign the animations to the containers
			layoutSnow1Container.setAnimation(snowAnimation);
			layoutSnow2Container.setAnimation(snowAnimation2);
			layoutSnow3Container.setAnimation(snowAnimation3);
			layoutSnow4Container.setAnimation(snowAnimation4);
			layoutSnow5Container.setAnimation(snowAnimation5);
			layoutSnow6Container.setAnimation(snowAnimation6);

			// View.animate() returns a property animator and is called here with no properties
			// set, so it does nothing. The setAnimation calls above are what attach the movement.
			layoutSnow1Container.animate();
			layoutSnow2Container.animate();
			layoutSnow3Container.animate();
			layoutSnow4Container.animate();
			layoutSnow5Container.animate();
			layoutSnow6Container.animate();

			// Animate the snow rotation
			rotateAnimation1 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation1.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation1.setDuration(snowRotationDuration1);
			rotateAnimation1.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation1.setRepeatMode(TranslateAnimation.RESTART);
			imageSnow1.startAnimation(rotateAnimation1);

			rotateAnimation2 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation2.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation2.setDuration(snowRotationDuration2);
			rotateAnimation2.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			imageSnow2.startAnimation(rotateAnimation2);

			rotateAnimation3 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation3.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation3.setDuration(snowRotationDuration3);
			rotateAnimation3.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			// Flakes 3 to 6 use REVERSE, so they turn back and forth through 360 degrees. Flakes 1
			// and 2 use RESTART, so they keep turning one way.
			rotateAnimation3.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow3.startAnimation(rotateAnimation3);

			rotateAnimation4 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation4.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation4.setDuration(snowRotationDuration4);
			rotateAnimation4.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation4.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow4.startAnimation(rotateAnimation4);

			rotateAnimation5 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation5.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation5.setDuration(snowRotationDuration5);
			rotateAnimation5.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation5.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow5.startAnimation(rotateAnimation5);

			rotateAnimation6 = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f); //Setting the parameters of the animation
			rotateAnimation6.setInterpolator(new LinearInterpolator()); //to have always the same speed.
			rotateAnimation6.setDuration(snowRotationDuration6);
			rotateAnimation6.setRepeatCount(TranslateAnimation.INFINITE); //To make it repeat indefinitely
			rotateAnimation6.setRepeatMode(TranslateAnimation.REVERSE);
			imageSnow6.startAnimation(rotateAnimation6);
		}
		else {
			// Just place the images down to a visible location
			layoutSnow1Container.setY(snow1YInit + 200);
			layoutSnow2Container.setY(snow2YInit + 100);
			layoutSnow3Container.setY(snow3YInit + 250);
			layoutSnow4Container.setY(snow4YInit + 200);
			layoutSnow5Container.setY(snow5YInit + 150);
			layoutSnow6Container.setY(snow6YInit + 300);
		}

		snowyVisible = true;
	}

	/**
	 * Stops the falling snow animations
	 */
	private void stopAndHideSnowAnimation(boolean keepClouds) {
		if (snowyVisible) {

			InternalConfig.log(attachedContext, "hiding snow");

			// Containers become INVISIBLE, which keeps their layout space, while the images become
			// GONE.
			layoutSnow1Container.setVisibility(View.INVISIBLE);
			layoutSnow2Container.setVisibility(View.INVISIBLE);
			layoutSnow3Container.setVisibility(View.INVISIBLE);
			layoutSnow4Container.setVisibility(View.INVISIBLE);
			layoutSnow5Container.setVisibility(View.INVISIBLE);
			layoutSnow6Container.setVisibility(View.INVISIBLE);

			imageSnow1.setVisibility(View.GONE);
			imageSnow2.setVisibility(View.GONE);
			imageSnow3.setVisibility(View.GONE);
			imageSnow4.setVisibility(View.GONE);
			imageSnow5.setVisibility(View.GONE);
			imageSnow6.setVisibility(View.GONE);

			// Hide the clouds unless the caller wants to keep them
			if (!keepClouds) {
				hidePartlyClouds(false);
			}

			// snowRotate is checked here, but no code in this class ever assigns it, so it stays
			// null.
			if (snowRotate != null) {
				snowRotate.cancel();
			}
			// The null checks cover the case where the snow was shown with animations off, because
			// the animation fields are then never created.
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

			snowyVisible = false;
		}
		else {
			InternalConfig.log(attachedContext, "not hiding snow");
		}
	}

	/**
	 * Starts the falling hail animations
	 */
	private void startAndShowHailAnimation() {
		if (!hailVisible) {
			InternalConfig.log(attachedContext, "showing hail");

			layoutHail1Container.setVisibility(View.VISIBLE);
			layoutHail2Container.setVisibility(View.VISIBLE);
			layoutHail3Container.setVisibility(View.VISIBLE);
			layoutHail4Container.setVisibility(View.VISIBLE);
			layoutHail5Container.setVisibility(View.VISIBLE);
			layoutHail6Container.setVisibility(View.VISIBLE);

			imageHail1.setVisibility(View.VISIBLE);
			imageHail2.setVisibility(View.VISIBLE);
			imageHail3.setVisibility(View.VISIBLE);
			imageHail4.setVisibility(View.VISIBLE);
			imageHail5.setVisibility(View.VISIBLE);
			imageHail6.setVisibility(View.VISIBLE);

			if (animationPref) {
				// Animate the falling hail
				hailAnimation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation1.setDuration(hailDuration1);
				hailAnimation1.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation1.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation1.setInterpolator(new BounceInterpolator());

				hailAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation2.setDuration(hailDuration2);
				hailAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation2.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation2.setInterpolator(new BounceInterpolator());

				hailAnimation3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation3.setDuration(hailDuration3);
				hailAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation3.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation3.setInterpolator(new BounceInterpolator());

				hailAnimation4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation4.setDuration(hailDuration4);
				hailAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation4.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation4.setInterpolator(new BounceInterpolator());

				hailAnimation5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation5.setDuration(hailDuration5);
				hailAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation5.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation5.setInterpolator(new BounceInterpolator());

				hailAnimation6 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f);
				hailAnimation6.setDuration(hailDuration6);
				hailAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
				hailAnimation6.setRepeatMode(TranslateAnimation.RESTART);
				hailAnimation6.setInterpolator(new BounceInterpolator());

				// Assign the animations to the containers
				layoutHail1Container.setAnimation(hailAnimation1);
				layoutHail2Container.setAnimation(hailAnimation2);
				layoutHail3Container.setAnimation(hailAnimation3);
				layoutHail4Container.setAnimation(hailAnimation4);
				layoutHail5Container.setAnimation(hailAnimation5);
				layoutHail6Container.setAnimation(hailAnimation6);

				// As with snow, these animate() calls set no properties and have no effect.
				layoutHail1Container.animate();
				layoutHail2Container.animate();
				layoutHail3Container.animate();
				layoutHail4Container.animate();
				layoutHail5Container.animate();
				layoutHail6Container.animate();
			} else {
				// Just place the images down to a visible location
				layoutHail1Container.setY(hail1YInit + 200);
				layoutHail2Container.setY(hail2YInit + 100);
				layoutHail3Container.setY(hail3YInit + 250);
				layoutHail4Container.setY(hail4YInit + 200);
				layoutHail5Container.setY(hail5YInit + 150);
				layoutHail6Container.setY(hail6YInit + 300);
			}

			hailVisible = true;
		}
		else {
			InternalConfig.log(attachedContext, "not showing hail");
		}
	}

	/**
	 * Stops all falling hail animation
	 */
	private void stopAndHideHailAnimation(boolean keepClouds) {
		InternalConfig.log(attachedContext, "hiding hail");

		layoutHail1Container.setVisibility(View.GONE);
		layoutHail2Container.setVisibility(View.GONE);
		layoutHail3Container.setVisibility(View.GONE);
		layoutHail4Container.setVisibility(View.GONE);
		layoutHail5Container.setVisibility(View.GONE);
		layoutHail6Container.setVisibility(View.GONE);

		imageHail1.setVisibility(View.GONE);
		imageHail2.setVisibility(View.GONE);
		imageHail3.setVisibility(View.GONE);
		imageHail4.setVisibility(View.GONE);
		imageHail5.setVisibility(View.GONE);
		imageHail6.setVisibility(View.GONE);

		// Hide the clouds unless the caller wants to keep them
		if (!keepClouds) {
			hidePartlyClouds(false);
		}

		// The hail animations are null until hail has been started once with animations on.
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

		hailVisible = false;
	}

	/**
	 * Starts the wind animation
	 */
	private void startAndShowWindAnimation() {
		InternalConfig.log(attachedContext, "showing wind");

		imageWind.setVisibility(View.VISIBLE);
		imageWind2.setVisibility(View.VISIBLE);

		if (animationPref) {
			// These property animators move the images to X -300 and -700 in addition to the
			// TranslateAnimation below. The two mechanisms act on the same view, so the result
			// depends on both.
			imageWind.animate().x(-300);
			imageWind2.animate().x(-700);
			imageWind.setAlpha(.5f);
			imageWind2.setAlpha(.5f);

			// X moves from 0 to 1.5 parent widths, so each gust sweeps past the right edge before
			// it restarts. The AccelerateInterpolator makes it start slowly and speed up.
			windAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0f);
			windAnimation.setDuration(windDuration1);
			windAnimation.setRepeatCount(TranslateAnimation.INFINITE);
			windAnimation.setRepeatMode(TranslateAnimation.RESTART);
			windAnimation.setInterpolator(new AccelerateInterpolator());

			imageWind.setAnimation(windAnimation);
			imageWind.animate();

			// This repeats the VISIBLE already set for imageWind2 above.
			imageWind2.setVisibility(View.VISIBLE);
			windAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0f);
			windAnimation2.setDuration(windDuration2);
			windAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
			windAnimation2.setRepeatMode(TranslateAnimation.RESTART);
			windAnimation2.setInterpolator(new AccelerateInterpolator());

			imageWind2.setAnimation(windAnimation2);
			imageWind2.animate();
		} else {
			// Just place the images down to a visible location
			imageWind.setX(300);
			imageWind2.setX(700);
		}

		windyVisible = true;
	}

	/**
	 * Stops the wind animation
	 */
	private void stopWindAnimation() {
		if (windyVisible) {

			InternalConfig.log(attachedContext, "hiding wind");

			imageWind.setVisibility(View.GONE);
			imageWind2.setVisibility(View.GONE);

			if (windAnimation != null) {
				windAnimation.cancel();
			}
			if (windAnimation2 != null) {
				windAnimation2.cancel();
			}

			windyVisible = false;
		}
		else  {
			InternalConfig.log(attachedContext, "not hiding wind");
		}
	}

}
