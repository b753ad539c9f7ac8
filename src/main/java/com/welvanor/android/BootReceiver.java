/*
 * Restores background work after the device boots. On a boot broadcast it reschedules notification
 * alarms from the default preferences. It then starts one update service per placed weather widget
 * and one per daily widget, passing each widget's stored coordinates. Finally it starts the sensor
 * foreground service and the persistent notification service when their preference flags are set.
 * All inputs come from the default SharedPreferences, and every service start uses
 * startForegroundService on Android 8.0 and later and startService before that.
 */
package com.welvanor.android;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.welvanor.android.dailywidget.DailyWeatherWidgetProvider;
import com.welvanor.android.dailywidget.DailyWeatherWidgetUpdateService;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.service.PersistentNotificationService;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.android.widget.WeatherWidgetUpdateService;
import com.welvanor.sensorlibrary.SensorForegroundService;

public class BootReceiver extends BroadcastReceiver {
    /**
     * The system creates the receiver through this no-argument constructor.
     */
    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Accepts the standard boot action and the quick-boot variant, compared without regard to
        // case; any other action, or a null intent, does nothing.
        if (intent != null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON"))) //Some devices use QUICKBOOT_POWERON
        {
            InternalConfig.log("set alarms on boot");
            // Alarms are reset first because alarms scheduled with AlarmManager do not survive a
            // reboot.
            WeatherNotifications.setAllAlarmsByPreferences(PreferenceManager.getDefaultSharedPreferences(context), context);


            //also start widget updates

            //update active widgets
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Ids of every placed widget of the regular provider; with no widgets the array is
            // empty and the loop is skipped.
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
            for (int i = 0; i < widgetIds.length; i++) {
                //activate service
                Intent serviceIntent = new Intent(context, WeatherWidgetUpdateService.class);
                // Per-widget coordinates live under keys built from the id, e.g. widget 42 reads
                // "widget42latitude" and "widget42longitude"; a missing key yields 0.
                serviceIntent.putExtra("latitude", prefs.getFloat("widget" + widgetIds[i] + "latitude", 0));
                serviceIntent.putExtra("longitude", prefs.getFloat("widget" + widgetIds[i] + "longitude", 0));
                serviceIntent.putExtra("widgetId", widgetIds[i]);

                // From Android 8.0 (API 26) a service started from the background must go through
                // startForegroundService; older versions use a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }

            }

            //update all daily widgets. same prefs keys, but widget ids from the daily provider
            AppWidgetManager widgetManagerDaily = AppWidgetManager.getInstance(context);
            // Daily widgets read the same "widget<id>latitude"/"widget<id>longitude" keys, so ids
            // from both providers share one key space.
            int[] dailyWidgetIds = widgetManagerDaily.getAppWidgetIds(new ComponentName(context, DailyWeatherWidgetProvider.class));
            for (int i = 0; i < dailyWidgetIds.length; i++) {
                //activate service
                Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
                serviceIntent.putExtra("latitude", prefs.getFloat("widget" + dailyWidgetIds[i] + "latitude", 0));
                serviceIntent.putExtra("longitude", prefs.getFloat("widget" + dailyWidgetIds[i] + "longitude", 0));
                serviceIntent.putExtra("widgetId", dailyWidgetIds[i]);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }

            }

            //start foreground service
            if (prefs.getBoolean("sensorsActive", false)) {
                // Started only when "sensorsActive" is stored as true; an absent flag counts as
                // false.
                Intent serviceIntent = new Intent(context, SensorForegroundService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }

            //start persistent notification service
            if (prefs.getBoolean("notificationPersistent", false)) {
                InternalConfig.log("boot receiver prefNotificationsPersistent is true");
                Intent serviceIntent = new Intent(context, PersistentNotificationService.class);

                Bundle payload = new Bundle();
                // The stored floats are widened to double before going into the bundle; a missing
                // value becomes 0.
                double latitude = (double) prefs.getFloat("locationForNotificationsLatitude", 0);
                double longitude = (double) prefs.getFloat("locationForNotificationsLongitude", 0);

                // A missing name falls back to the empty default rather than null.
                String locationName = prefs.getString("locationForNotificationsName", "");

                payload.putDouble("latitude", latitude);
                payload.putDouble("longitude", longitude);
                payload.putString("locationName", locationName);

                // Copies the bundle's entries into the intent extras under the same keys.
                serviceIntent.putExtras(payload);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            else {
                InternalConfig.log("boot receiver prefNotificationsPersistent is false");
            }
        }
    }
}
