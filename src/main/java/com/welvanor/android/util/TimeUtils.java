/*
 * Formats the time span covered by a series of graph points, and decides for a latitude and
 * longitude whether a moment falls between the official sunrise and sunset. The sun methods share
 * one path. The coordinates are turned into a time-zone ID by TimeZoneMapper, and a Calendar in
 * that zone is built for now or for a given instant. A SunriseSunsetCalculator for the same
 * location and zone then yields the sunrise or sunset for that calendar's date.
 */
package com.welvanor.android.util;

import android.content.Context;

import com.welvanor.android.TimeZoneMapper;
import com.jjoe64.graphview.series.DataPoint;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {
	/**
	 * Reads the x values of the first and last points as epoch milliseconds, so the array must be
	 * non-empty and ordered by time; an empty array throws ArrayIndexOutOfBoundsException. With
	 * small false a result looks like "Mon 3:05 PM to Tue 9:00 AM", and small switches to 24-hour
	 * times such as "Mon 15:05".
	 */
	public static String getDateRange(DataPoint[] dataPoints, boolean small) {
		long from = (long) dataPoints[0].getX();
		long to = (long) dataPoints[dataPoints.length - 1].getX();

		String dateFormat = "E h:mm a";
		if (small) {
			dateFormat = "E HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US); 
		sdf.setTimeZone(TimeZone.getDefault());
		String fromStr = sdf.format(new Date(from));
		// format receives a Long here; DateFormat.format(Object) takes a Number as milliseconds,
		// so this matches the Date form above.
		String toStr = sdf.format(to);

		return fromStr + " to " + toStr;
	}

	public static boolean isDay(Context c, double lat, double lng) {
		Location loc = new Location(lat, lng);
		
		String timeZoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, timeZoneString);
		Calendar sunrise = calc.getOfficialSunriseCalendarForDate(now);
		Calendar sunset = calc.getOfficialSunsetCalendarForDate(now);

		// Both comparisons are strict, so the exact sunrise or sunset instant counts as night.
		return now.after(sunrise) && now.before(sunset);
	}
	
	public static Calendar getSunriseCalendar(Context c, double lat, double lng) {
		Location loc = new Location(lat, lng);
		String timeZoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, timeZoneString);
		Calendar sunrise = calc.getOfficialSunriseCalendarForDate(now);

		return sunrise;
		
	}
	public static Calendar getSunsetCalendar(Context c, double lat, double lng) {
		Location loc = new Location(lat, lng);
		String timeZoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, timeZoneString);
		Calendar sunset = calc.getOfficialSunsetCalendarForDate(now);

		return sunset;
		
	}

	public static boolean isDayForTime(Context c, double lat, double lng, long millis) {
		Location loc = new Location(lat, lng);
		String timeZoneString = TimeZoneMapper.latLngToTimezoneString(lat, lng);
		Calendar then = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
		// The zone is fixed before the instant is set, so sunrise and sunset are computed for the
		// local date of millis at the coordinates.
		then.setTimeInMillis(millis);
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, timeZoneString);
		
		Calendar sunrise = calc.getOfficialSunriseCalendarForDate(then);
		Calendar sunset = calc.getOfficialSunsetCalendarForDate(then);
		boolean day = then.after(sunrise) && then.before(sunset); 
		return day;
	}
	
}
