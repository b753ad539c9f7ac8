/*
 * Describes one forecast hour as a serializable bean. The time, its calendar parts, temperatures,
 * wind, precipitation and a watched flag are each stored by a matching setter and returned
 * unchanged by its getter. The calendar fields sit beside the epoch but are never computed from
 * it, so whoever fills the object must keep them consistent. Every field is a primitive or a
 * String, so Java serialization can write the whole object without extra handling.
 */
package com.welvanor.android.model;

import java.io.Serializable;

public class HourlyForecast implements Serializable {
    private long epoch;                                    // hour time as epoch timestamp
    private String monthName, weekdayName;                // name of month (ie. July, August, etc..) and weekday
    private int dayOfMonth;                        // day of the month
    /**
     * Like dayOfMonth, not derived from epoch and not range-checked; it holds whatever the caller
     * sets.
     */
    private int hourOfDay;
    /**
     * Text key stored as given; nothing here maps it to the weather condition or the temperatures.
     */
    private String icon;

    /**
     * A time string kept alongside hourOfDay and epoch; the three are set separately, so nothing
     * forces them to agree.
     */
    private String civilTime;
    private int tempF, feelsLikeF;                    // hour temperature and feels-like temperature in Fahrenheit
    private int windDir, windSpeedMph;            // hour wind direction and speed (MPH)
    /**
     * Text form of the direction, set independently of the numeric windDir, so changing one leaves
     * the other as it was.
     */
    private String windDirString;
    private String pop;                                    // hour probability of precipitation (percentage)
    /**
     * Stored as a double with no unit conversion; it stays 0.0 until setPressure runs.
     */
    private double pressure;
    private String weatherCondition;
    private String uvi;                                    // hour UVI
    /**
     * Per-hour coordinates that default to 0.0. Since 0,0 is also a real point on the map, a zero
     * pair cannot show that no position was set.
     */
    private double latitude, longitude;
    /**
     * Starts false for every new instance and changes only through setWatched.
     */
    private boolean isWatched;
    /**
     * Numeric, unlike pop and uvi, which are held as strings, so callers read precipitation
     * amounts directly but must parse the probability and index themselves.
     */
    private double qpfIn;                                // precipitation in inches
    /**
     * Held as a double beside qpfIn; the two are independent, and neither setter adjusts the
     * other.
     */
    private double snowIn;

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    public double getQpfIn() {
        return qpfIn;
    }

    public void setQpfIn(double qpfIn) {
        this.qpfIn = qpfIn;
    }

    public double getSnowIn() {
        return snowIn;
    }

    public void setSnowIn(double snowIn) {
        this.snowIn = snowIn;
    }

    public String getUvi() {
        return uvi;
    }

    public void setUvi(String uvi) {
        this.uvi = uvi;
    }

    public String getWindDirString() {
        return windDirString;
    }

    public void setWindDirString(String windDirString) {
        this.windDirString = windDirString;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCivilTime() {
        return civilTime;
    }

    public void setCivilTime(String civilTime) {
        this.civilTime = civilTime;
    }

    public int getWindSpeedMph() {
        return windSpeedMph;
    }

    public void setWindSpeedMph(int windSpeedMph) {
        this.windSpeedMph = windSpeedMph;
    }

    public int getWindDir() {
        return windDir;
    }

    public void setWindDir(int windDir) {
        this.windDir = windDir;
    }

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public int getTempF() {
        return tempF;
    }

    public void setTempF(int tempF) {
        this.tempF = tempF;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public void setFeelsLikeF(int feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

}
