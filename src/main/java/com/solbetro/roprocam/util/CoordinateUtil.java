/*
 * Turns a GPS log of NMEA sentences into map lines and trip summaries. readFixes parses the file
 * into Fix records in file order, putting each $GPGGA altitude on the $GPRMC fix with the same
 * time field. getPointsFormFile draws all fixes as one line, while getPointsFormFileYouji cuts
 * them into trips wherever the time jumps or steps back, and toTrip sums each trip's distance,
 * speeds and climb.
 */
package com.solbetro.roprocam.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the camera's GPS files into map points. Both the per-video file and the trip file hold
 * NMEA 0183 lines, one fix a second: $GPRMC gives date, time, position and speed, $GPGGA the
 * altitude of the same second. Fixes marked void and lines that do not parse are skipped.
 */
public class CoordinateUtil {
    private static final String TAG = "CoordinateUtil";
    /** Fixes further apart than this (the camera was off) belong to different trips. */
    private static final long TRIP_GAP_MS = 5 * 60 * 1000;

    /**
     * hms is the raw time field, used only to pair altitude lines with their fix; time is in epoch
     * milliseconds, UTC; alt stays NaN when no altitude arrived.
     */
    private static class Fix {
        String hms;
        long time;
        LatLng latLng;
        float speed;
        double alt = Double.NaN;
    }

    /** The track of a video, one point per second, from FileUtil.GPS_FILE_PATH + gpsFileName; empty without a file. */
    public static PolylineOptions getPointsFormFile(String gpsFileName) {
        PolylineOptions options = new PolylineOptions();
        for (Fix fix : readFixes(new File(FileUtil.GPS_FILE_PATH + gpsFileName))) {
            options.add(fix.latLng);
        }
        return options;
    }

