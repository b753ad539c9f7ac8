package com.welvanor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store once it has been used enough. Each run counts one
 * launch; the dialog offers rate, not now and never. Rate opens the store page; rate and never stop
 * all later prompts, while not now (or dismissing the dialog) waits for the next thresholds.
 */
public class RateMeMaybe {
    private static final String PREFERENCE_FILE = "rate_me_maybe";
    /**
     * long, so that minDays * DAY_MS is computed in long. For example, 30 days is 2,592,000,000
     * ms, which is more than an int holds.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private int minLaunchesUntilInitialPrompt, minDaysUntilInitialPrompt;
    private int minLaunchesUntilNextPrompt, minDaysUntilNextPrompt;
    private String dialogTitle, dialogMessage;
    private String positiveBtn = "Rate it", neutralBtn = "Not now", negativeBtn = "Never";
    private OnRMMUserChoiceListener listener;

    /**
     * Told which of the three choices the user made.
     */
    public interface OnRMMUserChoiceListener {
        void handlePositive();

        void handleNeutral();

        void handleNegative();
    }

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first prompt waits for at least minLaunchesUntilInitialPrompt launches and
     * minDaysUntilInitialPrompt days since the first launch; after "not now", the next one waits
     * for minLaunchesUntilNextPrompt more launches and minDaysUntilNextPrompt more days.
     */
    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        // While these are left at 0, the dialog shows on the very first run, because 1 launch >= 0
        // and now - now >= 0.
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Counts this launch and shows the dialog when the thresholds are met.
     */
    public void run() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Set by rate and by never. Nothing in this class clears it.
        if (prefs.getBoolean("dontShowAgain", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The count includes this launch.
        int launches = prefs.getInt("launchCount", 0) + 1;
        // On the first run there is no stored time, so now is used, and it is saved below as the
        // first launch.
        long firstLaunch = prefs.getLong("firstLaunchTime", now);
        // 0 means no prompt has been shown yet, so the initial thresholds apply.
        long lastPrompt = prefs.getLong("lastPromptTime", 0);
        SharedPreferences.Editor editor = prefs.edit().putInt("launchCount", launches).putLong("firstLaunchTime", firstLaunch);

        boolean show;
        if (lastPrompt == 0) {
            show = launches >= minLaunchesUntilInitialPrompt && now - firstLaunch >= minDaysUntilInitialPrompt * DAY_MS;
        } else {
            // Counted from the launch of the last prompt. A prompt at launch 5 with
            // minLaunchesUntilNextPrompt 3 can come again at launch 8 at the earliest.
            show = launches - prefs.getInt("lastPromptLaunch", 0) >= minLaunchesUntilNextPrompt
                    && now - lastPrompt >= minDaysUntilNextPrompt * DAY_MS;
        }
        if (!show) {
            // The launch count and first launch time are saved even when no dialog is shown.
            editor.apply();
            return;
        }
        // Saved before the dialog appears. Not now, a dismissal, or leaving without a choice all
        // start the next wait from this launch.
        editor.putLong("lastPromptTime", now).putInt("lastPromptLaunch", launches).apply();

        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written before openStore, so prompts stop whatever the store launch
                        // does.
                        prefs.edit().putBoolean("dontShowAgain", true).apply();
                        openStore();
                        if (listener != null) listener.handlePositive();
                    }
                })
                .setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.handleNeutral();
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontShowAgain", true).apply();
                        if (listener != null) listener.handleNegative();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside counts as not now. The thresholds were already
                        // reset when the dialog was shown.
                        if (listener != null) listener.handleNeutral();
                    }
                })
                .show();
    }

    /**
     * Opens the app's page in the store app, or in the browser where no store app is installed.
     */
    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is handled only by a store app. With none installed, startActivity
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
