package com.welvanor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welvanor.sensorlibrary.SensorForegroundService;

/**
 * Handles the stop action of the sensor recording notification, which SensorForegroundService
 * broadcasts as "com.welvanor.android.SERVICE_FOREGROUND_NOTIFICATION". Recording is turned off
 * as with the sensors switch, and the saved "sensorsActive" flag is cleared so that neither the
 * app nor a reboot starts it again.
 */
public class SensorNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is written first, so the preference already reads false when the stop request
        // is handled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sensorsActive", false).apply();
        Intent serviceIntent = new Intent(context, SensorForegroundService.class);
        // The value is the string "true", not a boolean extra.
        serviceIntent.putExtra("stop", "true");
        context.startService(serviceIntent);
    }
}
