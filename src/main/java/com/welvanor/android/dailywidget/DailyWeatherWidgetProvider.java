/*
 * Backs a home-screen daily weather widget. On each update or resize, it picks a layout for the
 * widget's size through DailyWidgetUtil and pushes it to the launcher. It then passes that
 * widget's stored latitude and longitude, and where known its size, to
 * DailyWeatherWidgetUpdateService, either directly or through a wake-up alarm. Per-widget state
 * lives in the default SharedPreferences under keys built as "widget" + id + suffix. When widgets
 * are removed, their alarms are cancelled by rebuilding matching PendingIntents that use the
 * widget id as request code.
 */
package com.welvanor.android.dailywidget;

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

public class DailyWeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * Runs when a widget is resized: it saves the new minimum size, starts the update service, and
	 * rebuilds the layout and click action for that size.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Fabric.with(context, new Crashlytics());
		InternalConfig.log(context, "_daily onappwidgetoptionschangd " + appWidgetId);

		// The size is read from the manager's current options, not from newOptions. Both
		// OPTION_APPWIDGET_MIN_* values are in dp, and getInt returns 0 if a key is absent.
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
		int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Widget 12, for example, gets the keys "widget12minWidth" and "widget12minHeight".
		// apply() writes them asynchronously.
		editor.putInt("widget" + appWidgetId + "minWidth", widthDp);
		editor.putInt("widget" + appWidgetId + "minHeight", heightDp);
		editor.apply();

		Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
		// A coordinate never stored for this widget reads as 0.0f.
		serviceIntent.putExtra("latitude", sharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0.0f));
		serviceIntent.putExtra("longitude", sharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0.0f));
		serviceIntent.putExtra("minWidth", widthDp);
		serviceIntent.putExtra("minHeight", heightDp);
		serviceIntent.putExtra("widgetId", appWidgetId);

		RemoteViews views = DailyWidgetUtil.getRemoteViews(context, widthDp, heightDp);

		// From API 26, a background app cannot start a plain service, so startForegroundService is
		// used. The platform then requires the service to call startForeground shortly after it
		// starts.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			InternalConfig.log(context, "widget _daily startservice api 26+");
			ContextCompat.startForegroundService(context, serviceIntent);
		} else {
			InternalConfig.log(context, "widget _daily starting regular service");
			context.startService(serviceIntent);
		}

		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// closed instead of a new instance being stacked on top.
		Intent clickIntent = new Intent(context, MainActivity.class);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		clickIntent.putExtra("fromDailyWidget", "widget");
		clickIntent.putExtra("latitude", sharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0.0f));
		clickIntent.putExtra("longitude", sharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0.0f));
		clickIntent.putExtra("widgetId", appWidgetId);
		// Using appWidgetId as the request code keeps one PendingIntent per widget.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a click carries the
		// latest coordinates.
		PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_main_layout, clickPendingIntent);

		InternalConfig.log("onappwidgetoptionschanged setting click listener for daily widget latitude " + sharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0.0f) + " longitude " + sharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0.0f));

		// The click handler only takes effect once these views are pushed, and this call replaces
		// the widget's whole view with the resized layout.
		appWidgetManager.updateAppWidget(appWidgetId, views);
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Analytics.logContentView("Widget - Enabled");
		InternalConfig.log("daily widget onenabled");
	}

	/**
	 * Starts the update service once for every placed instance of this provider, sending only
	 * coordinates and id; unlike the other paths, it sends no size extras.
	 */
	private void updateDailyWidgets(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName myProvider = new ComponentName(context, DailyWeatherWidgetProvider.class);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(myProvider);

		for (int i = 0; i < allWidgetIds.length; i++) {
			Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
			serviceIntent.putExtra("latitude", sharedPreferences.getFloat("widget" + allWidgetIds[i] + "latitude", 0.0f));
			serviceIntent.putExtra("longitude", sharedPreferences.getFloat("widget" + allWidgetIds[i] + "longitude", 0.0f));
			serviceIntent.putExtra("widgetId", allWidgetIds[i]);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(context, serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Each id gets its own PendingIntent and its own cancel attempt, and each one logs a
		// deletion event.
		for (int appWidgetId : appWidgetIds) {
			Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
			serviceIntent.putExtra("latitude", sharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0.0f));
			serviceIntent.putExtra("longitude", sharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0.0f));
			serviceIntent.putExtra("widgetId", appWidgetId);

			PendingIntent pendingIntent;

			Analytics.logContentView("Widget - Deleted");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// To cancel the alarm set in onUpdate, this PendingIntent must match it: same kind
				// (foreground or plain service), same component and same request code. Extras are
				// not part of PendingIntent matching, so the coordinates do not have to be equal.
				pendingIntent = PendingIntent.getForegroundService(context, appWidgetId, serviceIntent, 0);
			} else {
				pendingIntent = PendingIntent.getService(context, appWidgetId, serviceIntent, 0);
			}

			// Any exception from cancel is caught and printed, so the loop still reaches the
			// remaining ids and super.onDeleted.
			try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			InternalConfig.log(context, "widget _daily ondeleted cancelled pendingintent alarm");
		}

		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * For each id, the layout for the widget's current size is pushed at once. A wake-up alarm is
	 * then scheduled to run the update service with that widget's coordinates and size.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int appWidgetCount = appWidgetIds.length;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		for (int i = 0; i < appWidgetCount; i++) {
			int appWidgetId = appWidgetIds[i];

			InternalConfig.log(context, "_daily widget onupdate for widget id " + appWidgetId);

			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

			int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

			// For example, a widget 250 dp wide and 110 dp tall spans 4 columns and 2 rows, which
			// selects widget_daily_layout_4_cols.
			RemoteViews views = DailyWidgetUtil.getRemoteViews(context, minWidthDp, minHeightDp);
			appWidgetManager.updateAppWidget(appWidgetId, views);

			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent;
			Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);

			serviceIntent.putExtra("latitude", sharedPreferences.getFloat("widget" + appWidgetId + "latitude", 0.0f));
			serviceIntent.putExtra("longitude", sharedPreferences.getFloat("widget" + appWidgetId + "longitude", 0.0f));
			serviceIntent.putExtra("minWidth", minWidthDp);
			serviceIntent.putExtra("minHeight", minHeightDp);
			serviceIntent.putExtra("widgetId", appWidgetId);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The request code is the widget id, which lets onDeleted rebuild and cancel this
				// exact PendingIntent later.
				pendingIntent = PendingIntent.getForegroundService(context, appWidgetId, serviceIntent, 0);
			} else {
				pendingIntent = PendingIntent.getService(context, appWidgetId, serviceIntent, 0);
			}

			// getSystemService can return null. In that case no alarm is set, but the layout
			// pushed above stays in place.
			if (manager != null) {
				InternalConfig.log(context, "setting _daily repeating alarm");
				registerOneTimeAlarm(manager, pendingIntent, 1000 * 60 * 60 * 2);
			} else {
				InternalConfig.log(context, "not setting daily repeating alarm, manager is null");
			}

			super.onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	/**
	 * RTC_WAKEUP takes its trigger time in wall-clock milliseconds since the epoch and wakes the
	 * device when the alarm fires.
	 */
	void registerOneTimeAlarm(AlarmManager manager, PendingIntent pendingIntent, long delay) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			manager.set(AlarmManager.RTC_WAKEUP, 0L, pendingIntent);
		} else {
			manager.set(AlarmManager.RTC_WAKEUP, 0L, pendingIntent);
		}
	}
}
