package com.solbetro.roprocam.vo;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * One trip read from a trip GPS file. The times are "T" + yyyyMMddHHmmss.SSS in local time;
 * lengths are in km, speeds in km/h and heights in metres.
 */
public class YouJiItem {
    private String date;
    private String startTime;
    private String endTime;
    private int drive_time;
    private float drive_length;
    private float drive_speed;
    private float fastestSpeed;
    private int totalHb;
    private int mostHighHb;
    private PolylineOptions lineDetail;

    /**
     * date is the trip file's name, drive_time the minutes from first to last fix, totalHb the
     * height climbed over the trip and mostHighHb its highest altitude.
     */
    public YouJiItem(String date, String startTime, String endTime, int drive_time, float drive_length,
                     float drive_speed, float fastestSpeed, int totalHb, int mostHighHb, PolylineOptions lineDetail) {
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.drive_time = drive_time;
        this.drive_length = drive_length;
        this.drive_speed = drive_speed;
        this.fastestSpeed = fastestSpeed;
        this.totalHb = totalHb;
        this.mostHighHb = mostHighHb;
        this.lineDetail = lineDetail;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getDrive_time() {
        return drive_time;
    }

    public float getDrive_length() {
        return drive_length;
    }

    public float getDrive_speed() {
        return drive_speed;
    }

    public float getFastestSpeed() {
        return fastestSpeed;
    }

    public int getTotalHb() {
        return totalHb;
    }

    public int getMostHighHb() {
        return mostHighHb;
    }

    public PolylineOptions getLineDetail() {
        return lineDetail;
    }
}
