/*
 * Schedules and cancels the AlarmManager alarms that start WeatherNotificationIntentService to
 * post weather notifications. The setAlarmFor* methods read the user's preferences and the saved
 * notification location, then hand off to the set*Alarm methods. Those build the service intent
 * with coordinates, place name and a TIME extra, and register it under a fixed request code: 10
 * morning, 20 afternoon, 30 evening, 44 severe. cancelNotification relies on those same codes and
 * actions to find and remove the alarms. All state lives in SharedPreferences and the system alarm
 * service; the class keeps none of its own.
 */
package com.welvanor.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.WeatherAnimation;
import com.welvanor.android.service.WeatherNotificationIntentService;

import java.util.Calendar;

public class WeatherNotifications {
	/**
	 * Removes the shown notification with this id and also the alarm that would post it again. Id
	 * 44 is paired with the severe action and every other id with the regular one, mirroring how
	 * the set*Alarm methods built their intents.
	 */
	public static void cancelNotification(Context context, int id){
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancel(id);
		Intent intent = new Intent(context, WeatherNotificationIntentService.class);
		intent.setAction(id == 44 ? "com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION_SEVERE" : "com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The request code must match the one used when the alarm was set (10, 20, 30, 44) for
		// AlarmManager.cancel to find it; action must match too, while extras are ignored in that
		// match.
		PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	public static void cancelAllNotifications(Context context){
		// 10, 20 and 30 are the morning, afternoon and evening request codes; 44 is the repeating
		// severe alarm's.
		cancelNotification(context, 10);
		cancelNotification(context, 20);
		cancelNotification(context, 30);
		cancelNotification(context, 44);
		cancelNotification(context, 19);
	}

	/**
	 * Re-registers every slot from the current preferences. Each slot uses its own request code,
	 * so the order of these calls does not matter, and calling this again replaces the repeating
	 * alarms rather than adding second copies.
	 */
	public static  void setAllAlarmsByPreferences(SharedPreferences sharedPreferences, Context context){
		setAlarmForMorningNotifications(sharedPreferences, context);
		setAlarmForAfternoonNotifications(sharedPreferences, context);
		setAlarmForEveningNotifications(sharedPreferences, context);
		setAlarmForSevereAlerts(sharedPreferences, context);
	}

	/**
	 * Morning is on unless the user turned it off (default true), at 07:00 by default. The
	 * location is the one saved for notifications; the stored float widens to double, and a
	 * missing entry reads as 0.
	 */
	public static void setAlarmForMorningNotifications(SharedPreferences sharedPreferences, Context context){
		if(sharedPreferences.getBoolean("notificationMorning",true)){
			int hour = sharedPreferences.getInt("morningNotificationHour",7);
			int minute = sharedPreferences.getInt("morningNotificationMinute",0);
			double latitude = sharedPreferences.getFloat("locationForNotificationsLatitude",0);
			double longitude = sharedPreferences.getFloat("locationForNotificationsLongitude",0);
			String placeName = sharedPreferences.getString("locationForNotificationsName","");
			// A latitude of 0 is taken to mean no saved location, so a place exactly on the
			// equator is skipped as well.
			if(latitude != 0){
				setMorningAlarm(context,latitude,longitude,hour,minute, placeName);
			}else{
				InternalConfig.log("not setting morning alarm, latitude is 0");
			}
		}else{
			InternalConfig.log("not setting morning alarm, pref is off");
		}
	}

	/**
	 * Unlike morning, the afternoon slot is off by default, and it runs at 14:00 when enabled
	 * without a chosen time.
	 */
	public static void setAlarmForAfternoonNotifications(SharedPreferences sharedPreferences, Context context){
		if(sharedPreferences.getBoolean("notificationAfternoon",false)){
			int hour = sharedPreferences.getInt("afternoonNotificationHour",14);
			int minute = sharedPreferences.getInt("afternoonNotificationMinute",0);
			double latitude = sharedPreferences.getFloat("locationForNotificationsLatitude",0);
			double longitude = sharedPreferences.getFloat("locationForNotificationsLongitude",0);
			String placeName = sharedPreferences.getString("locationForNotificationsName","");
			if(latitude != 0){
				setAfternoonAlarm(context,latitude,longitude,hour,minute, placeName);
			}else{
				InternalConfig.log("not setting afternoon alarm, latitude is 0");
			}
		}else{
			InternalConfig.log("not setting afternoon alarm, pref is off");
		}
	}

	/**
	 * Evening is also off by default and runs at 20:00 when enabled without a chosen time.
	 */
	public static void setAlarmForEveningNotifications(SharedPreferences sharedPreferences, Context context){
		if(sharedPreferences.getBoolean("notificationEvening",false)){
			int hour = sharedPreferences.getInt("eveningNotificationHour",20);
			int minute = sharedPreferences.getInt("eveningNotificationMinute",0);
			double latitude = sharedPreferences.getFloat("locationForNotificationsLatitude",0);
			double longitude = sharedPreferences.getFloat("locationForNotificationsLongitude",0);
			String placeName = sharedPreferences.getString("locationForNotificationsName","");
			if(latitude != 0){
				setEveningAlarm(context,latitude,longitude,hour,minute, placeName);
			}else{
				InternalConfig.log("not setting evening alarm, latitude is 0");
			}
		}else{
			InternalConfig.log("not setting evening alarm, pref is off");
		}
	}

	/**
	 * The severe alarm has no time-of-day preference; it is on by default and needs only a saved
	 * location.
	 */
	public static void setAlarmForSevereAlerts(SharedPreferences sharedPreferences, Context context) {
		InternalConfig.log("setAlarmForSevereAlerts");
		double latitude = sharedPreferences.getFloat("locationForNotificationsLatitude",0);
		double longitude = sharedPreferences.getFloat("locationForNotificationsLongitude",0);
		String placeName = sharedPreferences.getString("locationForNotificationsName","");
		if(latitude != 0 && sharedPreferences.getBoolean("notificationSevere",true)){
			setSevereAlarm(context,latitude,longitude, placeName);
		}else{
			InternalConfig.log("not setting morning alarm, latitude is 0");
		}
	}

	/**
	 * Schedules two runs of the severe check from identical intents: a one-shot about five seconds
	 * from now, and a repeating alarm under request code 44. The TIME extra of 44 matches that
	 * request code and the id that cancelNotification treats as severe.
	 */
	public static void setSevereAlarm(Context context, double latitude, double longitude, String placeName){
		InternalConfig.log("set severe alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentForImmediate = new Intent(context, WeatherNotificationIntentService.class);
		intentForImmediate.setAction("com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION_SEVERE");
		intentForImmediate.putExtra("com.welvanor.android.service.extra.LATITUDE",latitude);
		intentForImmediate.putExtra("com.welvanor.android.service.extra.LONGITUDE",longitude);
		intentForImmediate.putExtra("com.welvanor.android.service.extra.TIME",44);
		intentForImmediate.putExtra("com.welvanor.android.service.extra.PLACE_NAME",placeName);

		Intent intentForRepeat = new Intent(context, WeatherNotificationIntentService.class);
		intentForRepeat.setAction("com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION_SEVERE");
		intentForRepeat.putExtra("com.welvanor.android.service.extra.LATITUDE",latitude);
		intentForRepeat.putExtra("com.welvanor.android.service.extra.LONGITUDE",longitude);
		intentForRepeat.putExtra("com.welvanor.android.service.extra.TIME",44);
		intentForRepeat.putExtra("com.welvanor.android.service.extra.PLACE_NAME",placeName);

		// The one-shot run takes a random request code; the repeating one takes 44, so a new call
		// replaces it and cancelNotification(context, 44) finds it.
		PendingIntent pendingIntentForImmediate = PendingIntent.getService(context, WeatherAnimation.randomInt(1,100000), intentForImmediate, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pendingIntentForRepeat = PendingIntent.getService(context, 44, intentForRepeat, PendingIntent.FLAG_CANCEL_CURRENT);
		// If the alarm service cannot be obtained, neither alarm is set and nothing is reported.
		if(alarmManager != null){
			alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 5000L,pendingIntentForImmediate);
			// The repeat starts at the current time and recurs every 60*60*1500 = 5,400,000 ms,
			// that is every 90 minutes. RTC_WAKEUP wakes the device to deliver it.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 60*60*1500L, pendingIntentForRepeat);
		}
	}

	/**
	 * Schedules the daily morning check under request code 10. The HOUR_OF_DAY and MINUTE extras
	 * carry the chosen time to the service alongside the location and place name.
	 */
	public static void setMorningAlarm(Context context, double latitude, double longitude, int hour, int minute, String placeName){
		InternalConfig.log("set morning alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WeatherNotificationIntentService.class);
		intent.setAction("com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION");
		intent.putExtra("com.welvanor.android.service.extra.LATITUDE",latitude);
		intent.putExtra("com.welvanor.android.service.extra.LONGITUDE",longitude);
		intent.putExtra("com.welvanor.android.service.extra.HOUR_OF_DAY",hour);
		intent.putExtra("com.welvanor.android.service.extra.MINUTE",minute);
		intent.putExtra("com.welvanor.android.service.extra.TIME",10);
		intent.putExtra("com.welvanor.android.service.extra.PLACE_NAME",placeName);

		// Builds today's date at the chosen hour and minute with seconds zeroed; the milliseconds
		// keep whatever the current time had.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		PendingIntent pendingIntent = PendingIntent.getService(context, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if(alarmManager != null){
			// Clears any alarm already set with request code 10 and this action before the new one
			// is registered.
			alarmManager.cancel(pendingIntent);
			// If the time has already passed today, the first run moves to tomorrow: at 09:30 with
			// a 07:00 setting, the first trigger becomes 07:00 the next day, then every
			// INTERVAL_DAY after that.
			if(calendar.before(Calendar.getInstance())){
				calendar.add(Calendar.DAY_OF_MONTH,1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	/**
	 * Same steps as setMorningAlarm, using request code and TIME extra 20.
	 */
	public static void setAfternoonAlarm(Context context, double latitude, double longitude, int hour, int minute, String placeName){
		InternalConfig.log("set afternoon alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WeatherNotificationIntentService.class);
		intent.setAction("com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION");
		intent.putExtra("com.welvanor.android.service.extra.LATITUDE",latitude);
		intent.putExtra("com.welvanor.android.service.extra.LONGITUDE",longitude);
		intent.putExtra("com.welvanor.android.service.extra.HOUR_OF_DAY",hour);
		intent.putExtra("com.welvanor.android.service.extra.MINUTE",minute);
		intent.putExtra("com.welvanor.android.service.extra.TIME",20);
		intent.putExtra("com.welvanor.android.service.extra.PLACE_NAME",placeName);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		PendingIntent pendingIntent = PendingIntent.getService(context, 20, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if(alarmManager != null){
			alarmManager.cancel(pendingIntent);
			if(calendar.before(Calendar.getInstance())){
				calendar.add(Calendar.DAY_OF_MONTH,1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	/**
	 * Same steps as setMorningAlarm, using request code and TIME extra 30.
	 */
	public static void setEveningAlarm(Context context, double latitude, double longitude, int hour, int minute, String placeName){
		InternalConfig.log("set evening alarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WeatherNotificationIntentService.class);
		intent.setAction("com.welvanor.android.service.action.SEND_WEATHER_NOTIFICATION");
		intent.putExtra("com.welvanor.android.service.extra.LATITUDE",latitude);
		intent.putExtra("com.welvanor.android.service.extra.LONGITUDE",longitude);
		intent.putExtra("com.welvanor.android.service.extra.HOUR_OF_DAY",hour);
		intent.putExtra("com.welvanor.android.service.extra.MINUTE",minute);
		intent.putExtra("com.welvanor.android.service.extra.TIME",30);
		intent.putExtra("com.welvanor.android.service.extra.PLACE_NAME",placeName);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		PendingIntent pendingIntent = PendingIntent.getService(context, 30, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if(alarmManager != null){
			alarmManager.cancel(pendingIntent);
			if(calendar.before(Calendar.getInstance())){
				calendar.add(Calendar.DAY_OF_MONTH,1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

}
