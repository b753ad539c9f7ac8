/*
 * Keeps each hourly weather home-screen widget of this provider drawn and refreshed by sending a
 * WeatherWidgetUpdateService request per widget id. Each widget's latitude and longitude come from
 * default shared preferences under keys built as "widget" + id + name, and are 0 when absent; its
 * size comes from the widget manager's options. onUpdate and onAppWidgetOptionsChanged both pick a
 * layout through WidgetUtil.getRemoteViews. onUpdate schedules the service through an alarm, while
 * a size change starts it directly and adds a tap target that opens MainActivity for that widget.
 * onDeleted cancels the alarm PendingIntent by rebuilding it the same way onUpdate does.
 */
package com.welvanor.android.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

// This handles one Hourly Weather widget, but it can provide an update across all such widgets.
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Fabric.with(context, new Crashlytics());

        InternalConfig.log(context, "onappwidgetoptionschangd " + appWidgetId);

        // Options are read from the manager rather than from newOptions; sizes are in dp, and
        // getInt gives 0 for a missing key, which getCellsForSize turns into 1 cell.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = defaultSharedPreferences.edit();
        // Stores the size under widget<id>minWidth and widget<id>minHeight; apply writes
        // asynchronously, so the intent below uses the local values instead of reading them back.
        sp.putInt("widget" + appWidgetId + "minWidth", minWidth);
        sp.putInt("widget" + appWidgetId + "minHeight", minHeight);
        sp.apply();


        Intent intent = new Intent(context, WeatherWidgetUpdateService.class);
        intent.putExtra("latitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0));
        intent.putExtra("longitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0));
        intent.putExtra("minWidth", minWidth);
        intent.putExtra("minHeight", minHeight);
        intent.putExtra("widgetId", appWidgetId);

        // On API 26 and later a service started from the background has to be started as a
        // foreground service, and the platform then expects it to call startForeground within its
        // time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            InternalConfig.log(context, "widget startservice api 26+");
            ContextCompat.startForegroundService(context, intent);
        } else {
            InternalConfig.log(context, "widget starting regular service");
            context.startService(intent);
        }

        RemoteViews views = WidgetUtil.getRemoteViews(context, minWidth, minHeight);

        // Add click listener
        Intent launchIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task instead of
        // stacking another copy on top.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("fromWidget", "");
        launchIntent.putExtra("latitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0));
        launchIntent.putExtra("longitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0));
        launchIntent.putExtra("widgetId", appWidgetId);

        // The widget id as request code gives each widget its own PendingIntent; extras are not
        // part of PendingIntent matching, so with a shared code FLAG_UPDATE_CURRENT would
        // overwrite another widget's coordinates.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);

        // updateAppWidget replaces the widget's whole view set, so the click handler has to be set
        // on views before this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first widget of this provider is placed, so this event is logged
        // once per enable, not once per widget.
        Analytics.logContentView("Widget - Enabled");
        InternalConfig.log("hourly widget onenabled");
    }

    /**
     * Looks up every placed widget of this provider by component name and starts the update
     * service for each, passing coordinates and id but no size extras.
     */
    private void updateHourlyWidgets(Context context) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));

        for(int i = 0; i < ids.length; i++){
            Intent intent = new Intent(context, WeatherWidgetUpdateService.class);
            intent.putExtra("latitude", defaultSharedPreferences.getFloat("widget" + ids[i] + "latitude", 0));
            intent.putExtra("longitude", defaultSharedPreferences.getFloat("widget" + ids[i] + "longitude", 0));
            intent.putExtra("widgetId", ids[i]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updateServiceIntent;

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Each removed id gets a PendingIntent equal to the one onUpdate scheduled: same service
        // component, same request code and same foreground-or-plain kind; the extras do not affect
        // matching, so cancel finds the scheduled alarm.
        for (int appWidgetId : appWidgetIds) {
            Intent cancelIntent = new Intent(context, WeatherWidgetUpdateService.class);
            cancelIntent.putExtra("latitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0));
            cancelIntent.putExtra("longitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0));
            cancelIntent.putExtra("widgetId", appWidgetId);
            Analytics.logContentView("Widget - Deleted");

            // cancel the update alarm for this widget
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                updateServiceIntent = PendingIntent.getForegroundService(context, appWidgetId, cancelIntent, 0);
            } else {
                updateServiceIntent = PendingIntent.getService(context, appWidgetId, cancelIntent, 0);
            }

            // A failing cancel is printed and swallowed so the remaining ids are still handled and
            // super.onDeleted still runs.
            try {
                alarmManager.cancel(updateServiceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            InternalConfig.log(context, "widget ondeleted cancelled pendingintent alarm");
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            InternalConfig.log(context, "widget onupdate for widget id " + appWidgetId);

            // Pick the layout from this widget's own size
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // A fresh layout for the current size goes on screen before the service is scheduled
            // for this widget.
            RemoteViews views = WidgetUtil.getRemoteViews(context, minWidth, minHeight);
            appWidgetManager.updateAppWidget(appWidgetId, views);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent updateServiceIntent;
            Intent intent = new Intent(context, WeatherWidgetUpdateService.class);
            intent.putExtra("latitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0));
            intent.putExtra("longitude", defaultSharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0));
            intent.putExtra("minWidth", minWidth);
            intent.putExtra("minHeight", minHeight);
            intent.putExtra("widgetId", appWidgetId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With the widget id as request code, a later onUpdate for the same id yields the
                // same PendingIntent, and AlarmManager.set then replaces the earlier alarm rather
                // than adding one.
                updateServiceIntent = PendingIntent.getForegroundService(context, appWidgetId, intent, 0);
            } else {
                updateServiceIntent = PendingIntent.getService(context, appWidgetId, intent, 0);
            }

            if (alarmManager != null) {
                InternalConfig.log(context, "setting repeating alarm");

                // The value passed works out to 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour; the
                // trigger time actually scheduled is chosen inside registerOneTimeAlarm.
                registerOneTimeAlarm(alarmManager, updateServiceIntent, (1L * 60 * 60 * 1000));
            } else {
                InternalConfig.log(context, "not setting repeating alarm, manager is null");
            }

            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    // Schedules a one time alarm for the update service at time 0, which has passed, so it fires
    // at once and refills the views onUpdate has just reset; the service sets the next alarm.
    void registerOneTimeAlarm(AlarmManager alarmManager, PendingIntent alarmSender, long triggerAtMilis){
        // RTC_WAKEUP also wakes the device if it is asleep when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, 0L, alarmSender);
    }

}
