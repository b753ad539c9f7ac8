/*
 * Shows the severe alerts passed in the launching intent as JSON, one at a time, with left and
 * right paging when there is more than one. onCreate binds the views, fills severeAlerts through
 * initData, picks a day or night background from the first alert's coordinates and displays alert
 * 0. currentAlert is the shared index that the paging listeners and setActiveAlert move within
 * 0..size-1, hiding the arrow at either end. If parsing yields nothing, a toast is shown and the
 * activity finishes; the OK button and close image also just finish it.
 */
package com.welvanor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.model.SevereAlert;
import com.welvanor.android.util.TimeUtils;

import java.util.ArrayList;

public class SevereAlertActivity extends AppCompatActivity {

    @BindView(R.id.layout_severe_background) LinearLayout layoutSevereBackground;
    @BindView(R.id.text_severe_areas_description) TextView textSevereAreasDescription;
    @BindView(R.id.text_severe_description) TextView textSevereDescription;
    @BindView(R.id.text_severe_effective_ends) TextView textSevereEffectiveEnds;
    @BindView(R.id.text_severe_event) TextView textSevereEvent;
    @BindView(R.id.text_severe_sent) TextView textSevereSent;
    @BindView(R.id.text_severe_instruction) TextView textSevereInstruction;
    @BindView(R.id.button_severe_ok) Button buttonSevereOk;
    @BindView(R.id.image_close_alert) ImageView imageCloseAlert;
    @BindView(R.id.image_paging_left) ImageButton imagePagingLeft;
    @BindView(R.id.image_paging_right) ImageButton imagePagingRight;
    @BindView(R.id.text_alert_paging_header) TextView textAlertPagingHeader;
    @BindView(R.id.layout_paging_buttons_severe) RelativeLayout layoutPagingButtonsSevere;

