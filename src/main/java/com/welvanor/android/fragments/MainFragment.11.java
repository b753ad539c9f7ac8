package com.welvanor.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.animations.WeatherBounceInterpolator;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.Installation;
import com.welvanor.sensorlibrary.SensorForegroundService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

/**
 * Host fragment for the main weather screen. It receives spinner selections and sensor events, and
 * setUpUIListeners wires every control on the screen.
 */
public class MainFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, SensorEventListener {

	private double activeLatitude;
	private double activeLongitude;
	private boolean allClearConditionInfoVisible;
	private int animationHourlyFrame;
	boolean animationLoopEnabled;
	private boolean animationRadarSelected;
	private MainActivity attachedContext;
	public boolean autocompleteVisible;
	@BindView(R.id.button_close_cloud_picture)
	ImageButton buttonCloseCloudPicture;
	@BindView(R.id.button_make_current_location_default)
	Button buttonMakeCurrentDefault;
	@BindView(R.id.button_menu_app_email)
	Button buttonMenuAppEmail;
	@BindView(R.id.button_menu_app_rate_store)
	Button buttonMenuAppRateStore;
	@BindView(R.id.button_menu_follow_twitter)
	Button buttonMenuFollowTwitter;
	@BindView(R.id.button_menu_app_invite)
	Button buttonMenuInviteFriends;
	@BindView(R.id.button_menu_privacy_policy)
	Button buttonMenuPrivacyPolicy;
	@BindView(R.id.button_menu_notifications)
	Button buttonMenuTitleNotifications;
	@BindView(R.id.button_menu_title_preferences)
	Button buttonMenuTitlePreferences;
	@BindView(R.id.button_menu_sensors)
	Button buttonMenuTitleSensors;
	@BindView(R.id.button_onboarding_location_no)
	Button buttonOnboardingLocationNo;
	@BindView(R.id.button_onboarding_location_yes)
	Button buttonOnboardingLocationYes;
	@BindView(R.id.button_radar_play_pause_animation)
	ImageButton buttonPlayPauseRadar;
	@BindView(R.id.button_radar_loop_animation)
	Button buttonRadarLoopAnimation;
	@BindView(R.id.button_radar_static_image)
	Button buttonRadarStaticImage;
	@BindView(R.id.button_send_cloud_picture)
	Button buttonSendCloudPicture;
	@BindView(R.id.button_share_back)
	ImageButton buttonShareBack;
	@BindView(R.id.button_share_my_weather)
	ImageButton buttonShareMyWeather;
	@BindView(R.id.button_take_cloud_picture)
	Button buttonTakeCloudPicture;
	@BindView(R.id.button_three_days)
	Button buttonThreeDays;
	@BindView(R.id.button_turn_on_location_sensors)
	Button buttonTurnOnLocationSensors;
	@BindView(R.id.button_view_humidity_data)
	Button buttonViewHumidityData;
	@BindView(R.id.button_view_humidity_graph)
	Button buttonViewHumidityGraph;
	@BindView(R.id.button_view_light_data)
	Button buttonViewLightData;
	@BindView(R.id.button_view_light_graph)
	Button buttonViewLightGraph;
	@BindView(R.id.button_view_pressure_data)
	Button buttonViewPressureData;
	@BindView(R.id.button_view_pressure_graph)
	Button buttonViewPressureGraph;
	@BindView(R.id.button_view_temperature_data)
	Button buttonViewTemperatureData;
	@BindView(R.id.button_view_temperature_graph)
	Button buttonViewTemperatureGraph;
	@BindView(R.id.check_legend)
	CheckBox checkLegend;
	@BindView(R.id.check_radar_loop)
	CheckBox checkRadarLoop;
	@BindView(R.id.check_sensors_go)
	CheckBox checkSensorsGo;
	boolean cityDisplay;
	private String cloudPhotoJustTakenPath;
	private boolean cloudPictureDescriptionVisible;
	public boolean cloudPicturesVisible;
	public CurrentCondition displayedCondition;
	@BindView(R.id.edit_cloud_picture_tags)
	EditText editCloudPictureTags;
	private SharedPreferences.Editor editor;
	private boolean hasBarometer;
	private boolean hasHumiditySensor;
	private boolean hasLightSensor;
	private boolean hasTemperatureSensor;
	private Handler hourlyAnimationHandler;
	public boolean hourlyVisible;
	private Runnable humidityGraphRunnable;
	@BindView(R.id.image_button_close_prefs)
	ImageButton imageButtonClosePrefs;
	@BindView(R.id.image_my_location)
	Button imageMyLocation;

