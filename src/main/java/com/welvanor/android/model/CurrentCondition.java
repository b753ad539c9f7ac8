/*
 * Holds one set of current weather readings for a place as a plain mutable bean. Each field is set
 * and read through its own setter and getter, with no checks, conversion or derived values between
 * fields. Readings come partly as numbers and partly as text, so callers must know which form each
 * field takes: feelsLikeF and relativeHumidity are strings, while tempF and heatIndexF are
 * numeric. Until a setter runs, strings and location stay null, numbers stay 0 and the windy flag
 * stays false, so an unset reading looks the same as a real zero.
 */
package com.welvanor.android.model;

public class CurrentCondition {
    private String installId;
    private String deviceId;
    private String weatherCondition;					// weather string (ie. cloudy, mostly sunny, etc...)
    private String icon;
    /**
     * Package-private rather than private, so classes in com.welvanor.android.model can read or
     * change it directly without going through setSkyCondition.
     */
    String skyCondition;
    private String relativeHumidity;
    private String visibilityMi;

    /**
     * The short and long time zone forms are kept separately, and neither setter derives or checks
     * the other. obsTime is likewise stored as given text, not computed from the epoch fields.
     */
    private String tzShort;
    private String tzLong;
    private String obsTime;
    /**
     * tempF and pressureMb are doubles while the dew point, heat index and wind chill below are
     * ints, so fractional values are kept only for these fields.
     */
    private double tempF, pressureMb;
    /**
     * Kept apart from pressureMb; no conversion links the two, so each must be set on its own.
     */
    private double pressureMbSeaLevel;

    /**
     * These numeric wind values are not combined into windString; the text form is stored
     * separately by its own setter.
     */
    private int windDegrees, windMph, windGustMph;
    private String windString;
    private int dewPointF, heatIndexF, windChillF;
    private String feelsLikeF;
    /**
     * Two epoch values sit side by side and nothing here converts one into the other, so a caller
     * that sets only obsEpoch leaves obsEpochLocal at 0.
     */
    private long obsEpoch, obsEpochLocal;
    /**
     * Stored independently of the icon string; the class does not keep the two in step.
     */
    private int weatherIconState;
    private String solarRadiation;
    private String uv;
    private String precip1hrIn, precipTodayIn;
    /**
     * The field and getter share the name isWindy while the setter is setWindy, following bean
     * naming for booleans.
     */
    private boolean isWindy;
    private String pressureTrend;
    /**
     * Held by reference, so the UserLocation object passed to setLocation is the same one
     * getLocation returns, and later changes to it show through this condition.
     */
    private UserLocation location;
    /**
     * Set on its own, so it can differ from the name held inside the UserLocation.
     */
    private String locationDisplayName;

    public String getSkyCondition() {
        return skyCondition;
    }

    public void setSkyCondition(String skyCondition) {
        this.skyCondition = skyCondition;
    }


    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public double getPressureMbSeaLevel() {
        return pressureMbSeaLevel;
    }

    public void setPressureMbSeaLevel(double pressureMbSeaLevel) {
        this.pressureMbSeaLevel = pressureMbSeaLevel;
    }

    public int getWeatherIconState() {
        return weatherIconState;
    }

    public void setWeatherIconState(int weatherIconState) {
        this.weatherIconState = weatherIconState;
    }

    public boolean isWindy() {
        return isWindy;
    }

    public void setWindy(boolean isWindy) {
        this.isWindy = isWindy;
    }

    public String getObsTime() {
        return obsTime;
    }

    public void setObsTime(String obsTime) {
        this.obsTime = obsTime;
    }

    public String getTzShort() {
        return tzShort;
    }

    public void setTzShort(String tzShort) {
        this.tzShort = tzShort;
    }

    public String getTzLong() {
        return tzLong;
    }

    public void setTzLong(String tzLong) {
        this.tzLong = tzLong;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    public long getObsEpoch() {
        return obsEpoch;
    }

    public void setObsEpoch(long obsEpoch) {
        this.obsEpoch = obsEpoch;
    }

    public long getObsEpochLocal() {
        return obsEpochLocal;
    }

    public void setObsEpochLocal(long obsEpochLocal) {
        this.obsEpochLocal = obsEpochLocal;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public double getTempF() {
        return tempF;
    }

    public void setTempF(double tempF) {
        this.tempF = tempF;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLocationDisplayName() {
        return locationDisplayName;
    }

    public void setLocationDisplayName(String locationDisplayName) {
        this.locationDisplayName = locationDisplayName;
    }

    public String getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(String relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public String getWindString() {
        return windString;
    }

    public void setWindString(String windString) {
        this.windString = windString;
    }

    public int getWindDegrees() {
        return windDegrees;
    }

    public void setWindDegrees(int windDegrees) {
        this.windDegrees = windDegrees;
    }

    public int getWindMph() {
        return windMph;
    }

    public void setWindMph(int windMph) {
        this.windMph = windMph;
    }

    public int getWindGustMph() {
        return windGustMph;
    }

    public void setWindGustMph(int windGustMph) {
        this.windGustMph = windGustMph;
    }

    public double getPressureMb() {
        return pressureMb;
    }

    public void setPressureMb(double pressureMb) {
        this.pressureMb = pressureMb;
    }

    public String getPressureTrend() {
        return pressureTrend;
    }

    public void setPressureTrend(String pressureTrend) {
        this.pressureTrend = pressureTrend;
    }

    public int getDewPointF() {
        return dewPointF;
    }

    public void setDewPointF(int dewPointF) {
        this.dewPointF = dewPointF;
    }

    public int getHeatIndexF() {
        return heatIndexF;
    }

    public void setHeatIndexF(int heatIndexF) {
        this.heatIndexF = heatIndexF;
    }

    public int getWindChillF() {
        return windChillF;
    }

    public void setWindChillF(int windChillF) {
        this.windChillF = windChillF;
    }

    public String getFeelsLikeF() {
        return feelsLikeF;
    }

    public void setFeelsLikeF(String feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public String getVisibilityMi() {
        return visibilityMi;
    }

    public void setVisibilityMi(String visibilityMi) {
        this.visibilityMi = visibilityMi;
    }

    public String getSolarRadiation() {
        return solarRadiation;
    }

    public void setSolarRadiation(String solarRadiation) {
        this.solarRadiation = solarRadiation;
    }

    public String getUv() {
        return uv;
    }

    public void setUv(String uv) {
        this.uv = uv;
    }

    public String getPrecip1hrIn() {
        return precip1hrIn;
    }

    public void setPrecip1hrIn(String precip1hrIn) {
        this.precip1hrIn = precip1hrIn;
    }

    public String getPrecipTodayIn() {
        return precipTodayIn;
    }

    public void setPrecipTodayIn(String precipTodayIn) {
        this.precipTodayIn = precipTodayIn;
    }

}
