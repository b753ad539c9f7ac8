package com.welvanor.android.fragments;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.UserLocation;
import com.welvanor.android.util.Installation;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main weather screen. It shows current and nearby user-submitted conditions, lets the
 * user submit a correction, and runs the tornado overlay animation.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    //management
    private MainActivity attachedContext;

    @BindView(R.id.image_tornado) ImageView imageTornado;

    @BindView(R.id.layout_tornado_container) RelativeLayout layoutTornadoContainer;

    private double userLatitude;
    private double userLongitude;

    private ValueAnimator tornadoAnimator;
    private ValueAnimator tornadoAnimatorClip;

    private ArrayList<CurrentCondition> foundLocalRecentConditions;

    private double activeLatitude;
    private double activeLongitude;
    private String activePlaceName;

    String installId;

    private String newConditionName;
    private int newFeelsLike;


    private boolean animationPref;

    private Runnable textRevertRunnable;

    /**
     * These are completion flags for the internal and external condition checks. The later of the
     * two to finish displays the results.
     */
    private boolean doneInternalConditionsUpdate;
    private boolean doneExternalConditionsUpdate;

    // Active weather condition
    public CurrentCondition activeCondition;

    /**
     * This is the duration in milliseconds of one pass of the tornado animation.
     */
    public int tornadoDuration = 200;

    private boolean tornadoVisible;

    /**
     * This holds the icon state code set on submit: 0 to 8 and 10 to 12.
     */
    private int weatherIconState;

    Handler textHandler;
    private boolean prefNotificationPersistent;

    @BindView(R.id.layout_weather_view) ConstraintLayout layoutWeatherView;

    private Animation animationTornado1;
    private Animation animationTornado2;

    /*******************/
    /*** Submit View ***/
    /*******************/

    @BindView(R.id.text_submit_weather_header) TextView textSubmitweatherHeader;

    @BindView(R.id.button_cancel_submit) Button buttonCancelSubmit;
    @BindView(R.id.button_go_submit) Button buttonGoSubmit;

    @BindView(R.id.layout_submit_clear) LinearLayout layoutSubmitClear;
    @BindView(R.id.layout_submit_cloudy) LinearLayout layoutSubmitCloudy;
    @BindView(R.id.layout_submit_partly_cloudy) LinearLayout layoutSubmitPartlyCloudy;
    @BindView(R.id.layout_submit_rainy) LinearLayout layoutSubmitRainy;
    @BindView(R.id.layout_submit_snowy) LinearLayout layoutSubmitSnowy;
    @BindView(R.id.layout_submit_windy) LinearLayout layoutSubmitWindy;
    @BindView(R.id.layout_submit_tornado) LinearLayout layoutSubmitTornado;
    @BindView(R.id.layout_submit_hail) LinearLayout layoutSubmitHail;
    @BindView(R.id.layout_submit_thunderstorm) LinearLayout layoutSubmitThunderstorm;
    @BindView(R.id.layout_submit_fog) LinearLayout layoutSubmitFog;
    @BindView(R.id.layout_submit_sleet) LinearLayout layoutSubmitSleet;
    @BindView(R.id.layout_submit_rainbow) LinearLayout layoutSubmitRainbow;

    private boolean submitClearEnabled;
    private boolean submitCloudyEnabled;
    private boolean submitPartlyCloudyEnabled;
    private boolean submitRainyEnabled;
    private boolean submitSnowyEnabled;
    private boolean submitWindyEnabled;
    private boolean submitTornadoEnabled;
    private boolean submitHailEnabled;
    private boolean submitThunderstormEnabled;
    private boolean submitFogEnabled;
    private boolean submitSleetEnabled;
    private boolean submitRainbowEnabled;


    /**
     * This shows the tornado overlay. When animationPref is off, the container is shown but
     * nothing animates.
     */
    private void startAndShowTornadoAnimation() {

        InternalConfig.log(attachedContext, "showing tornado");

        layoutTornadoContainer.setVisibility(View.VISIBLE);

        if(animationPref) {

            animationTornado1 = AnimationUtils.loadAnimation(attachedContext, R.anim.to_middle);
            animationTornado2 = AnimationUtils.loadAnimation(attachedContext, R.anim.from_middle);
            // The two halves are chained: when the first ends, the second starts.
            animationTornado1.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //when the first half finishes, start the second
                            if (animationTornado2 != null) {
                                animationTornado2.start();
                            }
                        }
                    });

            animationTornado2.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // not used
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // not used
                        }

                        // The second half restarts itself when it ends, so it keeps running until
                        // cancelled.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (animation != null) {
                                animation.start();
                            }
                        }
                    });

            // tornadoDuration is in milliseconds per pass, and REVERSE with INFINITE makes the
            // animation swing back and forth without end.
            animationTornado1.setDuration(tornadoDuration);
            animationTornado1.setRepeatCount(Animation.INFINITE);
            animationTornado1.setRepeatMode(Animation.REVERSE);

            // The tornado image's background must be an AnimationDrawable, or this cast throws.
            final AnimationDrawable tornadoAnimation = (AnimationDrawable) imageTornado.getBackground();
            tornadoAnimation.start();
        }

        // This is set even when no animation ran, so the hide method below still hides the
        // container.
        tornadoVisible = true;

    }

    /**
     * Hiding happens only when the tornado is visible, so repeat calls only log. Pass true when
     * partly cloudy should stay visible.
     */
    private void stopAndHideTornadoAnimation(boolean partlyCloudyVisible) {

        if (tornadoVisible) {

            InternalConfig.log(attachedContext, "hiding tornado");

            layoutTornadoContainer.setVisibility(View.INVISIBLE);

            if (tornadoAnimator != null) {
                tornadoAnimator.cancel();
            }
            if (tornadoAnimatorClip != null) {
                tornadoAnimatorClip.cancel();
            }

            // The partly cloudy layer is hidden along with the tornado unless the caller asks to
            // keep it.
            if(!partlyCloudyVisible) {
                hidePartlyClouds(false);
            }

            tornadoVisible = false;

        } else {
            InternalConfig.log(attachedContext, "not hiding tornado");
        }

    }

    private void setUpSubmitWeatherListeners() {

        // All selections are reset whenever the listeners are set up, so the submit view starts
        // with nothing chosen.
        submitClearEnabled = false;
        submitCloudyEnabled = false;
        submitPartlyCloudyEnabled = false;
        submitRainyEnabled = false;
        submitThunderstormEnabled = false;
        submitHailEnabled = false;
        submitSnowyEnabled = false;
        submitWindyEnabled = false;
        submitTornadoEnabled = false;
        submitFogEnabled = false;
        submitRainbowEnabled = false;
        submitSleetEnabled = false;

        buttonGoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an active condition there is nothing to edit, so the dialog just closes.
                if(activeCondition == null) {

                    hideSubmitWeather();
                    return;

                }
                // Any pending header revert is cancelled first, so that only one revert is queued
                // after the post below.
                if(textRevertRunnable != null) {
                    textHandler.removeCallbacks(textRevertRunnable);
                }
                // These checks run in order and each one overwrites the state and icon. When
                // several options are enabled, the last one checked wins. Cloudy is checked twice,
                // so its final state is 5 with "ovc". State 9 is never assigned here.
                if(submitClearEnabled) {
                    weatherIconState = 0;
                    activeCondition.setIcon("skc");
                }

                if(submitCloudyEnabled) {
                    weatherIconState = 1;
                    activeCondition.setIcon("skc");
                }

                if(submitRainyEnabled) {
                    weatherIconState = 2;
                    activeCondition.setIcon("rain");
                }

                if(submitSnowyEnabled) {
                    weatherIconState = 3;
                    activeCondition.setIcon("snow");
                }

                if (submitPartlyCloudyEnabled) {
                    weatherIconState = 4;
                    activeCondition.setIcon("few");
                }

                if (submitCloudyEnabled) {
                    weatherIconState = 5;
                    activeCondition.setIcon("ovc");
                }

                if (submitThunderstormEnabled) {
                    activeCondition.setIcon("tsra");
                    weatherIconState = 6;
                }

                if (submitHailEnabled) {
                    weatherIconState = 7;
                    activeCondition.setIcon("hail");
                }

                if (submitTornadoEnabled) {
                    weatherIconState = 8;
                    activeCondition.setIcon("tornado");
                }

                if (submitFogEnabled) {
                    weatherIconState = 10;
                    activeCondition.setIcon("fog");
                }

                if (submitSleetEnabled) {
                    weatherIconState = 11;
                    activeCondition.setIcon("sleet");
                }

                if (submitRainbowEnabled) {
                    weatherIconState = 12;
                    activeCondition.setIcon("rainbow");
                }

                if (submitWindyEnabled) {
                    // Windy adds to the icon rather than replacing it. It runs after every other
                    // choice, so "rain" becomes "wind_rain". If nothing else was picked, the
                    // prefix goes on the condition's existing icon.
                    activeCondition.setIcon("wind_" + activeCondition.getIcon());
                }

                // The condition name and feels-like come from the submit fields, not from the icon
                // choices above. Feels-like is stored as a string, for example 72 becomes "72".
                activeCondition.setWeatherCondition(newConditionName);
                activeCondition.setFeelsLikeF("" + newFeelsLike);

                activeCondition.setTempF(activeCondition.getTempF());
                activeCondition.setWeatherIconState(weatherIconState);
                activeCondition.setWindy(submitWindyEnabled);

                Analytics.logContentView("Submit Weather - Send");

                sendPostConditionToServer();

                hideSubmitWeather();

                textSubmitweatherHeader.setText(R.string.weather_now_correct);

                // The header goes back to its normal text 10000 ms (10 seconds) after a submit. A
                // repeat submit within that time restarts the countdown, because of the removal
                // above.
                textHandler.postDelayed(textRevertRunnable, 10000);

            }
        });

        buttonCancelSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops any wind preview and restores the icon state that was shown before
                // the dialog opened.
                stopWindAnimation();
                hideSubmitWeather();
                restoreIconState();

                Analytics.logContentView("Submit Weather - Cancel");

            }
        });

        layoutSubmitClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setClearSubmit(false);
            }
        });

        layoutSubmitCloudy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setCloudySubmit(false);
            }
        });

        layoutSubmitPartlyCloudy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setPartlyCloudySubmit(false);
            }
        });

        layoutSubmitRainy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setRainySubmit(false);
            }
        });

        layoutSubmitThunderstorm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setThunderstormSubmit(false);
            }
        });


        layoutSubmitHail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setHailSubmit(false);
            }
        });

        layoutSubmitSnowy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setSnowySubmit(false);
            }
        });

        layoutSubmitWindy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setWindySubmit(false);
            }
        });

        layoutSubmitTornado.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setTornadoSubmit(false);
            }
        });

        layoutSubmitFog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setFogSubmit(false);
            }
        });

        layoutSubmitSleet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setSleetSubmit(false);
            }
        });

        layoutSubmitRainbow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setRainbowSubmit(false);
            }
        });

    }

    /*
     *******************************************************************************************************
     * CHECK FOR RECENT CONDITIONS NEARBY                       *
     *******************************************************************************************************
     */

    private void checkForRecentLocalConditions(final double latitude, final double longitude, final boolean openSubmitWeather) {

        InternalConfig.log(attachedContext, "checking for recent local conditions");

        // A latitude of exactly 0 is treated as having no location, and no request is made.
        if (latitude != 0) {

            try {
                WeatherApi.getNearbyRecentConditions(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        InternalConfig.log(attachedContext, "failure to check server for recent nearby conditions");
                        // On a network failure the internal check still counts as done. It
                        // continues with a null response and earlyExit set, so the external check
                        // is not left waiting.
                        doneInternalConditionsUpdate = true;
                        processSuccessfulConditionCheck(call, null, latitude, longitude, true, openSubmitWeather);

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            processSuccessfulConditionCheck(call, response, latitude, longitude, false, openSubmitWeather);
                        } else {
                            // A non-success HTTP response logs the message only.
                            // doneInternalConditionsUpdate is not set on this path.
                            InternalConfig.log(attachedContext, response.message());
                        }
                    }
                }, latitude, longitude);

            } catch (Exception e) {
            }

        }
        else {
            InternalConfig.log(attachedContext, "user latitude is 0");
        }

    }

    /*
     *******************************************************************************************************
     * SEND POST CONDITION TO SERVER                       *
     *******************************************************************************************************
     */

    private void sendPostConditionToServer() {

        try {
            // This call is asynchronous. The dialog is hidden and the header updated before the
            // server replies.
            WeatherApi.sendPostCondition(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    InternalConfig.log(attachedContext, "failure to send post condition to server");


                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        processSuccessfulConditionSend(call, response);
                    } else {
                        InternalConfig.log(attachedContext, response.message());
                    }
                }
            }, activeCondition, installId, Installation.getID(attachedContext), userLatitude, userLongitude);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void processSuccessfulConditionSend(Call call, Response response) {

        try {

            // Reading the body consumes it, so it is read only here for the log.
            InternalConfig.log(attachedContext, "successful condition send, " + response.body().string());

            //run a new loop to get recents nearby now that we've sent a condition
            getStationsNearby(activeLatitude, activeLongitude, activePlaceName, false, false, true);


            //send the user an updated persistent notification now that we've submitted new data
            if (prefNotificationPersistent) {
                // The persistent notification is stopped and then restarted on a delay, so it
                // shows the newly submitted data.
                stopPersistentNotification();
                delayedStartPersistentNotification(true);
            }



        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
           *******************************************************************************************************
           * PROCESS SUCCESSFUL CONDITION CHECK                       *
           *******************************************************************************************************
           */

    private void processSuccessfulConditionCheck(Call call, Response response, double latitude, double longitude, boolean earlyExit, final boolean openSubmitWeather) {

        //clear old found recent conditions
        if(foundLocalRecentConditions != null) {
            // Old results are cleared before parsing, so this check's results never mix with an
            // earlier check's. The list is not reallocated, so anyone holding a reference to it
            // sees the change.
            foundLocalRecentConditions.clear();
        }

        //if we're exiting early it's because there was an internal failure with check nearby recents, keep going to check external
        if (response != null && !earlyExit) {

            InternalConfig.log(attachedContext, "processsuccessfulconditionscheck");

            try {

                // A response body can be read only once, so it is kept in a string before parsing
                // and logging.
                String bodyResults = response.body().string();

                try {

                    // The server returns a JSON array of records, each with its data under
                    // "fields". An empty array leaves the list empty.
                    JSONArray conditionsArray = new JSONArray(bodyResults);

                    InternalConfig.log(attachedContext, "bodyresults " + bodyResults);
                    InternalConfig.log(attachedContext, "condition array length " + conditionsArray.length());

                    for (int i = 0; i < conditionsArray.length(); i++) {

                        JSONObject conditionJSON = conditionsArray.getJSONObject(i);
                        JSONObject fieldsJSON = conditionJSON.getJSONObject("fields");

                        // Build Weather Models
                        CurrentCondition newFoundCondition = new CurrentCondition();

                        newFoundCondition.setWeatherCondition(fieldsJSON.getString("condition_name"));
                        newFoundCondition.setIcon(fieldsJSON.getString("icon"));

                        UserLocation location = new UserLocation();
                        location.setLatitude(fieldsJSON.getDouble("latitude"));
                        location.setLongitude(fieldsJSON.getDouble("longitude"));
                        newFoundCondition.setLocation(location);

                        // A feels_like of 0 is treated as not reported, so the condition keeps its
                        // default feels-like value.
                        if (fieldsJSON.getInt("feels_like") != 0) {
                            //set the feels like to what the user said it was
                            newFoundCondition.setFeelsLikeF("" + fieldsJSON.getInt("feels_like"));
                        }

                        // This has its own try so that a missing or bad corrected-from field is
                        // logged and skipped without dropping the rest of this condition.
                        try {
                            if (fieldsJSON.getInt("feels_like_corrected_from") != 0) {
                                InternalConfig.log("setting condition feels like corrected from");
                                // A non-zero corrected-from value becomes the condition's
                                // temperature. It is the reading the user's feels-like replaced.
                                newFoundCondition.setTempF(fieldsJSON.getInt("feels_like_corrected_from"));
                            }
                            else
                            {
                                InternalConfig.log(" NOT setting condition feels like corrected from");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // time_sent is in milliseconds and the observation epochs are in seconds.
                        // For example, 1500000000000 / 1000 = 1500000000. Both the UTC and local
                        // epochs get the same value.
                        newFoundCondition.setObsEpoch(fieldsJSON.getLong("time_sent") / 1000);
                        newFoundCondition.setObsEpochLocal(fieldsJSON.getLong("time_sent") / 1000);

                        newFoundCondition.setWeatherIconState(fieldsJSON.getInt("submitted_weather_icon_state"));

                        newFoundCondition.setInstallId(fieldsJSON.getString("install_id"));
                        newFoundCondition.setDeviceId(fieldsJSON.getString("device_id"));

                        foundLocalRecentConditions.add(newFoundCondition);

                    }

                    InternalConfig.log(attachedContext, "added " + foundLocalRecentConditions.size() + " local recent conditions from internal api");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }

            } catch (IOException e) {
                e.printStackTrace();

            }

            //local condition check has just finished, show the results if the external check is done too
            try {
                // Network callbacks do not run on the main thread, so the flag update and the view
                // changes are posted to the UI thread.
                attachedContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        //if the other check is done, we're the last one and show the final conditions
                        doneInternalConditionsUpdate = true;
                        if(doneExternalConditionsUpdate) {
                            InternalConfig.log(attachedContext, "internal check show the update right now, we're the last one to finish so go ahead and show it");
                            showFinalConditions(false, null, 0, openSubmitWeather);
                            layoutWeatherView.setVisibility(View.VISIBLE);
                        }
                        else {
                            InternalConfig.log(attachedContext, "internal condition check  saved our data and it'll be read when external is done");
                        }


                    }
                });

            } catch (Exception e) {
                Exception error = e;
            }

        }
        else {

            InternalConfig.log(attachedContext, "processsuccessfulconditionscheck failure to do internal check");

            // On this failure path the flag is set directly on the calling thread, not posted to
            // the UI thread.
            doneInternalConditionsUpdate = true;
            if(doneExternalConditionsUpdate) {

                // The fallback is to show activeCondition at its own location without the shared
                // layer. If either the condition or its location is null, nothing is displayed.
                if(activeCondition != null) {

                    if(activeCondition.getLocation() != null) {

                        //show using the active condition's location, no sharing layer
                        displayConditions(activeCondition, activeCondition.getLocation().getLatitude(), activeCondition.getLocation().getLongitude(), false, false, null, openSubmitWeather);

                    }
                    else {
                        InternalConfig.log(attachedContext, "active condition location is null, not displaying conditions");

                    }

                }
                else {
                    InternalConfig.log(attachedContext, "not displaying conditions, activecondition is null");

                }

            }
            else {
                InternalConfig.log(attachedContext, "not displaying conditions, internal failed, external not done");

            }

        }

    }

}