    /**
     * Must exist before initData runs, because initData clears and adds into this list rather than
     * replacing it.
     */
    private ArrayList<SevereAlert>                  severeAlerts;
    private SevereAlert                             alert;
    /**
     * Index of the alert on screen; set to -1 when initData fails, otherwise kept within 0..size-1
     * by the paging guards.
     */
    private int                                     currentAlert;
    /**
     * Coordinates from the intent, copied onto each alert as it becomes the displayed one.
     */
    double                                          longitude;
    double                                          latitude;
    /**
     * Shared by all alerts, so an expanded areas view stays expanded after paging.
     */
    boolean                                         areasExpanded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_severe_alert);
        ButterKnife.bind(this);
        Analytics.logContentView("Severe Alert Activity");
        // Created here because initData, called below, fills this list in place.
        severeAlerts = new ArrayList<SevereAlert>();
        areasExpanded = false;

        hideActionBar();
        currentAlert = 0;
        // initData returns false when parsing gives null or an empty list, which sends control to
        // the toast-and-finish branch.
        if (initData(getIntent())) {
            InternalConfig.log("severe alerts found " + severeAlerts.size() + " alerts");
            setBackgroundMode();
            displayData(severeAlerts.get(0));
            if (severeAlerts.size() > 1) {
                InternalConfig.log("severe alerts showing pagination");
                layoutPagingButtonsSevere.setVisibility(View.VISIBLE);
                // The header is one-based: with 3 alerts it starts as "1 of 3 active alerts".
                textAlertPagingHeader.setText(String.valueOf(currentAlert+1) + " of " + severeAlerts.size() + " active alerts");
                // Index 0 is shown first, so only the right arrow is offered.
                imagePagingLeft.setVisibility(View.GONE);
                imagePagingRight.setVisibility(View.VISIBLE);

                imagePagingRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at the last index; with 3 alerts, index 2 ignores further right
                        // clicks.
                        if (currentAlert < severeAlerts.size() - 1) {
                            currentAlert++;
                            setActiveAlert(currentAlert);
                        }
                    }
                });
                imagePagingLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentAlert > 0) {
                            currentAlert--;
                            setActiveAlert(currentAlert);
                        }
                    }
                });



            }
        } else {
            Toast.makeText(getApplicationContext(), "Unable to show alert, please try again",
                Toast.LENGTH_LONG).show();
            finish();
        }


        // These listeners are attached even on the failure path, after finish() has already been
        // requested.
        buttonSevereOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageCloseAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Relies on initData having stamped the intent coordinates onto the first alert before this
     * runs.
     */
    private void setBackgroundMode() {
        if (severeAlerts != null && severeAlerts.size() > 0) {
            boolean isDay = TimeUtils.isDay(getApplicationContext(), severeAlerts.get(0).getRequestLatitude(),
                severeAlerts.get(0).getRequestLongitude());
            if (isDay) {
                layoutSevereBackground.setBackgroundResource(R.drawable.day_gradient_background);
            } else {
                layoutSevereBackground.setBackgroundResource(R.drawable.night_gradient_background);
            }
        }
    }

    private void setActiveAlert(int alertId) {
        InternalConfig.log( "setactivealert for " + alertId);
        currentAlert = alertId;
        // Stamps the intent coordinates on the alert before display, matching what initData does
        // for the first one.
        SevereAlert curAlert = severeAlerts.get(alertId);
        curAlert.setRequestLatitude(latitude);
        curAlert.setRequestLongitude(longitude);
        InternalConfig.log( curAlert.getEvent() + ", " + curAlert.getId());
        displayData(curAlert);
        textAlertPagingHeader.setText(String.valueOf(currentAlert+1) + " of " + severeAlerts.size() + " active alerts");
        // Hides the arrow that would move past either end; with one step left or right available,
        // the matching arrow is shown.
        if (currentAlert == 0) {
            imagePagingLeft.setVisibility(View.GONE);
        } else {
            imagePagingLeft.setVisibility(View.VISIBLE);
        }
        if (currentAlert == (severeAlerts.size()-1)) {
            imagePagingRight.setVisibility(View.GONE);
        } else {
            imagePagingRight.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Re-registers the areas click listener on every call, replacing the one set for the previous
     * alert.
     */
    private void displayData(SevereAlert inAlert) {
        if (inAlert != null) {
            InternalConfig.log( "showing alert " + inAlert.getEvent());
            textSevereAreasDescription.setText(inAlert.getAreaDesc());
            textSevereDescription.setText(inAlert.getDescription());
            textSevereEffectiveEnds.setText("From " + inAlert.getEffectiveDate() + " to " + inAlert.getExpiresDate());
            textSevereInstruction.setText(inAlert.getInstruction());
            textSevereSent.setText("Issued " + inAlert.getSentDate());
            textSevereEvent.setText(inAlert.getEvent());

            textSevereAreasDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 10 lines when expanded and 2 when collapsed.
                    if (!areasExpanded) {
                        textSevereAreasDescription.setMaxLines(10);
                    } else {
                        textSevereAreasDescription.setMaxLines(2);
                    }
                    areasExpanded = !areasExpanded;
                }
            });
        } else {
            // A null alert leaves the previous texts on screen.
            InternalConfig.log(getApplicationContext(), "cannot display data, alert is null");
        }
    }

    /**
     * getSupportActionBar can return null when the theme has no action bar; the resulting
     * exception is printed and ignored.
     */
    private void hideActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies fade animations to the transition as this activity leaves the foreground.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns true only when the alertJSON extra parses to a non-empty list; on failure
     * severeAlerts keeps its earlier contents and currentAlert becomes -1.
     */
    private boolean initData(Intent intent) {
        String alertsJSON = intent.getStringExtra("alertJSON");
        // A missing extra gives 0.0, since the long 0L is widened to the double default.
        latitude = intent.getDoubleExtra("latitude", 0L);
        longitude = intent.getDoubleExtra("longitude", 0L);

        ArrayList<SevereAlert> alerts = SevereAlert.parseJSON(alertsJSON);
        if (alerts != null) {
            if (alerts.size() > 0) {
                currentAlert = 0;
                SevereAlert alert = alerts.get(currentAlert);
                alert.setRequestLatitude(latitude);
                alert.setRequestLongitude(longitude);
                severeAlerts.clear();
                severeAlerts.addAll(alerts);
                return true;
            } else {
                currentAlert = -1;
                return false;
            }
        } else {
            currentAlert = -1;
            return false;
        }
    }
}
