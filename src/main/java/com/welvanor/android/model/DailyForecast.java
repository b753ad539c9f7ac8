package com.welvanor.android.model;

/**
 * One period (a day or a night) of the daily forecast. Callers fill it from a period of the
 * forecast GeoJSON, so a day and its night are two objects in the list, told apart by isDaytime.
 */
public class DailyForecast {
    private String dayName;                                // period name (ie. Tonight, Tuesday, etc...)
    private int number;
    /**
     * The period's high for a day or low for a night, in Fahrenheit.
     */
    private int temperature;
    private String icon;
    /**
     * Speed stays text because the service may give a range such as "5 to 10 mph", which has no
     * single number.
     */
    private String windSpeed, windDirection;               // as given, e.g. "5 to 10 mph" and "NW"
    private String shortForecastText, longForecastText;
    /**
     * False marks a night entry, whose temperature is a low rather than a high.
     */
    private boolean daytime;
    /**
     * Day of the month and short month name of the period's start, in the location's time zone.
     */
    private int day;
    private String monthName;

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Always Fahrenheit; a screen showing Celsius converts it, e.g. 50 F is 10 C.
     */
    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getShortForecastText() {
        return shortForecastText;
    }

    public void setShortForecastText(String shortForecastText) {
        this.shortForecastText = shortForecastText;
    }

    public String getLongForecastText() {
        return longForecastText;
    }

    public void setLongForecastText(String longForecastText) {
        this.longForecastText = longForecastText;
    }

    /**
     * This follows the boolean getter convention, so bean-style tools see the property as
     * "daytime".
     */
    public boolean isDaytime() {
        return daytime;
    }

    public void setDaytime(boolean daytime) {
        this.daytime = daytime;
    }

    public int getDay() {
        return day;
    }

    /**
     * The day of the month, 1 to 31; the weekday or period name is in dayName.
     */
    public void setDay(int day) {
        this.day = day;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
