package com.welvanor.android.model;

/**
 * A radar site as listed in the radars asset. The station id is the four-letter code the radar
 * image URLs are built from.
 */
public class Radar {
    private String wban;
    private String stationId, stationName;
    private double latitude, longitude;
    /**
     * Elevation is in feet but tower height in meters; a 30 m tower is about 98 ft.
     */
    private double elevationFt, towerHeightM;

    public void setWban(String wban) {
        this.wban = wban;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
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

    public void setElevationFt(double elevationFt) {
        this.elevationFt = elevationFt;
    }

    public void setTowerHeightM(double towerHeightM) {
        this.towerHeightM = towerHeightM;
    }
}
