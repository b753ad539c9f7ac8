/*
 * Holds one radar frame: its time, station, source URL, display string and, once loaded, the
 * decoded Bitmap. Frames sort in ascending epoch order through compareTo, so a sorted list runs
 * from oldest to newest.
 */
package com.welvanor.android.model;

import android.graphics.Bitmap;

public class RadarImage implements Comparable<RadarImage> {
    /**
     * A boxed Long that starts null. getEpoch unboxes it, so getEpoch, compareTo and any sort
     * throw NullPointerException until setEpoch has run.
     */
    private Long epoch;
    private String stationId;
    private String imageUrl;
    private String imageDateTime;                // human readable string
    /**
     * Stays null until setImage is called and plays no part in ordering.
     */
    private Bitmap image = null;

    @Override
    public int compareTo(RadarImage compImage) {
        return Long.valueOf(getEpoch()).compareTo(Long.valueOf(compImage.getEpoch()));
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageDateTime() {
        return imageDateTime;
    }

    public void setImageDateTime(String imageDateTime) {
        this.imageDateTime = imageDateTime;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
