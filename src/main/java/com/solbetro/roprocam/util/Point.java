/*
 * Holds one latitude and longitude pair, set once in the constructor; there are no setters.
 */
package com.solbetro.roprocam.util;

/** A latitude/longitude pair in degrees. */
public class Point {
    private double lat;
    private double lng;

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
