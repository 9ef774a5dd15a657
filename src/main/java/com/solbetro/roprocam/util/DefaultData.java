package com.solbetro.roprocam.util;

import java.util.ArrayList;

/** A demo route for the trip map: 600 points, one per second of a drive. */
public class DefaultData {

    public static ArrayList<Point> getDefalutData() {
        ArrayList<Point> list = new ArrayList<Point>();
        for (int i = 0; i < 600; i++) {
            list.add(new Point(45.0 + i * 0.0001, 7.0 + 0.002 * Math.sin(i / 60.0)));
        }
        return list;
    }
}