    public static LatLngBounds getLatLngBounds(PolylineOptions options) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : options.getPoints()) {
            builder.include(point);
        }
        return builder.build();
    }

    /** The trips in a trip file, in file order; fileName becomes each trip's date. */
    public static ArrayList<YouJiItem> getPointsFormFileYouji(File file, String fileName) {
        ArrayList<YouJiItem> items = new ArrayList<YouJiItem>();
        List<Fix> fixes = readFixes(file);
        int start = 0;
        // i runs one past the end, where gap is -1, so the last trip is flushed the same way a
        // clock stepping back closes a trip. With no fixes the loop never runs and the list is
        // empty, and each sublist holds at least one fix.
        for (int i = 1; i <= fixes.size(); i++) {
            long gap = i < fixes.size() ? fixes.get(i).time - fixes.get(i - 1).time : -1;
            if (gap < 0 || gap > TRIP_GAP_MS) {
                items.add(toTrip(fileName, fixes.subList(start, i)));
                start = i;
            }
        }
        return items;
    }

    private static YouJiItem toTrip(String fileName, List<Fix> fixes) {
        PolylineOptions line = new PolylineOptions();
        float[] distance = new float[1];
        float meters = 0;
        float fastest = 0;
        double climb = 0;
        double highest = Double.NaN;
        double lastAlt = Double.NaN;
        for (int i = 0; i < fixes.size(); i++) {
            Fix fix = fixes.get(i);
            line.add(fix.latLng);
            if (i > 0) {
                LatLng prev = fixes.get(i - 1).latLng;
                Location.distanceBetween(prev.latitude, prev.longitude, fix.latLng.latitude, fix.latLng.longitude, distance);
                meters += distance[0];
            }
            fastest = Math.max(fastest, fix.speed);
            if (!Double.isNaN(fix.alt)) {
                // The first known altitude only sets the baseline, since any comparison with NaN
                // is false; after that only rises count, so 100, 105, 103, 110 gives a climb of
                // 12.
                if (fix.alt > lastAlt) {
                    climb += fix.alt - lastAlt;
                }
                lastAlt = fix.alt;
                highest = Double.isNaN(highest) ? fix.alt : Math.max(highest, fix.alt);
            }
        }
        long first = fixes.get(0).time;
        long ms = fixes.get(fixes.size() - 1).time - first;
        // Average km/h to one decimal: 1500 m over 120000 ms gives 1500 * 3600 / 120000 = 45.0; a
        // trip of a single fix has ms 0 and speed 0.
        float speed = ms > 0 ? Math.round(meters * 3600f / ms * 10) / 10f : 0;
        // The times were parsed as UTC but are formatted in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("'T'yyyyMMddHHmmss.SSS", Locale.US);
        // Minutes round to whole numbers, so 90000 ms gives 2. Metres become kilometres with two
        // decimals, so 1234 m gives 1.23. Climb and highest round to whole units, and highest is 0
        // when no altitude was read.
        return new YouJiItem(fileName, format.format(first), format.format(first + ms), Math.round(ms / 60000f),
                Math.round(meters / 10) / 100f, speed, Math.round(fastest * 10) / 10f, (int) Math.round(climb),
                Double.isNaN(highest) ? 0 : (int) Math.round(highest), line);
    }

    private static List<Fix> readFixes(File file) {
        List<Fix> fixes = new ArrayList<Fix>();
        // A missing path or a directory yields no fixes rather than an error.
        if (!file.isFile()) {
            return fixes;
        }
        SimpleDateFormat utc = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String pendingHms = null;
        double pendingAlt = Double.NaN;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                int star = line.indexOf('*');
                // The checksum after '*' is dropped, and the -1 limit keeps trailing empty fields
                // so the length checks see every field.
                String[] f = (star >= 0 ? line.substring(0, star) : line).trim().split(",", -1);
                try {
                    if (f[0].endsWith("RMC") && f.length > 9 && "A".equals(f[2])) {
                        Fix fix = new Fix();
                        fix.hms = f[1];
                        // The ddmmyy date and the first six characters of the time are joined to
                        // fit the ddMMyyHHmmss pattern; a time shorter than six characters throws,
                        // and only this line is skipped.
                        fix.time = utc.parse(f[9] + f[1].substring(0, 6)).getTime();
                        if (f[1].length() > 7) {
                            // Fractional seconds are added: "123519.50" leaves ".50", parsed as
                            // 0.50, so 500 ms; a bare trailing dot is ignored.
                            fix.time += Math.round(Double.parseDouble("0" + f[1].substring(6)) * 1000);
                        }
                        fix.latLng = new LatLng(degrees(f[3], f[4]), degrees(f[5], f[6]));
                        // Knots to km/h.
                        fix.speed = f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 1.852f;
                        if (f[1].equals(pendingHms)) {
                            fix.alt = pendingAlt;
                        }
                        fixes.add(fix);
                    } else if (f[0].endsWith("GGA") && f.length > 9 && !f[9].isEmpty()) {
                        // $GPGGA may come before or after the $GPRMC of its second.
                        double alt = Double.parseDouble(f[9]);
                        Fix last = fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
                        // The altitude goes to the last fix if its time field matches; otherwise
                        // it waits for the next RMC line with that time.
                        if (last != null && f[1].equals(last.hms)) {
                            last.alt = alt;
                        } else {
                            pendingHms = f[1];
                            pendingAlt = alt;
                        }
                    }
                } catch (Exception e) {
                    LuLog.w(TAG, "skip line: " + line);
                }
            }
            reader.close();
        } catch (Exception e) {
            // A read error ends parsing but keeps the fixes read so far.
            LuLog.e(TAG, "read " + file + ": " + e);
        }
        return fixes;
    }

    /** NMEA "dddmm.mmmm" with its hemisphere letter to signed degrees. */
    private static double degrees(String value, String hemisphere) {
        double v = Double.parseDouble(value);
        // The integer part without its last two digits gives whole degrees, and the rest are
        // minutes: "4807.038" gives 48 + 7.038 / 60 ≈ 48.1173.
        double deg = (int) (v / 100) + (v % 100) / 60;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -deg : deg;
    }
}
