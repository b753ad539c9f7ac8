package com.welvanor.android.model;

/**
 * One picture from the cloud picture list, as the list service describes it. The image itself is
 * not held here, only the file name the media URL is built from.
 */
public class CloudPicture {
    private int pk;
    private String fileName;
    private boolean approved;
    private String tags;
    /**
     * Upload time in epoch milliseconds, as the list service sends it.
     */
    private long uploadTime;
    /**
     * The ids of the install that uploaded the picture. They are optional in the list, so they may
     * stay null.
     */
    private String installId, deviceId;
    /**
     * Left unset both stay 0.0, a point for which TimeZoneMapper returns the device zone.
     */
    private double latitude, longitude;

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    /**
     * The value must be milliseconds: 1765554780 seconds read as milliseconds lands about 20 days
     * after the epoch.
     */
    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
}
