package com.welvanor.android.fragments;

import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.util.TimeUtils;

/**
 * Weather-condition picker. Each condition has a highlight layout and a submit flag. Windy is an
 * add-on that leaves the others untouched, thunderstorm and hail can both be on, and every other
 * condition switches off the rest.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {

    //- Submit Buttons
    @BindView(R.id.layout_submit_clear) LinearLayout layoutSubmitClear;
    @BindView(R.id.layout_submit_partly_cloudy) LinearLayout layoutSubmitPartlyCloudy;
    @BindView(R.id.layout_submit_cloudy) LinearLayout layoutSubmitCloudy;
    @BindView(R.id.layout_submit_rainy) LinearLayout layoutSubmitRainy;
    @BindView(R.id.layout_submit_thunderstorm) LinearLayout layoutSubmitThunderstorm;
    @BindView(R.id.layout_submit_snowy) LinearLayout layoutSubmitSnowy;
    @BindView(R.id.layout_submit_hail) LinearLayout layoutSubmitHail;
    @BindView(R.id.layout_submit_windy) LinearLayout layoutSubmitWindy;
    @BindView(R.id.layout_submit_tornado) LinearLayout layoutSubmitTornado;
    @BindView(R.id.layout_submit_fog) LinearLayout layoutSubmitFog;
    @BindView(R.id.layout_submit_sleet) LinearLayout layoutSubmitSleet;
    @BindView(R.id.layout_submit_rainbow) LinearLayout layoutSubmitRainbow;
    @BindView(R.id.button_cancel_submit) Button buttonCancelSubmit;
    @BindView(R.id.button_go_submit) Button buttonGoSubmit;

    //- TextViews
    @BindView(R.id.text_current_conditions) TextView textCurrentConditions;
    @BindView(R.id.text_empty_conditions_notice) TextView textEmptyConditionsNotice;

    //- Submit Booleans
    private boolean submitClearEnabled;
    private boolean submitPartlyCloudyEnabled;
    private boolean submitCloudyEnabled;
    private boolean submitRainyEnabled;
    private boolean submitThunderstormEnabled;
    private boolean submitSnowyEnabled;
    private boolean submitHailEnabled;
    private boolean submitWindyEnabled;
    private boolean submitTornadoEnabled;
    private boolean submitFogEnabled;
    private boolean submitSleetEnabled;
    private boolean submitRainbowEnabled;

    //- Animation State
    private boolean rainbowVisible;
    private boolean thunderstormVisible;
    private boolean isWindy;

    private MainActivity attachedContext;

    //- Location
    private double activeLatitude;
    private double activeLongitude;

    private String newConditionName;

    /**
     * The flag is passed through to the animation stop and tells it whether the partly-cloudy
     * scene is still showing.
     */
    private void clearSnowyIcon(boolean inPartlyCloudy) {
        stopAndHideSnowAnimation(inPartlyCloudy);
    }

    /**
     * The state clear only removes the highlight and the flag. Stopping the animation is left to
     * the matching icon clear, so the two can be run separately.
     */
    private void clearSnowyState() {
        layoutSubmitSnowy.setBackgroundColor(Color.TRANSPARENT);
        submitSnowyEnabled = false;
    }

    private void clearHailState() {
        layoutSubmitHail.setBackgroundColor(Color.TRANSPARENT);
        submitHailEnabled = false;
    }

    private void clearWindyIcon() {
        stopWindAnimation();
    }

    private void clearWindyState() {
        layoutSubmitWindy.setBackgroundColor(Color.TRANSPARENT);
        submitWindyEnabled = false;
    }

    private void clearTornadoIcon(boolean inPartlyCloudy) {
        stopAndHideTornadoAnimation(inPartlyCloudy);
    }

    private void clearTornadoState() {
        layoutSubmitTornado.setBackgroundColor(Color.TRANSPARENT);
        submitTornadoEnabled = false;
    }

    private void clearFogIcon() {
        stopAndHideFogAnimation();
    }

    private void clearFogState() {
        layoutSubmitFog.setBackgroundColor(Color.TRANSPARENT);
        submitFogEnabled = false;
    }

    private void clearSleetIcon(boolean inPartlyCloudy) {
        stopAndHideSleetAnimation(inPartlyCloudy);
    }

    private void clearSleetState() {
        layoutSubmitSleet.setBackgroundColor(Color.TRANSPARENT);
        submitSleetEnabled = false;
    }

    /**
     * inClear and doesRainStillNeedToBeVisible are passed straight to the animation stop. Rainy,
     * thunderstorm and hail pass true for the second flag so their own rain survives.
     */
    private void clearRainbowIcon(boolean inClear, boolean doesRainStillNeedToBeVisible) {
        stopAndHideRainbowAnimation(inClear, doesRainStillNeedToBeVisible);
    }

    private void clearRainbowState() {
        layoutSubmitRainbow.setBackgroundColor(Color.TRANSPARENT);
        submitRainbowEnabled = false;
    }

    /**
     * Clears every icon and then stops each animation directly, so no animation keeps running even
     * if an icon clear leaves it alone. Submit flags and highlights are not touched here.
     */
    private void clearAllIcons() {
        clearClearIcon();
        clearCloudyIcons(false);
        // This is the only call here that passes true to clearPartlyCloudyIcon. The other clears
        // pass false.
        clearPartlyCloudyIcon(true);
        clearSnowyIcon(false);
        clearHailIcon(false);
        clearRainyIcon();
        clearTornadoIcon(false);
        clearThunderstormIcon(false);
        clearFogIcon();
        clearSleetIcon(false);
        clearWindyIcon();
        clearRainbowIcon(false, false);

        hideSun();
        stopAndHideRainAnimation();
        stopAndHideSnowAnimation(false);
        stopAndHideHailAnimation(false);
        stopAndHideThunderstormAnimation(false);
        stopAndHideTornadoAnimation(false);
        stopAndHideSleetAnimation(false);
        stopAndHideFogAnimation();
    }

    //- Submit Functions
    private void setClearSubmit(boolean fromReset) {
        if (!submitClearEnabled) {
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            // Icons are cleared after the states, and the sun is shown last so no other clear can
            // hide it.
            clearCloudyIcons(false);
            clearPartlyCloudyIcon(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            // inClear is true here so the rainbow stop knows the sun scene is staying.
            clearRainbowIcon(true, false);

            showSun();

            // The highlight drawable follows local day or night at the active coordinates, so
            // those coordinates must be set before any submit handler runs.
            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitClear.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitClear.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitClearEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_clear);
            // newConditionName is what gets submitted. textCurrentConditions is only what the user
            // sees.
            newConditionName = getResources().getString(R.string.weather_state_clear);

            buttonGoSubmit.setClickable(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            // The state is cleared before the icon, which is the reverse of the deselect order in
            // the other handlers.
            clearClearState();
            if (!fromReset) {
                clearClearIcon();
                textCurrentConditions.setText("");
            }
            setEmptyState();
        }
    }

    /**
     * Greys the submit button by copying the cancel button's current text colour and shows the
     * "nothing chosen" notice. Callers must clear their own flag first.
     */
    private void setEmptyState() {
        buttonGoSubmit.setClickable(false);
        buttonGoSubmit.setTextColor(buttonCancelSubmit.getCurrentTextColor());
        textEmptyConditionsNotice.setVisibility(View.VISIBLE);
    }

    private void setCloudySubmit(boolean fromReset) {
        if (!submitCloudyEnabled) {
            clearClearState();
            clearHailState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            // Tornado's icon clear is told the cloudy scene remains (true), because the clouds are
            // redrawn just below.
            clearTornadoIcon(true);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            showClouds();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitCloudy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitCloudy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitCloudyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_cloudy);
            newConditionName = getResources().getString(R.string.weather_state_cloudy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearCloudyIcons(false);
                textCurrentConditions.setText("");
            }
            clearCloudyState();
            setEmptyState();
        }
    }

    /**
     * Unlike the other handlers, the other conditions and the scene are cleared and redrawn before
     * the toggle check. A second tap therefore still resets everything else and redraws sun and
     * clouds. When fromReset is false it then removes them with clearPartlyCloudyIcon(false).
     */
    private void setPartlyCloudySubmit(boolean fromReset) {
        clearClearState();
        clearHailState();
        clearCloudyState();
        clearSnowyState();
        clearRainyState();
        clearThunderstormState();
        clearTornadoState();
        clearFogState();
        clearSleetState();
        clearRainbowState();

        // true tells each clear that the partly-cloudy scene is about to be shown, so shared cloud
        // pieces can be kept.
        clearCloudyIcons(true);
        clearSnowyIcon(true);
        clearHailIcon(true);
        clearRainyIcon();
        clearTornadoIcon(true);
        clearThunderstormIcon(false);
        clearFogIcon();
        clearSleetIcon(false);
        clearRainbowIcon(false, false);

        showSun();
        showPartlyClouds();

        if (!submitPartlyCloudyEnabled) {
            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitPartlyCloudy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitPartlyCloudy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitPartlyCloudyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_partly_cloudy);
            newConditionName = getResources().getString(R.string.weather_state_partly_cloudy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearPartlyCloudyIcon(false);
                textCurrentConditions.setText("");
            }
            clearPartlyCloudyState();
            setEmptyState();
        }
    }

    private void setRainySubmit(boolean fromReset) {
        if (!submitRainyEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(false);
            clearPartlyCloudyIcon(false);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearTornadoIcon(false);
            // true keeps the rain layer that thunderstorm shares, because rain starts right after.
            clearThunderstormIcon(true);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, true);

            startAndShowRainAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitRainy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitRainy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitRainyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_rainy);
            newConditionName = getResources().getString(R.string.weather_state_rainy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearRainyIcon();
                textCurrentConditions.setText("");
            }
            clearRainyState();
            setEmptyState();
        }
    }

    /**
     * Thunderstorm does not clear the hail state, so a thunderstorm and hail can be selected
     * together.
     */
    private void setThunderstormSubmit(boolean fromReset) {
        if (!submitThunderstormEnabled) {
            clearClearState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(false);
            clearSnowyIcon(false);
            clearTornadoIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            // true asks the rainbow stop to leave rain visible for the storm.
            clearRainbowIcon(false, true);

            // Rain is started only when no rainbow is showing, because a showing rainbow means the
            // rain animation was kept alive by the rainbow clear above.
            if (!rainbowVisible) {
                startAndShowRainAnimation();
            }
            startAndShowThunderstormAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitThunderstorm.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitThunderstorm.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitThunderstormEnabled = true;

            // Here the text is set from the activity's string rather than by resource id. The
            // result is the same string.
            textCurrentConditions.setText(attachedContext.getString(R.string.weather_state_thunderstorm));
            newConditionName = getResources().getString(R.string.weather_state_thunderstorm);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearThunderstormIcon(false);
                textCurrentConditions.setText("");
            }

            clearThunderstormState();

            // If hail is still selected the submit button stays active and the notice stays
            // hidden.
            if (!submitHailEnabled) {
                setEmptyState();
            }

            // Refreshes the feels-like display even on deselect, because hail may still be the
            // active selection.
            updateTopFeelsLikeWithSeekbarFeelsLike();
        }
    }

    private void setSnowySubmit(boolean fromReset) {
        if (!submitSnowyEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(true);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            showPartlyClouds();
            startAndShowSnowAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitSnowy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitSnowy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitSnowyEnabled = true;

            textCurrentConditions.setText(R.string.weather_state_snowy);
            newConditionName = getResources().getString(R.string.weather_state_snowy);

            buttonGoSubmit.setEnabled(true);
            buttonGoSubmit.setTextColor(Color.WHITE);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                textCurrentConditions.setText("");

                clearSnowyIcon(false);
            }
            clearSnowyState();
            setEmptyState();
        }
    }

    /**
     * Hail does not clear the thunderstorm state, so it can be layered on an active storm.
     */
    private void setHailSubmit(boolean fromReset) {
        if (!submitHailEnabled) {
            clearClearState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearTornadoState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            // Rain stays when a thunderstorm is showing, because the storm and hail share it. For
            // example, picking thunderstorm and then hail keeps rain, lightning and hail together.
            if (!thunderstormVisible) {
                clearRainyIcon();
            }
            clearTornadoIcon(true);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, true);

            showPartlyClouds();
            startAndShowHailAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitHail.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitHail.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_hail);
            // With a thunderstorm selected, the submitted condition stays thunderstorm even though
            // the label reads hail.
            if (!submitThunderstormEnabled) {
                newConditionName = getResources().getString(R.string.weather_state_hail);
            }

            submitHailEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                textCurrentConditions.setText("");

                clearHailIcon(false);
            }

            clearHailState();

            // Deselecting hail leaves the submit button active while thunderstorm is still
            // selected.
            if (!submitThunderstormEnabled) {
                setEmptyState();
            }
        }
    }

    /**
     * Wind is independent. It clears no other condition and does not touch the label, the
     * submitted name or the submit button, so it only ever adds to another selection.
     */
    private void setWindySubmit(boolean fromReset) {
        if (!submitWindyEnabled) {
            startAndShowWindAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitWindy.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitWindy.setBackgroundResource(R.drawable.submit_button_night);
            }
            submitWindyEnabled = true;
            // isWindy mirrors submitWindyEnabled and is set on both branches.
            isWindy = true;
        } else {
            if (!fromReset) {
                clearWindyIcon();
            }
            clearWindyState();
            isWindy = false;
        }
    }

    /**
     * Picking tornado drops every other condition except windy and shows the partly-cloudy scene
     * behind the tornado.
     */
    private void setTornadoSubmit(boolean fromReset) {
        if (!submitTornadoEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearFogState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            // true keeps the cloud pieces that the partly-cloudy scene reuses.
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearThunderstormIcon(false);
            clearFogIcon();
            clearSleetIcon(false);
            clearRainbowIcon(false, false);
            clearRainbowState();

            showPartlyClouds();
            startAndShowTornadoAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitTornado.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitTornado.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_tornado);
            newConditionName = getResources().getString(R.string.weather_state_tornado);

            submitTornadoEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearTornadoIcon(false);
                textCurrentConditions.setText("");
            }

            clearTornadoState();

            setEmptyState();
        }
    }

    /**
     * Fog replaces every other condition except windy. Its animation is shown without the
     * partly-cloudy backdrop.
     */
    private void setFogSubmit(boolean fromReset) {
        if (!submitFogEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearSleetState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearSleetIcon(false);
            clearRainbowIcon(false, false);

            startAndShowFogAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitFog.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitFog.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_fog);
            newConditionName = getResources().getString(R.string.weather_state_fog);

            submitFogEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);


            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            if (!fromReset) {
                clearFogIcon();
                textCurrentConditions.setText("");
            }

            clearFogState();

            setEmptyState();
        }
    }

    /**
     * Sleet replaces every other condition except windy and draws over the partly-cloudy scene.
     */
    private void setSleetSubmit(boolean fromReset) {
        if (!submitSleetEnabled) {
            clearClearState();
            clearHailState();
            clearCloudyState();
            clearPartlyCloudyState();
            clearSnowyState();
            clearRainyState();
            clearThunderstormState();
            clearTornadoState();
            clearFogState();
            clearRainbowState();

            clearClearIcon();
            clearCloudyIcons(true);
            clearSnowyIcon(false);
            clearHailIcon(false);
            clearRainyIcon();
            clearTornadoIcon(false);
            clearThunderstormIcon(false);
            clearFogIcon();
            clearRainbowIcon(false, false);

            showPartlyClouds();
            startAndShowSleetAnimation();

            if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
                layoutSubmitSleet.setBackgroundResource(R.drawable.submit_button_day);
            } else {
                layoutSubmitSleet.setBackgroundResource(R.drawable.submit_button_night);
            }
            textCurrentConditions.setText(R.string.weather_state_sleet);
            newConditionName = getResources().getString(R.string.weather_state_sleet);

            submitSleetEnabled = true;
            buttonGoSubmit.setTextColor(Color.WHITE);
            buttonGoSubmit.setEnabled(true);

            updateTopFeelsLikeWithSeekbarFeelsLike();

            textEmptyConditionsNotice.setVisibility(View.GONE);
        } else {
            // As in every handler, a reset run skips the icon and text clears and only drops the
            // state and the submit button.
            if (!fromReset) {
                clearSleetIcon(false);
                textCurrentConditions.setText("");
            }

            clearSleetState();

            setEmptyState();
        }
    }
}