	private void setUpUIListeners(){
		animationRadarSelected = false;
		radarAnimationActive = false;
		radarThisAnimationCount = 0;
		obsStationVisible = false;
		submitWeatherVisible = false;
		hourlyVisible = false;
		radarVisible = false;
		// -1 means no weather icon state has been shown yet.
		weatherIconState = -1;
		// Empty cached responses mean nothing has been fetched yet for this screen.
		lastConditionsResponse = "";
		lastHourlyResponse = "";
		autocompleteVisible = false;
		cityDisplay = true;
		mainMenuVisible = false;
		legendVisible = false;

		// The Handler is created on the thread that calls this method, so hourly animation steps
		// are posted back to that thread's looper.
		hourlyAnimationHandler = new Handler();

		// Looping defaults to on. The checkRadarLoop listener below changes it only when the box
		// is toggled, so the box's initial checked state is not read here.
		animationLoopEnabled = true;

		imageCloseMorningNotificationPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
			}
		});

		textMorningNotificationPromptNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
			}
		});

		// Accepting dismisses the prompt first and then turns notifications on, so the prompt does
		// not come back either way.
		textMorningNotificationPromptYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markMorningNotifyDismissed();
				enableInitialMorningNotifications();
			}
		});

		layoutSubscriptionMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the purchase toggle is swallowed, so a tap here can do
				// nothing without any sign of it.
				try {
					if (attachedContext.purchaseFragmentVisible == false) {
						attachedContext.onPurchaseButtonClicked();
					} else {
						attachedContext.hidePurchaseFragment();
					}
				} catch (Exception e){
				}
			}
		});

		populateRadarChoicesSpinner();

		checkRadarLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				animationLoopEnabled = checkRadarLoop.isChecked();
			}
		});

		// The icon shows the action the next tap will take: pause while the animation runs, play
		// while it is stopped.
		buttonPlayPauseRadar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (radarAnimationActive){
					buttonPlayPauseRadar.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					radarAnimationActive = false;
					stopRadarAnimation();
				} else {
					buttonPlayPauseRadar.setImageResource(R.drawable.ic_pause_white_24dp);
					radarAnimationActive = true;
					startRadarFrameAnimation();
				}
			}
		});

		// Only user drags stop the animation and jump to a frame. Progress changes made in code
		// while the animation runs must not stop it.
		seekRadar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser == true) {
					stopRadarAnimation();
				    loadSingleRadarAnimationFrame(seekBar.getProgress());
				}
			}

			// The pager is disabled while the thumb is held, so a horizontal drag scrubs the radar
			// instead of swiping pages. onStopTrackingTouch turns the pager back on.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {disableMainPager();}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {enableMainPager();
			}
		});

		checkLegend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleCheckLegend();
			}
		});

		// Loop and static modes are exclusive. The bold typeface marks the selected one, and the
		// scrub bar is shown only in loop mode.
		buttonRadarLoopAnimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonRadarLoopAnimation.setTypeface(null, Typeface.BOLD);
				buttonRadarStaticImage.setTypeface(null, Typeface.NORMAL);
				selectRadarLoopImages();
				animationRadarSelected = true;
				loadRadarAnimation();
				layoutRadarScrubs.setVisibility(View.VISIBLE);
			}
		});

		buttonRadarStaticImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonRadarLoopAnimation.setTypeface(null, Typeface.NORMAL);
				buttonRadarStaticImage.setTypeface(null, Typeface.BOLD);
				selectStaticRadarImage();
				animationRadarSelected = false;
				showLatestRadarImage();
				layoutRadarScrubs.setVisibility(View.GONE);
			}
		});

		layoutCloudPicturesSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCloudPictures();
				showMainMenu();
				showMainPrefsMenu();

				if (attachedContext.purchaseFragmentVisible == false) {
					attachedContext.onPurchaseButtonClicked();
				}
			}
		});

		swipeContainer.setColorSchemeColors(getResources().getColor(R.color.color_background_night),
				getResources().getColor(R.color.color_background_night_accent),
				getResources().getColor(R.color.color_background_day));

		// A pull-to-refresh forces a fresh fetch for the displayed location. Nothing happens while
		// displayedCondition is null.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetMainUIAfterScreenshotShare();
				clearTopValuesForReset(false, false);

				if (displayedCondition != null) {

					// The station cache for these coordinates is cleared so stations are looked up
					// again.
					setStationCacheContents(displayedCondition.getLocation().getLatitude(),
							displayedCondition.getLocation().getLongitude(), "");

					// The call times are moved back 36,000,000 ms (10 hours), so any freshness
					// check shorter than that treats the cached data as stale.
					lastConditionsCall = System.currentTimeMillis() - 36000000;
					lastDailyCall = System.currentTimeMillis() - 36000000;

					// Cache keys use coordinates rounded to 2 decimals, so for example 40.7128 and
					// -74.0060 give "lastConditionsResults40.71-74.01". Nearby points within that
					// rounding share one entry.
					editor.putString("lastConditionsResults" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastConditionsResponse);
					editor.putLong("lastConditionsCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastConditionsCall);
					editor.putLong("lastDailyCall" + roundAvoid(displayedCondition.getLocation().getLatitude(), 2) +
							roundAvoid(displayedCondition.getLocation().getLongitude(), 2), lastDailyCall);
					// All three keys are written in one apply, so they are saved together.
					editor.apply();

					getStationsNearby(displayedCondition.getLocation().getLatitude(),
							displayedCondition.getLocation().getLongitude(),
							displayedCondition.getLocationDisplayName(), false, false, false);
				}
			}
		});

		buttonMenuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy.pdf"));
				startActivityForResult(browserIntent, 6);
			}
		});

		swipeContainerPictures.setColorSchemeColors(getResources().getColor(R.color.color_background_night),
				getResources().getColor(R.color.color_background_night_accent),
				getResources().getColor(R.color.color_background_day));

		swipeContainerPictures.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				downloadCloudPictures();
			}
		});

		// If the Twitter app is installed, the profile opens there. getPackageInfo throws when the
		// app is missing, and the catch falls back to the web URL.
		buttonMenuFollowTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					attachedContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
					intent = new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?screen_name=SampleForecastApp"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleForecastApp"));
				}
				startActivity(intent);

				Analytics.logContentView("Follow on Twitter click");
			}
		});

		buttonMenuInviteFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						"Download All Clear Weather for Android! https://download.example/app ☀️☀️");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Check out this new weather app - All Clear!");
				shareIntent.setType("text/plain");

				//Log to Answers
				Answers.getInstance().logShare(new ShareEvent().putContentName("Weather"));

				startActivityForResult(Intent.createChooser(shareIntent, "Share"), 6);
				Analytics.logContentView("Invite Friends click");
			}
		});

		buttonCloseCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCloudPictures();
			}
		});

		// The dismissal is persisted so the subscribe notice stays hidden on later launches.
		imageCloudPicturesSubscribeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutCloudPicturesSubscribe.setVisibility(View.GONE);
				editor.putBoolean("hasClosedCloudPicturesSubscribeNotice", true);
				editor.apply();
			}
		});

		imageHourlySubscribeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutHourlySubscribe.setVisibility(View.GONE);
				editor.putBoolean("hasClosedHourlySubscribeNotice", true);
				editor.apply();
			}
		});

		layoutHourlySubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideHourly();
				showMainMenu();
				showMainPrefsMenu();

				if (attachedContext.purchaseFragmentVisible == false) {
					attachedContext.onPurchaseButtonClicked();
				}
			}
		});

		buttonMenuAppEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installation id is appended to the feedback email so a message can be
				// matched to one install.
				String installationId = Installation.id(attachedContext);
				String emailBody = "Questions:\n" +
						"- \n" +
						"\n" +
						"I like:\n" +
						"- \n" +
						"\n" +
						"I don't like:\n" +
						"-\n" +
						"\n" +
						installationId;

				// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				Uri data = Uri.fromParts("mailto", "feedback@app.example", null);
				intent.setData(data);
				intent.putExtra(Intent.EXTRA_SUBJECT, "All Clear feedback");
				intent.putExtra(Intent.EXTRA_TEXT, emailBody);
				startActivity(Intent.createChooser(intent, "Send feedback email"));
			}
		});

		buttonMenuAppRateStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=com.welvanor.android"));
				startActivity(viewIntent);
			}
		});

		imageCLoseHourlyWatchTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideHourlyWatchTip(true);
			}
		});

		buttonShareMyWeather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMyWeather();
			}
		});

		buttonShareBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetMainUIAfterScreenshotShare();
			}
		});

		layoutConditionSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allClearConditionInfoVisible) {
					hideAllClearConditionInfo();
				} else {
					showAllClearConditionInfo();
				}
			}
		});

		imageCancelCloudPictureSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSendCloudPictureUI();
			}
		});

		buttonTurnOnLocationSensors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (isLocationEnabled(attachedContext)) {
			        turnOnLocationPref(false, true);
			        showSensorsPrefsMenu();
			    } else {
			        showDeviceLocationDisabledMessage();
			    }

			}
		});

		// Both description panels default to expanded when no preference has been saved.
		cloudPictureDescriptionVisible = prefs.getBoolean("cloudPictureDescriptionVisible", true);
		if (cloudPictureDescriptionVisible) {
			textCloudPictureDescription.setVisibility(View.VISIBLE);
			imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_up_24dp);
		} else {
			textCloudPictureDescription.setVisibility(View.GONE);
			imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
		}

		menuSensorsDescriptionVisible = prefs.getBoolean("menuSensorsDescriptionVisible", true);
		if (menuSensorsDescriptionVisible) {
			textMenuSensorsDescription.setVisibility(View.VISIBLE);
			imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
		} else {
			textMenuSensorsDescription.setVisibility(View.GONE);
			imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
		}

		// The description text and the header both toggle the same flag and save it, so the two
		// stay in sync.
		textMenuSensorsDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuSensorsDescriptionVisible) {
					textMenuSensorsDescription.setVisibility(View.GONE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textMenuSensorsDescription.setVisibility(View.VISIBLE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				menuSensorsDescriptionVisible = !menuSensorsDescriptionVisible;

				editor.putBoolean("menuSensorsDescriptionVisible", menuSensorsDescriptionVisible);
				editor.apply();
			}
		});

		layoutSensorsHeaderExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuSensorsDescriptionVisible) {
					textMenuSensorsDescription.setVisibility(View.GONE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textMenuSensorsDescription.setVisibility(View.VISIBLE);
					imageSensorsExpand.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				menuSensorsDescriptionVisible = !menuSensorsDescriptionVisible;

				editor.putBoolean("menuSensorsDescriptionVisible", menuSensorsDescriptionVisible);
				editor.apply();
			}
		});

		layoutCloudPicturesHeaderExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudPictureDescriptionVisible) {
					textCloudPictureDescription.setVisibility(View.GONE);
					imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
				} else {
					textCloudPictureDescription.setVisibility(View.VISIBLE);
					imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_up_24dp);
				}
				cloudPictureDescriptionVisible = !cloudPictureDescriptionVisible;

				editor.putBoolean("cloudPictureDescriptionVisible", cloudPictureDescriptionVisible);
				editor.apply();
			}
		});

		// Tapping the description always hides it, but it flips the flag instead of setting it to
		// false. This only matches the view while the description was visible before the tap.
		textCloudPictureDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textCloudPictureDescription.setVisibility(View.GONE);
				imageCloudPicturesExpandDescription.setImageResource(R.drawable.ic_arrow_down_24dp);
				cloudPictureDescriptionVisible = !cloudPictureDescriptionVisible;

				editor.putBoolean("cloudPictureDescriptionVisible", cloudPictureDescriptionVisible);
				editor.apply();
			}
		});

		// Sending requires non-empty tags. The button is disabled and shows "Sending..." to block
		// repeat taps.
		buttonSendCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editCloudPictureTags.getText().toString().length() > 0) {
					buttonSendCloudPicture.setEnabled(false);
					buttonSendCloudPicture.setText("Sending...");
					buttonSendCloudPicture.setTextColor(Color.GRAY);

					hideSoftKeyboard();

					if (cloudPhotoJustTaken != null) {
						InternalConfig.log(attachedContext, "file nane " + cloudPhotoJustTakenPath + " cloud photo just taken not null, uploading with tags" + editCloudPictureTags.getText().toString());

						// A latitude of exactly 0.0 is treated as "no location yet". In that case
						// the upload is refused and the button is restored so the user can retry.
						if (userLatitude != 0.0d) {
							uploadImage(cloudPhotoJustTaken, editCloudPictureTags.getText().toString(), attachedContext, userLatitude, userLongitude);
						} else {
							InternalConfig.log(attachedContext, "can't upload image, location is null");
							Toast.makeText(attachedContext, "Location is required for uploading cloud photos", Toast.LENGTH_LONG).show();

							buttonSendCloudPicture.setEnabled(true);
							buttonSendCloudPicture.setText("Send");
							buttonSendCloudPicture.setTextColor(Color.WHITE);
						}
					} else {
						InternalConfig.log(attachedContext, "cloud picture was null");
					}
				} else {
					Toast toast = Toast.makeText(attachedContext, "Please enter some tags, thanks!\n\n(ex. clouds, sun, trees)", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
		});

		buttonTakeCloudPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeCloudPicture();
			}
		});

		imageOpenCloudPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloud pictures need the network. Taps while offline are ignored without any
				// message.
				if (!isNetworkAvailable()) return;

				if (!cloudPicturesVisible) {
					showCloudPictures();
				} else {
					hideCloudPictures();
				}
			}
		});

		textCurrentConditionsTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleObsStationVisible();
			}
		});

		textCurrentConditionsTimeAgo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleObsStationVisible();
			}
		});

		textAutocompleteLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAutocompleteData();
			}
		});

		// Two listeners are kept as fields so that other code can switch the submit-weather
		// control between them, depending on whether the user is near the location.
		showSubmitWeatherClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitWeatherVisible) {
					hideSubmitWeather();
				} else {
					showSubmitWeather();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		};

		showLocationErrorSubmitWeatherClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(attachedContext, "You must be close to this location to use this feature! Turn on location access to enable.", Toast.LENGTH_LONG).show();
			}
		};

		initialIconPositionsSet = false;

		animationHourlyFrame = 0;

		longFormDetails = prefs.getBoolean("longFormDetails", true);

		if (longFormDetails) {
			tempAdvancedConditionsVisible = true;
			showTempAdvancedConditions();
		} else {
			tempAdvancedConditionsVisible = false;
			hideTempAdvancedConditions();
		}

		setNotificationLabelsAndListeners();

		// This listener is never removed, so the icon positions are recalculated on every layout
		// pass, not just the first one.
		layoutWeatherView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setInitialWeatherIconPositions();
			}
		});

		setCloudBounceListeners();

		// The saved sensorsActive flag restores both the checkbox and the foreground service on
		// startup. Start failures are swallowed.
		sensorsActive = prefs.getBoolean("sensorsActive", false);
		checkSensorsGo.setChecked(sensorsActive);

		if (sensorsActive) {
            try {
            	InternalConfig.log(attachedContext, "sensorsactive true, starting service");
                Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachedContext.startService(serviceIntent);
            } catch (Exception e) {}
		} else {
            InternalConfig.log(attachedContext, "sensorsactive false, doing nothing");
        }

       	// A sensor's data and graph controls get listeners only when the device has that sensor;
       	// otherwise its section is hidden. The has* flags must be set before this method runs.
       	if (hasBarometer) {
            buttonViewPressureData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewPressureData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewPressureGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutPressureExport.setVisibility(View.GONE);
					// The graph is built after a 400 ms delay on shareHandler, which gives the
					// export layout time to hide first.
					shareHandler.postDelayed(pressureGraphRunnable, 400);
                }
            });
        } else {
            layoutPressureSensorData.setVisibility(View.GONE);
        }

        if (hasLightSensor) {
            buttonViewLightData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewLightData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewLightGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutLightExport.setVisibility(View.GONE);
					shareHandler.postDelayed(lightGraphRunnable, 400);
                }
            });
        } else {
            layoutLightSensorData.setVisibility(View.GONE);
        }

        if (hasHumiditySensor) {
            buttonViewHumidityData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewHumidityData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewHumidityGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutHumidityExport.setVisibility(View.GONE);
					shareHandler.postDelayed(humidityGraphRunnable, 400);
                }
            });
        } else {
            layoutHumiditySensorData.setVisibility(View.GONE);
        }

        if (hasTemperatureSensor) {
            buttonViewTemperatureData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
                    serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    serviceIntent.putExtra("viewTemperatureData", "");
                    attachedContext.startService(serviceIntent);
                }
            });

            buttonViewTemperatureGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					layoutTemperatureExport.setVisibility(View.GONE);
					shareHandler.postDelayed(temperatureGraphRunnable, 400);
                }
            });
        } else {
            layoutTemperatureSensorData.setVisibility(View.GONE);
        }

        // This runs before the check listener is attached, so setChecked above does not start the
        // service a second time.
        if (checkSensorsGo.isChecked()) {
            showSensorDataUI();
        } else {
            hideSensorDataUI();
        }

		checkSensorsGo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning sensors off sends the service a "stop" extra rather than stopping it
				// directly. Unlike the "on" branch, the "sensorsActive" preference is not written
				// here.
				if (!isChecked) {
					InternalConfig.log(attachedContext, "oncheckchanged, setting sensors to off");

					Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
					serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					Bundle bundle = new Bundle();
					bundle.putString("stop", "true");
					serviceIntent.putExtras(bundle);
					attachedContext.startService(serviceIntent);

					sensorsActive = false;

					hideSensorDataUI();
					textMenuSensorsDescription.setVisibility(View.VISIBLE);

					Analytics.logContentView("Turn Off Sensors");
				} else {
					InternalConfig.log(attachedContext, "oncheckchanged, setting sensors to on");

					// The preference is written before the service starts, so it is already saved
					// when the service begins.
					editor.putBoolean("sensorsActive", true).apply();
					sensorsActive = true;

					showSensorDataUI();

					Intent serviceIntent = new Intent(attachedContext, SensorForegroundService.class);
					serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					attachedContext.startService(serviceIntent);

					requestSensorDataFromServiceDelayed();

					Analytics.logContentView("Turn On Sensors");
				}
			}
		});

		buttonMenuTitlePreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainPrefsMenu();
			}
		});

		buttonMenuTitleNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotificationsPrefsMenu();
			}
		});

		buttonMenuTitleSensors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSensorsPrefsMenu();
			}
		});

		buttonMakeCurrentDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLocation userLocation = new UserLocation();
				userLocation.setLatitude(userLatitude);
				userLocation.setLongitude(userLongitude);
				userLocation.setLocationName(attachedContext.getString(R.string.current_location));

				makeDefaultLocation(userLocation, buttonMakeCurrentDefault);
			}
		});

		// Tapping the details area toggles long-form details, saves the choice, and plays a bounce
		// animation.
		layoutConditionDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!tempAdvancedConditionsVisible) {
					longFormDetails = true;
					editor.putBoolean("longFormDetails", longFormDetails);
					showTempAdvancedConditions();
				} else {
					hideTempAdvancedConditions();

					longFormDetails = false;
					editor.putBoolean("longFormDetails", longFormDetails);
				}

				editor.apply();

				// bouncing
                Animation anim = AnimationUtils.loadAnimation(attachedContext, R.anim.bounce);
                // Bounce amplitude 0.2 and frequency 10.0 for the tap feedback.
                WeatherBounceInterpolator interpolator = new WeatherBounceInterpolator(0.2, 10.0);
                anim.setInterpolator(interpolator);
                layoutConditionDetails.startAnimation(anim);
			}
		});

		imageButtonClosePrefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMainMenu();
			}
		});

		// Opening the location search first closes hourly and submit-weather, so only one panel is
		// open at a time.
		layoutLocationMainControls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isNetworkAvailable()) return;

				if (hourlyVisible) {
					hideHourly();
				}

				if (submitWeatherVisible) {
					hideSubmitWeather();
				}

				if (autocompleteVisible){
					closeAutocomplete();
				} else {
					showAutocomplete();
				}
			}
		});

		buttonOnboardingLocationNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAndHideWeatherUI(true, true);

				closeOnboardingNoLocation();

				Analytics.logContentView("Onboarding - No Location Continue");
			}
		});

		buttonOnboardingLocationYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAndHideWeatherUI(true, true);

				closeOnboardingWithLocation();

				Analytics.logContentView("Onboarding - Yes Location Continue");
			}
		});

		// Retrying after a network failure clears the cached conditions response and moves the
		// last call 6,000 ms back before reloading from GPS or the default location.
		layoutMiddleUserMessagesNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isNetworkAvailable()) {
					hideNetworkFailureScreen(false);
					lastConditionsResponse = "";
					lastConditionsCall = System.currentTimeMillis() - 6000;

					// Device location is used only when the app preference is on and the device
					// location service is enabled.
					if (locationPref && isLocationEnabled(attachedContext)) {
						getLastKnownLocation(true, false);
					} else {
						loadDefaultUserLocation(false, true);
					}
				}
			}
		});

		// Tapping the top message turns location on: the preference is saved, and then permission
		// is requested.
		layoutTopUserMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//turn on location
				layoutTopUserMessages.setVisibility(View.GONE);
				locationPref = true;
				editor.putBoolean("locationPref", true);
				editor.apply();

				updateUIForLocationOn();
				requestLocationPermission(false);
			}
		});

		imageUserMessageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutTopUserMessages.setVisibility(View.GONE);
			}
		});

		textUserMessageLocationIsBetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestLocationPermission(true);
			}
		});

		layoutFrameSwipeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}

				if (mainMenuVisible) {
					closeMainMenu();
				}
			}
		});

		layoutMainBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}

				if (mainMenuVisible) {
					closeMainMenu();
				}
			}
		});

		textAdvancedOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnAdvancedPref();
			}
		});

		textAdvancedOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffAdvancedPref();
			}
		});

		textAnimationsOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffAnimationPref();

				Analytics.logContentView("Animations Off");
			}
		});

		textAnimationsOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnAnimationPref();

				Analytics.logContentView("Animations On");
			}
		});

		textAnimationsSlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAnimationsSlow();

				Analytics.logContentView("Animations Slow");
			}
		});

		textLocationOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOffLocationPref();
			}
		});

		textLocationOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOnLocationPref(false, true);
			}
		});

		textPrefC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTempPref("c");
			}
		});

		textPrefF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTempPref("f");
			}
		});

		textPrefPressureHg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPressurePref("hg");
			}
		});

		textPrefPressureMb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPressurePref("mb");
			}
		});

        textPrefDistanceKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistancePref("km");
            }
        });

        textPrefDistanceMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistancePref("mi");
            }
        });

		imageMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mainMenuVisible) {
					showMainMenu();
				} else {
					closeMainMenu();
				}
			}
		});

		// "My location" checks in this order: app preference, then permission, then device
		// location service, then a known fix. Each failed check sends the user to its own prompt.
		imageMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autocompleteVisible) {
					closeAutocomplete();
				}
				if (mainMenuVisible) {
					closeMainMenu();
				}
				if (locationPref) {
					if (ContextCompat.checkSelfPermission(attachedContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						if (isLocationEnabled(attachedContext)) {
							// A latitude of 0.0 means no fix is cached yet, so a fresh last-known
							// location is requested instead.
							if (userLatitude != 0.0d) {
								setActiveLocation(userLatitude, userLongitude, getString(R.string.current_location));

								clearTopValuesForReset(true, true);
								getStationsNearby(activeLatitude, activeLongitude, attachedContext.getString(R.string.current_location), false, false, true);
							} else {
								getLastKnownLocation(true, false);
							}
						} else {
							showDeviceLocationDisabledMessage();
						}
					} else {
						requestLocationPermission(true);
					}
				} else {
					promptToEnableAppLocation();
				}
			}
		});

		layoutViewHourlyHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!hourlyVisible) {
					showHourly();

					Analytics.logContentView("Conditions Different Outside Open");
				} else {
					Analytics.logContentView("Conditions Different Outside Close");

					hideHourly();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		});

		layoutRadarHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!radarVisible) {
					showRadar();

					Analytics.logContentView("Show Radar");
				} else {
					Analytics.logContentView("Close Radar");

					closeRadar();
				}

				if (autocompleteVisible) {
					closeAutocomplete();
				}
			}
		});

		buttonThreeDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToThreeDays();
			}
		});

		//SUBMIT WEATHER PATHS
		setUpSubmitWeatherListeners();
	}

}
